/*
 * Shows a titled list of actions from a string array resource and hands the tapped position to the
 * host activity. The host is captured in onAttach, which throws a ClassCastException naming the
 * activity when it does not implement the listener. That is why the click handler in
 * onCreateDialog can call mListener directly.
 */
package pt.brileza.android.nettrans.fragments.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pt.brileza.android.nettrans.activities.R;

public class ActionsContextMenuDialog extends DialogFragment
{
	public interface ActionsContextMenuListener
	{
		public void onListItemSelected(DialogInterface dialog, int which);
	}

	ActionsContextMenuListener mListener;

	//+ Activity's lifecycle Methods
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			this.mListener = (ActionsContextMenuListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(
					activity.toString() + " must implement ActionsContextMenuListener");
		}
	}
	//- Activity's lifecycle Methods


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.actions).setItems(R.array.array_sales_context,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
						// which is the zero-based position of the tapped entry in the sales
						// context array, passed on together with the dialog.
						mListener.onListItemSelected(dialog, which);
					}
				});

		return builder.create();
	}
}
