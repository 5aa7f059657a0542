/*
 * Holds one customer's contact, fiscal, schedule and delivery data as a mutable object that
 * extends RouteLn. Values come from one of three constructors and from setters, and fields that no
 * constructor sets start as null, 0 or false. Several String getters strip the text "NULL" from
 * the stored value and write the result back, so reading them also changes the object.
 */
package pt.brileza.android.nettrans.datatypes;

import java.io.Serializable;

import pt.brileza.android.nettrans.datatypes.routes.RouteLn;

public class Customer extends RouteLn implements Serializable {
	/**
	 * Java serialization checks this value when reading an object back; changing it makes earlier
	 * serialized Customer data unreadable.
	 */
	private static final long serialVersionUID = 7873254059460372204L;
	
	/*
	 * Status de cliente sem tipo definido
	 */
	public static final int TYPE_NONE = 0;
	
	/*
	 * Status de cliente não visitado
	 */
	public static final int TYPE_NOT_VISITED = 1;
	
	/*
	 * Status de cliente visitado, mas que não adquiriu nada
	 */
	public static final int TYPE_NOT_BUY = 2;
	
	/*
	 * Status de cliente visitado, e que adquiriu produtos
	 */
	public static final int TYPE_BUY = 3;

	/*
	 * Status de cliente de carregamento
	 */
	public static final int TYPE_CHARGING = 4;
	
	
	private int id;
	private String phone;
	private int line;
	private String code;
	private String city;
	/**
	 * These int flags are set only by the full constructor and have no setters.
	 */
	private int isVisit;
	private int isPurchase;
	private int salesupID;
	private String name;
	private String address;
	private String nif;
	/**
	 * Set only by the two constructors that take it; there is no setter.
	 */
	private int status;
	private String vendorMessage;
	private String supervisorMessage;
	private String email;
	private String commercialConditions;
	private boolean isNew;
	

	private String postalCode;
	private String fiscalName;
	/**
	 * Stays false unless setNational is called, since no constructor sets it.
	 */
	private boolean isNational = false;
	private String store;
	private String contact;
	
	/**
	 * restPeriod and schedule are free text; no format is checked here.
	 */
	private String restPeriod;		// periodo de descanso
		
	private String schedule;		// horario
	/**
	 * All seven rest-day flags start false and change only through their setters.
	 */
	private boolean restMon = false;
	private boolean restTue = false;
	private boolean restWed = false;
	private boolean restThu = false;
	private boolean restFri = false;
	private boolean restSat = false;
	private boolean restSun = false;

	
	private String openingHour;
	private String closingHour;
	private String visitingHour;
	
	private String deliveryDay;
	private String deliveryTime;
	private String routeCode;
	private int routeID;
	
	/**
	 * Leaves every field at its default, so callers fill it through setters.
	 */
	public Customer() {
		super();
	}

	/**
	 * Sets only these seven fields; phone, city, address, messages, email and the rest stay null,
	 * 0 or false.
	 */
	public Customer(int id, int line, String code, String name, int status, 
			int salesupID, String nif) {
		super();
		this.id = id;
		this.line = line;
		this.code = code;
		this.name = name;
		this.status = status;
		this.salesupID = salesupID;
		this.nif = nif;
	}
	
	
	
	/**
	 * Even this full form leaves postalCode, fiscalName, schedule, the rest flags, the hours, and
	 * the delivery and route fields unset.
	 */
	public Customer(int id, String phone, int line, String code, String city,
			int isVisit, int isPurchase, int salesupID, String name,
			String address, String nif, int status, String vendorMessage, 
			String supervisorMessage, String email, String commercialConditions, 
			boolean isNew) {
		super();
		this.id = id;
		this.phone = phone;
		this.line = line;
		this.code = code;
		this.city = city;
		this.isVisit = isVisit;
		this.isPurchase = isPurchase;
		this.salesupID = salesupID;
		this.name = name;
		this.address = address;
		this.nif = nif;
		this.status = status;
		this.vendorMessage = vendorMessage;
		this.supervisorMessage = supervisorMessage;
		this.email = email;
		this.commercialConditions = commercialConditions;
		this.isNew = isNew;
	}



