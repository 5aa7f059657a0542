/*
 * Collects a new customer occurrence from a form and stores it locally. onCreate reads the
 * occurrence kind and optional customer from the launching intent, opens the database and fills
 * the type, cause and sponsor spinners from it. Selection callbacks refill dependent spinners: a
 * type choice reloads causes, and a sponsor kind picks the sponsor list. Save builds an Occurrence
 * from the widgets and validates it. It then writes the occurrence and any client status change in
 * one transaction, refreshes the shared DataSource, broadcasts an agenda update and closes the
 * screen. The fields `type` and `column` carry state between the spinner fills and the save.
 */
package pt.brileza.android.nettrans.activities.occurrences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.search.SearchClientsActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.occurrences.Department;
import pt.brileza.android.nettrans.datatypes.occurrences.Function;
import pt.brileza.android.nettrans.datatypes.occurrences.KnownOperator;
import pt.brileza.android.nettrans.datatypes.occurrences.Occurrence;
import pt.brileza.android.nettrans.datatypes.occurrences.OccurrenceCause;
import pt.brileza.android.nettrans.datatypes.occurrences.OccurrenceType;
import pt.brileza.android.nettrans.datatypes.occurrences.Sponsor;
import pt.brileza.android.nettrans.db.DataSource;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * Serves as its own click and spinner-selection listener, so onClick and onItemSelected both
 * dispatch on the view id.
 */
