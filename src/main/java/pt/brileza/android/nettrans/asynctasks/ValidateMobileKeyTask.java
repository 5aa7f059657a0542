/*
 * Checks a mobile key with the web service. When the reply carries code 0, the key is saved as the
 * current one and the app is marked as configured. doInBackground returns 0 or -1, and
 * onPostExecute passes the result to the parent if it matches one of five activity types.
 */
package pt.brileza.android.nettrans.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import pt.brileza.android.nettrans.activities.ChangeKeyActivity;
import pt.brileza.android.nettrans.activities.LoginActivity;
import pt.brileza.android.nettrans.activities.SettingsFlipperActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

public class ValidateMobileKeyTask extends AsyncTask<String, Void, Integer> {

	private static final String TAG = "ValidateMobileKeyTask";
	
	private FragmentActivity parent;
	
	public ValidateMobileKeyTask(FragmentActivity parent) {
		super();
		this.parent = parent;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Get a reference to the WebServiceManager instance.
		WebServiceManager wsManager = WebServiceManager.getInstance();
		String mobileKey = params[0];
		String response = wsManager.validateMobileKey(mobileKey);
		Log.v(TAG, "Response: " + response);
		if (response == null) {
			Log.e(TAG, "An error occurred validating license.", null);
			return -1;
		}

		// Splitting on both '=' and ';' puts the code at index 1 and the description at index 3,
		// so A=0;B=text gives [A, 0, B, text]. A shorter or non-numeric reply throws and is caught
		// as -1.
		String[] responseTemp = response.split("[=;]");
		try {
			int errCode = Integer.parseInt(responseTemp[1]);
			if (errCode == 0) {
				// The preferences are written with the context held in Values, not through the
				// parent activity.
				Context appContext = Values.appContext;
				Preferences.setCurrentMobileKey(appContext, mobileKey);
				Preferences.setConfigured(appContext, true);
				return 0;
			}
			else {
				String errDesc = responseTemp[3];
				Log.w(TAG, "Error validating mobile key: " + errDesc);
				return -1;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "An error occurred parsing the response.", e);
			return -1;
		}
	}

	/**
	 * The checks are separate ifs, so each type the parent matches receives the result.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		// Notify the parent activity that the task has finished.
		if (parent instanceof SettingsFlipperActivity) {
			((SettingsFlipperActivity) parent).validateMobileKeyResult(result);
		}
		if (parent instanceof BusinessInfoActivity) {
			((BusinessInfoActivity) parent).validateMobileKeyResult(result);
		}
		if (parent instanceof ChangeKeyActivity) {
			((ChangeKeyActivity) parent).validateMobileKeyResult(result);
		}
		if (parent instanceof LoginActivity) {
			((LoginActivity) parent).validateMobileKeyResult(result);
		}
		if (parent instanceof ProcessScreenActivity) {
			((ProcessScreenActivity) parent).validateMobileKeyResult(result);
		}
	}
}
