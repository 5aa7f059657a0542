/*
 * A mutable named cause with an id and an optional column name. toString returns the name alone,
 * so converting one to a string shows only the name.
 */
package pt.brileza.android.nettrans.datatypes.occurrences;

public class OccurrenceCause {

	private String name, columnName;

	private int salesupID;

	public OccurrenceCause() {
	}

	public OccurrenceCause(String name, int salesupID, String columnName) {
		this.name = name;
		this.salesupID = salesupID;
		this.columnName = columnName;
	}

	/**
	 * Leaves columnName null.
	 */
	public OccurrenceCause(String name, int salesupID) {
		this.name = name;
		this.salesupID = salesupID;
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
		// Returns null when built with the no-argument constructor and no name has been set.
		return name;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

}
