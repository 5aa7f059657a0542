/*
 * Holds one process type, built empty with its fields set through setters, or from a database row
 * through the constructor. Adapters that call toString show its name. The date given to the
 * constructor is stored but cannot be read back.
 */
package pt.brileza.android.nettrans.datatypes.processes;

/**
 * A process type (POS_PROCESS_TYPE). Processes refer to it through their MAP_CODE, which holds the
 * type CODE.
 */
public class ProcessType {

	private int salesupID, totalPallets, totalWeight;
	private String code, name, date;

	public ProcessType() {
	}

	public ProcessType(int salesupID, String code, String name, String date, int totalPallets,
			int totalWeight) {
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.date = date;
		this.totalPallets = totalPallets;
		this.totalWeight = totalWeight;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalPallets() {
		return totalPallets;
	}

	public int getTotalWeight() {
		return totalWeight;
	}

	@Override
	public String toString() {
		// Returns null on an object built with the empty constructor until setName is called.
		return name;
	}
}
