package pt.brileza.android.nettrans.activities.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

/**
 *  Activity to add vendor notes to an existing client.
 *  
 */
public class AddClientNotesActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "AddClientNotesActivity";
	private DatabaseManager dbManager;
	private Customer customer;
	private EditText notesField;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_client_notes);
		notesField = (EditText) findViewById(R.id.notesText);
		TextView name = (TextView) findViewById(R.id.clientNameView);
		
		// The customer extra is required: its name and current vendor notes fill the screen, and
		// its ID keys the update.
		customer = (Customer) getIntent().getSerializableExtra(
				"pt.brileza.android.nettrans.datatypes.Customer");
		
		name.setText(customer.getName());
		notesField.setText(customer.getVendorMessage());
		
		dbManager = DatabaseManager.getInstance();
	}

	
	/**
	 * Handles clicks on the views of this activity.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// check if save button was clicked
		case R.id.saveButton:
			
			// Null text is saved as an empty string, so the stored notes are cleared.
			String notes = "";
			if (!(notesField.getText() == null)) {
				notes  = notesField.getText().toString();
			}
			customer.setVendorMessage(notes);
			try {
				// The manager is opened and closed around this single update.
				dbManager.open();
				int changes = dbManager.addVendorNotes(customer.getId(), notes);
				dbManager.close();
				// Exactly one changed row counts as success. Zero or several show the error and
				// keep the screen open.
				if (changes == 1) {
					Toast.makeText(this,
							getResources().getString(R.string.client_updated_sucess),
							Toast.LENGTH_SHORT).show();
					this.finish();

				} else {
					createDialog(R.string.attention, R.string.error_adding_notes);
				}
			}
			catch (Exception e) {
				Log.w(TAG, "Error solution: present error message and leave slowly...");
				createDialog(R.string.attention, R.string.error_adding_notes);
				return;
			}
			break;
		}
	}

	
	/**
	 * Check if back button was pressed and pop up a dialog asking for user
	 * confirmation.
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
	 * Creates a {@link AlertDialog} for the navigation purposes. When the
	 * yes button is hit, it finishes the activity.
	 * 
	 * @param title
	 *            the id of the dialog title
	 * @param message
	 *            the id of the message to display for user
	 */
	private void createDialog(int title, int message, boolean isCancel) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);

		// Yes leaves without saving, so any notes typed since opening are discarded.
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Log.v(TAG, "Cancel confirmed!");
						dialog.dismiss();
						AddClientNotesActivity.this.finish();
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
}
