/*
 * Uploads locally created clients to the web service inside a DATASET element. When the reply
 * shows no error, the clients are marked as synchronized in the database. Returns 0 on success and
 * -1 otherwise.
 */
package pt.brileza.android.nettrans.asynctasks;

import android.os.AsyncTask;

import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

public class SendClientsTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "SendClientsTask";
		
	private DatabaseManager dbManager;
	private WebServiceManager wsManager;
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Get reference to the web services manager.
		wsManager = WebServiceManager.getInstance();

		// Get a reference to the database manager instance.
		dbManager = DatabaseManager.getInstance();
		
		dbManager.open();

		try {
			Log.v(TAG, "Will start the SendClientsTask");
			
			String data = "<DATASET>";
			String clients = dbManager.getNewCreatedClients();
			data += clients;
			data += "</DATASET>";
			Log.v(TAG, "Data to send: " + data);
			
			String response = wsManager.sendClients(data);
			String[] responseTemp = response.split(";");
			// Success is recognised only by the literal Error=anyType{} in the reply. Otherwise
			// the logged message is the first ';' segment after its first '{', so a reply of
			// Error={Bad data};x logs "Bad data}".
			if (!response.contains("Error=anyType{}")) {
				String errorDescription = responseTemp[0];
				String errorMessage = errorDescription.substring(errorDescription.indexOf("{") + 1);
				Log.e(TAG, "Error: " + errorMessage, null);
				return -1;
			}
			else {
				try {
					// The database is reopened if it was closed in the meantime, before the
					// clients are flagged.
					if (!dbManager.isOpen())
						dbManager.open();
					dbManager.setClientsSynchronized();
				}
				catch (Exception e) {
					Log.e(TAG, "Error synchronizing database.", e);
					Log.v(TAG, "Setting result to -1.");
					return -1;
				}
				return 0;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "An error occurred uploading the data.", e);
			return -1;
		}
	}

}
