/*
 * Shows the menu of tabs for a route screen, built with only a visits tab, and tells the host
 * activity which tab was picked. onCreateView fills the parallel label and icon lists and clears
 * the adapter, and onResume then creates and binds one for the new list view. A click stores the
 * row position as the selection, redraws the rows and passes that tab's label to the host.
 */
package pt.brileza.android.nettrans.fragments.routes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.route.RouteScreenActivity;

public class RouteListFragment extends Fragment implements View.OnClickListener {

	private ListView menuList;
	/**
	 * menus and iconIds are indexed together, so each label needs an icon at the same position.
	 */
	private ArrayList<String> menus;
	private ArrayList<Integer> iconIds;
	private SimpleListAdapter mAdapter;

	/**
	 * Index of the highlighted row, starting on the first tab.
	 */
	private int selectedPos = 0;

	public RouteListFragment() {}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_route_list, container, false);
		menuList = (ListView) view.findViewById(R.id.routeMenuList);
		// A new list takes a new adapter in onResume
		mAdapter = null;

		fillMenuList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The adapter is created on the first resume after the view is created and reused. Later
		// resumes only redraw.
		if (mAdapter == null) {
			mAdapter = new SimpleListAdapter(getActivity());
			menuList.setAdapter(mAdapter);
		}

		mAdapter.notifyDataSetChanged();
	}


	private void fillMenuList() {
		menus = new ArrayList<String>();
		iconIds = new ArrayList<Integer>();

		menus.add( getString( R.string.tab_visits ) );
		iconIds.add( R.drawable.clientes_default );
	}


	/**
	 * The listener method
	 */
	public void onClick(View v) {
		// The tag is the row position set in getView.
		selectedPos = (Integer) v.getTag();
		mAdapter.notifyDataSetChanged();
		String value = menus.get(selectedPos);
		((RouteScreenActivity) getActivity()).changeTo( value );	
	}


	/**
	 * The real adapter
	 */
	private final class SimpleListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public SimpleListAdapter( Context context ) {
			mInflater = LayoutInflater.from( context );
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public String getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the layout marks the selected row, and the icon is the same either way. A new
			// view is inflated on every call so each row gets the layout that matches the current
			// selection.
			int layoutId = (position == selectedPos) ? R.layout.item_simple_one_column_selected 
					: R.layout.item_simple_one_column;

			convertView = mInflater.inflate(layoutId, parent, false);
			convertView.setOnClickListener( RouteListFragment.this );
			convertView.setTag(position);

			TextView tv = (TextView) convertView.findViewById( R.id.textView1 );
			TextView icon = (TextView) convertView.findViewById( R.id.iconView );

			tv.setText( menus.get(position) );
			icon.setBackgroundResource( iconIds.get(position) );
			return convertView;
		}
	}
}
