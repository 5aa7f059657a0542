/*
 * A Sponsor subclass that adds nothing; it passes all four values to Sponsor.
 */
package pt.brileza.android.nettrans.datatypes.occurrences;

public class KnownOperator extends Sponsor {
	public KnownOperator(int id, int salesupID, String code, String name) {
		super(id, salesupID, code, name);
	}
}
