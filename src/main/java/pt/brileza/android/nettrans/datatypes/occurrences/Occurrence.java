/*
 * A serializable, mutable record of one occurrence: date, appointment date and hour as strings,
 * notes, customer and cause names, type, several ids and the noVisit, noBuy and androidNew flags.
 * Three constructors fill different subsets, and every field also has a getter and a setter, so
 * any value can change after construction. Fields that no constructor assigns keep their declared
 * defaults until a setter runs.
 */
package pt.brileza.android.nettrans.datatypes.occurrences;

import java.io.Serializable;

public class Occurrence implements Serializable {

	/**
	 * Java serialization compares this fixed version number when reading a stored instance back,
	 * so it must stay aligned with the fields.
	 */
	private static final long serialVersionUID = -4254363102683400493L;
	private String date, notes, customer, code, cause, type, appDate, appHour;
	/**
	 * customerID starts at -1, not 0, so a record built by the no-argument or six-argument
	 * constructor reports -1 until a customer id is set. No constructor assigns operatorID,
	 * departmentID, functionID, showAgenda or code, so these hold 0 or null until their setters
	 * run.
	 */
	private int dbID, salesupID, customerID = -1, occurrenceID, causeID,
			isAppointment, operatorID = 0, departmentID = 0, functionID = 0, showAgenda;
	private boolean androidNew, noVisit, noBuy;

	/**
	 * Leaves every field at its default, for callers that fill the record through setters.
	 */
	public Occurrence() {

	}

	/**
	 * A short form holding notes, customer name, appDate and type; date, cause and causeID stay
	 * unset and customerID keeps -1.
	 */
	public Occurrence(int dbID, String notes, String customer, int salesupID,
			String appDate, String type) {
		this.dbID = dbID;
		this.notes = notes;
		this.customer = customer;
		this.salesupID = salesupID;
		this.appDate = appDate;
		this.type = type;
	}

	/**
	 * The full form: id is stored as dbID, and androidNew arrives as an int flag.
	 */
	public Occurrence(int id, String date, String notes,
			String customer, int salesupID, int causeID, int customerID,
			int occurrenceID, int androidNew, String appDate, String type,
			String cause, boolean noVisit, boolean noBuy, int isAppointment, String appHour) {
		dbID = id;
		this.date = date;
		this.notes = notes;
		this.customer = customer;
		this.salesupID = salesupID;
		this.causeID = causeID;
		this.customerID = customerID;
		this.occurrenceID = occurrenceID;
		// Only the value 1 maps to true; 0, 2 and -1 all give false.
		this.androidNew = androidNew == 1;
		this.appDate = appDate;
		this.type = type;
		this.cause = cause;
		this.noVisit = noVisit;
		this.noBuy = noBuy;
		// isAppointment stays an int, while androidNew is converted to a boolean.
		this.isAppointment = isAppointment;
		this.appHour = appHour;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public int getCauseID() {
		return causeID;
	}

	public void setCauseID(int causeID) {
		this.causeID = causeID;
	}

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public int getOccurrenceID() {
		return occurrenceID;
	}

	public void setOccurrenceID(int occurrenceID) {
		this.occurrenceID = occurrenceID;
	}

	public boolean isAndroidNew() {
		return androidNew;
	}

	public void setAndroidNew(boolean androidNew) {
		this.androidNew = androidNew;
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public String getAppDate() {
		return appDate;
	}

	public void setAppDate(String appDate) {
		this.appDate = appDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getIsAppointment() {
		return isAppointment;
	}

	public void setIsAppointment(int isAppointment) {
		this.isAppointment = isAppointment;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public int getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}

	public int getFunctionID() {
		return functionID;
	}

	public void setFunctionID(int functionID) {
		this.functionID = functionID;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public boolean isNoVisit() {
		return noVisit;
	}

	public void setNoVisit(boolean noVisit) {
		this.noVisit = noVisit;
	}

	public boolean isNoBuy() {
		return noBuy;
	}

	public void setNoBuy(boolean noBuy) {
		this.noBuy = noBuy;
	}

	public int getShowAgenda() {
		return showAgenda;
	}

	public void setShowAgenda(int showAgenda) {
		this.showAgenda = showAgenda;
	}

	public String getAppHour() {
		return appHour;
	}

	public void setAppHour(String appHour) {
		this.appHour = appHour;
	}

}
