/*
 * Shows one stored occurrence, found by the integer id passed in the intent, and lets the user
 * resolve it with notes or delete it after confirming in a dialog. onCreate opens the shared
 * DatabaseManager, loads the occurrence and fills the views, and onDestroy closes the manager
 * again, so open and close pair up over the activity's life. Clicks that reach onClick open a
 * two-button dialog whose positive button runs deleteOccurrence or resolveOccurrence. Each of
 * those writes inside a transaction, adjusts the linked client's status for no-visit or no-buy
 * occurrences, refreshes DataSource for that client and closes the screen.
 */
package pt.brileza.android.nettrans.activities.occurrences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.occurrences.Occurrence;
import pt.brileza.android.nettrans.db.DataSource;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * Show the details of a saved occurrence
 */
public class OccurrenceDetailsActivity extends Activity implements View.OnClickListener {
	
	// Constants
	private static final String TAG = "OccurrenceDetailsActivity";
	/**
	 * These values tell the two-button createDialog which label its positive button shows and
	 * which action it runs.
	 */
	private static final int TYPE_DELETE = 1;
	private static final int TYPE_RESOLVE = 2;
	
	// Private vars
	private DatabaseManager dbManager;
	private DataSource dataSource;
	private int occurrenceID;
	private Occurrence occ;
	
