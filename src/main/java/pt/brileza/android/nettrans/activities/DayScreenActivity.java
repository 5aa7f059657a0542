/*
 * Lists the appointments of one day, whose date string and operator name arrive as intent extras.
 * Each onResume opens the DatabaseManager, reloads that day's appointments into the shared
 * appointments field and asks the adapter to refresh, and onPause closes the manager again. The
 * inner adapter reads that same field for its count and rows. It tags each row with its position
 * so onClick can look the appointment up and open an occurrence or process screen by class ID.
 */
package pt.brileza.android.nettrans.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.nettrans.activities.occurrences.OccurrenceDetailsActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.datatypes.Appointment;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

/**
 * Shows the list of appointments of a selected day.
 * 
 */
public class DayScreenActivity extends Activity implements OnClickListener {

	private static final String TAG = "DayScreenActivity";

	private ListView appointList;
	private AppointmentListAdapter mAdapter;
	/**
	 * Shared with the adapter, which reads it directly; it is replaced on every resume, so it must
	 * be set before the adapter is asked for rows.
	 */
	private List<Appointment> appointments;
	private String opName;
	private String selectedDay;
	private TextView opNameView, dateView, noAppointView;
	private DatabaseManager dbManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_screen);

		opNameView = (TextView) findViewById(R.id.opNameView);
		dateView = (TextView) findViewById(R.id.dayView);
		noAppointView = (TextView) findViewById(R.id.no_appointments);

		appointList = (ListView) findViewById(R.id.appointmentList);

		// Display the day date
		selectedDay = getIntent().getStringExtra("pt.brileza.nettrans.EXTRA_AGENDA_DAY");
		// The same string is later passed to getAppointmentList, so it both labels and selects the
		// day.
		dateView.setText(selectedDay);

		// Display the Operator name
		opName = getIntent().getStringExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME");
		opNameView.setText(opName);

		dbManager = DatabaseManager.getInstance();
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Get the latest list of appointments
		try {
			dbManager.open();
			// Any failure in opening or querying leaves an empty list, so the screen shows the
			// no-appointments message instead of crashing.
			appointments = dbManager.getAppointmentList(selectedDay);
		} catch (Exception e) {
			Log.w(TAG, "Error solution: Start list empty");
			appointments = new ArrayList<Appointment>();
		}

		// Link the appointments list to the ListView so it can display them
		if (mAdapter == null) {
			// The adapter is built once and kept across resumes; since it reads the appointments
			// field itself, a fresh list only needs update().
			mAdapter = new AppointmentListAdapter(this);
			appointList.setAdapter(mAdapter);
		}
		// Trigger the update
		mAdapter.update();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the open in onResume, so the database is held open only while the screen is
		// in the foreground.
		dbManager.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The tag is the row position set in getView, so it indexes the list the adapter last
		// showed.
		int index = (Integer) v.getTag();
		Appointment appointment = appointments.get(index);

		// start appropriate activity based on the extended class of the
		// appointment
		switch (appointment.getClassID()) {
		// Class 0 opens an occurrence, 2 opens a process, and 1 or any other value opens nothing.
		case 0:
			// OCORRENCIA
			intent = new Intent(this, OccurrenceDetailsActivity.class);
			try {				
				intent.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_ID", appointment.getId());

			} catch (Exception e) {
				Log.w(TAG, "Error solution: present error message and do not do anything else!");
				Toast.makeText(this, getString(R.string.error_occ_open), Toast.LENGTH_LONG).show();
				// Returning here means no screen is started when building the intent fails.
				return;

			}
			break;
		case 1:
			intent = null;
			break;
		case 2:
			// PROCESSO
			intent = new Intent(this, ProcessScreenActivity.class);
			intent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", appointment.getId());
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// LIST ADAPTER
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The Adapter that will bind the object list to the ListView.
	 */
	private final class AppointmentListAdapter extends BaseAdapter {
		private Context mContext;
		private final LayoutInflater mInflater;

		public AppointmentListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Update.
		 */
		public void update() {
			// Show the list view or the "no appointments" message
			appointList.setVisibility((appointments.size() > 0) ? View.VISIBLE : View.INVISIBLE);
			noAppointView.setVisibility((appointments.size() > 0) ? View.INVISIBLE : View.VISIBLE);

			// Makes the ListView call getCount and getView again against the current list.
			notifyDataSetChanged();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// Only newly inflated rows get the click listener; recycled rows keep theirs, but
			// their tag and texts are reset below because they may have shown another position.
			if (v == null) {
				v = mInflater.inflate(R.layout.item_four_fields_right, parent, false);
				v.setOnClickListener(DayScreenActivity.this);
			}
			// Map appointment object to list item
			v.setTag(position);
			Appointment appointment = appointments.get(position);

			TextView leftText = (TextView) v.findViewById(R.id.leftText);
			TextView cornerText = (TextView) v.findViewById(R.id.numberText);
			cornerText.setVisibility(View.GONE);
			TextView topRightText = (TextView) v.findViewById(R.id.topRightText);
			TextView middle1Text = (TextView) v.findViewById(R.id.middle1Text);
			TextView middle2Text = (TextView) v.findViewById(R.id.middle2Text);
			TextView bottomRightText = (TextView) v.findViewById(R.id.bottomRightText);
			bottomRightText.setVisibility(View.GONE);

			// Hour

			String hourStr = appointment.getHour();
			// A process (class 2) with hour 23:59 shows no hour at all.
			if (hourStr != null && hourStr.equals("23:59") && appointment.getClassID() == 2) {
				leftText.setText("");
			} else if (hourStr == null || hourStr.equals("")) {
				// splits the date string
				String[] parts = appointment.getDate().split("[ T]");

				// treats the hour part of the date
				if (parts.length > 1) {
					// For a date ending T09:30:00, splitting on space or T gives parts[1] as
					// 09:30:00, and this colon split keeps its first two fields, giving 09:30.
					parts = parts[1].split(":");
					// A time part with no colon, such as 0930, gives an empty hour.
					String hour = parts.length >= 2 ? parts[0] + ":" + parts[1] : "";
					leftText.setText(hour);
				} else {
					// A date without a time part shows no hour, not a recycled row's hour.
					leftText.setText("");
				}
			} else {
				leftText.setText(hourStr);
			}

			String text = appointment.getName();
			if (text != null && text.length() > 0) {
				topRightText.setText(text);
				// Visibility is set in both branches because a recycled row may have hidden this
				// field for an earlier item; an empty name, type or next type collapses its line.
				topRightText.setVisibility(View.VISIBLE);
			} else {
				topRightText.setVisibility(View.GONE);
			}

			text = appointment.getType();
			if (text != null && text.length() > 0) {
				middle1Text.setText(text);
				middle1Text.setVisibility(View.VISIBLE);
			} else {
				middle1Text.setVisibility(View.GONE);
			}

			text = appointment.getNextType();
			if (text != null && text.length() > 0) {
				middle2Text.setText(text);
				middle2Text.setVisibility(View.VISIBLE);
			} else {
				middle2Text.setVisibility(View.GONE);
			}

			return v;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return appointments.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Appointment getItem(int position) {
			return appointments.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id does not stay with its appointment when the list is
			// reloaded.
			return position;
		}

	}

}
