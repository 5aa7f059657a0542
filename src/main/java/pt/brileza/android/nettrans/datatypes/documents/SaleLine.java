/*
 * Holds one sale or basket line filled through setters. Its money values are computed on each call
 * from the current amount, price, discount and tax fields, so they follow every setter.
 * getFinalUnitPrice applies the discounts one after another. getSubTotal, getDiscountValue and
 * getTotalIva all build on it, so a change there moves all of them.
 */
package pt.brileza.android.nettrans.datatypes.documents;

/**
 * A product line of a sale (POS_SALESLN) or of the basket of a sale being made (POS_BASKET).
 * The totals are worked out from the amount, the price, the three discounts (percentages applied
 * one after the other) and the tax percentage.
 */
public class SaleLine {

	private int dbID;
	private int salesID;
	private int productID;
	private int specialConditionID;
	private int salesUnit;
	private int associatedLineID;
	private String productCode;
	private String productName;
	private String notes;
	private String ivaCode;
	private double amount;
	private double price;
	private double discount1;
	private double discount2;
	private double discount3;
	private double ivaPercent;

	public SaleLine() {
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getSalesID() {
		return salesID;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public int getSpecialConditionID() {
		return specialConditionID;
	}

	public int getSalesUnit() {
		return salesUnit;
	}

	public int getAssociatedLineID() {
		return associatedLineID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getIvaCode() {
		return ivaCode;
	}

	public void setIvaCode(String ivaCode) {
		this.ivaCode = ivaCode;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscount1() {
		return discount1;
	}

	public void setDiscount1(double discount1) {
		this.discount1 = discount1;
	}

	public double getDiscount2() {
		return discount2;
	}

	public void setDiscount2(double discount2) {
		this.discount2 = discount2;
	}

	public double getDiscount3() {
		return discount3;
	}

	public void setDiscount3(double discount3) {
		this.discount3 = discount3;
	}

	public double getIvaPercent() {
		return ivaPercent;
	}

	public void setIvaPercent(double ivaPercent) {
		this.ivaPercent = ivaPercent;
	}

	/**
	 * Unit price after the three discounts.
	 */
	public double getFinalUnitPrice() {
		// The discounts compound rather than add: price 100 with discounts 10, 10 and 0 gives 100
		// × 0.9 × 0.9 = 81, not 80. Each discount is divided by 100, so a 100 discount gives 0 and
		// values are not clamped.
		return price * (1 - discount1 / 100) * (1 - discount2 / 100) * (1 - discount3 / 100);
	}

	/**
	 * Line total without tax, after the discounts.
	 */
	public double getSubTotal() {
		// With amount 2 and the 81 unit price above, the subtotal is 162.
		return amount * getFinalUnitPrice();
	}

	public double getDiscountValue() {
		// This is the money taken off by the discounts, measured against the undiscounted line:
		// amount 2 at price 100 with discounts 10 and 10 gives 200 − 162 = 38.
		return amount * price - getSubTotal();
	}

	public double getTotalIva() {
		// Tax is taken on the discounted subtotal, not the gross price: a subtotal of 162 at 23
		// percent gives 37.26.
		return getSubTotal() * ivaPercent / 100;
	}
}
