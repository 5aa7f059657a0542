/*
 * Carries a process between the database and the screens in three shapes. The empty constructor
 * makes a new process that the setters fill; the list-row constructor holds the display fields;
 * the full constructor adds type, status, customer, origin, destination and map data. Each
 * constructor leaves the fields it skips at Java defaults (0, null, false), so what a getter
 * returns depends on how the object was built. For example, getCustomerName is null on a list row
 * and isUpdated is false after a full read.
 */
package pt.brileza.android.nettrans.datatypes.processes;

/**
 * A process (POS_PROCESSES), with the names of its type, its status and its customer.
 */
public class MyProcess {

	/**
	 * statusColor is set only by the list-row constructor, so getStatusColor returns 0 on a fully
	 * read or new process. customerID is set only by the full constructor or setCustomerID.
	 */
	private int dbID, salesupID, typeID, statusID, statusColor, resolutionOrder, customerID;
	/**
	 * Neither constructor sets these. knownOperator and department are filled only through their
	 * setters, and knownOperator has no getter.
	 */
	private int mapId, knownOperator, department;
	private String name, code, notes, processType, processStatus, hour;
	/**
	 * Neither constructor sets beginDate or endDate; only their setters fill them. mapDate is
	 * filled by both constructors.
	 */
	private String createDate, beginDate, endDate, mapDate, mapCode, changeStatusNotes;
	private String customerName, address, city, phone, nif, postalCode;
	private String originLat, originLon, originName, originAddress1, originAddress2,
			originPostalCode, originCity;
	private String destName, destAddress1, destAddress2, destPostalCode, destCity, destLat,
			destLon;
	/**
	 * Only the list-row constructor sets this, so it reads false for any other process.
	 */
	private boolean updated;

	/**
	 * A new process, filled through the setters before it is stored.
	 */
	public MyProcess() {
	}

	/**
	 * A row of the process list. date and date2 are both the type date; updated is ANDROID_UPDATE
	 * set to 1.
	 */
	public MyProcess(int dbID, int salesupID, String notes, String name, String processType,
			String processStatus, int statusColor, String date, String date2, String hour,
			String code, String originName, String destName, String destPostalCode,
			String destCity, boolean updated) {
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.notes = notes;
		this.name = name;
		this.processType = processType;
		this.processStatus = processStatus;
		this.statusColor = statusColor;
		// The list row keeps its display date in mapDate, taken from the first date argument.
		// date2 is not stored anywhere.
		this.mapDate = date;
		this.hour = hour;
		this.code = code;
		this.originName = originName;
		this.destName = destName;
		this.destPostalCode = destPostalCode;
		this.destCity = destCity;
		this.updated = updated;
	}

	/**
	 * The whole process, as getProcess reads it. The client* values are the customer's.
	 */
	public MyProcess(int dbID, int salesupID, String notes, String name, int typeID,
			int statusID, String typeName, String statusName, String createDate,
			int resolutionOrder, String changeStatusNotes, int clientID, String clientName,
			String clientAddress, String clientCity, String clientPhone, String clientNif,
			String clientPostalCode, String code, String originLat, String originLon,
			String originName, String originAddress1, String originAddress2,
			String originPostalCode, String originCity, String destName, String destAddress1,
			String destAddress2, String destPostalCode, String destCity, int mapId,
			String mapCode, String mapDate, String destLat, String destLon) {
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.notes = notes;
		this.name = name;
		this.typeID = typeID;
		this.statusID = statusID;
		// The type and status names go into the same fields the list row uses, so getProcessType
		// and getProcessStatus return names with both constructors. The numeric ids are held
		// separately in typeID and statusID.
		this.processType = typeName;
		this.processStatus = statusName;
		this.createDate = createDate;
		this.resolutionOrder = resolutionOrder;
		this.changeStatusNotes = changeStatusNotes;
		// The client arguments fill the fields behind getCustomerID, getCustomerName, getAddress,
		// getCity, getPhone, getNif and getPostalCode, which stay null or 0 on list rows and new
		// processes.
		this.customerID = clientID;
		this.customerName = clientName;
		this.address = clientAddress;
		this.city = clientCity;
		this.phone = clientPhone;
		this.nif = clientNif;
		this.postalCode = clientPostalCode;
		this.code = code;
		this.originLat = originLat;
		this.originLon = originLon;
		this.originName = originName;
		this.originAddress1 = originAddress1;
		this.originAddress2 = originAddress2;
		this.originPostalCode = originPostalCode;
		this.originCity = originCity;
		this.destName = destName;
		this.destAddress1 = destAddress1;
		this.destAddress2 = destAddress2;
		this.destPostalCode = destPostalCode;
		this.destCity = destCity;
		this.mapId = mapId;
		this.mapCode = mapCode;
		// Here mapDate comes from its own argument rather than the type date, so getMapDate
		// returns a value for both constructors, but with different sources.
		this.mapDate = mapDate;
		this.destLat = destLat;
		this.destLon = destLon;
	}

	public int getDbID() {
		return dbID;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getStatusID() {
		return statusID;
	}

	public void setStatusID(int statusID) {
		this.statusID = statusID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * The customer's SALESUPID (CLIENT_ID), 0 when the process has no customer.
	 */
	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public void setKnownOperator(int knownOperator) {
		this.knownOperator = knownOperator;
	}

	public int getDepartment() {
		return department;
	}

	public void setDepartment(int department) {
		this.department = department;
	}

	/**
	 * Holds the type name, not the id, which getTypeID returns.
	 */
	public String getProcessType() {
		return processType;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	/**
	 * The status BACKGROUND_COLOR: 1 red, 2 green, anything else the default.
	 */
	public int getStatusColor() {
		return statusColor;
	}

	public boolean isUpdated() {
		return updated;
	}

	/**
	 * For a list row this is the type date passed to the constructor; for a full read it is the
	 * process's own map date.
	 */
	public String getMapDate() {
		return mapDate;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String getNif() {
		return nif;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getOriginLat() {
		return originLat;
	}

	public String getOriginLon() {
		return originLon;
	}

	public String getOriginName() {
		return originName;
	}

	public String getDestName() {
		return destName;
	}

	public String getDestAddress1() {
		return destAddress1;
	}

	public String getDestAddress2() {
		return destAddress2;
	}

	public String getDestPostalCode() {
		return destPostalCode;
	}

	public String getDestCity() {
		return destCity;
	}
}
