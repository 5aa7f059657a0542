/*
 * A mutable occurrence type made of a name, an id, an int type code and an int showAgenda value;
 * toString returns only the name.
 */
package pt.brileza.android.nettrans.datatypes.occurrences;

public class OccurrenceType {

	private String name;
	/**
	 * type and showAgenda are plain ints; this class gives their values no meaning and does no
	 * range checks.
	 */
	private int salesupID, type, showAgenda;

	public OccurrenceType() {
	}

	public OccurrenceType(String name, int salesupID, int type, int showAgenda) {
		this.name = name;
		this.salesupID = salesupID;
		this.type = type;
		this.showAgenda = showAgenda;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	@Override
	public String toString() {
		// Returns null if the name was never set.
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getShowAgenda() {
		return showAgenda;
	}

	public void setShowAgenda(int showAgenda) {
		this.showAgenda = showAgenda;
	}

}
