package pt.brileza.android.nettrans.db;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.occurrences.Occurrence;
import pt.brileza.android.nettrans.utils.Log;

public class DataSource {

	// Variables
	private static final String TAG = "DisplayClientsFragment";

	private static DatabaseManager dbManager;

	// singleton
	private static DataSource dataSourceInstance = new DataSource();

	/**
	 * List of occurrences of the operator.
	 */
	public List<Occurrence> operatorOccurrences;
	
	/**
	 * List of customers of the operator.
	 */
	public List<Customer> operatorCustomers;

	/**
	 * Constructor
	 */
	private DataSource() {
		dbManager = DatabaseManager.getInstance();

		operatorOccurrences = new ArrayList<Occurrence>();
		operatorCustomers = new ArrayList<Customer>();
	}

	/**
	 * Returns singleton instance of DataSource
	 */
	public static DataSource getInstance() {
		return dataSourceInstance;
	}

	/**
	 * Reloads the operator occurrences and customers
	 */
	public void updateOperatorData() {
		updateOperatorOccurrences();
		updateOperatorCustomers("CODE");
	}

	/**
	 * Clears the operator occurrences and customers
	 */
	public void clearOperatorData() {
		operatorOccurrences.clear();
		operatorCustomers.clear();
	}
	
	/**
	 * Retrieves the operator occurrences from the database
	 */
	public void updateOperatorOccurrences() {
		dbManager.open();
		try{
			operatorOccurrences = dbManager.getOccurrencesList();
		}catch(Exception e){
			Log.w(TAG, "Error solution: create an empty list");
			operatorOccurrences = new ArrayList<Occurrence>();
		}
		dbManager.close();
	}
	
	/**
	 * Retrieves new list of customers from database and updates operatorCustomers
	 */
	public void updateOperatorCustomers(String order_code) {
		dbManager.open();
		try{
			operatorCustomers = dbManager.getCustomersList(order_code, true);
		}catch(Exception e){
			Log.w(TAG, "Error solution: create an empty list");
			operatorCustomers = new ArrayList<Customer>();
		}
		dbManager.close();
	}

	/**
	 * Refreshes the operator occurrences
	 * 
	 * @param position
	 *            of the occurrence in the DataSource list
	 */
	public void updateOccurrences(int position) {
		updateOperatorOccurrences();
	}

}
