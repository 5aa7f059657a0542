/*
 * Lists the operator's occurrences held by the DataSource singleton, and narrows them as the user
 * types in a search field owned by the hosting activity. onCreateView finds the views and builds a
 * text watcher. onResume opens the database, clears the search field, attaches the watcher and
 * builds a fresh adapter. onPause closes the database and detaches the watcher. Typing runs the
 * adapter's filter, which replaces the shared occurrences field with the matches, and each row
 * carries its Occurrence as tag so a tap opens its details by database id.
 */
package pt.brileza.android.nettrans.fragments.operator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import pt.brileza.android.nettrans.activities.occurrences.OccurrenceDetailsActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.datatypes.occurrences.Occurrence;
import pt.brileza.android.nettrans.db.DataSource;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;

public class OpOccurrencesFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "OpOccurrActivity";

	private DatabaseManager dbManager;
	private DataSource dataSource;
	private List<Occurrence> occurrences;
	private OccListAdapter mAdapter;
	private ListView occList;
	private TextView occView;
	private View view;
	private EditText searchField;
	private TextWatcher watcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_operator_occurrences, container, false);

		// get a database handler
		dbManager = DatabaseManager.getInstance();
		dataSource = DataSource.getInstance();

		// The search field is looked up in the activity's layout, not this fragment's, and the
		// cast requires the host to be BusinessInfoActivity.
		searchField = (EditText) ((BusinessInfoActivity) getActivity()).findViewById(R.id.searchField);
		occList = (ListView) view.findViewById(R.id.itemsList);
		occView = (TextView)view.findViewById(R.id.no_items);
		occView.setText(R.string.no_occurrences);
		
		// Each text change runs the current adapter's filter with the field's full text.
		watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				mAdapter.getFilter().filter(s);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};

		return view;
	}

	@Override
	public void onResume() {
		// open the database connection
		super.onResume();
		dbManager.open();
		// The text is cleared before the watcher is attached, so this does not start a filter run,
		// and each resume starts unfiltered.
		searchField.setText("");
		searchField.addTextChangedListener(watcher);

		// A new adapter is built on every resume, so its saved original list and its filter start
		// over from the current data.
		updateOccurrencesList();
	}

	@Override
	public void onPause() {
		dbManager.close();
		// The watcher is removed here and added again in onResume, so it is attached at most once
		// at a time.
		searchField.removeTextChangedListener(watcher);
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// The tag is the Occurrence itself, set in getView, so it stays correct after filtering
		// changes which row holds which item.
		Occurrence occ = (Occurrence)view.getTag();

		Intent intent = new Intent(getActivity(), OccurrenceDetailsActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_ID", occ.getDbID());
		startActivity(intent);
	}

	private void updateOccurrencesList() {
		// update the list of last occurrences
		occurrences = dataSource.operatorOccurrences;

		// check for empty list and update display
		occList.setVisibility(occurrences.size()>0? View.VISIBLE : View.GONE);
		// The empty check uses the size at resume only; if a search later matches nothing, the
		// list stays visible but has no rows.
		occView.setVisibility(occurrences.size()>0? View.GONE : View.VISIBLE);

		mAdapter = new OccListAdapter(getActivity().getBaseContext());
		occList.setAdapter(mAdapter);
	}

	/**
	 * Adapter for showing the occurrence list.
	 */
	private final class OccListAdapter extends BaseAdapter implements Filterable {
		/**
		 * Copy of occurrences taken on the first filter run, so every later search filters the
		 * full set rather than the previous result.
		 */
		private List<Occurrence> mOriginalValues;
		private Context mContext;
		private final LayoutInflater mInflater;
		// One filter, so that each search runs after the one before and the last one shows
		private Filter filter;

		public OccListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_three_fields_right, parent, false);
				convertView.setOnClickListener(OpOccurrencesFragment.this);
			}

			final Occurrence occ = occurrences.get(position);
			convertView.setTag(occ);

			TextView leftText = (TextView) convertView.findViewById(R.id.leftText);
			TextView rightTopText = (TextView) convertView.findViewById(R.id.topRightText);
			TextView rightBottomText = (TextView) convertView.findViewById(R.id.bottomRightText);

			if(leftText == null || rightTopText == null || rightBottomText == null){
				Log.v(TAG, "TextViews are null");
			}

			leftText.setText(occ.getAppDate());

			String cust = occ.getCustomer();
			// A null customer hides the top-right text; the VISIBLE branch matters because a
			// recycled row may have been hidden before.
			if (cust == null)
				rightTopText.setVisibility(View.GONE);
			else {
				rightTopText.setVisibility(View.VISIBLE);
				rightTopText.setText(cust);
			}

			String notes = occ.getNotes();
			// Notes that are null, blank or contain the text "null" fall back to the occurrence
			// type.
			if(notes == null || notes.contains("null") || notes.trim().length() == 0)
				rightBottomText.setText(occ.getType());
			else
				rightBottomText.setText(notes);

			return convertView;
		}

		@Override
		public int getCount() {
			return occurrences.size();
		}

		@Override
		public Occurrence getItem(int position) {
			return occurrences.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Filter getFilter() {
			// Android's Filter runs performFiltering on a worker thread and publishResults on the
			// UI thread, where the field swap and redraw take place.
			if (filter == null) filter = new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
					occurrences = (List<Occurrence>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<Occurrence> filteredArrList = new ArrayList<Occurrence>();

					if (mOriginalValues == null) {
						mOriginalValues = new ArrayList<Occurrence>(occurrences); // saves the original data in mOriginalValues
					}

					/********
					 * 
					 * If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
					 * else does the Filtering and returns filteredArrList(Filtered)
					 * 
					 ********/
					if (constraint == null || constraint.length() == 0) {
						results.count = mOriginalValues.size();
						results.values = mOriginalValues;
					} else {
						// The query and each field go through Utils.normalizeString, so they are
						// compared in the same form; a match is a substring.
						constraint = Utils.normalizeString(constraint.toString());
						for (int i = 0; i < mOriginalValues.size(); i++) {
							final Occurrence item = mOriginalValues.get(i);
							if(item.getCustomer() != null){
								String data = Utils.normalizeString(item.getCustomer());
								if (data.contains(constraint)) {
									filteredArrList.add(item);
									// An item that matches on its customer is added and skipped,
									// so one that also matches on its notes is not added twice.
									continue;
								}
							} 
							if(item.getNotes() != null) {
								String data = Utils.normalizeString(item.getNotes());
								if (data.contains(constraint))
									filteredArrList.add(item);
							}
						}
						results.count = filteredArrList.size();
						results.values = filteredArrList;
					}
					return results;
				}
			};
			return filter;
		}
	}
}
