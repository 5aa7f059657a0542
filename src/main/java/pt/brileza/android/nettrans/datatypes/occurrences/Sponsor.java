package pt.brileza.android.nettrans.datatypes.occurrences;

/**
 * Common base of Department, Function and KnownOperator: a row of POS_DEPARTMENTS, POS_FUNCTIONS
 * or POS_KNOWN_OPERATORS (local id, ID, CODE, NAME).
 */
public class Sponsor {

	private int id;
	private int salesupID;
	private String code;
	private String name;

	public Sponsor(int id, int salesupID, String code, String name) {
		this.id = id;
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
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
