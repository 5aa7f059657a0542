/*
 * Asks the user for an AT code in a dialog, reusing the copies-number layout with its message,
 * input type and error text replaced. Both the keyboard's Enter or Done action and the OK button
 * call gatherValue. It reads the field and only reacts when the field is empty: it logs a warning
 * and reveals the error view. A non-empty value is left in the field and nothing else is done with
 * it.
 */
package pt.brileza.android.nettrans.fragments.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.utils.Log;

public class ATCodeDialog extends DialogFragment
{
	private static final String TAG = "ATCodeDialog";

	private EditText atCodeField;
	private TextView messageView;
	private TextView errorView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_copies_number, null);

		messageView = (TextView) view.findViewById(R.id.copiesNumberView);
		messageView.setText(R.string.at_code_not_assigned);
		atCodeField = (EditText) view.findViewById(R.id.copiesField);
		// Plain text input replaces whatever input type the shared layout sets, so letters can be
		// typed.
		atCodeField.setInputType(InputType.TYPE_CLASS_TEXT);
		errorView = (TextView) view.findViewById(R.id.errorView);
		// The error text is set now but stays hidden until gatherValue makes the view visible.
		errorView.setText(R.string.invalid_at_code);

		atCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				// && binds tighter than ||, so this runs on an Enter key event or on the Done
				// action even when keyEvent is null. Returning false lets the default editor
				// handling go on.
				if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
						actionId == EditorInfo.IME_ACTION_DONE) {
					gatherValue();
				}

				return false;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view).setTitle(R.string.attention)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						gatherValue();
					}
				});

		return builder.create();
	}


	private void gatherValue()
	{
		String value = this.atCodeField.getText().toString();

		if (value == null || value.length() == 0)
		{
			Log.w(TAG, "Inserted value is not valid: " + value);

			errorView.setVisibility(View.VISIBLE);
		}
	}
}
