/*
 * Collects free-text notes for a status change of one process and passes them to the host.
 * newInstance stores the title and process index in the arguments, which onCreateDialog reads
 * back, so both survive recreation. The Change button calls gatherValue, which forwards the index
 * and notes to changeStatusTo only when the host is a ProcessScreenActivity. Cancel dismisses
 * without calling it.
 */
package pt.brileza.android.nettrans.fragments.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;

public class ChangeStatusDialog extends DialogFragment
{
	private static final String TAG = "ChangeStatusDialog";

	private EditText notesField;
	private int processIndex;

	public static ChangeStatusDialog newInstance(String title, int processIndex)
	{
		ChangeStatusDialog f = new ChangeStatusDialog();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("index", processIndex);
		f.setArguments(args);

		return f;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_change_status, null);

		String title = getArguments().getString("title");
		// Kept in a field because gatherValue runs later, from the button click, and needs this
		// same index.
		this.processIndex = getArguments().getInt("index");

		notesField = (EditText) view.findViewById(R.id.notesField);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view).setTitle(title)
				.setPositiveButton(R.string.change, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						gatherValue();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ChangeStatusDialog.this.dismiss();
					}
				});

		return builder.create();
	}


	private void gatherValue()
	{
		String value = this.notesField.getText().toString();

		// Any other host gets nothing, so the notes are dropped. Empty notes are not checked and
		// are forwarded as they are.
		if (getActivity() instanceof ProcessScreenActivity)
		{
			((ProcessScreenActivity) getActivity()).changeStatusTo(this.processIndex, value);
		}
	}
}
