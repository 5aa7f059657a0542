/*
 * Asks for a number of copies, at least 1, and reports it to the host through
 * OnCopiesNumberSetListener. The host is bound in onAttach, and onCreateDialog prefills the field
 * with the starting value that newInstance put in the arguments. onStart then replaces the OK
 * button's click handler, so a click runs gatherValue without the automatic dismissal AlertDialog
 * gives its own buttons. The dialog therefore stays open while the input is rejected. The Enter or
 * Done action on the field runs the same check.
 */
package pt.brileza.android.nettrans.fragments.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.utils.Log;

public class CopiesNumberDialog extends DialogFragment
{
	private static final String TAG = "CopiesNumberDialog";

	public interface OnCopiesNumberSetListener
	{
		public void onCopiesNumberSet(int copiesNumber);
	}

	OnCopiesNumberSetListener mListener;
	private EditText copiesField;
	private TextView errorView;
	/**
	 * Starting value shown in the field. A 0 from the arguments is raised to 1, so
	 * newInstance(title, 0) prefills "1".
	 */
	private int copiesNumber;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			this.mListener = (OnCopiesNumberSetListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(
					activity.toString() + " must implement OnCopiesNumberSetListener");
		}
	}

	public static CopiesNumberDialog newInstance(String title, int currentCopies)
	{
		CopiesNumberDialog f = new CopiesNumberDialog();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("copies", currentCopies);
		f.setArguments(args);

		return f;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String title = getArguments().getString("title");
		this.copiesNumber = getArguments().getInt("copies");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (copiesNumber == 0)
			copiesNumber = 1;

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_copies_number, null);

		errorView = (TextView) view.findViewById(R.id.errorView);

		copiesField = (EditText) view.findViewById(R.id.copiesField);
		copiesField.setText(String.valueOf(copiesNumber));

		copiesField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				// Fires on an Enter key event or the Done action, since && binds before ||.
				// Returning false keeps the default editor handling.
				if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
						actionId == EditorInfo.IME_ACTION_DONE) {
					gatherValue();
				}

				return false;
			}
		});

		builder.setView(view).setTitle(title)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					// blank method, the button's listener is replaced in onStart
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
					}
				});

		return builder.create();
	}


	@Override
	public void onStart()
	{
		super.onStart();

		AlertDialog dialog = (AlertDialog) getDialog();
		// getDialog returns null when no dialog was created for this fragment, and then the button
		// swap is skipped.
		if (dialog != null)
		{
			// keep the dialog open until a valid value is inserted
			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// The button exists only once the dialog is shown, which has happened by onStart, so
			// the swap cannot be done through the builder.
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					gatherValue();
				}
			});
		}
	}


	private void gatherValue()
	{
		String value = this.copiesField.getText().toString();
		try
		{
			int newNumber = Integer.parseInt(value);

			// "abc" or "" makes parseInt throw, and "0" or "-2" is rejected here. Both cases reach
			// the catch, so only values from 1 up reach the listener.
			if (newNumber < 1)
				throw new Exception();

			// Nothing here dismisses the dialog, so after a valid value it stays open unless the
			// listener closes it.
			mListener.onCopiesNumberSet(newNumber);
		}
		catch (Exception e)
		{
			Log.w(TAG, "Inserted value is not valid: " + value);

			// The error view gets its text only now, when a value has been rejected.
			errorView.setText(R.string.invalid_value);
			errorView.setVisibility(View.VISIBLE);
		}
	}
}
