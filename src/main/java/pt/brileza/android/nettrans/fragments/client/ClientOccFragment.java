/*
 * Lists the occurrences tied to the ID from the hosting ClientScreenActivity's getCustomerID and
 * opens a detail screen for a tapped one. The list is reloaded from the database on every
 * onResume, so changes made in the detail screen show on return. Rows are tagged with their
 * position, and onClick looks the occurrence up in the fragment's list by that position. This only
 * works because each reload also installs a fresh adapter over the same list.
 */
package pt.brileza.android.nettrans.fragments.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.occurrences.OccurrenceDetailsActivity;
import pt.brileza.android.nettrans.datatypes.occurrences.Occurrence;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class ClientOccFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "ClientOccFragment";
	
	private View view;

	private ListView occList;
	private TextView occView;
	private OccListAdapter mAdapter;
	private DatabaseManager dbManager;
	private int salesupID; 

	private List<Occurrence> occurrences;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_operator_occurrences, container, false);

		this.dbManager = DatabaseManager.getInstance();
		// The cast throws if the host is not a ClientScreenActivity.
		this.salesupID = ((ClientScreenActivity)getActivity()).getCustomerID();

		this.occList = (ListView) view.findViewById(R.id.itemsList);

		this.occView = (TextView) view.findViewById(R.id.no_items);
		// The empty-state text is set once here; updateOccurrencesList only toggles its
		// visibility.
		this.occView.setText(R.string.no_occurrences);
		
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		updateOccurrencesList();
	}


	@Override
	public void onClick(View v) {
		//the user clicked an occurrence
		
		int pos = (Integer)v.getTag();
		
		// The position tag indexes the current occurrences list, the same list the adapter bound
		// the row from.
		Occurrence occurrence = this.occurrences.get(pos);

		Intent intent = new Intent(getActivity(), OccurrenceDetailsActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_ID", occurrence.getDbID());
		startActivity(intent);
	}
	
	private void updateOccurrencesList() {
		// A failure in open, query or close leaves an empty list, so the size checks below never
		// see null.
		try {
			this.dbManager.open();
			this.occurrences = this.dbManager.getOccurrencesList(this.salesupID);
			this.dbManager.close();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty occurrences list");
			this.occurrences = new ArrayList<Occurrence>();
		}
		
		// Exactly one of the list and the no-items message is visible, chosen by whether any
		// occurrence was loaded.
		this.occList.setVisibility(this.occurrences.size() > 0 ? View.VISIBLE : View.GONE);
		this.occView.setVisibility(this.occurrences.size() > 0 ? View.GONE : View.VISIBLE);
		
		this.mAdapter = new OccListAdapter(getActivity().getBaseContext());
		this.occList.setAdapter(this.mAdapter);
	}
	

	private final class OccListAdapter extends BaseAdapter {
		private Context mContext;
		private final LayoutInflater mInflater;
		
		public OccListAdapter(Context ctx) {
			this.mContext = ctx;
			this.mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (convertView == null) {
				view = this.mInflater.inflate(R.layout.item_simple_two_columns, parent, false); // inflate a new view as specified in our XML file
				view.setOnClickListener(ClientOccFragment.this); //set the listener for all the views
			} else {
				view = convertView;
			}
			
			// The tag is reset on every bind, so a recycled row reports its current position.
			view.setTag(position);
			
			Occurrence occ = occurrences.get(position);
			
			TextView textDateView = (TextView) view.findViewById(R.id.leftText);
			TextView textOccView = (TextView) view.findViewById(R.id.rightText);
			
			textDateView.setText(occ.getAppDate());
			String notes = occ.getNotes();
			// The type is shown instead of the notes when the notes are null, blank, or contain
			// the text "null" anywhere. For example, notes of "  " or "call null number" both fall
			// back to the type.
			if (notes == null || notes.contains("null") || notes.trim().length() == 0) {
				textOccView.setText(occ.getType());
			} else {
				textOccView.setText(notes);
			}
			
			return view;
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
			// IDs are plain positions and change whenever the list is reloaded.
			return position;
		}
	}
}
