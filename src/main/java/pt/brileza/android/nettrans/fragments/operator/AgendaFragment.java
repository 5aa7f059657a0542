/*
 * Shows a month calendar grid with previous and next controls, and opens a day screen for a tapped
 * day. currentDate holds the displayed month; onClick moves it by one month, and refreshCalendar
 * rebuilds the CalendarAdapter for it and rewrites the month title. onItemClick builds a
 * yyyy-MM-dd string from currentDate and the tapped cell's text, marks that date in the adapter,
 * and starts DayScreenActivity with the date and the operator name from the host
 * BusinessInfoActivity.
 */
package pt.brileza.android.nettrans.fragments.operator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;

import pt.brileza.android.nettrans.activities.DayScreenActivity;
import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.calendar.CalendarAdapter;

/**
 * The fragment where the Agenda is shown.
 * 
 */
public class AgendaFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final String TAG = "AgendaFragment";

    private View view;
    /**
     * Starts at the current moment each time the view is created and is changed in place by the
     * previous and next buttons.
     */
    private Calendar currentDate;
    private CalendarAdapter mAdapter;
    private GridView gridView;

    public AgendaFragment() {
        // required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_agenda, container, false);

        TextView previous = (TextView) view.findViewById(R.id.previous);
        previous.setOnClickListener(this);
        TextView next = (TextView) view.findViewById(R.id.next);
        next.setOnClickListener(this);

        currentDate = Calendar.getInstance();
        gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);

        // The month title is found by a support-library id and shown as, for example, the full
        // month name followed by the four-digit year.
        final TextView date = (TextView) view.findViewById(android.support.v4.R.id.title);
        date.setText(DateFormat.format("MMMM yyyy", currentDate));

        /* mark fragment as having a menu options */
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume rebuilds the grid for the month held in currentDate.
        refreshCalendar();
    }

    public void refreshCalendar() {
        // A new adapter is built for currentDate on each refresh, and the grid is pointed at it.
        mAdapter = new CalendarAdapter(getActivity().getBaseContext(), currentDate);
        gridView.setAdapter(mAdapter);

        final TextView date = (TextView) view.findViewById(android.support.v4.R.id.title);
        date.setText(DateFormat.format("MMMM yyyy", currentDate));

        mAdapter.refreshDays();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        TextView date = (TextView) view.findViewById(R.id.date);
        // Cells with empty text are ignored, and the instanceof test also rejects a null lookup,
        // so those taps do nothing.
        if (date instanceof TextView && !date.getText().equals("")) {
            String day = date.getText().toString();
            // Single-digit days are zero-padded, so "7" becomes "07" and the string ends up as
            // yyyy-MM-07 for the displayed month.
            if (day.length() == 1) {
                day = "0" + day;
            }
            // return chosen date as string format
            String dateString = DateFormat.format("yyyy-MM",
                    currentDate) + "-" + day;
            Log.v(TAG, "User has selected day: " + dateString);

            // A clone is changed so the day of currentDate itself stays untouched.
            Calendar chosenDate = (Calendar) currentDate.clone();
            chosenDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            mAdapter.updateSelectedDate(chosenDate);

            // get current operator name and send to new activity
            String operatorName = ((BusinessInfoActivity) getActivity()).getOperatorName();

            // open DayScreenActivity passing the chosen date
            Intent intent = new Intent(getActivity().getBaseContext(), DayScreenActivity.class);
            // The date string and operator name go to DayScreenActivity under these extra keys.
            intent.putExtra("pt.brileza.nettrans.EXTRA_AGENDA_DAY", dateString);
            intent.putExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME", operatorName);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                // In January the month wraps to the last month of the previous year, and the day
                // is set to 1; every other month steps back by one.
                if (currentDate.get(Calendar.MONTH) == currentDate
                        .getActualMinimum(Calendar.MONTH)) {
                    currentDate.set((currentDate.get(Calendar.YEAR) - 1),
                            currentDate.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    // add() clamps the day so a short month is not skipped
                    currentDate.add(Calendar.MONTH, -1);
                }
                refreshCalendar();
                break;

            case R.id.next:
                if (currentDate.get(Calendar.MONTH) == currentDate
                        .getActualMaximum(Calendar.MONTH)) {
                    // In December the month wraps to the first month of the next year, and the day
                    // is set to 1; every other month steps forward by one.
                    currentDate.set((currentDate.get(Calendar.YEAR) + 1),
                            currentDate.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    currentDate.add(Calendar.MONTH, 1);
                }
                refreshCalendar();
                break;
        }
    }

}
