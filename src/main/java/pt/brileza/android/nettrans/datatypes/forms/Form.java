/*
 * A plain data holder for one form record: a form type id, a date string, an operator id, an owner
 * given as an id plus a one-letter type code, display names for the type and owner, and an
 * intervention id. Each of the three constructors fills a different subset of fields, so any field
 * a constructor skips stays 0 or null until a setter runs.
 */
package pt.brileza.android.nettrans.datatypes.forms;

public class Form {
	/**
	 * Single-letter codes meant for ownerType; nothing in this class checks that ownerType holds
	 * one of them.
	 */
	public final static String TYPE_CONTACT = "O";
	public final static String TYPE_PROCESS = "R";
	public final static String TYPE_CLIENT = "C";
	public final static String TYPE_RESOURCE = "E";

	/**
	 * database ID
	 */
	private int dbID;
	private int typeID;
	private String date;
	private int operatorID;

	private String ownerType;

	private int ownerID;

	/**
	 * form type name
	 */
	private String type;

	/**
	 * form customer or resource name
	 */
	private String owner;

	private int interventionID;

	/**
	 * Leaves dbID, the owner fields and both name fields unset.
	 */
	public Form(int typeID, String date, int operatorID) {
		this.typeID = typeID;
		this.date = date;
		this.operatorID = operatorID;
	}

	/**
	 * Fills the display names type and owner; operatorID and ownerID stay 0.
	 */
	public Form(int dbID, String type, String date, String owner, int typeID) {
		this.dbID = dbID;
		this.type = type;
		this.date = date;
		this.owner = owner;
		this.typeID = typeID;
	}

	/**
	 * Identifies the owner by id and type code; typeID stays 0 and the name fields stay null.
	 */
	public Form(String date, int operatorID, int ownerID, String ownerType) {
		this.date = date;
		this.operatorID = operatorID;
		this.ownerID = ownerID;
		this.ownerType = ownerType;
	}

	public int getDbID() {
		return dbID;
	}

	public int getTypeID() {
		return typeID;
	}

	public String getDate() {
		return date;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public int getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}

	public String getType() {
		return type;
	}

	public String getOwner() {
		return owner;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getInterventionID() {
		return interventionID;
	}

	public void setInterventionID(int interventionID) {
		this.interventionID = interventionID;
	}

}
