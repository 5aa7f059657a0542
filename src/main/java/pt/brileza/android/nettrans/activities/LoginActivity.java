package pt.brileza.android.nettrans.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import pt.brileza.android.nettrans.R;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.asynctasks.CommunicationLogTask;
import pt.brileza.android.nettrans.asynctasks.LoadTask;
import pt.brileza.android.nettrans.asynctasks.ValidateMobileKeyTask;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.devicemanager.OSManager;
import pt.brileza.android.nettrans.utils.Compatibility;
import pt.brileza.android.nettrans.utils.DialogTwoButtons;
import pt.brileza.android.nettrans.utils.Installation;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

/**
 * Activity responsible for handling the login on the application.
 * Verifies the correct format of user and password, then verifies if the
 * data on database is from the same operator. If it is not, it asks if
 * the user wants to overwrite the data on the database. From there it will
 * verify the credentials on the server.
 * This class remains responsible for change data from one operator to the other,
 * when the data is dumped on the database. If the data on database is from the
 * operator X and the user tries to log with credentials from operator Y, the user is asked
 * if wants to overwrite the data (when the data on database is also synchronized and has also documents synchronized to send).
 * If the user confirms, the database is cleared and the process of verify the credentials
 * goes on.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	private DatabaseManager dbManager;

	private EditText usernameText;

	private EditText passwordText;

	private CheckBox rememberBox;

	private ProgressDialog progressDialog;

	private String username;

	private String password;

	private VendorConfigurations vendorConfigs;

	/**
	 * Request code for the activation flow; onActivityResult resets the login fields when it
	 * returns RESULT_OK.
	 */
	public static final int REQUEST_CONFIGURATIONS = 10;

	private static final String TAG = "LoginActivity";

	/**
	 * Dialog types passed to createDialog to choose what the positive button does.
	 */
	private static final int TYPE_SEND_REPORT = 2;



	private static final int	 TYPE_LOGIN = 1;

	/** Called when the activity is first created. */
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// ensure to get application context
		Values.appContext = getApplicationContext();

		usernameText = (EditText) findViewById(R.id.usernameText);

		passwordText = (EditText) findViewById(R.id.passwordText);

		rememberBox = (CheckBox) findViewById(R.id.rememberBox);

		// From API 23 permissions are granted at runtime, so continueProgram waits until
		// onRequestPermissionsResult sees them all granted. Below 23 they come with the install
		// and it runs at once.
		if(Build.VERSION.SDK_INT>=23){
			if (!hasPermissions(this, PERMISSIONS)) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
			} else {
				continueProgram();
			}
		}else{
			continueProgram();
		}



	}

	int PERMISSION_ALL = 1;
	/**
	 * Instance field initializers run when the activity is constructed, so these are already set
	 * when onCreate reads them, even though they are declared below it.
	 */
	String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	@Override
	protected void onResume() {
		super.onResume();
		Values.appContext = getApplicationContext();

		String deviceUuid;

		// onResume runs after onCreate and again on every return to the screen, so the fields are
		// refilled from preferences each time and any text typed but not submitted is replaced.
		if(Preferences.getCurrentID(getApplicationContext()).equals(Values.EMPTY_STRING)) {
			// uuid never initialized, init it
			deviceUuid = (new Installation(getApplicationContext())).getDeviceUuid().toString();
			Log.v(TAG, "Device uuid: " + deviceUuid);

			Preferences.setCurrentID(getApplicationContext(), deviceUuid);

			//delete old data from previous versions
			Utils.deleteOldData();
		}

		PackageInfo packageInfo;
		// set version of application
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);

			Preferences.setCurrentVersion(getApplicationContext(), packageInfo.versionName);
			Log.i(TAG, "Application license: " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error accessing to application version.", e);
		}

		String version = Preferences.getCurrentVersion(getApplicationContext());
		if(version.equals("")){
			findViewById(R.id.versionView).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.versionView)).setText(getString(R.string.version) + " " + version);
		}

				// update the state of the checkbox
		boolean rememberCheckBoxState = Preferences.getRemember(getApplicationContext());
		rememberBox.setChecked(rememberCheckBoxState);
		// update value of credentials on text fields
		if(rememberCheckBoxState){
			usernameText.setText(Preferences.getCurrentUsername(getApplicationContext()));
			passwordText.setText(Preferences.getCurrentPassword(getApplicationContext()));	
		} else {
			usernameText.setText("");
			passwordText.setText("");
		}

		if(!Preferences.getIsDemo(Values.appContext)) {
			usernameText.setEnabled(true);
			passwordText.setEnabled(true);
			rememberBox.setClickable(true);
		} else {
			usernameText.setEnabled(false);
			passwordText.setEnabled(false);
			rememberBox.setChecked(true);
			rememberBox.setClickable(false);
		}

		Compatibility.invalidateOptionsMenu(this);
	}




	public void continueProgram() {

		String deviceUuid;

		if (Preferences.getCurrentID(getApplicationContext()).equals(Values.EMPTY_STRING)) {
			// uuid never initialized. Initialize it
			deviceUuid = (new Installation(getApplicationContext())).getDeviceUuid().toString();
			Log.v(TAG, "Device uuid: " + deviceUuid);

			Preferences.setCurrentID(getApplicationContext(), deviceUuid);

			//delete old data from previous versions
			Utils.deleteOldData();
		}

		PackageInfo packageInfo;
		// set version of application
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			Preferences.setCurrentVersion(getApplicationContext(), packageInfo.versionName);
			Log.i(TAG, "Application license: " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error accessing to application version.", e);
		}

		String version = Preferences.getCurrentVersion(getApplicationContext());
		if (version.equals("")) {
			findViewById(R.id.versionView).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.versionView)).setText(getString(R.string.version) + " " + version);
		}

		dbManager = DatabaseManager.getInstance();
		vendorConfigs = VendorConfigurations.getInstance();


		usernameText = (EditText) findViewById(R.id.usernameText);


		passwordText = (EditText) findViewById(R.id.passwordText);


		rememberBox = (CheckBox) findViewById(R.id.rememberBox);


		// Starting the settings flipper does not stop this method; the database is still opened
		// and the fields are filled below.
		boolean configured = Preferences.getConfigured(getApplicationContext());
		if (!configured) {
			//open config activities in flipper
			Log.i(TAG, "The device is not configured yet.");

			Intent configsIntent = new Intent(this, SettingsFlipperActivity.class);
			configsIntent.putExtra("pt.brileza.nettrans.EXTRA_IS_ACTIVATION", false);
			startActivity(configsIntent);
		}

		dbManager.open();

		// update the state of the checkbox
		boolean rememberCheckBoxState = Preferences.getRemember(getApplicationContext());
		rememberBox.setChecked(rememberCheckBoxState);
		// update value of credentials on text fields
		if (rememberCheckBoxState) {
			usernameText.setText(Preferences.getCurrentUsername(getApplicationContext()));
			passwordText.setText(Preferences.getCurrentPassword(getApplicationContext()));
		} else {
			usernameText.setText("");
			passwordText.setText("");
		}

		if (!Preferences.getIsDemo(Values.appContext)) {
			usernameText.setEnabled(true);
			passwordText.setEnabled(true);
			rememberBox.setClickable(true);
		} else {
			usernameText.setEnabled(false);
			passwordText.setEnabled(false);
			rememberBox.setChecked(true);
			rememberBox.setClickable(false);
		}


		Compatibility.invalidateOptionsMenu(this);


	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = true;
		// A single denial is enough to show the settings/exit dialog. An empty result array, as on
		// a cancelled request, leaves granted true. The request code is not checked.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) granted = false;
		}
		if(granted)
		{
			Toast.makeText(getApplicationContext(),getString(R.string.permission_allgranted), Toast.LENGTH_SHORT).show();
			continueProgram();
		}
		else
		{
			displayTwoButtonsDialog(DialogTwoButtons.TYPE_CONFIRM_PERMISSIONS, R.string.attention, R.string.permission_message, R.string.settings, R.string.btn_exit);
		}
	}

	public static boolean hasPermissions(Context context,String... permissions) {
		// A null context or a null permission list counts as "all granted".
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private void displayTwoButtonsDialog(int requestCode, int title, int message,
										 int posBtn, int negBtn) {
		DialogFragment newFragment = DialogTwoButtons.newInstance(requestCode,
				title, message, posBtn, negBtn);
		// The dialog cannot be dismissed without choosing a button, so the app never carries on
		// with permissions denied.
		newFragment.setCancelable(false);
		newFragment.show(getSupportFragmentManager(), "twoButtonsDialog");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		return createOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu is shown. Clearing first keeps items from being added twice
		// and lets the menu switch between the demo and normal layouts when the demo flag changes.
		menu.clear();
		return createOptionsMenu(menu);
	}

	private boolean createOptionsMenu(Menu menu) {
		if(Preferences.getIsDemo(getApplicationContext())) {
			getMenuInflater().inflate(R.menu.menu_login_demo, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_login, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			case R.id.menu_settings:
				intent = new Intent(this, ConfigurationsActivity.class);
				startActivity(intent);

				return true;

			case R.id.menu_about:
				createAboutDialog();
				return true;

			case R.id.menu_send_report:
				// asks for confirmation before sending the report
				createDialog(R.string.attention, R.string.dialog_confirm_send_report, R.string.ok, R.string.cancel, TYPE_SEND_REPORT);

				return true;

			case R.id.menu_activate_license:
				intent = new Intent(this, SettingsFlipperActivity.class);
				intent.putExtra("pt.brileza.nettrans.EXTRA_IS_ACTIVATION", true);
				startActivityForResult(intent, REQUEST_CONFIGURATIONS);

				return true;

			case R.id.menu_change_license:
				intent = new Intent(this, ChangeKeyActivity.class);
				intent.putExtra("pt.brileza.nettrans.EXTRA_TITLE", getString(R.string.invalid_mobile_key_title));
				startActivity(intent);

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.loginButton:
				// checks if crendetials are valid
				Editable username = usernameText.getText();

				// Whitespace-only input counts as empty, and the trimmed values are the ones
				// stored and sent.
				if(username == null || username.toString().trim().length() < 1) {
					// does not have username
					createDialog(R.string.attention, R.string.wrong_credentials);

					return;
				}

				this.username = username.toString().trim();

				Editable password = passwordText.getText();

				if(password == null || password.toString().trim().length() < 1) {
					// does not have password
					createDialog(R.string.attention, R.string.wrong_credentials);

					return;
				}

				this.password = password.toString().trim();

				// updates the values on preferences
				Preferences.setCurrentUsername(getApplicationContext(), this.username);
				Preferences.setCurrentPassword(getApplicationContext(), this.password);

				boolean rememberState = rememberBox.isChecked();
				Preferences.setRemember(getApplicationContext(), rememberState);

				// credentials are ok. Operations to perfom in sequence:
				// 1. check if data in database > if not, ask to download
				// 2. is data from the operator X? if so, proceed to process of login
				// 3. if not from the operator X and the data is not synchronized, the user is asked to upload;
				// otherwise the mobile key is validated and the user is asked to load the data
				// 4. login process.

				if(!dbManager.isLoaded()) {
					// database is empty. ask to download data
					Log.v(TAG, "There is no data in the database!");

					createDialog(R.string.attention, R.string.no_data, R.string.ok, R.string.cancel, TYPE_LOGIN);

					return;
				} else {
					Log.v(TAG, "Database has data.");
				}

				// if reached here, the database has data. should try the
				// login process
				boolean logged;
				try {
					logged = dbManager.login(this.username, this.password);
				} catch(Exception e) {
					Log.w(TAG, "Error solution: Present error message and do nothing!");

					createDialog(R.string.attention, R.string.error_logging);

					return;
				}

				// A failed login against loaded data is taken to mean the data belongs to another
				// operator, not that the password is wrong.
				if(!logged) {
					// when trying to login, the login operation did not succeed.
					Log.v(TAG, "The data in database corresponds to other vendor's data!");

					boolean canLogout;

					try {
						// Data from another operator may be replaced only when both the data and
						// the documents are synchronized. Otherwise nothing is validated and the
						// user is told there is data to upload.
						if(dbManager.isSynchronized() && dbManager.isDocumentsSynchronized()) {
							canLogout = true;
						} else {
							canLogout = false;
						}
					} catch(Exception e) {
						Log.e(TAG, "An error occurred verifying if database is synchronized.", e);

						createDialog(R.string.attention, R.string.error_performing_action);

						return;
					}

					if(canLogout) {

						progressDialog = ProgressDialog.show(this, getResources().getText(R.string.validating_data), getResources().getText(R.string.validating_mobile_key));

						// The result arrives in validateMobileKeyResult; a valid key leads to the
						// TYPE_LOGIN dialog, which clears the database and reloads.
						new ValidateMobileKeyTask(this).execute(Preferences.getCurrentMobileKey(getApplicationContext()));

						return;
					} else {
						// shows a popup that does not allow to logout, because data is to upload from other vendor
						createDialog(R.string.attention, R.string.data_to_upload);
						return;
					}
				} else {
					// everything is ok. show the home screen with the vendor data
					Log.i(TAG, "Login successful! Everything is ready to go!");

					Intent orderIntent = new Intent(this, BusinessInfoActivity.class);
					orderIntent.putExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME", vendorConfigs.getOperatorName());
					startActivity(orderIntent);
				}

				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CONFIGURATIONS:
				// Only a completed activation re-enables the fields and empties them, which also
				// leaves the demo lock set in onResume.
				if (resultCode == RESULT_OK) {
					// the configurations activity was called and it was completed.
					usernameText.setText("");
					passwordText.setText("");

					usernameText.setEnabled(true);
					passwordText.setEnabled(true);
					rememberBox.setClickable(true);
				}

				break;

			default: break;
		}
	}

	/**
	 * Calls the task to send the error report, showing a progress dialog while
	 * waiting for its result.
	 */
	private void sendReport() {
		progressDialog = ProgressDialog.show(this, getResources().getText(R.string.dialog_uploading), getResources().getText(R.string.dialog_sending_report));

		SendErrorReportTask task = new SendErrorReportTask();

		// The main thread does not wait for the task, so the progress dialog draws; the task's
		// onPostExecute dismisses it and shows the result.
		task.execute();
	}

	private void checkCredentials() {
		// Without a connection no task is started and no progress dialog is shown.
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");

			createDialog(R.string.attention, R.string.no_connection);
			return;
		}

		progressDialog = ProgressDialog.show(this, getResources().getText(R.string.validating_data), getResources().getText(R.string.validating_credentials));

		new CheckCredentialsTask().execute(this.username, this.password);

		return;
	}

	/**
	 * Task that checks the credentials on the server.
	 */
	private class CheckCredentialsTask extends AsyncTask<String, Void, Integer> {
		/** Marker of a valid user in the server response */
		private String validUser = "validuser=true";

		@Override
		protected Integer doInBackground(String... params) {
			WebServiceManager wsm = WebServiceManager.getInstance();

			String username = params[0];
			String password = params[1];

			String response = wsm.checkCredentials(username, password);

			Log.v(TAG, "Checking credentials: " + response);

			// Result codes read by onPostExecute: -1 for no server answer, 0 for invalid
			// credentials, 1 for valid ones.
			if(response == null) {
				// an error has occurred
				return -1;
			}

			// the response is checked ignoring case
			if (response.toLowerCase().contains(validUser)) {
				// vendor with valid credentials

				String[] list = response.split("[=;]");
				// The split treats '=' and ';' alike, so for a response of key=value pairs joined
				// by ';' the odd indices hold values and index 13 is the seventh value. The
				// response must yield at least 14 tokens here, or this line throws inside the
				// background thread.
				Preferences.setCurrentStore(getApplicationContext(), list[13]);
				String key = Preferences.getCurrentPrivateKey(Values.appContext);


				// builds a key from the username and the device date if none exists yet
				if (key == null || key.length() == 0) {


					Calendar deviceDate = Calendar.getInstance();

					int year = deviceDate.get(Calendar.YEAR);
					int month = deviceDate.get(Calendar.MONTH) + 1;
					int day = deviceDate.get(Calendar.DATE);
					int hour = deviceDate.get(Calendar.HOUR_OF_DAY);
					int minute = deviceDate.get(Calendar.MINUTE);
					int second = deviceDate.get(Calendar.SECOND);

					String stringDate = year + "" + month + "" + day + "" + hour + "" + minute + "" + second;

					key = username + stringDate;
				}

				return 1;
			} else {
				// vendor with invalid credentials
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}

			if(result == -1) {
				// an error has occurred. does login dialogs
				createDialog(R.string.attention, R.string.error_checking_credentials);
			} else if(result == 0) {
				// invalid username and/or password
				createDialog(R.string.attention, R.string.wrong_credentials);
			} else {
				// credentials are valid. load data
				checkCredentialsResult();
			}
		}
	}

	/**
	 * Task used to send the error report to server.
	 */
	private class SendErrorReportTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceManager webServiceManager = WebServiceManager
					.getInstance();

			String response;

			try {
				response = webServiceManager.sendErrorReport();
			} catch(Exception e) {
				Log.e(TAG, "An error occurred sending the error report.", e);

				return -1;
			}

			if(response == null) {
				// an error occurred
				Log.e(TAG, "An error occurred sending the error report. Response of the server is null.", null);

				return -1;
			}

			// The presence of an empty "<Error />" element is the success marker; any other
			// answer, including an empty one, counts as a failure.
			if(response.contains("<Error />")) {
				Log.v(TAG, "Error report sent successfully.");

				return 0;
			} else {
				Log.e(TAG, "An error occurred sending error report: " + response, null);

				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer resultSendTask) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}

			// 0 means the server answer contained "<Error />", and any other value, a thrown
			// exception included, is reported as a failed send.
			if(resultSendTask == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.success_sending_report), Toast.LENGTH_SHORT).show();
			} else {
				createDialog(R.string.attention, R.string.error_sending_report);
			}
		}
	}

	private void createDialog(int title, int message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setMessage(message).setTitle(title);

		alertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// dismisses the dialog
						dialog.dismiss();
					}

				});

		AlertDialog dialog = alertDialog.create();

		dialog.show();
	}

	private void createAboutDialog() {
		// creates the dialog with the information about the application
		String message = this.getString(R.string.version) + " ";

		try {
			message += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			message += "\n\npowered by Examplesoft";
		} catch(PackageManager.NameNotFoundException e) {
			Log.e(TAG, "An error occurred accessing to application version.", e);
			createDialog(R.string.attention, R.string.error_performing_action);
			return;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setMessage(message).setTitle(R.string.app_name);
		alertDialog.setIcon(R.drawable.ic_launcher);

		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// dismisses the dialog
				dialog.dismiss();
			}
		});

		AlertDialog dialog = alertDialog.create();

		dialog.show();
	}

	/**
	 * Creates a dialog and its listener for the positive and neutral buttons. The
	 * positive button performs some action, depending the type of the dialog.
	 * The neutral button does the same thing every dialog: dismiss itself.
	 * @param title the R.string identifier of the title
	 * @param message the R.string identifier of the message
	 * @param positiveButtonText the R.string identifier of the positive button (left)
	 * @param neutralButtonText the R.string identifier of the neutral button (center)
	 * @param type The type identifier of the dialog
	 */
	private void createDialog(int title, int message, int positiveButtonText, int neutralButtonText, final int type) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setMessage(message).setTitle(title);

		alertDialog.setPositiveButton(positiveButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// type picks the action for the positive button; the neutral button only
						// dismisses.
						switch(type) {
							case TYPE_LOGIN:
								// clears the database and checks the
								// credentials
								try {
									// opens the database
									if (!dbManager.isOpen()) {
										dbManager.open();
									}

									// clears the tables on dump data on
									// database
									dbManager.clearDatabase();
								} catch (Exception e) {
                                    Log.e(TAG, "An error occurred clearing the database.", e);

									// an error has occurred. does the login
									// dialogs
									createDialog(R.string.attention, R.string.error_logging);

									return;
								}

								// checks the credentials
								checkCredentials();

								break;

							case TYPE_SEND_REPORT:
								sendReport();

								break;

							default: break;
						}
					}
				});
		alertDialog.setNeutralButton(neutralButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = alertDialog.create();

		dialog.show();
	}

	public void validateMobileKeyResult(int result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// 0 means the key is valid. Any other value sends the user to change the key instead of
		// reloading.
		if(result != 0) {
			// is not valid mobile key. Open the activity to change the key
			Intent changeKeyIntent = new Intent(this, ChangeKeyActivity.class);
			changeKeyIntent.putExtra("pt.brileza.nettrans.EXTRA_TITLE", getString(R.string.invalid_mobile_key));
			startActivity(changeKeyIntent);
		} else {
			// validates first if user wants to complete data (also to load)
			createDialog(R.string.attention, R.string.no_data, R.string.ok, R.string.cancel, TYPE_LOGIN);
		}
	}

	/**
	 * Called after checking the credentials with success. Clean the incomplete loading
	 * and performs a new load.
	 */
	private void checkCredentialsResult() {


		try {
			// opens the database
			if (!dbManager.isOpen()) {
				dbManager.open();
			}

			// cleans the incomplete loading
			dbManager.cleanIncompleteLoading();
		} catch (Exception e) {
			Log.e(TAG, "Error cleaning database before loading.", e);

			// an error has occurred. does the login dialogs
			createDialog(R.string.attention, R.string.error_checking_credentials);

			return;
		}

		// first, loads the data
		progressDialog = ProgressDialog.show(this, getResources().getText(R.string.dialog_loading), getResources().getText(R.string.dialog_wait));

		// close database before loading
		dbManager.close();

		// performs task of loading the data
		new LoadTask(this).execute();


	}

	public void loadDataResult(int result) {
		// dismisses the ProgressDialog
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Only -1 is a failure; every other value is treated as a successful load.
		if(result == -1) {
			// an error occurred during load. does the login dialogs
			new CommunicationLogTask().execute("Não foi possível carregar os dados do operador.");

			createDialog(R.string.attention, R.string.error_loading);

			return;
		}

		Toast.makeText(getApplicationContext(), R.string.loading_successful, Toast.LENGTH_LONG).show();

		new CommunicationLogTask().execute("Dados do operador carregados com sucesso.");

		// re-login if load was successful
		dbManager.open();

		boolean logged;

		try {
			logged = dbManager.login(this.username, this.password);
		} catch(Exception e) {
			Log.w(TAG, "Error solution: Present error message and do nothing!");

			createDialog(R.string.attention, R.string.error_logging);

			return;
		}

		// The server has already accepted these credentials and the data was loaded for them, so a
		// failed login here is only reported as a generic login error.
		if(!logged) {
			// where it was supposed to log in with success, did not? but every
			// validations were made!
			Log.w(TAG, "It is not supposed to enter here! Every validations were done!\nPresent error message anyway...");

			// does the login dialogs
			createDialog(R.string.attention, R.string.error_logging);
		} else {
			// login complete successfully after load the vendor data
			Log.i(TAG, "Login successful");

			Intent orderIntent = new Intent(this, BusinessInfoActivity.class);
			orderIntent.putExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME", vendorConfigs.getOperatorName());
			startActivity(orderIntent);
		}
	}
}
