package pt.brileza.android.nettrans.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Locale;

import pt.brileza.android.nettrans.asynctasks.ValidateMobileKeyTask;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.devicemanager.OSManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

/**
 * Activity to flip the settings options:
 * -> Load demo configurations
 * -> Activate full license.
 */
public class SettingsFlipperActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The log tag.
	 */
	private final static String TAG = "SettingsFlipperActivity";

	/**
	 * The main view flipper.
	 */
	private ViewFlipper flipper;

	/**
	 * The progress dialog.
	 * Will be used when contacting remote server.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Flag to determine if we are activating,
	 * or just adding/managing full license.
	 */
	private boolean isActivation;

	/**
	 * The license in the insert field.
	 */
	private String license = "";

	/**
	 * The key in the insert field.
	 */
	private String key = "";

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_flipper);

		flipper = (ViewFlipper) findViewById(R.id.flipperWid);

		// Check if this is activation, or we have an active license.
		isActivation = getIntent().getBooleanExtra(
				"pt.brileza.nettrans.EXTRA_IS_ACTIVATION", false);
		// In activation mode the welcome page is dropped, so the flipper opens directly on the
		// license page.
		if (isActivation) {
			Log.v(TAG, "Will remove the welcome layout");
			flipper.removeView(findViewById(R.id.welcomeLayout));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.demoButton:
			// Check if we have connection.
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				createDialog(R.string.attention, R.string.no_connection);
				return;
			}
			// Get configuration from server.
			getDemoConfigs();
			break;

		case R.id.fullButton:
			flipper.setInAnimation(this, R.anim.in_from_right);
			flipper.setOutAnimation(this, R.anim.out_to_left);
			flipper.showNext();
			break;

		case R.id.backButton:
			// Check if this is activation.
			if (isActivation) {
				// Finish the activity Hard.
				finish();
			}

			// Animate the transaction.
			flipper.setInAnimation(this, R.anim.in_from_left);
			flipper.setOutAnimation(this, R.anim.out_to_right);
			flipper.showPrevious();
			break;

		case R.id.continueButton:
			// Check if we have connection.
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				createDialog(R.string.attention, R.string.no_connection);
				return;
			}
			// Activate with the given credentials.
			activate();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Prevent the back button from working.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(TAG, "Do nothing!");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Function to load the demo configurations.
	 */
	private void getDemoConfigs() {
		progressDialog = ProgressDialog.show(this, getResources().getText(
				R.string.dialog_loading), getResources().getText(
				R.string.loading_demo_configs));

		// Run the next task.
		new GetDemoConfigsTask().execute();
	}

	/**
	 * Function to apply the demo configurations received
	 * from server.
	 */
	private void applyDemoConfigs() {
		// Clear database.
		final DatabaseManager dbManager = DatabaseManager.getInstance();
		// A failed clear is only logged, and the activity still closes as if loading had worked.
		try {
			dbManager.open();
			dbManager.clearDatabase();
			dbManager.close();
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred clearing database on demo configs loading.",
					e);
		}

		Toast.makeText(getApplicationContext(),
				R.string.success_loading_demo_configs, Toast.LENGTH_SHORT)
				.show();

		finish();
	}

	/**
	 * Function to start the license activation process.
	 */
	private void activate() {
		// Get the input text.
		final EditText licenseText = (EditText) findViewById(R.id.licenseText);
		final EditText keyText = (EditText) findViewById(R.id.keyText);

		Editable temp;

		// Check if null.
		if (licenseText == null || keyText == null) {
			createDialog(R.string.attention, R.string.error_activating_license);
			return;
		}

		// Check if empty.
		temp = licenseText.getText();
		// Input that is only whitespace counts as empty.
		if (temp == null || temp.toString().trim().length() <= 0) {
			createDialog(R.string.attention, R.string.mandatory_license_info);
			return;
		}
		// The license field is updated before the key is checked, so it may change even when the
		// key is rejected.
		license = temp.toString().trim();
		temp = keyText.getText();
		if (temp == null || temp.toString().trim().length() <= 0) {
			createDialog(R.string.attention, R.string.mandatory_license_info);
			return;
		}
		key = temp.toString().trim();

		// Activate the license.
		progressDialog = ProgressDialog.show(this, getResources().getText(
				R.string.dialog_loading), getResources().getText(
				R.string.loading_demo_configs));
		// Run the next task.
		new ValidateLicenseTask().execute(license, key);
	}

	/**
	 * Function to create an information dialog.
	 * 
	 * @param title
	 *            the dialog title.
	 * @param message
	 *            the dialog message.
	 */
	private void createDialog(final int title, final int message) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});

		// Set the dialog.
		builder.create().show();
	}

	/**
	 * A class to validate the the license input by the user,
	 * stores the domain.
	 * 
	 * After storing the domain, the application will
	 * validate the mobile key next.
	 */
	private class ValidateLicenseTask extends
			AsyncTask<String, Void, Integer> {

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(final String... params) {

			// Get the web service.
			final WebServiceManager wsm = WebServiceManager.getInstance();

			// Get the input information.
			final String license = params[0];
			final String key = params[1];

			// Validate the license and key.
			final String data = wsm.validateLicense(license, key);
			Log.v(TAG, "Response received: " + (data != null));
			if (data == null) {
				Log.e(TAG, "An error occurred while activating license.", null);
				return -1;
			}

			// Split the response.
			final String[] split = data.split("[=;]");

			// A response that is too short, or a code that is not a number, throws inside this
			// block and ends as -1.
			try {
				// Check for success.
				final Integer resultCode = Integer.parseInt(split[1]);
				if (resultCode != 0) {
					return -1;
				}
				
				// Only the third and fifth values are used; the license and key stored below are
				// the ones the user typed.
				final String domain = split[5];
				final String accessKey = split[9];

				// Get the context.
				final Context con = getApplicationContext();
				// Store the data.
				
				Preferences.setCurrentDomain(con, domain);
				Preferences.setCurrentLicense(con, license);
				Preferences.setCurrentMobileKey(con, key);
				Preferences.setCurrentAccessKey(con, accessKey);
				// Username, password and store are cleared so credentials from an earlier demo
				// setup are not reused with the new license.
				Preferences.setCurrentUsername(con, null);
				Preferences.setCurrentPassword(con, null);
				Preferences.setCurrentStore(con, null);
				Preferences.setRemember(con, true);
			} catch (Exception e) {
				Log.e(TAG, "An error occurred parsing the response.", e);
				return -1;
			}

			return 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(final Integer result) {
			// Dismiss the dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			switch (result) {
			case -2:
				createDialog(R.string.attention, R.string.error_validating_key);
				break;
			case 0:
				// Validate the license.
				validateLicenseResult();
				break;
			case -1:
				createDialog(R.string.attention,
						R.string.error_validating_license);
				break;
			default:
				createDialog(R.string.attention,
						R.string.error_activating_license);
				break;
			}
		}
	}

	/**
	 * Function to handle the validated license result.
	 * The mobile key will be validated next by
	 * {@link ValidateMobileKeyTask}.
	 */
	private void validateLicenseResult() {
		// All went well, so result ok.
		setResult(RESULT_OK);

		progressDialog = ProgressDialog.show(this,
				getResources().getText(R.string.validating_data),
				getResources().getText(R.string.validating_mobile_key));
		// Run the next task.
		new ValidateMobileKeyTask(this).execute(key);
	}

	/**
	 * Function to handle the validate Mobile Key result.
	 * 
	 * @param result
	 *            the validation result (0 on success).
	 */
	public void validateMobileKeyResult(final int result) {
		// Dismiss the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result != 0) {
			createDialog(R.string.attention, R.string.error_validating_license);
			return;
		}

		// Clear database.
		try {
			final DatabaseManager dbManager = DatabaseManager.getInstance();
			dbManager.open();
			dbManager.clearDatabase();
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred clearing the database.. Hoping there is no old data...",
					e);
		}

		Preferences.setIsDemo(getApplicationContext(), false);

		Toast.makeText(getApplicationContext(),
				getString(R.string.success_loading_demo_configs),
				Toast.LENGTH_SHORT).show();

		finish();
	}

	/**
	 * A class to load the demo configurations.
	 */
	private class GetDemoConfigsTask extends AsyncTask<Void, Void, Integer> {

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(final Void... params) {

			// Get the web service.
			final WebServiceManager wsm = WebServiceManager.getInstance();

			// Get the language.
			final String language = Locale.getDefault().getLanguage();

			// Get the configurations.
			final String response = wsm.getDemoConfigs(language);
			if (response == null) {
				Log.e(TAG, "An error occurred getting demo configurations.",
						null);
				return -1;
			}

			// Split the response.
			final String[] split = response.split("[=;]");

			try {
				// Check for success (error code = 0).
				final Integer resultCode = Integer.parseInt(split[1]);
				if (resultCode != 0) {
					return -1;
				}

				// Get the information.
				final String domain = split[5];
				final String license = split[7];
				final String accessKey = split[9];
				final String username = split[11];
				final String password = split[13];
				final String store = split[15];

				// Get the mobile key.
				final String response2 = wsm.getMobileKey(domain, accessKey,
						license, username, password);
				if (response2 == null) {
					Log.e(TAG, "An error occurred getting the mobile key.", null);
					return -1;
				}

				// Split the response.
				final String[] split2 = response2.split("[=;]");

				// Check for success (error code = 0).
				if (Integer.parseInt(split2[1]) != 0) {
					return -1;
				}

				// Get the information.
				final String key = split2[15];

				// Get the context.
				final Context con = getApplicationContext();
				// Store the data.
				Preferences.setCurrentDomain(con, domain);
				Preferences.setCurrentLicense(con, license);
				Preferences.setCurrentAccessKey(con, accessKey);
				Preferences.setCurrentMobileKey(con, key);
				Preferences.setCurrentUsername(con, username);
				Preferences.setCurrentPassword(con, password);
				Preferences.setCurrentStore(con, store);
				Preferences.setConfigured(con, true);
				Preferences.setIsDemo(con, true);
				Preferences.setRemember(getApplicationContext(), true);
			} catch (Exception e) {
				Log.e(TAG, "An error occurred parsing the response.", e);
				return -1;
			}

			return 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(final Integer result) {
			// Dismiss the dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result == 0) {
				// Configure the database.
				applyDemoConfigs();
			} else {
				createDialog(R.string.attention,
						R.string.error_loding_demo_configs);
			}
		}
	}
}
