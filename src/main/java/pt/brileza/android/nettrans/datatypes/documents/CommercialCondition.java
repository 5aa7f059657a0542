package pt.brileza.android.nettrans.datatypes.documents;

/**
 * Commercial conditions of a customer
 * 
 */
public class CommercialCondition {

	/**
	 * All fields are set only in this constructor and there are no setters, so a changed condition
	 * needs a new instance.
	 */
	private int salesupID;

	private String code;

	private int discountTable;

	/**
	 * The three discounts are stored separately as given; nothing in this class combines or limits
	 * them.
	 */
	private double discount1;

	private double discount2;

	private double discount3;

	private int priceTable;

	/**
	 * Constructor with all commercial condition properties
	 * 
	 * @param salesupID
	 * @param code
	 * @param discountTable
	 * @param discount1
	 * @param discount2
	 * @param discount3
	 * @param priceTable
	 */
	public CommercialCondition(int salesupID, String code, int discountTable, double discount1, double discount2,
			double discount3, int priceTable) {
		super();
		this.salesupID = salesupID;
		this.code = code;
		this.discountTable = discountTable;
		this.discount1 = discount1;
		this.discount2 = discount2;
		this.discount3 = discount3;
		this.priceTable = priceTable;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public String getCode() {
		return code;
	}

	public int getDiscountTable() {
		return discountTable;
	}

	public double getDiscount1() {
		return discount1;
	}

	public double getDiscount2() {
		return discount2;
	}

	public double getDiscount3() {
		return discount3;
	}

	public int getPriceTable() {
		return priceTable;
	}
}
