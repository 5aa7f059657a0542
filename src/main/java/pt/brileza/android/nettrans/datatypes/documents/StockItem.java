package pt.brileza.android.nettrans.datatypes.documents;

/**
 * Class that represents a stock item
 * 
 */
public class StockItem {
	// Stock Item
	private String productCode;
	/**
	 * The four values are fixed at construction and there are no setters. amount is a double, so
	 * fractional quantities pass through unchanged.
	 */
	private String productName;
	private int productID;
	private double amount;

	/**
	 * Constructor with all stock item properties
	 * 
	 * @param productCode
	 * @param productName
	 * @param productID
	 * @param amount
	 */
	public StockItem(String productCode, String productName, int productID, double amount) {
		super();
		this.productCode = productCode;
		this.productName = productName;
		this.productID = productID;
		this.amount = amount;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductName() {
		return productName;
	}

	public int getProductID() {
		return productID;
	}

	public double getAmount() {
		return amount;
	}
}
