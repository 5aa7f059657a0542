package pt.brileza.android.nettrans.activities.documents;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.documents.Sale;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.DatePickerFragment;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.fragments.utils.TimePickerFragment;
import pt.brileza.android.nettrans.utils.Log;

public class LoadingPlacesAcitivty extends FragmentActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	/**
	 * Flow: check the document ID, open the database, show today's date and time, then overwrite
	 * with the document's values where present.
	 */
	private static final String TAG = "LoadingPlacesAcitivty";
	private int documentID;
	private Sale document = null;
	private DatabaseManager dbManager;
	
	private EditText fromDateView, fromTimeView, loadAddress, loadCity,
		loadPostalCode, toDateView, unloadAddress, unloadCity,
		unloadPostalCode;
	
	private String fromDate, fromTime, toDate;
	private int fromYear, fromMonth, fromDay, toYear, toMonth, toDay,
		fromHour, fromMinute;
	
	// which date picker is open: 1 = from date, 2 = to date
	private int currentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_places);
		
		// recover document ID
		documentID = getIntent().
				getIntExtra("pt.brileza.nettrans.EXTRA_SALE_ID", 0);
		
		// A missing extra arrives as 0, so 0 means no ID. The error dialog is told to finish the
		// activity, and returning here skips all widget setup.
		if (documentID == 0) {
			presentErrorMessage(R.string.attention,
					R.string.error_accessing_document, true);
			return;
		}
		
		// open database
		dbManager = DatabaseManager.getInstance();
		
		try {
			dbManager.open();
			// The document holds the loading and unloading places of the sale.
			document = dbManager.getLoadingPlacesInfo(documentID);
		} catch (Exception e) {
			presentErrorMessage(R.string.attention,
					R.string.error_accessing_document, true);
		
			return;
		}
		
		// setup widgets of layout
		fromDateView = 
				(EditText) findViewById(R.id.fromDateField);
		fromTimeView = 
				(EditText) findViewById(R.id.fromHourField);
		toDateView = 
				(EditText) findViewById(R.id.toDateField);
		
		
		// get today's date info
		final Calendar c = Calendar.getInstance();
		fromDay = toDay = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based; the fields hold 1-based months, so March is stored as 3.
		fromMonth = toMonth = c.get(Calendar.MONTH) + 1;
		fromYear = toYear = c.get(Calendar.YEAR);
		
		// get current time information
		fromHour = c.get(Calendar.HOUR_OF_DAY);
		fromMinute = c.get(Calendar.MINUTE);
		
		// formulate date string
		fromDate = "" + fromYear + "-" + (fromMonth < 10 ? "0" : "") +
				fromMonth + "-" + (fromDay < 10 ? "0" : "") + fromDay;
		fromDateView.setText(fromDate);
		
		// formulate time string
		fromTime = (fromHour < 10 ? "0" : "") + fromHour +
				":" + (fromMinute < 10 ? "0" : "") + fromMinute;
		fromTimeView.setText(fromTime);
		
		loadAddress = (EditText) findViewById(R.id.addressField);
		loadCity = (EditText) findViewById(R.id.cityField);
		loadPostalCode = (EditText) findViewById(R.id.postalField);
		unloadAddress = (EditText) findViewById(R.id.toAddressField);
		unloadCity = (EditText) findViewById(R.id.toCityField);
		unloadPostalCode = (EditText) findViewById(R.id.toPostalField);
		
		// Must run after every findViewById above, because it writes into those fields.
		fillDefaultInfo();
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
		case R.id.fromDateField:
			// Set before the picker opens so onDateSet knows which date fields the shared callback
			// should update.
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
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		fromHour = hourOfDay;
		fromMinute = minute;
		
		// then set textview with hour
		fromTime = (fromHour < 10 ? "0" : "") + fromHour + ":" +
				(fromMinute < 10 ? "0" : "") + fromMinute;
		fromTimeView.setText(fromTime);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		switch (currentType) {
		case 1:
			fromYear = year;
			// The picker reports a zero-based month; adding 1 matches the 1-based month kept in
			// the fields.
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
		default:
			break;
		}
	}
	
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
	 * The confirm flag only selects this overload. "Yes" finishes without setResult, so the caller
	 * gets the default cancelled result.
	 */
	private void createDialog(int title, int message, boolean confirm) {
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
				LoadingPlacesAcitivty.this.finish();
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
	 * Values found in the document replace the current-date defaults set in onCreate. Location
	 * groups that are still empty are filled from the database.
	 */
	private void fillDefaultInfo() {
		// get dates and times from document
		String docDate = document.getLoadingDate();
		String docToDate = document.getDeliveryDate();
		String docHour = document.getLoadingHour();
		
		Log.v(TAG, "docDate: " + docDate);
		Log.v(TAG, "docToDate: " + docToDate);
		Log.v(TAG, "docHour: " + docHour);
		
		boolean docUnload = false;
		boolean docLoad = false;
		
		// fill from datetime information
		if (docDate == null || docDate.equals("1900-01-01")) {
			// use current date (don't do anything)
		} else {
			// If parsing fails partway, fields parsed before the failure keep their new values and
			// the rest keep today's values. Either way, the text is rebuilt below.
			try {
				String tmpInfo[] = docDate.split("-");
				fromYear = Integer.parseInt(tmpInfo[0]);
				fromMonth = Integer.parseInt(tmpInfo[1]);
				fromDay = Integer.parseInt(tmpInfo[2]);
				
				// The loading hour is only read when a loading date exists, so a stored hour
				// without a date is ignored.
				tmpInfo = docHour.split(":");
				fromHour = Integer.parseInt(tmpInfo[0]);
				fromMinute = Integer.parseInt(tmpInfo[1]);
				
				fromTime = (fromHour < 10 ? "0" : "") + fromHour +
						":" + (fromMinute < 10 ? "0" : "") + fromMinute;
				fromTimeView.setText(fromTime);
				
			} catch (Exception e) {
				// there's a possibility that the date string is corrupt, so we
				// use the current date instead
				Log.w(TAG, "An error occurred splitting the from date. " +
						"Let's use current date.");
			}
			fromDate = "" + fromYear + "-" +
					(fromMonth < 10 ? "0" : "") + fromMonth + "-" +
					(fromDay < 10 ? "0" : "") + fromDay;
			fromDateView.setText(fromDate);
		}
		
		// fill to datetime information
		if (docToDate == null || docToDate.equals("1900-01-01")) {
			// use current date (don't do anything)
		} else {
			try {
				String tmpInfo[] = docToDate.split("-");
				toYear = Integer.parseInt(tmpInfo[0]);
				toMonth = Integer.parseInt(tmpInfo[1]);
				toDay = Integer.parseInt(tmpInfo[2]);
				
			} catch (Exception e) {
				// there's a possibility that the date string is corrupt, so we
				// use the current date instead
				Log.w(TAG, "An error occurred splitting the to date. " +
						"Let's use current date.");
			}
			toDate = "" + toYear + "-" +
					(toMonth < 10 ? "0" : "") + toMonth + "-" +
					(toDay < 10 ? "0" : "") + toDay;
			toDateView.setText(toDate);
		}
		
		// fill load location information
		if (document.getLoadingAddress() != null
				&& document.getLoadingAddress().length() > 0) {
			loadAddress.setText(document.getLoadingAddress());
			docLoad = true;
		}
		if (document.getLoadingCity() != null
				&& document.getLoadingCity().length() > 0) {
			loadCity.setText(document.getLoadingCity());
			docLoad = true;
		}
		if (document.getLoadingPostalCode() != null
				&& document.getLoadingPostalCode().length() > 0) {
			loadPostalCode.setText(document.getLoadingPostalCode());
			docLoad = true;
		}
		
		// fill unload location information
		if (document.getUnloadingAddress() != null
				&& document.getUnloadingAddress().length() > 0) {
			unloadAddress.setText(document.getUnloadingAddress());
			docUnload = true;
		}
		if (document.getUnloadingCity() != null
				&& document.getUnloadingCity().length() > 0) {
			unloadCity.setText(document.getUnloadingCity());
			docUnload = true;
		}
		if (document.getUnloadingPostalCode() != null
				&& document.getUnloadingPostalCode().length() > 0) {
			unloadPostalCode.setText(document.getUnloadingPostalCode());
			docUnload = true;
		}
		
		// then we check
		if ((!docLoad) || (!docUnload)) {
			// in case one of these info hasn't been provided we
			// have to check the database
			try {
				
				// The fallback reads from the database, so open it again if it is closed.
				if (!dbManager.isOpen())
					// open database to treat the more complex information
					dbManager.open();
				
				Sale tmpDocument = dbManager.getLoadingPlacesInfo(documentID);
				
				// now we can start comparing
				if (!docLoad) {
					// All three fields of a group are overwritten together from the database
					// record, including any that come back empty.
					loadAddress.setText(tmpDocument.getLoadingAddress());
					loadCity.setText(tmpDocument.getLoadingCity());
					loadPostalCode.setText(tmpDocument.getLoadingPostalCode());
				}
				if (!docUnload) {
					unloadAddress.setText(tmpDocument.getUnloadingAddress());
					unloadCity.setText(tmpDocument.getUnloadingCity());
					unloadPostalCode.setText(
							tmpDocument.getUnloadingPostalCode());
				}
				
			} catch (Exception e) {
				// don't do anything
			}
		}
	}
	
	/**
	 * Load address, postal code and city are required and checked in that order. The first blank
	 * one shows a notice and stops, leaving the activity open. The dates and any values already
	 * copied stay on the document.
	 */
	private void gatherInformation() {
		// transfer information to sale document instance
		document.setLoadingDate(fromDate);
		document.setLoadingHour(fromTime);
		
		document.setDeliveryDate(toDate);
		
		// now loading info
		Editable info = loadAddress.getText();
		if (info != null && info.toString().trim().length() != 0) {
			document.setLoadingAddress(info.toString().trim());
		} else {
			// mandatory
			createDialog(R.string.attention,
					R.string.mandatory_load_information);
			return;
		}
		
		info = loadPostalCode.getText();
		if (info != null && info.toString().trim().length() != 0){
			document.setLoadingPostalCode(info.toString().trim());
		} else {
			// mandatory
			createDialog(R.string.attention,
					R.string.mandatory_load_information);
			return;
		}
		
		info = loadCity.getText();
		if (info != null && info.toString().trim().length() != 0) {
			document.setLoadingCity(info.toString().trim());
		} else {
			// mandatory
			createDialog(R.string.attention,
					R.string.mandatory_load_information);
			return;
		}
		
		// now unloading info, which is not mandatory
		info = unloadAddress.getText();
		// Blank unload fields are skipped, so the document keeps its earlier unload values instead
		// of being cleared.
		if (info != null && info.toString().trim().length() > 0)
			document.setUnloadingAddress(info.toString().trim());
		
		info = unloadPostalCode.getText();
		if (info != null && info.toString().trim().length() > 0)
			document.setUnloadingPostalCode(info.toString().trim());
		
		info = unloadCity.getText();
		if (info != null && info.toString().trim().length() > 0)
			document.setUnloadingCity(info.toString().trim());
		
		// If saving fails, the activity stays open, shows no message and sets no result.
		try {
			// finally update location information
			dbManager.updateDocumentLoadingPlaces(documentID, document);
		} catch (Exception e) {
			// do nothing
			return;
		}
		
		// inform the user that everything went well
		Toast.makeText(this, R.string.success_updating_document,
				Toast.LENGTH_SHORT).show();
		
		// finally tell caller that everything went well
		setResult(RESULT_OK);
		
		finish();
	}
	
	private void presentErrorMessage(int type, int message, boolean finish) {
		// use type and message to inform the user
		ErrorDialogFragment edf =
				ErrorDialogFragment.newInstance(type, message,
						R.string.ok, finish);
		edf.show(getSupportFragmentManager(), "ErrorFormTypeDialog");
	}
	
}
