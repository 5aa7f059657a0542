/*
 * Lays out one month as a grid of day-cell strings and draws each cell, marking the selected day
 * and days that have events. The constructor loads the month's event days from DatabaseManager,
 * moves the given Calendar to day 1 and calls refreshDays. refreshDays fills days with 35 or 42
 * entries in a Monday-first layout, with blank strings padding both ends. getView reads days,
 * month, selectedDate and appointments for each position, and updateSelectedDate swaps the
 * highlighted date and forces a redraw.
 */
package pt.brileza.android.nettrans.calendar;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Values;

/*
 * Implementa um adaptador para o calendario
 */
public class CalendarAdapter extends BaseAdapter {
	private static final String TAG = "CalendarAdapter";
    static final int FIRST_DAY_OF_WEEK = 1; // contagem começa no Domingo
	private DatabaseManager dbManager = DatabaseManager.getInstance();
	
    private Context mContext;

    private Calendar month;
    private Calendar selectedDate;
    /**
     * Day-of-month numbers that have events; getView tests membership with a boxed int, so entries
     * must be Integer days such as 5.
     */
    private ArrayList<Integer> appointments;
    private ArrayList<String> items;
    /**
     * Cell labels: "" for padding cells, otherwise the day number with no leading zero, e.g. "7".
     */
    public String[] days;

    public CalendarAdapter(Context context, Calendar monthCalendar) {
        dbManager.open(); 

    	try {
            appointments = dbManager.hasEvents(DateFormat.format("yyyy-MM", monthCalendar).toString());    		
    	} catch (Exception e) {
			Log.e(TAG, "Error solution: consider that day has no events and continue", e);
			// If the lookup fails, the calendar is drawn with no event markers and construction
			// still completes.
			appointments = new ArrayList<Integer>();
		}

        CalendarAdapter.this.month = monthCalendar;
        // The clone is taken before the day is reset to 1 below. month is the caller's own object,
        // so that reset also changes the caller's Calendar, while the clone keeps the original
        // day.
        selectedDate = (Calendar) monthCalendar.clone();
        mContext = context;
        CalendarAdapter.this.month.set(Calendar.DAY_OF_MONTH, 1);
        items = new ArrayList<String>();
    	
        refreshDays();
    }
    
    /**
     * Keeps the given Calendar by reference and redraws, so only the highlight changes; days and
     * appointments stay as built for this month.
     */
    public void updateSelectedDate(Calendar cal) {
    	selectedDate = cal;
    	notifyDataSetChanged();
    }

    /**
     * Pads one-character entries in the list passed in (e.g. "7" becomes "07") before keeping it;
     * refreshDays clears this same list.
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_calendar, null);

        }
        TextView dayView = (TextView) v.findViewById(R.id.date);
        
    	// Padding cells get a transparent background, no event icon, and no click or focus.
    	if (days[position].equals("")) {
    		v.setBackgroundColor(Values.appContext.getResources().getColor(R.color.transparent));
    		v.findViewById(R.id.contact_icon)
    			.setVisibility(View.INVISIBLE);
    		dayView.setClickable(false);
    		dayView.setFocusable(false);
    	} else {
        	v.setVisibility(View.VISIBLE);

    		// A cell is highlighted only when the selected date is in this month and its unpadded
    		// day matches the cell label.
    		if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) 
        			&& month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
        	       	&& days[position].equals(""+ selectedDate.get(Calendar.DAY_OF_MONTH))) {
    			
    			v.setBackgroundResource(R.drawable.item_calendar_focused);
    			dayView.setTextColor(Values.appContext.getResources().getColor(R.color.white));
        	} else {
    			v.setBackgroundResource(R.drawable.item_calendar_default);
    			dayView.setTextColor(Values.appContext.getResources().getColor(
    					R.color.text_very_dark));
        	}
    		// Non-empty labels come from refreshDays as plain day numbers, so they parse directly.
    		int day = Integer.parseInt(days[position]);
    		boolean hasAppointment = appointments.contains(day); 
    		v.findViewById(R.id.contact_icon)
    			.setVisibility(hasAppointment ? View.VISIBLE : View.INVISIBLE);
    	}

    	// ajusta dia de texto exibido no calendario                                                                             
        dayView.setText(days[position]);

        // cria data do dia atual no calendario
        String date = days[position];

        if (date.length() == 1) date = "0" + date;
        String monthStr = "" + (month.get(Calendar.MONTH) + 1);
        if (monthStr.length() == 1) monthStr = "0" + monthStr;

        return v;
    }

    public void refreshDays() {
        items.clear();

        int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDay = month.get(Calendar.DAY_OF_WEEK);
        
        // Ajusta dia com base no primeiro dia da semana
        // Dia de semana vem do Calendario, que inicia com domingo como dia 1
        if (firstDay == Calendar.SUNDAY) {
        	days = new String[lastDay+6];
        } else {
        	days = new String[lastDay+firstDay-2];
        }
        
        // Only the length chosen above matters, deciding between five and six weeks. Example: a
        // 31-day month starting on Sunday needs 31 + 6 = 37 cells, giving 42; starting on
        // Wednesday (4) it needs 31 + 2 = 33, giving 35.
        if (days.length > 35) days = new String[42];
        else days = new String[35];

        // posicoes vazias antes do primeiro dia do mes
        int i = 7;
        // For a first day from Monday (2) to Saturday (7), firstDay - 1 leading cells are blanked
        // and i ends at firstDay - 1. For Sunday, six cells are blanked and i stays 7, which puts
        // day 1 in the last column.
        if (firstDay > FIRST_DAY_OF_WEEK) {
            for (i = 0; i < firstDay - FIRST_DAY_OF_WEEK; i++) {
            	days[i] = "";
            }
        } else {
            for (int cell = 0; cell < 6; cell++) {
            	days[cell] = "";
            }
        }

        // offset is the index of day 1: Monday gives 0, Wednesday gives 2, Sunday gives 6. For
        // Wednesday, indexes 0 to 2 were blanked above, and this loop overwrites index 2 with "1".
        int offset = i - 1;
        int j = 1;
        for (int pos = offset; pos < days.length; pos++) {
            // Cells after the last day are blanked so that every one of the 35 or 42 slots is
            // filled.
            if (pos >= lastDay + offset) {
            	days[pos] = "";
            } else {
            	days[pos] = ""+j;
            	j++;
            }
        }
    }

}
