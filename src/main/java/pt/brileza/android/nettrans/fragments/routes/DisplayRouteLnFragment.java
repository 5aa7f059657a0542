/*
 * Lists the lines of one route with a status column and filters them by name as the user types in
 * the host's search field. Each resume opens the database, loads the lines for the route ID taken
 * from the host, attaches the text watcher and binds a fresh adapter. Each pause closes the
 * database and detaches the watcher. The adapter and its filter share the routeLines field:
 * filtering replaces it with the matching subset, and getCount and getView read it. Tapping a row
 * opens the client screen for that line's item.
 */
package pt.brileza.android.nettrans.fragments.routes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.route.RouteScreenActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.routes.RouteLn;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class DisplayRouteLnFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "DisplayRouteLnActivity";

	private DatabaseManager dbManager;

	private ListView linesList;
	private List<RouteLn> routeLines;

	private TextView noLinesView;
	private EditText searchField;
	private TextWatcher watcher;

	private RouteLnListAdapter mAdapter;

	private View view;

	private int routeID = -1;

	public DisplayRouteLnFragment() {}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_display_list, container, false);

		// A value of -1 means the host has no route; an error dialog is shown and the host
		// activity is asked to finish.
		routeID = ((RouteScreenActivity) getActivity()).getRouteID();
		if (routeID == -1) {
			Log.e( "DisplayRouteLnActivity", "An error occurred opening the route screen!", null );
			createDialog(R.string.attention, R.string.error_loading_route);
			getActivity().finish();
		}

		linesList = (ListView) view.findViewById(R.id.itemsList);
		noLinesView = (TextView) view.findViewById(R.id.no_items);
		noLinesView.setText( R.string.no_visits );

		// The search field belongs to the host activity's layout, not to this fragment's view, and
		// is made visible for this list.
		searchField = (EditText) ((RouteScreenActivity) getActivity()).findViewById( R.id.searchField );
		searchField.setVisibility( View.VISIBLE );

		dbManager = DatabaseManager.getInstance();
		
		watcher = new TextWatcher() {

			@Override
			public void afterTextChanged( Editable s ) { }

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count,
					int after ) {}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
				// Each text change is passed to the filter of whichever adapter is current at that
				// moment.
				mAdapter.getFilter().filter(s);
			}

		};

		return view;
	}


	@Override
	public void onResume() {
		Log.v(TAG, "Entered on onResume");
		dbManager.open();

		super.onResume();

		// The text is cleared before the watcher is added, so the reset does not start a filter
		// pass.
		searchField.setText( "" );		
		try {
			// If loading fails the list is empty, so update shows the no-visits message instead.
			routeLines = dbManager.getRouteLnList(routeID);
		} catch (Exception e) {
			// FIXME: This may be a problem 
			Log.w(TAG, "Error solution: create an empty list");
			routeLines = new ArrayList<RouteLn>();
		}

		searchField.addTextChangedListener( watcher );

		// A new adapter on every resume also drops the previous filter snapshot, so filtering
		// starts from the freshly loaded lines.
		mAdapter = null;
		mAdapter = new RouteLnListAdapter( getActivity().getBaseContext() );
		linesList.setAdapter( mAdapter );

		mAdapter.update();
	}


	@Override
	public void onPause() {
		super.onPause();
		dbManager.close();
		// Removing the watcher here pairs with adding it in onResume, so it is never attached
		// twice.
		searchField.removeTextChangedListener(watcher);
	}


	@Override
	public void onClick(View v) {
		RouteLn cl = (RouteLn) v.getTag();
		if( cl == null ) {
			Log.v(TAG, "Line is null");
		} 
		Intent intent = new Intent(getActivity(), ClientScreenActivity.class);
		// The tag holds the RouteLn bound in getView, and its item ID is sent as the customer ID
		// extra.
		intent.putExtra( "pt.brileza.nettrans.EXTRA_CUSTOMER_ID", cl.getItemID() );
		startActivity( intent );
	}

	
	/** 
	 * Creates and displays a dialog with a title and a message
	 * 
	 * @param titleID The id of the string with the title
	 * @param messageID The id of the string with the message
	 */
	private void createDialog(int titleID, int messageID) {
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setMessage(messageID).setTitle(titleID);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	private final class RouteLnListAdapter extends BaseAdapter implements Filterable {

		private Context mContext;
		private List<RouteLn> mOriginalValues;
		private final LayoutInflater mInflater;

		public RouteLnListAdapter( Context c ) {
			mContext = c;
			mInflater = LayoutInflater.from( mContext );
		}


		/**
		 * Shows either the list or the empty message, depending on the lines
		 */
		public void update() {
			// The list shows when there is at least one line; otherwise the empty message shows in
			// its place. INVISIBLE keeps the hidden view's space in the layout.
			linesList.setVisibility( (routeLines.size() > 0) ? View.VISIBLE : View.INVISIBLE );
			noLinesView.setVisibility( (routeLines.size() > 0) ? View.INVISIBLE : View.VISIBLE );

			notifyDataSetChanged();
		}


		/**
		 * Creates and displays the list of lines
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the click listener is set only when a row is first inflated,
			// while the tag and texts are rebound on every call.
			if ( convertView == null ) {
				convertView = mInflater.inflate( R.layout.item_simple_three_columns, parent, false );
				convertView.setOnClickListener( DisplayRouteLnFragment.this );
			}

			// Gets the line and adds it to the tag
			RouteLn curLine = routeLines.get( position );
			convertView.setTag( curLine );

			// Gets the views where the current item values are located and fill them
			TextView first = (TextView) convertView.findViewById(R.id.leftText);
			TextView second = (TextView) convertView.findViewById(R.id.middleText);
			TextView third = (TextView) convertView.findViewById(R.id.rightText);

			first.setText( curLine.getItemCode() );
			second.setText( curLine.getItemName() );
							
			// Maps the line's status constant from Customer to a label; TYPE_NONE clears the
			// column.
			switch ( curLine.getItemStatus() ) {
			case Customer.TYPE_NONE:
				third.setText( "" );
				break;
			case Customer.TYPE_NOT_VISITED:
				third.setText( getString( R.string.status_no_visit ) );
				break;
			case Customer.TYPE_NOT_BUY:
				third.setText( getString( R.string.status_no_buy ) );
				break;
			case Customer.TYPE_BUY:
				third.setText( getString( R.string.status_buy ) );
				break;
			case Customer.TYPE_CHARGING:
				third.setText( getString( R.string.status_charge ) );
				break;
			}
									
			return convertView;
		}
		

		@Override
		public int getCount() {
			return routeLines.size();
		}


		@Override
		public long getItemId(int pos) {
			return pos;
		}


		public Filter getFilter() {
			return new Filter(){

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Runs on the UI thread after filtering and swaps the shared list that the
					// adapter reads from.
					routeLines = (List<RouteLn>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults oReturn = new FilterResults();
					List<RouteLn> results = new ArrayList<RouteLn>();

					// The full list is copied once, on the first filter call, and every later pass
					// filters that copy, so narrowing and then widening the text still finds all
					// lines.
					if (mOriginalValues == null)
						mOriginalValues = new ArrayList<RouteLn>(routeLines);

					if (constraint != null && constraint.length() != 0) {
						// Matching is a case-insensitive substring test on the item name: "sil"
						// keeps a line named "Silva" because "silva" contains "sil".
						String filterString = constraint.toString().toLowerCase();

						RouteLn line;
						for ( int i = 0; i < mOriginalValues.size(); i++ ) {
							line = mOriginalValues.get(i);
							if ( line.getItemName().toLowerCase().contains(filterString) ){
								results.add(line);
							}
						}
						oReturn.count = results.size();
						oReturn.values = results;
					} 
					else {
						// An empty or null query restores the full copy.
						oReturn.count = mOriginalValues.size();
						oReturn.values = mOriginalValues;
					}
					return oReturn;
				}
			};
		}

		@Override
		public RouteLn getItem(int pos) {
			return routeLines.get(pos);
		}
	}
}