public class AddOccurrenceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private static final String TAG = "AddOccurrenceActivity";
	// Client search request code
	public static final int REQUEST_SEARCH_CLIENTS = 10;
	// Date related fields
	private EditText appDateField;
	private DatePicker appDatePicker;
	/**
	 * The appointment date as Calendar-style parts: the month is zero-based, so January is 0.
	 * setCurrentDate seeds them, and the date dialog listener updates them.
	 */
	private int appYear, appMonth, appDay;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker dialog.
	 */
	static final int APP_DATE_DIALOG_ID = 998;
	// Time related fields
	private EditText appTimeField;
	private TimePicker appTimePicker;
	/**
	 * Appointment hour in 0–23 and minutes. They start at the current hour and 0, and the time
	 * dialog listener updates them.
	 */
	private int hour, minutes;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the time picker dialog.
	 */
	static final int APP_TIME_DIALOG_ID = 997;
	private EditText clientField;
	// Occurrence fields
	private Spinner typeSpinner, causeSpinner;
	private CheckBox appCheckbox, ownerCheckbox;
	private EditText descriptionField;
	private TextView causeTitle;
	// Occurrence arrays
	private ArrayList<OccurrenceType> types;
	private ArrayList<OccurrenceCause> causes;
	private ArrayList<Department> departments;
	private ArrayList<Function> functions;
	private ArrayList<KnownOperator> operators;
	/**
	 * Placeholder cause with id -1, inserted at index 0 of every cause list so the spinner always
	 * has an entry.
	 */
	private OccurrenceCause causeDefault;
	private Spinner sponsorTypeSpinner;
	private Spinner sponsorSpinner;
	private TextView ownerTypeView;
	private TextView ownerView;
	private ArrayAdapter<OccurrenceType> typeAdapter;
	private ArrayAdapter<OccurrenceCause> causeAdapter;
	/**
	 * Target column passed to addOccurrence. fillCauseSpinner sets it to "NO_BUY_ID",
	 * "NO_VISIT_ID" or null, and its default branch leaves the earlier value untouched.
	 */
	private String column;
	private DataSource dataSource;
	private DatabaseManager dbManager;
	private Customer customer;
	// "Fake" arrays
	private ArrayAdapter<CharSequence> sponsorTypesAdapter;
	private ArrayAdapter<Department> departmentAdapter;	
	private ArrayAdapter<Function> functionAdapter;
	private ArrayAdapter<KnownOperator> operatorsAdapter;
	/**
	 * Single-string adapter shown instead of operators when there are none, so its selected item
	 * is a String rather than a Sponsor.
	 */
	private ArrayAdapter<String> noItemsAdapter;
	// Miscellaneous
	private LinearLayout appointmentLayout;
	private TextView appointmentTitle;
	// Occurrence type (no buy, no visit, etc)
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_occurrence);
		appDateField = (EditText) findViewById(R.id.appDateField);
		appDatePicker = (DatePicker) findViewById(R.id.appDatePicker);
		appTimeField = (EditText) findViewById(R.id.appHourField);
		appTimePicker = (TimePicker) findViewById(R.id.appTimePicker);
		// Set cause title TextView
		causeTitle = (TextView) findViewById(R.id.causeTitleView);
		// Set up type Spinner 
		typeSpinner = (Spinner) findViewById(R.id.spinnerType);
		typeSpinner.setOnItemSelectedListener(this);
		// Set up cause Spinners
		causeSpinner = (Spinner) findViewById(R.id.spinnerCause);
		// Stays disabled until fillCauseSpinner finds at least one real cause.
		causeSpinner.setEnabled(false);
		// Set up Spinners related with owner 
		sponsorTypeSpinner = (Spinner) findViewById(R.id.spinnerSponsorType);
		sponsorTypeSpinner.setOnItemSelectedListener(this);
		sponsorSpinner = (Spinner) findViewById(R.id.spinnerSponsor);
		// Set up CheckBox owner
		ownerCheckbox = (CheckBox) findViewById(R.id.ownerCheckbox);
		ownerTypeView = (TextView) findViewById(R.id.ownerTypeView);
		ownerView = (TextView) findViewById(R.id.ownerView);
		// Fake cause 
		causeDefault = new OccurrenceCause();
		causeDefault.setSalesupID(-1);
		causeDefault.setName(getResources().getString(R.string.select_cause));
		// Set up text fields
		descriptionField = (EditText) findViewById(R.id.descriptionField);
		clientField = (EditText) findViewById(R.id.clientField);
		// Additional checkbox
		appCheckbox = (CheckBox) findViewById(R.id.appCheckbox);
		appointmentLayout = (LinearLayout) findViewById(R.id.appointmentLayout);
		appointmentTitle = (TextView) findViewById(R.id.appointmentTitle);
		Intent intent = getIntent();
		// A missing extra gives -1, which matches no case in fillCauseSpinner, so only the
		// placeholder cause is listed.
		type = intent.getIntExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_TYPE", -1);	
		customer = (Customer) intent.getSerializableExtra("pt.brileza.android.nettrans.datatypes.Customer");
		dataSource = DataSource.getInstance();
		dbManager = DatabaseManager.getInstance();
		// Paired with onResume reopening and onPause closing the same manager.
		dbManager.open();
		// No buy (1) and no visit (2) occurrences hide the appointment checkbox
		if (type == Values.NO_BUY_TYPE || type == Values.NO_VISIT_TYPE) {
			// No-buy and no-visit skip fillStaticSpinners, so the sponsor adapters stay null while
			// the appointment checkbox is hidden.
			findViewById(R.id.checkBoxLayout).setVisibility(View.GONE);
		} else {
			fillStaticSpinners();
		}	
		if (customer != null) {
			clientField.setText(customer.getName());						
		} 
		// Set current date and hour
		setCurrentDate();
		// Set up type spinner
		fillTypeSpinner(false);
		// Fill the respective cause spinner
		fillCauseSpinner(type);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// The database is closed in onPause, so it must be reopened here before anything queries
		// it again.
		dbManager.open();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		dbManager.close();
	}
		
	/**
	 * Sets up the initial date in the date picker and date field
	 */
	private void setCurrentDate() {
		final Calendar c = Calendar.getInstance();
		appYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based. Month index 8 becomes "9" below and is padded to "09",
		// while day 12 stays "12".
		appMonth = c.get(Calendar.MONTH);
		appDay = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		// Minutes are forced to 0, so the first proposed time is the current whole hour, matching
		// the ":00" written to the field.
		minutes = 0;
		// Set up the initial date in the text field
		String day = "" + appDay;
		String month = "" + (appMonth + 1);
		String date = appYear + "-" + (month.length() == 1 ? "0" + month : month) + "-" + (day.length() == 1 ? "0" + day : day); 
		appDateField.setText(date);
		// Set up the initial time in the text field
		appTimeField.setText(DateFormat.format("kk", c) + ":" + "00");
		// Initialises the embedded pickers with the same values without a change listener, so the
		// field, the pickers and the dialogs all start in agreement.
		appDatePicker.init(appYear, appMonth, appDay, null);
		appTimePicker.setCurrentHour(hour);
		appTimePicker.setCurrentMinute(minutes);
	}
	
	/**
	 * Fill the following spinners with "static" values
	 */
	private void fillStaticSpinners() {
		// Opens the manager before the three lookups; onCreate has already opened it.
		dbManager.open();
		// Get auxiliary lists
		try { departments = (ArrayList<Department>) dbManager.getDepartments();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty list");
			departments = new ArrayList<Department>();
		}
		try { functions = (ArrayList<Function>) dbManager.getFunctions(); 
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty list");
			functions = new ArrayList<Function>();
		}
		try { operators = (ArrayList<KnownOperator>) dbManager.getKnownOperators();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty list");
			operators = new ArrayList<KnownOperator>();
		}
		// Fill the sponsor type
		sponsorTypesAdapter = ArrayAdapter.createFromResource(this, R.array.array_type_responsible, android.R.layout.simple_spinner_item);
		sponsorTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sponsorTypeSpinner.setAdapter(sponsorTypesAdapter);
		// Fill the departments
		departmentAdapter = new ArrayAdapter<Department>(this, android.R.layout.simple_spinner_item, departments);
		departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Fill the functions
		functionAdapter = new ArrayAdapter<Function>(this, android.R.layout.simple_spinner_item, functions);
		functionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Fill the users
		operatorsAdapter = new ArrayAdapter<KnownOperator>(this, android.R.layout.simple_spinner_item, operators);
		operatorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Adapter which will be used when there are no options to show
		String[] noItems = {getString(R.string.no_options_available)};
		noItemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, noItems);
		noItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	/**
	 * Fills the cause spinner according to the selected type
	 */
	private void fillCauseSpinner(int type) {
		causeSpinner.setEnabled(true);
		// Each kind loads its own causes and target column; the general kind passes null to
		// getOccCause.
		switch (type) {
		// No occurrence selector
		case Values.GENERAL_OCCURRENCE_TYPE:
			try { causes = (ArrayList<OccurrenceCause>) dbManager.getOccCause(null);
			} catch (Exception e) {
				Log.w(TAG, "Error solution: create an empty list");
				causes = new ArrayList<OccurrenceCause>();
			}
			column = null;
			break;
		case Values.NO_BUY_TYPE:
			try { causes = (ArrayList<OccurrenceCause>) dbManager.getOccCause("NO_BUY");
			} catch (Exception e) {
				Log.w(TAG, "Error solution: create an empty list");
				causes = new ArrayList<OccurrenceCause>();
			}
			column = "NO_BUY_ID";
			break;
		case Values.NO_VISIT_TYPE:
			try { causes = (ArrayList<OccurrenceCause>) dbManager.getOccCause("NO_VISIT");
			} catch (Exception e) {
				Log.w(TAG, "Error solution: create an empty list");
				causes = new ArrayList<OccurrenceCause>();
			}
			column = "NO_VISIT_ID";
			break;	
		case Values.IS_RETURN_TYPE:
			try { causes = (ArrayList<OccurrenceCause>) dbManager.getOccCause("IS_RETURN");
			} catch (Exception e) {
				Log.w(TAG, "Error solution: create an empty list");
				causes = new ArrayList<OccurrenceCause>();
			}
			column = null;
			break;			
		// Unknown kinds, including -1, get an empty list before the placeholder is added.
		default:
			causes = new ArrayList<OccurrenceCause>();
			break;
		}
		// With the placeholder at index 0, a size of 1 means the database supplied no causes,
		// which disables the spinner below.
		causes.add(0, causeDefault);
		// Set up cause arrays
		if (causeAdapter != null) causeAdapter.clear();
		causeAdapter = new ArrayAdapter<OccurrenceCause>(this, android.R.layout.simple_spinner_item, causes);
		causeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		causeSpinner.setAdapter(causeAdapter);
		if (causes.size() == 1) {
			causeSpinner.setEnabled(false);
		} else {
			causeSpinner.setEnabled(true);
		}
	}
	
	/**
	 * Fills the occurrence type spinner, according to the current occurrence type (no buy, no visit or return[follow ups])
	 * and appointment field (show/hide follow up options in agenda or not)
	 */
	private void fillTypeSpinner(boolean appointment) {
		// The query uses the activity's intent kind in the field `type`, not the type currently
		// selected, together with the appointment flag from the checkbox.
		try { types = (ArrayList<OccurrenceType>) dbManager.getOccType(type, appointment);
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty list");
			types = new ArrayList<OccurrenceType>();
		}
		typeAdapter = new ArrayAdapter<OccurrenceType>(this, android.R.layout.simple_spinner_item, types);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches every click the activity receives by view id; ids without a case are ignored.
		switch (v. getId()) {
		case R.id.clientField:
			Intent intent = new Intent(this, SearchClientsActivity.class);
			// The chosen customer comes back in onActivityResult.
			startActivityForResult(intent, REQUEST_SEARCH_CLIENTS);
			break;
		case R.id.removeButton:
			// Clearing the customer makes save store no customer fields and skip client status
			// updates.
			customer = null;
			clientField.setText("");
			break;
		case R.id.ownerCheckbox:
			boolean checked = ownerCheckbox.isChecked();
			// A checked owner box means the current operator is the owner, so the sponsor kind and
			// sponsor selectors are hidden.
			ownerTypeView.setVisibility(checked ? View.GONE : View.VISIBLE);
			sponsorTypeSpinner.setVisibility(checked ? View.GONE : View.VISIBLE);
			ownerView.setVisibility(checked ? View.GONE : View.VISIBLE);
			sponsorSpinner.setVisibility(checked ? View.GONE : View.VISIBLE);
			break;
		case R.id.appCheckbox:
			appointmentTitle.setVisibility(appCheckbox.isChecked() ? View.VISIBLE : View.GONE);
			appointmentLayout.setVisibility(appCheckbox.isChecked() ? View.VISIBLE : View.GONE);
			// Appointments reload the type list with the agenda flag and hide the cause selector.
			fillTypeSpinner(appCheckbox.isChecked());
			causeTitle.setVisibility(appCheckbox.isChecked() ? View.GONE : View.VISIBLE);
			causeSpinner.setVisibility(appCheckbox.isChecked() ? View.GONE : View.VISIBLE);
			break;
		// Date and time
		case R.id.appDateField:
			showDialog(APP_DATE_DIALOG_ID);
			break;
		case R.id.appHourField:
			showDialog(APP_TIME_DIALOG_ID);
			break;
		case R.id.saveButton:
			Occurrence occ = new Occurrence();
			// Set up client information
			if (customer != null) {
				occ.setCustomerID(customer.getSalesupID());
				occ.setCustomer(customer.getName());
			}
			// Get the description text
			Editable editable = descriptionField.getText();
			if (editable != null && editable.toString().trim().length() != 0) {
				occ.setNotes(editable.toString().trim());
			} else {
				occ.setNotes("");
			}
			// Creation timestamp is the current time as "yyyy-MM-dd kk:mm:ss". It is also stored
			// as the appointment date and is replaced below only for appointments.
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance()).toString();
			// Set up date and appointment date
			occ.setDate(date);
			occ.setAppDate(date);
			// Get the occurrence type
			OccurrenceType currentType = (OccurrenceType) typeSpinner.getSelectedItem();
			// Rejects an empty spinner or a type with id -1 and keeps the form open.
			if (currentType == null || currentType.getSalesupID() == -1) {
				createDialog(R.string.attention, R.string.no_type_selected);
				return;
			}
			occ.setOccurrenceID(currentType.getSalesupID());
			occ.setShowAgenda(currentType.getShowAgenda());
			// Get the occurrence cause
			occ.setCauseID((((OccurrenceCause) causeSpinner.getSelectedItem()).getSalesupID()));
			// Set if it's an appointment
			int isApp = appCheckbox.isChecked() ? 1 : 0;
			occ.setIsAppointment(isApp);
			// Check the agenda data (if it's an appointment)
			if (isApp != 0) {
				String appDateAux = appDateField.getText().toString().trim();
				String appHourAux = appTimeField.getText().toString().trim();
				if (!Utils.isValidDate(appDateAux)) {
					createDialog(R.string.invalid_data, R.string.invalid_date);
					return;
				} else if (!Utils.isValidHour(appHourAux)) {
					createDialog(R.string.invalid_data, R.string.invalid_hour);
					return;
				} else {
					occ.setAppDate(appDateAux + " " + appHourAux);
					occ.setAppHour(appHourAux);
					if (ownerCheckbox.isChecked()) {
						// An owner appointment takes the configured operator id instead of any
						// sponsor selection.
						occ.setOperatorID(VendorConfigurations.getInstance().getOperatorID());
					} else {
						Object selected = sponsorSpinner.getSelectedItem();
						Sponsor sponsor = selected instanceof Sponsor ? (Sponsor) selected : null;
						// Only Department, Function and KnownOperator set an id. When the no-items
						// adapter is shown, the selected item is a String, sponsor is null, none of
						// these branches match, and no sponsor id is set.
						if (sponsor instanceof Department) {
							occ.setDepartmentID(sponsor.getSalesupID());
						} else if (sponsor instanceof Function) {
							occ.setFunctionID(sponsor.getSalesupID());
						} else if (sponsor instanceof KnownOperator) {
							occ.setOperatorID(sponsor.getSalesupID());
						}
					}
				}
			}
			// Store the occurrence in the database
			dbManager.beginTransaction();
			try {
				dbManager.addOccurrence(column, occ);
				// Status 1 marks no-visit and 2 marks no-buy. Both use the selected type's own
				// kind and need a customer.
				if (currentType.getType() == Values.NO_VISIT_TYPE && customer != null) {
					dbManager.updateClientStatus(customer.getSalesupID(), 1);
				}
				if (currentType.getType() == Values.NO_BUY_TYPE && customer != null) {
					dbManager.updateClientStatus(customer.getSalesupID(), 2);
				}
			} catch(Exception e) {
				// The transaction is rolled back, so the database is not left locked and a retry
				// does not store the occurrence twice.
				dbManager.cancelTransaction();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.occurrence_error), Toast.LENGTH_LONG).show();
				Log.e(TAG, "An error occurred adding the new occurrence: \n", e);
				return;
			}
			// Reached only when every write succeeded; the error path returned earlier.
			dbManager.finishTransaction();
			// Update the client occurrences
			dataSource.updateOccurrences(customer != null ? customer.getSalesupID() : -1);
			// Update the agenda
			sendBroadcast(new Intent("pt.brileza.nettrans.ACTION_UPDATE_AGENDA"));
			// Notify the user that the occurrence has been added and finish the activity
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.occurrence_added), Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and asks for confirmation instead of leaving at once; other keys keep
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			createDialog(R.string.attention, R.string.confirm_cancel, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Confirmation dialog: "yes" dismisses it and finishes the activity, "no" only dismisses it.
	 */
	private void createDialog(int title, int message, boolean cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case APP_DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener, appYear, appMonth, appDay);
		case APP_TIME_DIALOG_ID:
			return new TimePickerDialog(this, timePickerListener, hour, minutes, true);
		}
		return null;
	}
	
	/**
	 * Information dialog with a single OK button that only dismisses it.
	 */
	private void createDialog(int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Formats the chosen date as yyyy-MM-dd with zero padding, stores its parts for the next
	 * dialog and keeps the embedded picker in step.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			String day = "" + selectedDay;
			String month = "" + (selectedMonth + 1);
			String date = selectedYear + "-" + (month.length() == 1 ? "0" + month : month) + "-" + (day.length() == 1 ? "0" + day : day); 
			appYear = selectedYear;
			appMonth = selectedMonth;
			appDay = selectedDay;
			appDateField.setText(date);
			appDatePicker.init(appYear, appMonth, appDay, null);
		}
	};
	
	/**
	 * Zero-pads both parts, so hour 9 and minute 5 give "09:05", then mirrors the values into the
	 * embedded picker.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			hour = selectedHour;
			minutes = selectedMinute;
			String h = "" + hour;
			String m = "" + minutes;
			appTimeField.setText(((h.length() == 1 ? "0" + h : h) + ":" + (m.length() == 1 ? "0" + m : m)));
			appTimePicker.setCurrentHour(hour);
			appTimePicker.setCurrentMinute(minutes);
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Both the type spinner and the sponsor kind spinner report here.
		switch (parent.getId()) {
		case R.id.spinnerType:
			// This local `type` shadows the field, so the intent kind used by fillTypeSpinner
			// stays unchanged.
			int type = types.get(position).getType();
			Log.v(TAG, "Current type: " + type);
			fillCauseSpinner(type);
			break;
		case R.id.spinnerSponsorType:
			switch (position) {
			case 0:
				sponsorSpinner.setAdapter(departmentAdapter);
				break;
			case 1:
				sponsorSpinner.setAdapter(functionAdapter);
				break;
			case 2:
				// If there are operators to show
				if (operatorsAdapter != null && operatorsAdapter.getCount() > 0) {
					sponsorSpinner.setAdapter(operatorsAdapter);
				} else { // If there are no operators
					sponsorSpinner.setAdapter(noItemsAdapter);
				}
				break;

			}
		}
		
	}

	/**
	 * Nothing is selected in this case, so the current adapters and causes are left as they are.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked. Only a successful result replaces the customer; a
		// cancelled search keeps the previous one.
		if (resultCode == Activity.RESULT_OK) {
			customer = (Customer) data.getSerializableExtra("pt.brileza.android.nettrans.datatypes.Customer");
			clientField.setText(customer.getName());
		}
	}

}
