package pt.brileza.android.nettrans.fragments.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pt.brileza.android.nettrans.activities.forms.NewFormActivity;

/**
 * Date picker that delivers its result to the host activity, which is picked by the request type.
 */
public class DatePickerFragment extends DialogFragment
{
	public static final int TYPE_LOADINGS_FROM = 1;
	public static final int TYPE_LOADINGS_TO = 2;
	public static final int TYPE_SET_FORM_DATE = 3;

	public static DatePickerFragment newInstance(int year, int month, int day, int requestType)
	{
		DatePickerFragment f = new DatePickerFragment();

		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		args.putInt("type", requestType);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		int year = getArguments().getInt("year");
		int month = getArguments().getInt("month");
		int day = getArguments().getInt("day");
		int type = getArguments().getInt("type");

		DatePickerDialog.OnDateSetListener listener = null;
		// Types 1 and 2 go to any host that listens for dates (the loading places and new waybill
		// screens) and type 3 needs a NewFormActivity. Any other type leaves the listener null, so
		// the chosen date goes nowhere.
		switch (type)
		{
			case TYPE_LOADINGS_FROM:
			case TYPE_LOADINGS_TO:
				listener = (DatePickerDialog.OnDateSetListener) getActivity();
				break;
			case TYPE_SET_FORM_DATE:
				listener = (NewFormActivity) getActivity();
			default:
				break;
		}

		// the given month is 1-based, the picker expects 0-based
		return new DatePickerDialog(getActivity(), listener, year, month - 1, day);
	}
	
}
