/*
 * Shows the operator's routes as a list of code and name rows, and opens the route screen for the
 * row tapped. onCreateView inflates the layout and finds the list. onResume opens the database,
 * reloads routes into the shared field and refreshes the one adapter it creates on the first
 * resume. onPause closes the database. The adapter reads the same routes field, and each row's tag
 * holds its position so onClick can find its Route in that list.
 */
package pt.brileza.android.nettrans.fragments.operator;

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
import pt.brileza.android.nettrans.activities.route.RouteScreenActivity;
import pt.brileza.android.nettrans.datatypes.routes.Route;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class DisplayRoutesFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "DisplayRoutesActivity";
	/**
	 * Shared by onClick and the adapter, and replaced on every resume, so row positions always
	 * index the latest load.
	 */
	private List<Route> routes;
	private DatabaseManager dbManager;
	private RouteListAdapter routeAdapter;
	private ListView routeList;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_display_list, container, false);

		// Initialize the database manager
		dbManager = DatabaseManager.getInstance();

		// assign the ListView
		routeList = (ListView) view.findViewById(R.id.itemsList);

		return view;
	}

	@Override
	public void onResume() {
		// Opened here and closed in onPause, so the connection is open only while the fragment is
		// resumed, and getRoutesList runs after it is open.
		dbManager.open();
		super.onResume();

		try {
			routes = dbManager.getRoutesList();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty list");
			routes = new ArrayList<Route>();
		}

		// The adapter is built once and kept across resumes; since it reads the routes field
		// directly, later resumes only need update() to redraw.
		if (routeAdapter == null) {
			routeAdapter = new RouteListAdapter(getActivity().getBaseContext());
			routeList.setAdapter(routeAdapter);
		}
		routeAdapter.update();
	}


	@Override
	public void onPause() {
		dbManager.close();
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// The tag is the row position set in getView, so it is an index into routes as loaded on
		// the last resume.
		int position = (Integer) view.getTag();
		Route route = routes.get(position);

		Log.i(TAG, "Route selected: " + route.getName());

		Intent intent = new Intent(getActivity().getBaseContext(), RouteScreenActivity.class);
		// putExtra only accepts an object like Route through its Serializable or Parcelable
		// overloads, so Route must implement one of them.
		intent.putExtra("pt.brileza.android.nettrans.datatypes.Route", route);
		startActivity(intent);
	}


	/**
	 * Adapter for showing the route list.
	 */
	private final class RouteListAdapter extends BaseAdapter {
		private Context mContext;
		private final LayoutInflater mInflater;

		public RouteListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Switches between the list and the empty text by routes.size(): for example, 0 routes
		 * hides the list and shows no_routes, and 3 routes does the reverse.
		 */
		public void update() {
			Log.i(TAG, "Will update route list");

			// check for empty list and update display
			routeList.setVisibility(routes.size() > 0 ? View.VISIBLE : View.GONE);
			TextView noItems = (TextView)view.findViewById(R.id.no_items);
			noItems.setText(R.string.no_routes);
			noItems.setVisibility(routes.size() > 0 ? View.GONE: View.VISIBLE);

			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_simple_two_columns, parent, false);
				convertView.setOnClickListener(DisplayRoutesFragment.this);
			}
			// The tag is set on every call, not only on inflate, because a recycled row may have
			// shown another position before.
			convertView.setTag(position);

			final Route route = routes.get(position);
			String code = route.getCode();
			String name = route.getName();

			TextView leftText = (TextView) convertView.findViewById(R.id.leftText);
			TextView rightText = (TextView) convertView.findViewById(R.id.rightText);

			if (leftText == null || rightText == null) {
				Log.v(TAG, "TextViews are null");
			}

			leftText.setText(code);
			rightText.setText(name);

			return convertView;
		}

		@Override
		public int getCount() {
			return routes.size();
		}

		@Override
		public Route getItem(int position) {
			return routes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}
	}
}
