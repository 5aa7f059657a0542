/*
 * Holds one resource record as plain fields, filled by one of three constructors and read through
 * getters. After construction only groupID, code, description, clientID and typeID can change. No
 * constructor sets groupID, so it stays 0 until setGroupID is called.
 */
package pt.brileza.android.nettrans.datatypes.resources;

public class Resource {

	private int groupID;
	private int salesupID;
	private String code;
	private String name;
	private int typeID;
	private String description;
	private int clientID;
	private String serieNumber;
	private String acquisitionDate;
	private String typeCode;
	private String typeName;
	private String typeDescription;
	private String clientName;
	
	public Resource(){
		
	}

	/**
	 * Short form: typeID and clientID stay 0, and description, serial number, acquisition date,
	 * type code, type description and client name stay null.
	 */
	public Resource(int salesupID, String code, String name, String typeName){
		
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.typeName = typeName;
	}
	
	/**
	 * The parameter spelled aquisitionDate is stored in the acquisitionDate field. This
	 * constructor sets every field except groupID.
	 */
	public Resource(int salesupID, String code, String name,  
					int typeID, String description, int clientID, 
					String serieNumber, String aquisitionDate, String typeCode,
					String typeName, String typeDescription, String clientName){
		
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.typeID = typeID;
		this.description = description;
		this.clientID = clientID;
		this.serieNumber = serieNumber;
		this.acquisitionDate = aquisitionDate;
		this.typeCode = typeCode;
		this.typeName = typeName;
		this.typeDescription = typeDescription;
		this.clientName = clientName;
	}
	
	public int getSalesupID() {
		return salesupID;
	}

	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	public int getTypeID() {
		return typeID;
	}

	public String getDescription() {
		return description;
	}

	public int getClientID() {
		return clientID;
	}

	public String getSerieNumber() {
		return serieNumber;
	}

	public String getAcquisitionDate() {
		return acquisitionDate;
	}
	
	public String getTypeCode(){
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getClientName() {
		return clientName;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	
	public void setCode(String code){
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
}
