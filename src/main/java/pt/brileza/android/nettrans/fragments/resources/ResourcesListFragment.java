/*
 * Builds the side menu of tabs for a resource screen and tells the host activity which tab was
 * picked. onCreateView reads the host's forms flag and the vendor settings, then fills three
 * parallel lists of labels, normal icons and active icons. onResume binds the adapter and redraws
 * it. A click stores the row position as the selection, redraws so that row takes the selected
 * layout and icon, and passes the tab label to the host.
 */
package pt.brileza.android.nettrans.fragments.resources;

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
import pt.brileza.android.nettrans.activities.resources.ResourceScreenActivity;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

public class ResourcesListFragment extends Fragment implements View.OnClickListener {

	private final static String TAG = "ResourcesListFragment";

	private ListView menuList;
	/**
	 * menus, iconIds and iconIdsActive are indexed together, so every add to one list must be
	 * matched in the other two.
	 */
	private ArrayList<String> menus;
	private ArrayList<Integer> iconIds;
	private ArrayList<Integer> iconIdsActive;
	private VendorConfigurations configs;
	private SimpleListAdapter mAdapter;

	/**
	 * Position of the highlighted row; it starts on the first tab, the profile.
	 */
	private int selectedPos = 0;
	private boolean hasForms = false;

	public ResourcesListFragment() {}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_list, container, false);
		menuList = (ListView) view.findViewById(R.id.itemsMenuList);

		hasForms = ((ResourceScreenActivity) getActivity()).isHasForms();
		configs = VendorConfigurations.getInstance();
		
		fillMenuList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The adapter is created and bound on the first resume only; later resumes just redraw the
		// rows.
		if (mAdapter == null) {
			mAdapter = new SimpleListAdapter(getActivity());
			menuList.setAdapter(mAdapter);
		}

		mAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Builds the menu tabs that are available for this resource.
	 */
	private void fillMenuList() {
		menus = new ArrayList<String>();
		iconIds = new ArrayList<Integer>();
		iconIdsActive = new ArrayList<Integer>();

		// Added the tabs, only the tabs we need
		menus.add( getString( R.string.tab_profile ) );
		iconIds.add( R.drawable.ficha_default );
		iconIdsActive.add( R.drawable.ficha_active );

		// The forms tab needs both the host's flag and the vendor setting equal to 1.
		if (hasForms && configs.getTabForms() == 1 ) {
			menus.add( getString( R.string.tab_forms ) );
			iconIds.add( R.drawable.form_default );
			iconIdsActive.add( R.drawable.form_active );
		}

		// The web tab is added only if the vendor enables operations, the database has operations
		// for "RESOURCES_SHEET" and the host reports a resource ID above zero. Any exception is
		// logged, and the menu keeps the tabs added before it.
		try {
			DatabaseManager dbManager = DatabaseManager.getInstance();
			dbManager.open();

			// tests if the operations tab has operations 
			if ( configs.getTabOperations() == 1 ) {
				if( dbManager.hasOperations( "RESOURCES_SHEET" ) ) {
					if( ((ResourceScreenActivity) getActivity()).getResourceID() > 0 ) {
						menus.add(getString(R.string.tab_webpage));
						iconIds.add(R.drawable.web_default);
						iconIdsActive.add(R.drawable.web_active);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking the operations available.", e );
		}
	}


	/**
	 * The listener method
	 */
	public void onClick(View v) {
		// The tag is the row position set in getView, which also indexes menus.
		selectedPos = (Integer) v.getTag();
		mAdapter.notifyDataSetChanged();
		String value = menus.get(selectedPos);

		((ResourceScreenActivity) getActivity()).changeTo(value);
	}


	/**
	 * The real adapter
	 */
	private final class SimpleListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public SimpleListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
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
			// Selected and plain rows use different layouts, so a new view is inflated on every
			// call instead of reusing convertView.
			int layoutId = ( position == selectedPos ) ? R.layout.item_simple_one_column_selected 
					: R.layout.item_simple_one_column;

			convertView = mInflater.inflate( layoutId, parent, false);

			convertView.setOnClickListener( ResourcesListFragment.this );
			convertView.setTag( position );

			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			TextView icon = (TextView) convertView.findViewById( R.id.iconView );

			tv.setText( menus.get(position) );
			// The selected row shows its active icon, and other rows show their default one.
			icon.setBackgroundResource( (position == selectedPos) ? iconIdsActive.get(position) : iconIds.get(position) );
			return convertView;
		}
	}
}
