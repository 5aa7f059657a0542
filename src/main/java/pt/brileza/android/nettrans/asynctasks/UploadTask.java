/*
 * Sends new and updated local records to the web service as one XML DATASET and deletes the
 * uploaded data locally once the server accepts it. doInBackground opens the database around
 * uploadData and closes it afterwards. onPostExecute hands the 0 or -1 result to a
 * BusinessInfoActivity or ProcessScreenActivity parent.
 */
package pt.brileza.android.nettrans.asynctasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

public class UploadTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "UploadTask";
	
	private FragmentActivity parent;
		
	private DatabaseManager dbManager;
	private WebServiceManager wsManager;
	
	public UploadTask(FragmentActivity parent) {
		super();
		this.parent = parent;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Get reference to the web services manager.
		wsManager = WebServiceManager.getInstance();

		// Get a reference to the database manager instance.
		dbManager = DatabaseManager.getInstance();
		dbManager.open();
		
		// Upload data to the server.
		int result = uploadData();
		
		dbManager.close();
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		Log.i(TAG, "The uploading of the data has finished!");

		// Notify the parent activity that the task has finished.
		if (parent instanceof BusinessInfoActivity) {
			((BusinessInfoActivity) parent).uploadTaskResult(result);
		}
		if (parent instanceof ProcessScreenActivity) {
			((ProcessScreenActivity) parent).uploadTaskResult(result);
		}
	}
	
	/**
	 * Sections are appended in a fixed order: occurrences, processes, updated clients, resources,
	 * resource references, then forms. The reply is accepted when it contains Error=anyType{}, or
	 * when the number after the first Error= in its first ';' segment is 0. For example,
	 * Error=0;... proceeds and Error=5;... returns -1. Non-numeric text raises
	 * NumberFormatException, which logs the trimmed text.
	 */
	private int uploadData() {
		String response = "";
		try {
			String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			data += "<DATASET>";
			String occurrences = dbManager.getNewOccurrencesString();
			data += occurrences;
			String processes = dbManager.getNewProcessesString();
			data += processes;
			String clients = dbManager.getUpdatedClientsString();
			data += clients;
			String resources = dbManager.getNewResourcesString();
			data += resources;
			String resourceReferences = dbManager.getNewResourcesReferencesString();
			data += resourceReferences;
			String forms = dbManager.getNewFormsString();
			data += forms;
			data += "</DATASET>";
			Log.v(TAG, "Will start sending data: " + data);
			response = wsManager.sendData(data);
			if (!response.contains("Error=anyType{}")) {
				String[] responseTemp = response.split(";");
				String errorDescription = responseTemp[0];
				response = errorDescription.substring(errorDescription.indexOf("Error=") + 6).trim();
				if (Integer.parseInt(response) != 0) {
					Log.e(TAG, "Error: " + response, null);
					return -1;
				}
			}
			// Local data is deleted only after the reply is accepted, and any exception before
			// this point leaves it in place.
			dbManager.deleteUploadedData();
		}
		catch (NumberFormatException e) {
			Log.e(TAG, "Error parsing the error value: " + response, e);
			return -1;
		}
		catch (Exception e) {
			Log.e(TAG, "An error occurred uploading the data.", e);
			Log.w(TAG, "Present an error message and leave.");
			return -1;
		}
		
		return 0;
	}
}
