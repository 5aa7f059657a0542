/*
 * Shows, inside a ProcessScreenActivity, the resources linked to the host's client and process,
 * and opens ResourceScreenActivity for a tapped row. onCreateView binds the views and reads both
 * IDs from the host activity. onResume reloads the list from the DatabaseManager, and onPause
 * closes it again. The inner adapter reads the fragment's resources field directly and tags each
 * row with its Resource, which onClick reads back to build the intent.
 */
package pt.brileza.android.nettrans.fragments.processes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.activities.resources.ResourceScreenActivity;
import pt.brileza.android.nettrans.datatypes.resources.Resource;
import pt.brileza.android.nettrans.db.DatabaseManager;

public class DisplayResourcesFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "DisplayResourcesFragment";
	
	private View view;
	/**
	 * Starts at 0 and is overwritten in onCreateView with the host's process ID, which the
	 * resource query uses as its second filter.
	 */
	private int processID=0;
	private int clientID;
	private ArrayList<Resource> resources;
	private DatabaseManager dbManager;
	private ResourcesListAdapter mAdapter;
	private ListView resourcesList;
	private TextView noResourcesView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_display_resources, container, false);
		
		resourcesList = (ListView) view.findViewById(R.id.itemsList);
		noResourcesView = (TextView) view.findViewById(R.id.no_items);
		
		dbManager = DatabaseManager.getInstance();
		
		// Both casts throw ClassCastException if the fragment is attached to any activity other
		// than ProcessScreenActivity.
		clientID = ((ProcessScreenActivity) getActivity()).getClientID();
		processID = ((ProcessScreenActivity) getActivity()).getProcessSalesupID();
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updatePiecesList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closed on every pause; updatePiecesList reopens it on the next resume, but only when
		// isOpen reports it closed.
		dbManager.close();
	}
	
	@Override
	public void onClick(View view)
	{
		// getView sets the tag on every bind, so a recycled row resolves to the Resource it
		// currently shows.
		Resource resource = (Resource) view.getTag();
		
		Intent resourceIntent = new Intent(getActivity(), ResourceScreenActivity.class);
		resourceIntent.putExtra("pt.brileza.nettrans.EXTRA_RESOURCE_ID", resource.getSalesupID());
		
		resourceIntent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_NAME", ((ProcessScreenActivity) getActivity()).getProcessName());
		resourceIntent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", ((ProcessScreenActivity) getActivity()).getProcessSalesupID());
		startActivity(resourceIntent);
	}
	
	/**
	 * Loads the resources for clientID and processID. On any exception it falls back to an empty
	 * list, so the size checks below never see null, and a failed query looks the same on screen
	 * as having no resources.
	 */
	private void updatePiecesList()
	{
		try {
			if (!dbManager.isOpen()) {
				dbManager.open();
			}
			resources = dbManager.getResourcesFromClientID(clientID,processID);
			
		} catch (Exception e)
		{
			Log.w(TAG, "Error solution: presenting an empty list.");
			resources = new ArrayList<Resource>();
		}
		
		// Exactly one of the two views is shown: with 0 resources the list is GONE and the empty
		// message VISIBLE, and with 3 it is the reverse.
		resourcesList.setVisibility(resources.size()>0 ? View.VISIBLE : View.GONE);
		noResourcesView.setVisibility(resources.size()>0 ? View.GONE : View.VISIBLE);
        // A new adapter is set on each refresh, so the ListView rebinds against the replaced
        // resources list.
        mAdapter = new ResourcesListAdapter(getActivity().getBaseContext());
        resourcesList.setAdapter(mAdapter);
	}
	
    private final class ResourcesListAdapter extends BaseAdapter {
    	private final LayoutInflater mInflater;

        public ResourcesListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return resources.size();
        }

        @Override
        public Resource getItem(int index) {
            return resources.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The row position serves as the ID, so it identifies a row only within the current
            // list.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View view = convertView;
            // The click listener is attached only when a row is first inflated. Recycled rows keep
            // it, while the tag and texts below are rewritten on every call.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_three_fields_right, parent, false);
                view.setOnClickListener(DisplayResourcesFragment.this);
            }
            
            Resource resource = getItem(index);
            view.setTag(resource);
            
            TextView leftText = (TextView) view.findViewById(R.id.leftText);
        	TextView topRightText = (TextView) view.findViewById(R.id.topRightText);
        	TextView bottomRightText = (TextView) view.findViewById(R.id.bottomRightText);
            
        	leftText.setText(resource.getCode());
        	topRightText.setText(resource.getName());
        	bottomRightText.setText(resource.getTypeName());	
            
            return view;            
        }
    }

}
