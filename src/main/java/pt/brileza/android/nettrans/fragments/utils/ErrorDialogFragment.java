/*
 * Shows a one-button message dialog built from string resource ids kept in the arguments, so it
 * can be rebuilt after recreation. The finish flag decides whether the button click also finishes
 * the host activity after dismissing the dialog.
 */
package pt.brileza.android.nettrans.fragments.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment
{
	public static ErrorDialogFragment newInstance(
			int title, int message, int button, boolean finish)
	{
		ErrorDialogFragment f = new ErrorDialogFragment();

		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putInt("button", button);
		args.putBoolean("finishFlag", finish);
		f.setArguments(args);

		return f;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// final lets the anonymous click listener below read finish.
		final int title, message, button;
		final boolean finish;

		title = getArguments().getInt("title");
		message = getArguments().getInt("message");
		button = getArguments().getInt("button");
		finish = getArguments().getBoolean("finishFlag");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);

		builder.setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				// With finish false only the dialog closes and the activity stays.
				if (finish)
					getActivity().finish();
			}
		});

		return builder.create();
	}


}
