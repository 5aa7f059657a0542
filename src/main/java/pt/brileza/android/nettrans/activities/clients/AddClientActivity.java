package pt.brileza.android.nettrans.activities.clients;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.routes.Route;
import pt.brileza.android.nettrans.db.DataSource;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.TimePickerFragment;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * Handles the process of adding a new client to the application.
 * The mandatory fields are checked before the client is saved, 
 * and a route can optionally be assigned to the new client.
 */
public class AddClientActivity extends FragmentActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

	private static final String TAG = "AddClientActivity";
	
	private int openingHour, openingMinutes, closingHour, closingMinutes; // customer opening and closing hours;
	
	private EditText openingField, closingField; // edit fields for opening and closing hours
	private Spinner routesSpinner;  // spinner component to list routes from
	private ArrayList<Route> routesList; //list of all routes to associate
	private Route route; //route received in intent extras
	private ArrayAdapter<Route> routesAdapter; //routes adapter for the spinner
	private pt.brileza.android.nettrans.db.DatabaseManager dbManager;
	private int type; // type (0=opening hours, 1= closing hours) of timepicker
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_client);
		
		// The route extra is optional. When it is present, its only effect is to preselect the
		// route with the same ID in the spinner.
		route = (Route) getIntent().getSerializableExtra("pt.brileza.android.nettrans.datatypes.Route");

		dbManager = DatabaseManager.getInstance();

		//initialize hours and minutes 
		openingHour = 9;
		openingMinutes = 0;
		closingHour = 18;
		closingMinutes = 0;
		
		// initialize information fields
		openingField = (EditText) findViewById(R.id.openingField);
		closingField = (EditText) findViewById(R.id.closingField);
				
		// fill default information in the EditText fields
		openingField.setText(((openingHour < 10) ? "0" : "")+openingHour+":"+((openingMinutes < 10) ? "0" : "")+openingMinutes);
		// Hours and minutes below 10 get a leading zero, so the defaults show as "09:00" and
		// "18:00". The setters rebuild the text in the same form.
		closingField.setText(((closingHour < 10) ? "0" : "")+closingHour+":"+((closingMinutes < 10) ? "0" : "")+closingMinutes);
				
		routesSpinner = (Spinner) findViewById(R.id.routesSpinner);
		
		// fill routes list
		fillRoutesSpinner();
		
	}

	
	/**
	 * Handles clicks on the views of this activity.
	 */
	@Override
	public void onClick(View v) {
		// Save runs validation and storage. Each time field opens a picker that starts at its
		// current value.
		switch(v.getId()) {
		// check if save button was clicked
		case R.id.saveButton:
			gatherInformation();
			break;
		case R.id.openingField:
			// type must be set before the dialog shows, because onTimeSet reads it to decide which
			// field the picked time goes to.
			type = TimePickerFragment.TYPE_CLIENT_OPEN_TIME;
			// Create an instance of the dialog fragment and show it
			DialogFragment newFragment = TimePickerFragment.newInstance(type,openingHour, openingMinutes);
			newFragment.show(getSupportFragmentManager(), "openingPicker");
			break;
		case R.id.closingField:
			type = TimePickerFragment.TYPE_CLIENT_CLOSE_TIME;
			// Create an instance of the dialog fragment and show it
			newFragment = TimePickerFragment.newInstance(type,closingHour, closingMinutes);
			newFragment.show(getSupportFragmentManager(), "closingPicker");
			break;
		}

	}

	
	/**
	 * Check if back button was pressed and pop up a dialog 
	 * asking for user confirmation. 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// create a confirmation dialog
			createDialog(R.string.attention, R.string.confirm_cancel, true);
			// consume the event so the activity is only closed on confirmation
			return true;
		}

		// returns super default method to keep all other actions
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Set customer opening hours. 
	 * 
	 * @param hour the opening hour
	 * @param minutes the opening minutes
	 */
	public void setOpeningHours(int hour, int minutes) {
		this.openingHour = hour;
		this.openingMinutes = minutes;
		openingField.setText(((openingHour < 10) ? "0" : "")+openingHour+":"+((openingMinutes < 10) ? "0" : "")+openingMinutes);
	}
	
	
	/**
	 * Set customer closing hours. 
	 * 
	 * @param hour the closing hour
	 * @param minutes the closing minutes
	 */
	public void setClosingHours(int hour, int minutes) {
		this.closingHour = hour;
		this.closingMinutes = minutes;
		closingField.setText(((closingHour < 10) ? "0" : "")+closingHour+":"+((closingMinutes < 10) ? "0" : "")+closingMinutes);
	}

	
	/**
	 * Fill the available routes in the spinner provided by the UI.
	 */
	private void fillRoutesSpinner() {
		
		try {
			// The shared manager is opened only if needed and is left open, because
			// gatherInformation later writes through it without opening it again.
			if (!dbManager.isOpen()) {
				dbManager.open();
			}

			routesList = (ArrayList<Route>) dbManager.getRoutesList();
		} catch (Exception ex) {
			Log.e(TAG, "An error occurred getting routes list.", ex);
			Log.w(TAG, "Creating an empty routes list.");
			// If loading fails, the placeholder below is still added, so the form stays usable
			// with no real routes.
			routesList = new ArrayList<Route>();
			createDialog(R.string.attention, R.string.error_getting_routes_list);
		}
		
		// create a dummy route to store 'no route' options
		Route noRoute = new Route(0,0,"*",getString(R.string.no_route_assigned));
		// The placeholder sits at index 0, so it is the default selection and the spinner is never
		// empty when saving. Its code and salesup ID are stored on a customer for whom no route
		// was picked.
		routesList.add(0, noRoute);

		routesAdapter = new ArrayAdapter<Route>(this, 
				android.R.layout.simple_spinner_item, routesList);
		routesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		routesSpinner.setAdapter(routesAdapter);
		
		// check if a route was defined
		if(route != null) {
			
			// get route ID
			int routeID = route.getId();
			// Routes are matched by ID. If no ID matches, the placeholder at index 0 stays
			// selected.
			Route currentRoute;
			
			// iterate through routes list
			for(int i = 0; i < routesList.size(); i++) {
				
				currentRoute = routesList.get(i);
				
				// check if we found the desired route
				if(currentRoute.getId() == routeID) {
					
					// set spinner selected element
					routesSpinner.setSelection(routesList.indexOf(currentRoute));
					break;
				}
			}
		}
	}
	

	/**
	 * Check if a string value is a valid NIF number.
	 */
	private boolean isValidNIF(String nifValue) {

		// Only the first nine characters are read: the first eight go into the weighted sum and
		// the ninth is the check digit.
		String nif = nifValue.trim();

		// a NIF needs at least nine digits to be checked
		if (nif.length() < 9) {
			return false;
		}

		// nif has valid starting value, otherwise return false
		if (Character.getNumericValue(nif.charAt(0)) != 1 && Character.getNumericValue(nif.charAt(0)) != 2
				&& Character.getNumericValue(nif.charAt(0)) != 5 && Character.getNumericValue(nif.charAt(0)) != 6
				&& Character.getNumericValue(nif.charAt(0)) != 8 && Character.getNumericValue(nif.charAt(0)) != 9) {
			return false;
		}

		// if every checkpoint succeed, then it should test checksum
		int controlDigit = 9 * Character.getNumericValue(nif.charAt(0));

		// The first digit is weighted 9, and characters 2 to 8 are weighted 8 down to 2. For
		// "123456789": 9+16+21+24+25+24+21+16 = 156, 156 % 11 = 2, 11 - 2 = 9, which matches the
		// last digit.
		for (int position = 2; position <= 8; position++) {
			controlDigit += Character.getNumericValue(nif.charAt(position - 1)) * (10 - position);
		}

		controlDigit = 11 - (controlDigit % 11);
		// A remainder of 0 or 1 gives 11 or 10, and both map to check digit 0.
		controlDigit = (controlDigit >= 10 ? 0 : controlDigit);

		// check control digit
		if (controlDigit == Character.getNumericValue(nif.charAt(8)))
		{
			return true;
		}

		return false;
	}
	
	
	/**
	 * Create a new customer with all the information provided by the UI. 
	 * Check for all the mandatory fields and save customer 
	 * into database.
	 */
	private void gatherInformation() {

		// Fields are checked in form order. The first empty mandatory field shows a dialog and
		// returns before anything is written.
		Customer customer = new Customer();
		Editable fieldData;

		// check customer name
		fieldData = ((EditText) findViewById(R.id.nameField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			customer.setName(fieldData.toString().trim());
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.name_title)));
			return;
		}

		// check customer fiscal name
		fieldData = ((EditText) findViewById(R.id.fiscalNameField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			customer.setFiscalName(fieldData.toString().trim());
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.fiscal_name)));
			return;
		}

		// check customer NIF
		fieldData = ((EditText) findViewById(R.id.nifField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			
			String value = fieldData.toString().trim();
			
			// check if customer is national to verify nif
			if(((CheckBox)findViewById(R.id.nationalCheck)).isChecked()) {
				
				// set customer as national client
				customer.setNational(true);
				// The checksum test applies only when the national box is ticked.
				if(!isValidNIF(value)) {
					
					// show invalid nif dialog
					createDialog(R.string.attention, R.string.invalid_nif);
					return;
				}
				
				// set customer NIF
				customer.setNif(value);
			} else {
				// A non-national NIF is stored as typed, with no length or checksum test.
				customer.setNational(false);
				customer.setNif(value);
			}
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.nif)));
			return;
		}

		// check customer city
		fieldData = ((EditText) findViewById(R.id.cityField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			customer.setCity(fieldData.toString().trim());
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.city)));
			return;
		}

		// check customer address
		fieldData = ((EditText) findViewById(R.id.addressField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			customer.setAddress(fieldData.toString().trim());
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.address_only)));
			return;
		}

		// check customer postal code
		fieldData = ((EditText) findViewById(R.id.postalCodeField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			customer.setPostalCode(fieldData.toString().trim());
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.postal_code)));
			return;
		}

		// check customer phone
		fieldData = ((EditText) findViewById(R.id.phoneField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			customer.setPhone(fieldData.toString().trim());
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.phone)));
			return;
		}

		// check customer contact person
		fieldData = ((EditText) findViewById(R.id.contactField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() >= 1) {
			customer.setContact(fieldData.toString().trim());
		} else {
			createDialog(R.string.attention, getString(R.string.mandatory_field, getString(R.string.contact)));
			return;
		}

		// check customer rest period
		fieldData = ((EditText) findViewById(R.id.restField)).getText();
		// From here on the fields are optional: blank ones are skipped and leave the customer as
		// constructed.
		if (fieldData != null && fieldData.toString().trim().length() > 0) {
			customer.setRestPeriod(fieldData.toString().trim());
		}

		// check customer schedule
		fieldData = ((EditText) findViewById(R.id.hoursField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() > 0) {
			customer.setSchedule(fieldData.toString().trim());
		}

		CheckBox checkBox;

		// check for rest day on mondays
		checkBox = (CheckBox) findViewById(R.id.monCheck);
		// The checkboxes only ever set a rest day to true; an unchecked box leaves the constructed
		// value.
		if (checkBox.isChecked()) {
			customer.setRestMon(true);
		}

		// check for rest day on tuesday
		checkBox = (CheckBox) findViewById(R.id.tueCheck);
		if (checkBox.isChecked()) {
			customer.setRestTue(true);
		}

		// check for rest day on wednesdays
		checkBox = (CheckBox) findViewById(R.id.wedCheck);
		if (checkBox.isChecked()) {
			customer.setRestWed(true);
		}

		// check for rest day on thursdays
		checkBox = (CheckBox) findViewById(R.id.thuCheck);
		if (checkBox.isChecked()) {
			customer.setRestThu(true);
		}

		// check for rest day on fridays
		checkBox = (CheckBox) findViewById(R.id.friCheck);
		if (checkBox.isChecked()) {
			customer.setRestFri(true);
		}

		// check for rest day on saturdays
		checkBox = (CheckBox) findViewById(R.id.satCheck);
		if (checkBox.isChecked()) {
			customer.setRestSat(true);
		}

		// check for rest day on sundays
		checkBox = (CheckBox) findViewById(R.id.sunCheck);
		if (checkBox.isChecked()) {
			customer.setRestSun(true);
		}

		// check for customer opening hour
		fieldData = ((EditText) findViewById(R.id.openingField)).getText();
		// This reads the text shown in the field, in "HH:mm" form, not the hour and minute fields.
		if (fieldData != null && fieldData.toString().trim().length() > 0) {
			customer.setOpeningHour(fieldData.toString().trim());
		}

		// check for customer closing hour
		fieldData = ((EditText) findViewById(R.id.closingField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() > 0) {
			customer.setClosingHour(fieldData.toString().trim());
		}
		
		// check for customer visiting hour
		fieldData = ((EditText) findViewById(R.id.visitField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() > 0) {
			customer.setVisitingHour(fieldData.toString().trim());
		}
		
		// check for customer delivery day
		fieldData = ((EditText) findViewById(R.id.delivDayField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() > 0) {
			customer.setDeliveryDay(fieldData.toString().trim());
		}
		
		// check for customer delivery time
		fieldData = ((EditText) findViewById(R.id.delivTimeField)).getText();
		if (fieldData != null && fieldData.toString().trim().length() > 0) {
			customer.setDeliveryTime(fieldData.toString().trim());
		}
		
		Calendar now = Calendar.getInstance();
		String day = String.format("%02d", now.get(Calendar.DAY_OF_MONTH));
		// Calendar months start at 0, hence the + 1.
		String month = String.format("%02d", (now.get(Calendar.MONTH) + 1));
		String year = String.format("%04d", now.get(Calendar.YEAR));		
		String hour = String.format("%02d", now.get(Calendar.HOUR_OF_DAY));
		String min = String.format("%02d", now.get(Calendar.MINUTE));
		String sec = String.format("%02d", now.get(Calendar.SECOND));
		
		// The code is "NOVO", then the seller code, then a 14-digit local timestamp in
		// yyyyMMddHHmmss order. Its uniqueness rests on the seller code and the second of
		// creation.
		customer.setCode("NOVO"+VendorConfigurations.getInstance().getSellerCode()+year+month+day+hour+min+sec);
		
		// set route information
		Route selectedRoute = (Route) routesSpinner.getSelectedItem();
		customer.setRouteCode(selectedRoute.getCode());
		customer.setRouteID(selectedRoute.getSalesupID());

		try {

			// insert customer into database
			dbManager.beginTransaction();
			// The returned customer replaces the local one, and its salesup ID, route ID and line
			// feed the route line insert. The two writes must stay in this order inside the one
			// transaction, which a failed write rolls back.
			customer = dbManager.addClient(customer);
			dbManager.addRouteLine(customer.getSalesupID(),customer.getRouteID(),customer.getLine());
			dbManager.finishTransaction();

			// update shared data map of customers
			DataSource.getInstance().updateOperatorCustomers("CODE");

			// create a new intent and add the new customer ID
			Intent result = new Intent();
			// The caller gets RESULT_OK and the new customer's ID only on success. On failure no
			// result is set and the activity stays open for another try.
			result.putExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", customer.getId());
			setResult(RESULT_OK, result);

			// show a toast message with the success
			Toast.makeText(getApplicationContext(), getString(R.string.success_adding_new_client), 
					Toast.LENGTH_SHORT).show();

			// close the activity
			this.finish();

		} catch (Exception ex) {
			dbManager.cancelTransaction();
			Log.e(TAG, "An error occurred adding the new customer.", ex);
			createDialog(R.string.attention, R.string.error_adding_client);
		}
	}
	
	
	/**
	 * Creates a {@link AlertDialog} with a single ok button.
	 * 
	 * @param titleID
	 *            the id of the dialog title
	 * @param messageID
	 *            the id of the message to display for user
	 */
	private void createDialog(int titleID, int messageID) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(messageID).setTitle(titleID);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	
	/**
	 * Creates a {@link AlertDialog} with a single ok button.
	 * 
	 * @param titleID the id of the dialog title
	 * @param message the message to display for user
	 */
	private void createDialog(int titleID, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message).setTitle(titleID);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	
	/**
	 * Creates a {@link AlertDialog} for the navigation purposes.
	 * When the yes button is hit, it finishes the activity.
	 *
	 * @param title the id of the dialog title
	 * @param message the id of the message to display for user
	 */
	private void createDialog(int title, int message, boolean isCancel) {

		// Used for the back key: yes closes the activity without saving, and no only dismisses the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message).setTitle(title);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Log.v(TAG, "Cancel of new client creation confirmed!");
				dialog.dismiss();
				AddClientActivity.this.finish();
			}
		});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	
	/**
	 * Updates the opening or closing hours, depending on which picker was opened.
	 */
	@Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// type was set in onClick when the picker was opened. Any other value leaves both times
		// unchanged.
		switch(type){
		case TimePickerFragment.TYPE_CLIENT_OPEN_TIME:
			setOpeningHours(hourOfDay, minute);
			break;
		case TimePickerFragment.TYPE_CLIENT_CLOSE_TIME:
			setClosingHours(hourOfDay, minute);
			break;	
		}		
	}
}
