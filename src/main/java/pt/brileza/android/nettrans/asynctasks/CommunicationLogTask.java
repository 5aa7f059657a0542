package pt.brileza.android.nettrans.asynctasks;

import android.os.AsyncTask;

import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

/**
 * Sends params[0] to the web service as a communication log. Returns the raw response, or null if
 * the call throws, because errors are only logged.
 */
public class CommunicationLogTask extends AsyncTask<String, Void, String> {
	
	private static final String TAG = "CommunicationLogTask";

	public CommunicationLogTask() {
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Get a reference to the WebServiceManager instance.
		WebServiceManager ws = WebServiceManager.getInstance();
		// Get the log data.
		String logData = params[0];
		String response = null;
		try {
			// Send the log data to the WebService.
			response = ws.sendCommunicationLog(logData);
			Log.v(TAG, "Response: " + response);
		}
		catch (Exception e) {
			Log.e(TAG, "Ignoring error... ", e);
		}
		return response;
	}
}