	public int getId() {
		return id;
	}

	public String getPhone() {
		// Removes every occurrence of "NULL", not only a value equal to it, and stores the result
		// back; a null phone is returned as null.
		if (phone != null) phone = phone.replace("NULL", "");
		return phone;
	}

	public int getLine() {
		return line;
	}

	public String getCode() {
		// Unlike the other stripping getters, a null code yields "" rather than null; a stored
		// "NULL" also yields "", and the field is overwritten.
		String str = "";
		
		if (code != null) {
			code = code.replace("NULL", "");
			str = code;
			return str;
		}
		return str;
	}

	
	public void setCode(String code) {
		this.code = code;
	}

	public String getCity() {
		return city;
	}

	public int getIsVisit() {
		return isVisit;
	}

	public int getIsPurchase() {
		return isPurchase;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		// Same in-place "NULL" stripping as getPhone; null stays null.
		if (address != null) address = address.replace("NULL", "");
		return address;
	}

	public String getNif() {
		// Same in-place stripping; null stays null.
		if (nif != null) nif = nif.replace("NULL", "");
		return nif;
	}

	public int getStatus() {
		return status;
	}
	
	public String getVendorMessage() {
		return vendorMessage;
	}

	public void setVendorMessage(String vendorMessage) {
		this.vendorMessage = vendorMessage;
	}
	
	/**
	 * Set only by the full constructor, since there is no setter.
	 */
	public String getSupervisorMessage() {
		return supervisorMessage;
	}

	public String getEmail() {
		// Same in-place stripping; null stays null.
		if (email != null) email = email.replace("NULL", "");
		return email;
	}
	
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * Set only by the full constructor, since there is no setter.
	 */
	public String getCommercialConditions() {
		return commercialConditions;
	}

	public String getFiscalName() {
		return fiscalName;
	}

	public void setFiscalName(String fiscalName) {
		this.fiscalName = fiscalName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public void setPhone(String phoneNumber) {
		this.phone = phoneNumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public boolean isNational() {
		return isNational;
	}

	public void setNational(boolean isNational) {
		this.isNational = isNational;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getRestPeriod() {
		return restPeriod;
	}

	public void setRestPeriod(String restPeriod) {
		this.restPeriod = restPeriod;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public boolean isRestMon() {
		return restMon;
	}

	public void setRestMon(boolean restMon) {
		this.restMon = restMon;
	}

	public boolean isRestTue() {
		return restTue;
	}

	public void setRestTue(boolean restTue) {
		this.restTue = restTue;
	}

	public boolean isRestWed() {
		return restWed;
	}

	public void setRestWed(boolean restWed) {
		this.restWed = restWed;
	}

	public boolean isRestThu() {
		return restThu;
	}

	public void setRestThu(boolean restThu) {
		this.restThu = restThu;
	}

	public boolean isRestFri() {
		return restFri;
	}

	public void setRestFri(boolean restFri) {
		this.restFri = restFri;
	}

	public boolean isRestSat() {
		return restSat;
	}

	public void setRestSat(boolean restSat) {
		this.restSat = restSat;
	}

	public boolean isRestSun() {
		return restSun;
	}

	public void setRestSun(boolean restSun) {
		this.restSun = restSun;
	}

	public String getOpeningHour() {
		return openingHour;
	}

	public void setOpeningHour(String openingHour) {
		this.openingHour = openingHour;
	}

	public String getClosingHour() {
		return closingHour;
	}

	public void setClosingHour(String closingHour) {
		this.closingHour = closingHour;
	}

	public String getVisitingHour() {
		return visitingHour;
	}

	public void setVisitingHour(String visitingHour) {
		this.visitingHour = visitingHour;
	}

	public String getDeliveryDay() {
		return deliveryDay;
	}

	public void setDeliveryDay(String deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getRouteID() {
		return routeID;
	}

	public void setRouteID(int routeID) {
		this.routeID = routeID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}
}
