/*
 * Downloads the initial data set from the web service into the local database and reports the
 * outcome to the activity that started it. doInBackground first asks for the record count and
 * loads customers in numbered ranges. It then loads each entry of files, each range and file
 * inside its own transaction, and any -1 or exception aborts with -1. onPostExecute runs the
 * cleanup for a complete or an incomplete load, then passes the result to a LoginActivity,
 * BusinessInfoActivity or ProcessScreenActivity parent.
 */
package pt.brileza.android.nettrans.asynctasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import pt.brileza.android.nettrans.activities.LoginActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

public class LoadTask extends AsyncTask<Void, Void, Integer> {

	private final static String TAG = "LoadTask";
	
	/**
	 * These are loaded in this order after the customers, each through loadInfoFromService.
	 */
	private static final String[] files = {
		"POSData_MyTeam.sql",
		"POSData_Configurations.sql"
		
	};
	
	private FragmentActivity parent;
	
	private WebServiceManager wsManager;
	private DatabaseManager dbManager;
	
	public LoadTask(FragmentActivity parent) {
		super();
		this.parent = parent;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Get reference to the web services manager.
		wsManager = WebServiceManager.getInstance();
		
		// Get a reference to the database manager instance.
		dbManager = DatabaseManager.getInstance();

		int result = 0;
		
		long startTime = System.currentTimeMillis();
		
		try {
			// Open the database.
			dbManager.open();
			
			// Get the total number of customers.
			String response = wsManager.loadData("POSData_CountData.sql");
			int total = 0;
			try {
				String[] responseTemp = response.split("<TOTAL>");
				// The total is the number between the first <TOTAL> and </TOTAL>. A null response
				// or a missing tag is caught here and returns -1.
				total = Integer.parseInt(responseTemp[1].split("</TOTAL>")[0]);
			} catch (Exception e) {
				Log.e(TAG, "An error occurred parsing the count of the elements.", e);
				return -1;
			}

			// Load customers using chunks.
			int init = 1;
			// The first range is 1 to 501, and each later range starts one past the previous end
			// and spans LOAD_CHUNK_LIMIT more, for example 502 to 502 + LOAD_CHUNK_LIMIT. The loop
			// stops once init passes total, so a total of 0 loads no customers.
			int end = 501;
			Log.v(TAG, "Will load customers information.");
			while (init <= total) {
				dbManager.beginTransaction();
				result = wsManager.loadInfoInChunks("POSData_Customers.sql", init, end);
				// The transaction is finished before the result is checked, so a failed chunk
				// still closes its transaction.
				dbManager.finishTransaction();
				if (result == -1) {
					Log.w(TAG, "Error loading customers data.");
					return -1;
				}
					
				init = end + 1;
				end = init + Values.LOAD_CHUNK_LIMIT;
			}
			
			// Load the rest using normal web service methods.
			for (int i = 0; i < files.length; i++) {
				Log.i(TAG, "Will load data from: " + files[i]);
				dbManager.beginTransaction();
				result = wsManager.loadInfoFromService(files[i]);
				dbManager.finishTransaction();
				if (result == -1) {
					Log.w(TAG, "Error loading data: " + files[i]);
					return -1;
				}
			}
			Log.i(TAG, "Data loaded with success!");
		}
		catch (Exception e) {
			Log.e(TAG, "An error occurred loading the data.", e);
			return -1;
		}

		long finalTime =  System.currentTimeMillis();
		// Whole seconds, with the remainder truncated.
		long diff = (finalTime - startTime) / 1000;
		Log.v(TAG, "Duration of loading: " + diff);
		
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		Log.i(TAG, "The loading of the data has finished!");
		
		long startTime = System.currentTimeMillis();
		// The database is opened again here on the UI thread, using the manager that
		// doInBackground obtained.
		dbManager.open();
		try {
			if (result == -1) {
				// A -1 result selects cleanIncompleteLoading and any other value selects
				// cleanCompleteLoading. A cleanup failure is only logged, and the parent is still
				// notified.
				dbManager.cleanIncompleteLoading();
			}
			else {
				dbManager.cleanCompleteLoading();
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred during cleaning of the loading.", e);
		}
		dbManager.close();
		long finalTime =  System.currentTimeMillis();
		long diff = (finalTime - startTime) / 1000;
		Log.v(TAG, "Duration of cleaning: " + diff);

		// Notify the parent activity that the task has finished.
		if (parent instanceof LoginActivity) {
			((LoginActivity) parent).loadDataResult(result);
		}
		if (parent instanceof BusinessInfoActivity) {
			((BusinessInfoActivity) parent).loadDataResult(result);
		}
		if (parent instanceof ProcessScreenActivity) {
			((ProcessScreenActivity) parent).loadDataResult(result);
		}
	}
}
