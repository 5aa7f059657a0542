package pt.brileza.android.nettrans.datatypes.documents;

/**
 * Property incidence of sale
 * 
 */
public class Incidence {
	// The incidence properties
	private int documentID;
	/**
	 * The tax values are kept exactly as passed in. No setters exist, and nothing here recomputes
	 * taxValue from taxPercentage and incidence.
	 */
	private String taxCode;
	private double taxPercentage;
	private double taxValue;
	private double incidence;

	/**
	 * Constructor with some properties
	 * 
	 * @param taxCode
	 * @param taxPercentage
	 * @param taxValue
	 * @param incidence
	 */
	public Incidence(String taxCode, double taxPercentage, double taxValue, double incidence) {
		super();
		this.taxCode = taxCode;
		this.taxPercentage = taxPercentage;
		this.taxValue = taxValue;
		this.incidence = incidence;
	}

	public int getDocumentID() {
		return documentID;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public double getTaxPercentage() {
		return taxPercentage;
	}

	public double getTaxValue() {
		return taxValue;
	}

	public double getIncidence() {
		return incidence;
	}
}
