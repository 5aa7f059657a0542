package pt.brileza.android.nettrans.asynctasks;

import android.os.AsyncTask;

import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.webservices.APImyTeamManager;

/**
 * Loads stock through the API method with target POS_STOCK. Returns 0, or -1 on error.
 */
public class LoadStockTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "LoadStockTask";
	
	private APImyTeamManager apiManager;
	
	private DatabaseManager dbManager;

	@Override
	protected Integer doInBackground(Void... params) {
		int result;
		
		// Get a reference to the APImyTeamManager instance.
		apiManager = APImyTeamManager.getInstance();
		// Get a reference to the database manager.
		dbManager = DatabaseManager.getInstance();
		// Load the stock
		try {
			// Open the database.
			dbManager.open();
			result = apiManager.getDataFromAPIMethod("myTeamAPI_Invoice_GetStock", "POS_STOCK");
			// A result of -1 from the API call means the stock load failed.
			if (result == -1) {
				Log.w(TAG, "Error loading stock.");
				dbManager.close();
				return -1;
			}
			return 0;
		}
		catch (Exception e) {
			Log.e(TAG, "An error occurred loading the stock.", e);
			return -1;
		}
	}

}
