/*
 * Edits the car plate setting. The saved value from Preferences fills the field on creation, the
 * save button writes the field's text back and closes the screen, and cancel closes it without
 * saving.
 */
package pt.brileza.android.nettrans.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.utils.Preferences;

/**
 * This Activity gathers all information from the Configuration page of the app.
 * 
 */
public class ConfigurationsActivity extends FragmentActivity implements OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "ConfigurationsActivity";

	private EditText carPlateView;
	private String carPlate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configurations);

		carPlateView = (EditText) findViewById(R.id.carPlateField);

		carPlate = Preferences.getCarPlate(getApplicationContext());
		carPlateView.setText(carPlate);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel and save buttons are handled; other ids are ignored.
		switch (v.getId()) {
		case R.id.cancelButton:
			finish();
			break;

		case R.id.saveButton:
			gatherInformation();
			break;
		}
	}

	private void gatherInformation() {
		Editable plateText = carPlateView.getText();
		// Text is stored as typed, untrimmed and possibly empty; when getText returns null nothing
		// is written, yet the success toast still shows and the screen still finishes.
		if (plateText != null) {
			Preferences.setCarPlate(getApplicationContext(), plateText.toString());
		}
		Toast.makeText(this, getString(R.string.success_saving_configurations), Toast.LENGTH_SHORT).show();
		finish();
	}

	private void showDialog(int title, int message, int button, boolean showCancelButton) {
		ErrorDialogFragment.newInstance(title, message, button, showCancelButton).show(getSupportFragmentManager(),
				"errorDialog");
	}
}
