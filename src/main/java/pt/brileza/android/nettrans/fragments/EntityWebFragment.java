/*
 * Lists the web-page operations stored for the entity shown by the hosting screen, and opens one
 * in a web page screen when tapped. onCreateView works out an entity type string and an ID from
 * which of three activities hosts the fragment. It then loads that type's operations from the
 * database into a list shared with an inner adapter, which reads the list by position. Each row
 * carries its Operation as a tag, so onClick needs no position lookup and sends the operation and
 * the entity ID to the next screen.
 */
package pt.brileza.android.nettrans.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.activities.resources.ResourceScreenActivity;
import pt.brileza.android.nettrans.activities.webpages.WebPageActivity;
import pt.brileza.android.nettrans.datatypes.Operation;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class EntityWebFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "EntityWebFragment";
	
	private View view;

	private FragmentActivity parent;
	private ListView operationsList;
	private OperationsListAdapter mAdapter;
	private DatabaseManager dbManager;

	private ArrayList<Operation> operations;
	private String entityType;
	/**
	 * When the host is none of the three known activities, entityType stays null and entityID
	 * stays 0, and the query below then runs with a null type.
	 */
	private int entityID;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.activity_display_list, container, false); // associate the respective XML layout

		//initialize instance variables
		this.dbManager = DatabaseManager.getInstance();
		this.operationsList = (ListView) this.view.findViewById(R.id.itemsList);
		
		//find the calling context
		this.parent = getActivity();
		
		//find entity type 
		if (this.parent instanceof ClientScreenActivity) {
			entityType = "CUSTOMERS_SHEET";
			entityID = ((ClientScreenActivity)this.parent).getCustomerID();			
		} else if (this.parent instanceof ProcessScreenActivity) {
			entityType = "PROCESSES_SHEET";
			entityID = ((ProcessScreenActivity)this.parent).getProcessSalesupID();
		} else if (this.parent instanceof ResourceScreenActivity) {
			entityType = "RESOURCES_SHEET";
			entityID = ((ResourceScreenActivity)this.parent).getResourceID();
		}
		
		
		// Any failure while opening the database or querying falls back to an empty list, so the
		// size check below never sees null.
		try {
			//load all the operations to be listed on the fragment
			this.dbManager.open();
			this.operations = this.dbManager.getOperationsList(this.entityType, 0);
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty operations list");
			this.operations = new ArrayList<Operation>();
		}
		
		// The adapter is set only when at least one operation exists; with an empty list the
		// ListView has no adapter and shows nothing.
		if (this.operations.size() > 0) {
			this.mAdapter = new OperationsListAdapter(getActivity());
			this.operationsList.setAdapter(this.mAdapter);
		}
		
		
		return view;
	}


	@Override
	public void onClick(View v) {
		// The tag is the Operation that getView bound to this row, so it matches what the row
		// currently displays, even for a recycled view.
		Operation operation = (Operation) v.getTag();
		
		Intent intent = new Intent(getActivity().getBaseContext(), WebPageActivity.class);
		intent.putExtra("pt.brileza.android.nettrans.datatypes.Operation", operation);
		intent.putExtra("pt.brileza.nettrans.EXTRA_ENTITY_ID", entityID);
		startActivity(intent);
	}
	
	
	private final class OperationsListAdapter extends BaseAdapter {
		private Context mContext;
		private final LayoutInflater mInflater;
		
		public OperationsListAdapter(Context ctx) {
			this.mContext = ctx;
			this.mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			// The click listener is attached only when a row is first inflated; recycled views
			// already carry it, and the tag is refreshed on every bind below.
			if (convertView == null) {
				view = this.mInflater.inflate(R.layout.item_statistics_line, parent, false); // inflate a new view as specified in our XML file
				view.setOnClickListener(EntityWebFragment.this);
			} else {
				view = convertView;
			}
			
			Operation operation = operations.get(position);
			
			TextView textPageName = (TextView) view.findViewById(R.id.pageName);
			
			// trim drops leading and trailing whitespace from the title before display.
			textPageName.setText(operation.getPageTitle().trim());
			
			view.setTag(operation);
			
			return view;
		}

		@Override
		public int getCount() {
			return operations.size();
		}

		@Override
		public Operation getItem(int position) {
			return operations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// IDs are plain positions, so they are not stable if the list changes.
			return position;
		}
	}
}
