/*
 * Holds the header of one sale document as a mutable record: customer and operator, document type,
 * serie and number, totals, integer status flags, and the loading and unloading places for
 * transport. Each of the four constructors fills a different subset of fields. Whatever a
 * constructor skips keeps its field default (0, null, or 1 for usePrice), so which getters return
 * real values depends on the constructor that built the instance. Setters then fill in the
 * remaining fields one by one.
 */
package pt.brileza.android.nettrans.datatypes.documents;

import pt.brileza.android.nettrans.utils.Utils;

/**
 * The implementation of Sale record
 */
public class Sale {
	// Sale
	private int dbID;
	/**
	 * Set only by the two shorter document constructors or by setDate; the full constructor leaves
	 * it null.
	 */
	private String date;
	private int operatorID;
	private int customerID;
	private String type;
	/**
	 * No constructor sets this; it is filled only through setAtCode.
	 */
	private String atCode;
	/**
	 * There is no setter, and the value is read back only as formatted text by getTotalSale. Only
	 * the full constructor and the nine-argument constructor set it; instances from other
	 * constructors report 0.
	 */
	private double totalSale = 0;
	/**
	 * No constructor sets this; it changes only through setNumLines.
	 */
	private int numLines = 0;
	private double discountValue = 0;
	private String customerName;
	/**
	 * ongoing, closed and saved are plain ints rather than booleans; the class stores whatever
	 * callers pass and never checks their range.
	 */
	private int ongoing = 0;
	private int closed = 0;
	private String number;
	private String deliveryDate;
	private String notes;
	private String serie;
	private String customerAddress;
	private String customerCity;
	private int saved = 0;
	private int salesupID;
	/**
	 * These four totals are set only by the full constructor and the thirteen-argument
	 * constructor. They have no setters, so they stay 0 for instances built any other way.
	 */
	private double suGross = 0;
	private double suDiscounts = 0;
	private double suIva = 0;
	private double suTotal = 0;
	private int processID;
	/**
	 * Starts at 1, and only the thirteen-argument constructor replaces it. With no setter,
	 * instances from the other constructors always report 1.
	 */
	private int usePrice = 1;
	/**
	 * Only the full constructor sets this, and there is no setter.
	 */
	private String warehouse;
	private String loadingDate;
	private String loadingHour;
	private String loadingAddress;
	private String loadingPostalCode;
	private String loadingCity;
	private String unloadingAddress;
	private String unloadingPostalCode;
	private String unloadingCity;
	/**
	 * No constructor sets this, so it is 0 until setIsDevolution is called.
	 */
	private int isDevolution;

	/**
	 * Default constructor
	 */
	public Sale() {
	}

	/**
	 * Constructor with all sale properties
	 * 
	 * @param dbID
	 * @param totalSale
	 * @param discountValue
	 * @param customerName
	 * @param ongoing
	 * @param closed
	 * @param customerID
	 * @param deliveryDate
	 * @param notes
	 * @param type
	 * @param serie
	 * @param customerAddress
	 * @param customerCity
	 * @param saved
	 * @param number
	 * @param salesupID
	 * @param suGross
	 * @param suDiscounts
	 * @param suIva
	 * @param suTotal
	 * @param processID
	 * @param warehouse
	 * @param loadingDate
	 * @param loadingHour
	 * @param loadingAddress
	 * @param loadingPostalCode
	 * @param loadingCity
	 */
	public Sale(int dbID, double totalSale, double discountValue, String customerName, int ongoing, int closed,
			int customerID, String deliveryDate, String notes, String type, String serie, String customerAddress,
			String customerCity, int saved, String number, int salesupID, double suGross, double suDiscounts,
			double suIva, double suTotal, int processID, String warehouse, String loadingDate, String loadingHour,
			String loadingAddress, String loadingPostalCode, String loadingCity, String unloadingAddress,
			String unloadingCity, String unloadingPostalCode) {
		// The three unloading values arrive as address, city, postal code, while the fields are
		// declared as address, postal code, city. Callers must therefore pass the city before the
		// postal code. This constructor leaves date, operatorID, atCode, numLines, usePrice and
		// isDevolution at their defaults.
		super();
		this.dbID = dbID;
		this.totalSale = totalSale;
		this.discountValue = discountValue;
		this.customerName = customerName;
		this.ongoing = ongoing;
		this.closed = closed;
		this.customerID = customerID;
		this.deliveryDate = deliveryDate;
		this.notes = notes;
		this.type = type;
		this.serie = serie;
		this.customerAddress = customerAddress;
		this.customerCity = customerCity;
		this.saved = saved;
		this.number = number;
		this.salesupID = salesupID;
		this.suGross = suGross;
		this.suDiscounts = suDiscounts;
		this.suIva = suIva;
		this.suTotal = suTotal;
		this.processID = processID;
		this.warehouse = warehouse;
		this.loadingDate = loadingDate;
		this.loadingHour = loadingHour;
		this.loadingAddress = loadingAddress;
		this.loadingPostalCode = loadingPostalCode;
		this.loadingCity = loadingCity;
		this.unloadingAddress = unloadingAddress;
		this.unloadingCity = unloadingCity;
		this.unloadingPostalCode = unloadingPostalCode;
	}

	/**
	 * Constructor with some properties
	 * 
	 * @param customerID
	 * @param operatorID
	 * @param type
	 */
	public Sale(int customerID, int operatorID, String type) {
		// Starts a sale from customer, operator and type only. Everything else stays at its
		// default, including dbID, number and all totals, until a setter fills it; the totals have
		// no setters.
		this.customerID = customerID;
		this.operatorID = operatorID;
		this.type = type;
	}

