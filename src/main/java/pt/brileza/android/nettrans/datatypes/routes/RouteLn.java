package pt.brileza.android.nettrans.datatypes.routes;

import java.io.Serializable;

/**
 * A line of a route: the customer visited on it (POS_CUSTOMERS joined with POS_ROUTELN).
 */
public class RouteLn implements Serializable {

	private static final long serialVersionUID = 3524867130472015563L;
	private String name;
	// POS_CUSTOMERS_ID of the customer
	private int itemID;
	private boolean isVisited;
	private int status;
	private String code;

	public RouteLn() {
	}

	public RouteLn(String name, int itemID, boolean isVisited, int status, String code) {
		this.name = name;
		this.itemID = itemID;
		this.isVisited = isVisited;
		this.status = status;
		this.code = code;
	}

	public int getItemID() {
		return itemID;
	}

	public String getItemCode() {
		return code;
	}

	public String getItemName() {
		return name;
	}

	/**
	 * One of the Customer.TYPE_* values (0 to 4).
	 */
	public int getItemStatus() {
		return status;
	}
}
