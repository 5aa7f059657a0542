/*
 * Lets the user pick a process from a database list filtered by name or code as they type, then
 * returns the chosen process's database id to the caller. onResume opens the database and loads
 * the list, and onPause closes it; a failed load shows an empty list. The adapter reads and
 * replaces the activity's processes field, while its filter searches an unfiltered snapshot in
 * mOriginalValues that onResume clears after each load. Clicking a row calls the activity's
 * onClick, which reads the process from the row's tag.
 */
package pt.brileza.android.nettrans.activities.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class SearchProcessActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "SearchProcessActivity";

	private EditText searchField;
	private ListView processesList;

	private DatabaseManager dbManager;

	private List<MyProcess> processes;

	private ProcessListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		
		processesList = (ListView) findViewById(R.id.searchList);
		
		searchField = (EditText) findViewById(R.id.searchField);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit filters on the whole current text, so earlier results are never
                // narrowed in place; each query starts from the snapshot.
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		dbManager = DatabaseManager.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		dbManager.open();
		try {
			// Any exception while loading leaves an empty list, so the adapter always has a
			// non-null list to count.
			processes = dbManager.getProcessesList(0, 0, -1, -1, false, null);
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty list");
			processes = new ArrayList<MyProcess>();
		}
		
		// The adapter is created only on the first resume; later resumes reuse it and only refresh
		// the rows.
		if (mAdapter == null) {
			mAdapter = new ProcessListAdapter(this);
			processesList.setAdapter(mAdapter);
		} 
		// The next filter copies the reloaded processes, not an earlier load.
		mAdapter.mOriginalValues = null;
		// Only the rows are refreshed; the list's visibility is never changed in this activity,
		// even when no processes were loaded.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		dbManager.close();
	}
	
	@Override
	public void onClick(View v) {
		MyProcess clickedProcess = (MyProcess)v.getTag();
		Intent data = new Intent();
		// Only the database id from getDbID goes back to the caller, under the EXTRA_PROCESS_ID
		// key, not the process object.
		data.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", clickedProcess.getDbID());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Holds no list of its own: getView, getCount and getItem read whatever list the last load or
	 * filter stored in the activity's processes field.
	 */
	private final class ProcessListAdapter extends BaseAdapter implements Filterable {

		private Context mContext;
		private final LayoutInflater mInflater;
		 
		List<MyProcess> mOriginalValues;
		
		public ProcessListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A newly inflated row gets the click listener once; recycled rows keep it, and only
			// their tag is refreshed below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_simple_two_columns, parent, false);
				convertView.setOnClickListener(SearchProcessActivity.this);
			}
			
			MyProcess process = processes.get(position);
			// The tag is set on every bind, so a recycled row hands onClick the process it now
			// shows.
			convertView.setTag(process);
			
			TextView leftText = (TextView)convertView.findViewById(R.id.leftText);
			TextView rightText = (TextView)convertView.findViewById(R.id.rightText);
			
			leftText.setText(process.getCode());
			rightText.setText(process.getName());
			
			return convertView;
		}

		@Override
		public int getCount() {
			return processes.size();
		}

		@Override
		public MyProcess getItem(int position) {
			return processes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so an item's id changes whenever filtering moves it.
			return position;
		}
		
		@Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                	// Filter delivers this on the UI thread after performFiltering has run on its
                	// worker thread. An empty query stores the mOriginalValues snapshot itself
                	// here.
                	processes = (List<MyProcess>) results.values;
                    notifyDataSetChanged();
                }

                @SuppressLint("DefaultLocale")
				@Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<MyProcess> FilteredArrList = new ArrayList<MyProcess>();
                    
                    if (mOriginalValues == null) {
                        // Taken on the first filter after each load, while processes is still
                        // unfiltered. Each later query starts from this snapshot, so deleting
                        // characters widens the results again.
                        mOriginalValues = new ArrayList<MyProcess>(processes); // saves the original data in mOriginalValues
                    }
                    
                    /********
                     * 
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered) 
                     *  
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return 
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Lower-cased once with the default locale, then compared against each
                        // lower-cased name and code.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            MyProcess data = mOriginalValues.get(i);
                            // A process matches when either its name or its code contains the
                            // text; a null name or code is skipped rather than compared. For
                            // example, "12" matches a process with code "P-012" even when its name
                            // lacks those digits.
                            if ((data.getName() != null && data.getName().toLowerCase().contains(constraint.toString())) || 
                            		(data.getCode() != null && data.getCode().toLowerCase().contains(constraint.toString()))) {
                                FilteredArrList.add(data);
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }
	}
}
