/*
 * Lets the user replace the stored mobile key. The current key from Preferences is shown
 * read-only, and a non-blank new key is handed to ValidateMobileKeyTask while a progress dialog is
 * shown. The outcome arrives in validateMobileKeyResult, which dismisses that dialog and then
 * either finishes with RESULT_OK or keeps the screen open behind an error dialog.
 */
package pt.brileza.android.nettrans.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pt.brileza.android.nettrans.asynctasks.ValidateMobileKeyTask;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.utils.Compatibility;
import pt.brileza.android.nettrans.utils.Preferences;

/**
 * This Activity allows the user to enter a new key.
 * 
 */
public class ChangeKeyActivity extends FragmentActivity implements OnClickListener {

	private EditText newLicenseView;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_key);

		Compatibility.setFinishOnTouchOutside(this, false);

		// Display the title if it exists
		String title = getIntent().getStringExtra("pt.brileza.nettrans.EXTRA_TITLE");
		if (title != null) {
			((TextView) findViewById(R.id.titleView)).setText(title);
		}

		EditText oldLicenseView = (EditText) findViewById(R.id.oldLicenseView);
		oldLicenseView.setText(Preferences.getCurrentMobileKey(getApplicationContext()));
		// Prevent the oldLicenseView from being editable
		oldLicenseView.setEnabled(false);
		oldLicenseView.setFocusable(false);

		newLicenseView = (EditText) findViewById(R.id.newLicenseView);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any id other than the cancel and validate buttons
		// does nothing.
		switch (v.getId()) {
		case R.id.cancelButton:
			finish();
			break;

		case R.id.validateButton:
			validatesNew();
			break;
		}
	}

	private void validatesNew() {

		// Blank input, such as three spaces that trim to length 0, only shows a toast; no task
		// starts and no dialog opens.
		if (newLicenseView.getText() == null || newLicenseView.getText().toString().trim().length() <= 0) {
			Toast.makeText(getApplicationContext(), R.string.error_validating_mobile_key, Toast.LENGTH_LONG).show();
		} else {
			// validate the new key in the background; the result comes back in validateMobileKeyResult
			String newKey = newLicenseView.getText().toString().trim();
			// Kept in a field so validateMobileKeyResult can dismiss it later.
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.validating_data),
					getResources().getText(R.string.validating_mobile_key));
			ValidateMobileKeyTask validateMobileKeyTask = new ValidateMobileKeyTask(this);
			validateMobileKeyTask.execute(newKey);
		}
	}

	public void validateMobileKeyResult(int result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Only 0 counts as success; any other code leaves this screen open so the user can correct
		// the key and retry.
		if (result == 0) {
			Toast.makeText(getApplicationContext(), R.string.success_updating_mobile_key, Toast.LENGTH_SHORT).show();
			// RESULT_OK tells a caller that started this for a result that the key changed;
			// leaving through cancel sets no result, so such a caller sees RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		} else {
			ErrorDialogFragment.newInstance(R.string.attention, R.string.error_invalid_key, R.string.ok, false).show(
					getSupportFragmentManager(), "errorDialog");
		}

	}
}
