package pt.brileza.android.nettrans.fragments.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import pt.brileza.android.nettrans.activities.clients.AddClientActivity;

/**
 * Time picker that delivers its result to the host activity, which is picked by the TYPE_
 * constants.
 */
public class TimePickerFragment extends DialogFragment
{
	public static final int TYPE_CLIENT_OPEN_TIME = 0;
	public static final int TYPE_CLIENT_CLOSE_TIME = 1;
	public static final int TYPE_LOADINGS_PLACE = 2;
	private int hours;
	private int minutes;

	public static TimePickerFragment newInstance(int type, int hours, int minutes)
	{
		TimePickerFragment f = new TimePickerFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("hours", hours);
		args.putInt("minutes", minutes);
		f.setArguments(args);

		return f;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		int type = getArguments().getInt("type");
		// Hours are passed to the picker unchanged, as hour of day 0 to 23. The clock format
		// follows the device's 24-hour setting.
		this.hours = getArguments().getInt("hours");
		this.minutes = getArguments().getInt("minutes");

		TimePickerDialog.OnTimeSetListener listener = null;
		// Client open and close times need an AddClientActivity host, and loading place times go to
		// any host that listens for times. An unknown type leaves the listener null, so the chosen
		// time goes nowhere.
		switch (type)
		{
			case TYPE_CLIENT_OPEN_TIME:
			case TYPE_CLIENT_CLOSE_TIME:
				listener = (AddClientActivity) getActivity();
				break;
			case TYPE_LOADINGS_PLACE:
				listener = (TimePickerDialog.OnTimeSetListener) getActivity();
				break;
			default:
				break;
		}

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), listener,
				this.hours, this.minutes, DateFormat.is24HourFormat(getActivity()));
	}
}
