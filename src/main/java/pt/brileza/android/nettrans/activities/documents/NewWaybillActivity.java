/*
 * Collects a new waybill's loading date, time and place and its optional unloading place, then
 * hands the filled waybill to a summary screen for confirmation. onCreate seeds the date, time and
 * text fields from the current clock and a fresh Waybill. The picker callbacks keep the numeric
 * fields and their formatted strings in step. The cancel button and the back key share one yes/no
 * dialog. gatherInformation checks the mandatory loading fields and, only if all three are
 * present, starts WaybillResumeActivity.
 */
package pt.brileza.android.nettrans.activities.documents;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.documents.Waybill;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.DatePickerFragment;
import pt.brileza.android.nettrans.fragments.utils.TimePickerFragment;
import pt.brileza.android.nettrans.utils.Log;

public class NewWaybillActivity extends FragmentActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private static final String TAG = "NewWaybillActivity";
	private DatabaseManager dbManager;
	private EditText fromDateView, fromTimeView, loadAddress, loadCity,
		loadPostalCode, toDateView, unloadAddress, unloadCity,
		unloadPostalCode;
	/**
	 * Months are kept 1-based (January = 1), unlike Calendar and DatePicker, so every read from
	 * them adds 1 before storing.
	 */
	private int fromYear, fromMonth, fromDay, toYear, toMonth, toDay,
		fromHour, fromMinute;
	/**
	 * Formatted values written to the waybill: dates as year-MM-dd and time as HH:mm, both
	 * zero-padded; they are rebuilt whenever the matching numbers change.
	 */
	private String fromDate, fromTime, toDate;
	private Waybill waybill;
	// which date picker is open: 1 = from date, 2 = to date
	private int currentType;
	/**
	 * Request code passed to startActivityForResult when opening the summary screen.
	 */
	private static final int TYPE_REQUEST_CONFIRM_WAYBILL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with the screen that edits an existing sale's loading places, so the
		// field ids below must exist in that layout.
		setContentView(R.layout.activity_loading_places);
		
		// setup widgets of layout
		fromDateView = 
				(EditText) findViewById(R.id.fromDateField);
		fromTimeView = 
				(EditText) findViewById(R.id.fromHourField);
		toDateView = 
				(EditText) findViewById(R.id.toDateField);
		
		// get today's date info
		final Calendar c = Calendar.getInstance();
		// From and to dates both start as today; Calendar.MONTH is 0-based, hence the +1 to match
		// the 1-based fields.
		fromDay = toDay = c.get(Calendar.DAY_OF_MONTH);
		fromMonth = toMonth = c.get(Calendar.MONTH) + 1;
		fromYear = toYear = c.get(Calendar.YEAR);
		
		// get current time information
		fromHour = c.get(Calendar.HOUR_OF_DAY);
		fromMinute = c.get(Calendar.MINUTE);
		
		// formulate date string
		fromDate = "" + fromYear + "-" + (fromMonth < 10 ? "0" : "") +
				fromMonth + "-" + (fromDay < 10 ? "0" : "") + fromDay;
		fromDateView.setText(fromDate);
		
		// Unlike the loading date, the unloading date is filled here, so gatherInformation always
		// has a non-null toDate even if the user never opens its picker.
		toDate = "" + toYear + "-" + (toMonth < 10 ? "0" : "") +
				toMonth + "-" + (toDay < 10 ? "0" : "") + toDay;
		toDateView.setText(toDate);
		
		// formulate time string
		fromTime = (fromHour < 10 ? "0" : "") + fromHour +
				":" + (fromMinute < 10 ? "0" : "") + fromMinute;
		fromTimeView.setText(fromTime);
		
		// get database manager
		dbManager = DatabaseManager.getInstance();
		
		loadAddress = (EditText) findViewById(R.id.addressField);
		loadCity = (EditText) findViewById(R.id.cityField);
		loadPostalCode = (EditText) findViewById(R.id.postalField);
		unloadAddress = (EditText) findViewById(R.id.toAddressField);
		unloadCity = (EditText) findViewById(R.id.toCityField);
		unloadPostalCode = (EditText) findViewById(R.id.toPostalField);
		
		// The waybill starts with the document type the caller gives.
		waybill = new Waybill();
		// Only the type comes from the caller; if the extra is absent, getStringExtra yields null
		// and that null is what the waybill receives.
		waybill.setType(getIntent().getStringExtra("pt.brileza.nettrans.EXTRA_TYPE_CODE"));
		
		// The loading fields show whatever the new Waybill reports; the unloading fields are left
		// as the layout defines them.
		loadAddress.setText(this.waybill.getLoadAddress());
		loadCity.setText(this.waybill.getLoadCity());
		loadPostalCode.setText(this.waybill.getLoadPostalCode());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			createDialog(R.string.attention, R.string.confirm_cancel, true);
			break;
		case R.id.confirmButton:
			gatherInformation();
			break;
		// currentType must be set before the picker opens, because onDateSet receives no other
		// hint of which date it belongs to.
		case R.id.fromDateField:
			currentType = 1;
			
			// create instance of DatePickerFragment
			DatePickerFragment dpf = DatePickerFragment.newInstance(fromYear,
					fromMonth, fromDay, DatePickerFragment.TYPE_LOADINGS_FROM);
			dpf.show(getSupportFragmentManager(), "fromDatePicker");
			break;
		case R.id.toDateField:
			currentType = 2;
			
			// create instance of DatePickerFragment
			dpf = DatePickerFragment.newInstance(toYear, toMonth, toDay,
					DatePickerFragment.TYPE_LOADINGS_TO);
			dpf.show(getSupportFragmentManager(), "toDatePicker");
			break;
		// There is no unloading time, so only the loading time has a picker.
		case R.id.fromHourField:
			TimePickerFragment.newInstance(TimePickerFragment.TYPE_LOADINGS_PLACE,
					fromHour, fromMinute).
					show(getSupportFragmentManager(), "fromTimePicker");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		switch (currentType) {
		case 1:
			fromYear = year;
			// monthOfYear follows the DatePicker convention (0 = January); adding 1 restores the
			// 1-based form used by the fields and the formatted string.
			fromMonth = monthOfYear + 1;
			fromDay = dayOfMonth;
			fromDate = fromYear + "-" + (fromMonth < 10 ? "0" : "") +
				fromMonth + "-" + (fromDay < 10 ? "0" : "") + fromDay;
			
			// then update textview
			fromDateView.setText(fromDate);
			break;
		case 2:
			toYear = year;
			toMonth = monthOfYear + 1;
			toDay = dayOfMonth;
			toDate = toYear + "-" + (toMonth < 10 ? "0" : "") +
					toMonth + "-" + (toDay < 10 ? "0" : "") + toDay;
			
			// then update textview
			toDateView.setText(toDate);
			break;
		// An unknown currentType changes neither date.
		default:
			break;
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		fromHour = hourOfDay;
		fromMinute = minute;
		
		// then set textview with hour
		fromTime = (fromHour < 10 ? "0" : "") + fromHour +
				":" + (fromMinute < 10 ? "0" : "") + fromMinute;
		fromTimeView.setText(fromTime);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation. Returning true stops the default finish; "Yes"
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the activity stays open unless the user answers
			// yes.
			this.createDialog(R.string.attention, R.string.confirm_cancel, true);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Information-only dialog: its single OK button just dismisses it and leaves the activity
	 * open, so the user can correct the form.
	 */
	private void createDialog(int title, int message){
		// use builder to create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage(message)
			.setTitle(title);
	       
		// Add the buttons
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		
		// Display dialog
		dialog.show();
	}
	
	/**
	 * The boolean only selects this overload; the dialog always offers Yes, which finishes the
	 * activity without setting a result, and No, which only dismisses.
	 */
	private void createDialog(int title, int message, boolean confirm){
		// use builder to create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage(message)
			.setTitle(title);
		
		// Add the buttons
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Log.v(TAG, "Cancel confirmed!");
				dialog.dismiss();
				
				// cancel activity
				NewWaybillActivity.this.finish();
			}
		});
		
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		
		// Display dialog
		dialog.show();
	}
	
	/**
	 * The dates and time are copied first and each field is copied as soon as it passes its check,
	 * so a failed check still leaves earlier values on the waybill. That is harmless only because
	 * the next confirm overwrites them.
	 */
	private void gatherInformation() {
		// transfer information to waybill instance
		this.waybill.setLoadDate(fromDate);
		this.waybill.setLoadHour(fromTime);
		
		this.waybill.setUnloadDate(toDate);
		
		// now loading info
		Editable info = loadAddress.getText();
		// Input is trimmed before both the emptiness test and the copy, so a field holding only
		// spaces counts as missing.
		if (info != null && info.toString().trim().length() != 0) {
			this.waybill.setLoadAddress(info.toString().trim());
		} else {
			// mandatory
			createDialog(R.string.attention, R.string.mandatory_load_information);
			return;
		}
		
		// Postal code is checked before city, so with both empty the dialog is shown once, for the
		// postal code, and the city is not checked.
		info = loadPostalCode.getText();
		if (info != null && info.toString().trim().length() != 0) {
			this.waybill.setLoadPostalCode(info.toString().trim());
		} else {
			// mandatory
			createDialog(R.string.attention, R.string.mandatory_load_information);
			return;
		}
		
		info = loadCity.getText();
		if (info != null && info.toString().trim().length() != 0) {
			this.waybill.setLoadCity(info.toString().trim());
		} else {
			// mandatory
			createDialog(R.string.attention, R.string.mandatory_load_information);
			return;
		}
		
		// now unloading info, which is not mandatory
		info = unloadAddress.getText();
		// Blank unloading fields are skipped rather than cleared, so the waybill keeps whatever
		// value it already had for them.
		if (info != null && info.toString().trim().length() > 0)
			this.waybill.setUnloadAddress(info.toString().trim());
		
		info = unloadPostalCode.getText();
		if (info != null && info.toString().trim().length() > 0)
			this.waybill.setUnloadPostalCode(info.toString().trim());
		
		info = unloadCity.getText();
		if (info != null && info.toString().trim().length() > 0)
			this.waybill.setUnloadCity(info.toString().trim());
		
		// The whole waybill travels as an intent extra, so Waybill must be Serializable or
		// Parcelable for putExtra to accept it; the summary screen reads it back under this same
		// key.
		Intent intent = new Intent(this, WaybillResumeActivity.class);
		intent.putExtra("pt.brileza.android.nettrans.datatypes.documents.Waybill", this.waybill);
		startActivityForResult(intent, TYPE_REQUEST_CONFIRM_WAYBILL);
	}
	
}
