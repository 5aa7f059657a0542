/*
 * Holds one open customer document, set once through the constructor. Only the type, number, date,
 * value and amount still to pay can be read back. The other fields are stored but have no getter.
 */
package pt.brileza.android.nettrans.datatypes;

/**
 * A document of a customer still open for payment (POS_OPEN_DOCUMENTS).
 */
public class OpenDocument {

	private int salesupID;
	private int clientID;
	private String type;
	private String number;
	private String date;
	private String deadline;
	private double value;
	private double paid;
	private double toPay;
	private String routeCode;
	private int notPaid;
	private int operation;

	public OpenDocument(int salesupID, int clientID, String type, String number, String date,
			String deadline, double value, double paid, double toPay, String routeCode,
			int notPaid, int operation) {
		this.salesupID = salesupID;
		this.clientID = clientID;
		this.type = type;
		this.number = number;
		this.date = date;
		this.deadline = deadline;
		this.value = value;
		this.paid = paid;
		this.toPay = toPay;
		this.routeCode = routeCode;
		this.notPaid = notPaid;
		this.operation = operation;
	}

	public String getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Returns the toPay value exactly as the constructor received it; it is not worked out from
	 * value and paid.
	 */
	public double getValueToPay() {
		return toPay;
	}
}
