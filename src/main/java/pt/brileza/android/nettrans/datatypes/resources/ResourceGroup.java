/*
 * Holds one resource group set once by the constructor. Only the salesupID, and the name through
 * toString, can be read back.
 */
package pt.brileza.android.nettrans.datatypes.resources;

/**
 * A group of resources (POS_RESOURCES_GROUPS).
 */
public class ResourceGroup {

	private int salesupID;
	private String code;
	private String name;
	private String description;

	public ResourceGroup(int salesupID, String code, String name, String description) {
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.description = description;
	}

	public int getSalesupID() {
		return salesupID;
	}

	/**
	 * Spinners show the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