	// Views
	private TextView descriptionView;
	private TextView untilView;
	private TextView clientView;
	private TextView dateView;
	private TextView typeCauseView;
	private EditText notesView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_occurrence_details);
		
		// Open db
		dbManager = DatabaseManager.getInstance();
		dbManager.open();
		
		// Get the occurrence
		occurrenceID = this.getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_ID", -1);
		// A missing extra yields the default -1. The return keeps the rest of onCreate from using
		// an unset occ.
		if (occurrenceID == -1){
			Log.e(TAG, "An error occurred opening the occurrence details", null);
			createDialog(R.string.attention, R.string.error_occ_open);
			finish();
			return;
		}
		
		// Any failure while loading ends the screen the same way as a missing id.
		try {
			occ = dbManager.getOccurrenceById(occurrenceID);
		}
		catch (Exception exception){
			Log.e(TAG, "An error occurred opening the occurrence details", exception);
			createDialog(R.string.attention, R.string.error_occ_open);
			finish();
			return;
		}
		
		// Set the client name
		String customerName = occ.getCustomer();
		final TextView title = (TextView) findViewById(R.id.clientNameView);
		// Without a linked customer, the title falls back to the configured operator name.
		if(customerName!=null) title.setText(customerName);
		else title.setText(VendorConfigurations.getInstance().getOperatorName());
		
		// Retrieve the important items
		descriptionView = (TextView) findViewById(R.id.descriptionView);
		untilView = (TextView) findViewById(R.id.untilView);
		notesView = (EditText) findViewById(R.id.notesView);
		clientView = (TextView) findViewById(R.id.clientView);
		dateView = (TextView) findViewById(R.id.dateView);
		typeCauseView = (TextView) findViewById(R.id.typeCause);

		// Show the notes section only when the occurrence has notes
		if (occ.getNotes()!=null && occ.getNotes().trim().length() > 0){
			descriptionView.setText(occ.getNotes());
			findViewById(R.id.eventTitle).setVisibility(View.VISIBLE);
			findViewById(R.id.notesLayout).setVisibility(View.VISIBLE);
		}
		try {
			// Hide the until if this isn't an appointment
			if(occ.getIsAppointment()==1){
				// Splitting on a space or a 'T' accepts both "yyyy-MM-dd HH:mm:ss" and
				// "yyyy-MM-dd'T'HH:mm". The date lands in dateInfo[0] and the time, if any, in
				// dateInfo[1].
				String[] dateInfo = occ.getAppDate().split("[ T]");
				String statement = getString(R.string.solve_until) + dateInfo[0];
				// Check the hours
				if(occ.getAppHour()!=null) statement = statement + getString(R.string.solve_at) + occ.getAppHour();
				else if(dateInfo.length > 1){
					// Only hours and minutes are shown, so for "HH:mm:ss" the seconds are dropped.
					// A time without a colon, or a null appointment date, throws and is handled by
					// the catch below.
					String[] hmFragments = dateInfo[1].split(":");
					statement = statement + getString(R.string.solve_at) + hmFragments[0] + ":" + hmFragments[1];
				}
				untilView.setText(statement);
			}
			// If not appointment, hide the until view
			else untilView.setVisibility(View.GONE);
		}
		// In case there's an error with the date format
		catch (Exception exception){
			Log.e(TAG, "An error occurred parsing the appointment details of the occurrence.", exception);
			Toast.makeText(this, getString(R.string.error_occ_details), Toast.LENGTH_LONG).show();
			untilView.setVisibility(View.GONE);
		}
		
		// Just checking if the occ has client connected
		if (occ.getCustomer()==null) clientView.setVisibility(View.GONE);
		else clientView.setText(occ.getCustomer());
		
		dateView.setText(occ.getDate());
		String typeCause = occ.getType();
		// The cause is appended only when present, giving "type - cause".
		if (occ.getCause()!=null) typeCause += " - " + occ.getCause();
		typeCauseView.setText(typeCause);
		
		// Only occurrences created on the device can be removed
		if (!occ.isAndroidNew()){
			findViewById(R.id.removeButton).setEnabled(false);
		}
		
		// Obtain the data source
		dataSource = DataSource.getInstance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the open() call made at the start of onCreate.
		dbManager.close();
	}
	
	@Override
	public void onClick(View v) {
		// Neither button acts at once; each only opens a confirmation whose positive button does
		// the work.
		switch(v.getId()){
		case R.id.handleButton:
			createDialog(R.string.confirm_resolution, R.string.resolve_occurrence_text, TYPE_RESOLVE);
			break;
		case R.id.removeButton:
			createDialog(R.string.delete_occurrence, R.string.delete_occurrence_text, TYPE_DELETE);
			break;
		}
	}
	
	// Method to show a dialog with a OK button
	private void createDialog(int title, int message){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(message)
					 .setTitle(title);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	} 
	
	// Method to show a dialog with positive and negative buttons
	private void createDialog(int title, int message, final int type){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(message)
					 .setTitle(title);
		// The positive label follows the type, and the same type value picks the action in the
		// listener.
		dialogBuilder.setPositiveButton((type==TYPE_DELETE?R.string.delete_button:R.string.resolve_button), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v(TAG, "Delete confirmed!");
				dialog.dismiss();
				if (type == TYPE_DELETE) deleteOccurrence();
				if (type == TYPE_RESOLVE) resolveOccurrence();
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	} 
	
	// Method to control the deletion
	private void deleteOccurrence(){
		try{
			dbManager.beginTransaction();
			// The result is taken as a row count, and success is exactly 1.
			int returnValue = dbManager.deleteOccurrence(occ.getDbID());
			int idClient = occ.getCustomerID();
			// Reset the client status for no visit/no buy occurrences of a client
			if ((occ.isNoVisit() || occ.isNoBuy()) && idClient != 0){
				dbManager.updateClientStatus(idClient, 0);
			}
			// The commit happens before the result is checked. A return other than 1 therefore
			// keeps the committed changes and only shows the error dialog.
			dbManager.finishTransaction();
			if (returnValue==1){
				// -1 is passed when there is no positive client id.
				dataSource.updateOccurrences(idClient > 0?idClient:-1);
				Toast.makeText(this, getResources().getString(R.string.occ_deleted_success), Toast.LENGTH_SHORT).show();
				finish();
			}
			else
				createDialog(R.string.attention, R.string.error_occ_delete);
		}
		catch (Exception e){
			dbManager.cancelTransaction();
			Log.e(TAG, "An error occurred removing the occurrence!", e);
		}
	}
	
	// Method to control the resolution
	private void resolveOccurrence(){
		// If the notes are empty, put in an empty string
		String notes = notesView.getText() == null?"":notesView.getText().toString();

		dbManager.beginTransaction();
		try {
			dbManager.resolveOccurrence(occ.getDbID(), notes);
			int customerID = occ.getCustomerID();
			// Check if this is a client with no visits/buys
			if ((occ.isNoVisit() || occ.isNoBuy()) && customerID != 0){
				boolean noVisit = dbManager.hasNoVisits(customerID);
				boolean noBuy = dbManager.hasNoBuys(customerID);
				if(!noVisit && !noBuy){
					dbManager.updateClientStatus(customerID, 0);
				}
				else{
					if(noBuy) dbManager.updateClientStatus(customerID, 2);
					else if(noVisit) dbManager.updateClientStatus(customerID, 1);
				}
			}
			dbManager.finishTransaction();
			// Update the occurrences and show a toast
			dataSource.updateOccurrences(customerID > 0?customerID:-1);
			Toast.makeText(this, getResources().getString(R.string.occ_updated_success), Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			dbManager.cancelTransaction();
			Log.e(TAG, "Error resolving the occurrence!", e);
			createDialog(R.string.attention, R.string.error_occ_resolve);
		}
	}

}
