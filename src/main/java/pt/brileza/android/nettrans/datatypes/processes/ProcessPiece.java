/*
 * A mutable line item of a process: product id and code, description, notes, an integer amount, a
 * unit price, a date string, and database and remote ids. Three constructors fill different
 * subsets, and each field has a setter for the rest. getTotalPrice derives the line total from
 * price and amount.
 */
package pt.brileza.android.nettrans.datatypes.processes;

public class ProcessPiece {

	/**
	 * amount starts at 1 so a piece built with the no-argument constructor counts once; the other
	 * three constructors overwrite both amount and price.
	 */
	private int dbID, salesupID, processID, productID, amount = 1;
	private String productCode, description, notes, date;
	private double price = 0;

	public ProcessPiece() {
	}

	public ProcessPiece(int dbID, int salesupID, int processID, int productID,
			String productCode, String description, String notes, int amount,
			double price, String date) {
		this.dbID = dbID;
		this.salesupID = salesupID;
		this.processID = processID;
		this.productID = productID;
		this.productCode = productCode;
		this.description = description;
		this.notes = notes;
		this.amount = amount;
		this.price = price;
		this.date = date;
	}

	/**
	 * Fields not passed, such as productCode, date and every id except dbID, stay null or 0.
	 */
	public ProcessPiece(int dbID, String description, int amount, String notes,
			double price) {
		this.dbID = dbID;
		this.description = description;
		this.amount = amount;
		this.notes = notes;
		this.price = price;
	}

	/**
	 * No ids are set here, so dbID, salesupID, processID and productID stay 0 until their setters
	 * run.
	 */
	public ProcessPiece(String productCode, String description, String notes,
			int amount, double price, String date) {
		this.productCode = productCode;
		this.description = description;
		this.notes = notes;
		this.amount = amount;
		this.price = price;
		this.date = date;
	}

	public int getDbID() {
		return dbID;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public int getProcessID() {
		return processID;
	}

	public int getProductID() {
		return productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getDescription() {
		return description;
	}

	public String getNotes() {
		return notes;
	}

	public int getAmount() {
		return amount;
	}

	public double getPrice() {
		return price;
	}

	public double getTotalPrice() {
		// Unit price times amount; for example, 2.5 times 4 gives 10.0. Nothing checks the sign,
		// so an amount of 0 gives 0. Double arithmetic can give sums like 0.1 times 3 returning
		// 0.30000000000000004.
		return price * amount;
	}

	public String getDate() {
		return date;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public void setProcessID(int processID) {
		this.processID = processID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
