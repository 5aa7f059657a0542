/*
 * Lists form types by their toString text and, on a tap, starts a form of the chosen type in the
 * host screen. setFormTypes must run before showing. It sets the list and parent and also stores
 * the list in the arguments, so a dialog rebuilt after recreation recovers the types from there
 * and the parent from its new activity. The click handler picks the client, process or resource
 * screen by the parent's class and calls its startForm with the type's getSalesupID.
 */
package pt.brileza.android.nettrans.fragments.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.activities.resources.ResourceScreenActivity;
import pt.brileza.android.nettrans.datatypes.forms.FormType;

public class FormTypesContextDialog extends DialogFragment
{
	private static final String TAG = "FormTypesContextDialog";

	/**
	 * The same list backs the shown labels and the click handler, so position i in one is position
	 * i in the other.
	 */
	private ArrayList<FormType> types;
	private FragmentActivity parent;

	public static FormTypesContextDialog newInstance()
	{
		return new FormTypesContextDialog();
	}


	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Rebuilt after its activity was recreated, the dialog takes its types from the arguments
		// and its parent from the activity
		if (this.types == null)
		{
			this.types = (ArrayList<FormType>) getArguments().getSerializable("types");
			this.parent = getActivity();
		}

		ArrayList<CharSequence> content = new ArrayList<CharSequence>();
		for (FormType t : this.types)
			content.add(t.toString());

		// Sized to the list so toArray fills this array rather than allocating a new one.
		CharSequence[] contentArray = new CharSequence[this.types.size()];
		contentArray = content.toArray(contentArray);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.form_types).setItems(contentArray,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
						try
						{
							// Any exception from building the log line is swallowed, so logging
							// cannot stop the form from starting.
							Log.v(TAG, "Selected form type: " + types.get(i).getName());
						}
						catch (Exception e)
						{
							// logging only, ignore failures
						}

						// A parent of any other class only closes the dialog and starts nothing.
						if (parent instanceof ClientScreenActivity)
						{
							((ClientScreenActivity) parent).startForm(types.get(i).getSalesupID());
						}
						else if (parent instanceof ProcessScreenActivity)
						{
							((ProcessScreenActivity) parent).startForm(types.get(i).getSalesupID());
						}
						else if (parent instanceof ResourceScreenActivity)
						{
							((ResourceScreenActivity) parent).startForm(types.get(i).getSalesupID());
						}
					}
				});

		return builder.create();
	}


	/**
	 * Must be called before the dialog is shown. The types are also kept in the arguments, for a
	 * dialog rebuilt without this call.
	 */
	public void setFormTypes(FragmentActivity parent, ArrayList<FormType> types)
	{
		this.types = types;
		this.parent = parent;

		Bundle args = new Bundle();
		// Saving the list later needs each FormType to be serializable. onCreateDialog reads it
		// back when types is null.
		args.putSerializable("types", types);
		setArguments(args);
	}
}