	/**
	 * Constructor with some properties
	 * 
	 * @param dbID
	 * @param date
	 * @param salesupID
	 * @param type
	 * @param serie
	 * @param number
	 * @param closed
	 * @param suGross
	 * @param suDiscounts
	 * @param suIva
	 * @param suTotal
	 * @param customerName
	 * @param usePrice
	 */
	public Sale(int dbID, String date, int salesupID, String type, String serie, String number, int closed,
			double suGross, double suDiscounts, double suIva, double suTotal, String customerName, int usePrice) {
		// Sets the SU totals and usePrice but not totalSale, so getTotalSale on such an instance
		// formats 0.
		super();
		this.dbID = dbID;
		this.date = date;
		this.salesupID = salesupID;
		this.type = type;
		this.serie = serie;
		this.number = number;
		this.closed = closed;
		this.suGross = suGross;
		this.suDiscounts = suDiscounts;
		this.suIva = suIva;
		this.suTotal = suTotal;
		this.customerName = customerName;
		this.usePrice = usePrice;
	}

	/**
	 * Constructor with some properties
	 * 
	 * @param dbID
	 * @param date
	 * @param type
	 * @param totalSale
	 * @param number
	 * @param customerName
	 * @param serie
	 * @param closed
	 * @param salesupID
	 */
	public Sale(int dbID, String date, String type, double totalSale, String number, String customerName, String serie,
			int closed, int salesupID) {
		// Sets totalSale but none of the SU totals, which stay 0 here.
		super();
		this.dbID = dbID;
		this.date = date;
		this.type = type;
		this.totalSale = totalSale;
		this.number = number;
		this.customerName = customerName;
		this.serie = serie;
		this.closed = closed;
		this.salesupID = salesupID;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the text produced by Utils.convertToUPFormat rather than the stored double; no
	 * accessor exposes the raw totalSale value.
	 */
	public String getTotalSale() {
		return Utils.convertToUPFormat(this.totalSale);
	}

	public int getNumLines() {
		return numLines;
	}

	public void setNumLines(int numLines) {
		this.numLines = numLines;
	}

	/**
	 * Only the full constructor sets discountValue; there is no setter, so other instances return
	 * 0.
	 */
	public double getDiscountValue() {
		return discountValue;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getOngoing() {
		return ongoing;
	}

	public void setOngoing(int ongoing) {
		this.ongoing = ongoing;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public String getNotes() {
		return notes;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	/**
	 * A null address comes back as an empty string, and getCustomerCity does the same. Only the
	 * full constructor sets either field, so instances from other constructors always yield the
	 * empty string here.
	 */
	public String getCustomerAddress() {
		return customerAddress == null ? "" : customerAddress;
	}

	public String getCustomerCity() {
		return customerCity == null ? "" : customerCity;
	}

	public int getSaved() {
		return saved;
	}

	public void setSaved(int saved) {
		this.saved = saved;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public double getSuGross() {
		return suGross;
	}

	public double getSuDiscounts() {
		return suDiscounts;
	}

	public double getSuIva() {
		return suIva;
	}

	public double getSuTotal() {
		return suTotal;
	}

	public int getProcessID() {
		return processID;
	}

	public void setProcessID(int processID) {
		this.processID = processID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public int getUsePrice() {
		return usePrice;
	}

	public String getWarehouse() {
		return warehouse;
	}

	public String getAtCode() {
		return atCode;
	}

	public void setAtCode(String atCode) {
		this.atCode = atCode;
	}

	public String getLoadingDate() {
		return loadingDate;
	}

	public String getLoadingHour() {
		return loadingHour;
	}

	public String getLoadingAddress() {
		return loadingAddress;
	}

	public String getLoadingPostalCode() {
		return loadingPostalCode;
	}

	public String getLoadingCity() {
		return loadingCity;
	}

	/**
	 * The loading and unloading getters return null unless the full constructor or a setter
	 * supplied a value. Unlike the customer address getters, they do not substitute an empty
	 * string.
	 */
	public String getUnloadingAddress() {
		return unloadingAddress;
	}

	public String getUnloadingPostalCode() {
		return unloadingPostalCode;
	}

	public String getUnloadingCity() {
		return unloadingCity;
	}

	public void setLoadingDate(String loadingDate) {
		this.loadingDate = loadingDate;
	}

	public void setLoadingHour(String loadingHour) {
		this.loadingHour = loadingHour;
	}

	public void setLoadingAddress(String loadingAddress) {
		this.loadingAddress = loadingAddress;
	}

	public void setLoadingPostalCode(String loadingPostalCode) {
		this.loadingPostalCode = loadingPostalCode;
	}

	public void setLoadingCity(String loadingCity) {
		this.loadingCity = loadingCity;
	}

	public void setUnloadingAddress(String unloadingAddress) {
		this.unloadingAddress = unloadingAddress;
	}

	public void setUnloadingPostalCode(String unloadingPostalCode) {
		this.unloadingPostalCode = unloadingPostalCode;
	}

	public void setUnloadingCity(String unloadingCity) {
		this.unloadingCity = unloadingCity;
	}

	public int getIsDevolution() {
		return isDevolution;
	}

	public void setIsDevolution(int isDevolution) {
		this.isDevolution = isDevolution;
	}
}
