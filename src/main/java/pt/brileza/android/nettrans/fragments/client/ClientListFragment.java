/*
 * Builds the side menu of the customer screen, showing only the tabs that vendor settings and
 * local data enable, and passes the tapped entry's label to the hosting ClientScreenActivity.
 * fillMenuList fills three parallel lists in a fixed order: labels, normal icons and highlighted
 * icons, so index i in each refers to the same entry. selectedPos marks the highlighted entry;
 * onClick updates it, and the adapter redraws that row with the selected layout and active icon.
 * The adapter is created in onResume, after onCreateView has already filled the lists.
 */
package pt.brileza.android.nettrans.fragments.client;

import android.content.Context;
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
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

public class ClientListFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ClientListFragment";
	
	private ListView menuList;

	private SimpleListAdapter mAdapter;
	private ArrayList<String> menus;
	private ArrayList<Integer> iconIds;
	private ArrayList<Integer>iconIdsActive;
	/**
	 * Starts at 0, so the profile entry, which is always added first, is highlighted initially.
	 */
	private int selectedPos = 0;
	private boolean hasForms = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_client_list, container, false);

		this.menuList = (ListView) view.findViewById(R.id.clientMenuList);
		
		fillMenuList();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The adapter is built on the first resume only; later resumes just ask it to redraw.
		if (this.mAdapter == null ) {
			this.mAdapter = new SimpleListAdapter(getActivity());
			this.menuList.setAdapter(this.mAdapter);
		}
		
		this.mAdapter.notifyDataSetChanged();
	}	
	
	/**
	 * Every branch adds to all three lists together, keeping them the same length so getView can
	 * index each by one position. For example, with only the processes and appointments tabs
	 * enabled, profile sits at 0, processes at 1 and appointments at 2.
	 */
	private void fillMenuList() {
		final VendorConfigurations vendorConf = VendorConfigurations.getInstance();
		
		this.menus = new ArrayList<String>();
		this.iconIds = new ArrayList<Integer>();
		this.iconIdsActive = new ArrayList<Integer>();
		
		this.menus.add(getString(R.string.tab_profile));
		this.iconIds.add(R.drawable.ficha_default);
		this.iconIdsActive.add(R.drawable.ficha_active);

		//load processes if it's the case
		if (vendorConf.isProcesses() && vendorConf.getTabProcesses() == 1) {
			this.menus.add(getString(R.string.tab_processes));
			this.iconIds.add(R.drawable.processos_default);
			this.iconIdsActive.add(R.drawable.processos_active);
		}
		
		if (vendorConf.getTabAppointments() == 1) {
			this.menus.add(getString(R.string.tab_occurrences));
			this.iconIds.add(R.drawable.compromissos_default);
			this.iconIdsActive.add(R.drawable.compromissos_active);
		}
		
		if (vendorConf.getTabDocuments() == 1) {
			this.menus.add(getString(R.string.tab_documents));
			this.iconIds.add(R.drawable.sales_default);
			this.iconIdsActive.add(R.drawable.sales_active);
		}
		
		if (vendorConf.isOpportunities() && vendorConf.getTabOpportunities() == 1) {
			this.menus.add(getString(R.string.tab_contacts));
			this.iconIds.add(R.drawable.oportunidade_default);
			this.iconIdsActive.add(R.drawable.oportunidade_active);
		}
		
		if (vendorConf.isProcesses() && vendorConf.getTabTimesheets() == 1) {
			this.menus.add(getString(R.string.tab_timesheet));
			this.iconIds.add(R.drawable.timesheet_default);
			this.iconIdsActive.add(R.drawable.timesheet_active);
		}
		
		if (vendorConf.isCosts() && vendorConf.getTabExpenses() == 1) {
			this.menus.add(getString(R.string.tab_expenses));
			this.iconIds.add(R.drawable.despesas_default);
			this.iconIdsActive.add(R.drawable.despesas_active);
		}
		
		// hasForms stays false when the host is not a ClientScreenActivity, which keeps the forms
		// tab out.
		FragmentActivity act = getActivity();
		if (act instanceof ClientScreenActivity) {
			this.hasForms = ((ClientScreenActivity)act).hasClientForms();
		}
		
		if (this.hasForms && vendorConf.getTabForms() == 1) {
			this.menus.add(getString(R.string.tab_forms));
			this.iconIds.add(R.drawable.form_default);
			this.iconIdsActive.add(R.drawable.form_active);
		}

		// The web page tab needs the operations tab setting, at least one stored CUSTOMERS_SHEET
		// operation and a positive customer ID; an exception while checking just leaves the tab
		// out.
		try {
			final DatabaseManager dbManager = DatabaseManager.getInstance();
			dbManager.open();
			
			if (vendorConf.getTabOperations() == 1 && 
					dbManager.hasOperations("CUSTOMERS_SHEET") && 
					((ClientScreenActivity) getActivity()).getCustomerID() > 0) {
				this.menus.add(getString(R.string.tab_webpage));
				this.iconIds.add(R.drawable.web_default);
				this.iconIdsActive.add(R.drawable.web_active);
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking the operations available.", e);
		}
	}


	@Override
	public void onClick(View v) {
		//get the position of the menu within the ListView, from the button tag
		this.selectedPos = (Integer)v.getTag();
		this.mAdapter.notifyDataSetChanged();

		//get the text view from the selected view so that we send the text to the activity to perform the labels' change
		String menuName = this.menus.get(this.selectedPos);
		
		((ClientScreenActivity)getActivity()).changeTo(menuName);
	}
	

	private final class SimpleListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		
		public SimpleListAdapter(Context ctx) {
			this.mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int layout;
			if (position == selectedPos) {
				layout = R.layout.item_simple_one_column_selected;
			} else {
				layout = R.layout.item_simple_one_column;
			}
			// convertView is ignored and each call inflates anew, since a recycled row may use the
			// other of the two layouts; the listener and position tag are set on every new row.
			View view = this.mInflater.inflate(layout, parent, false); // inflate a new view as specified in our XML file
			view.setOnClickListener(ClientListFragment.this);
			view.setTag(position);
			
			//get the xml object to edit the content
			TextView nameView = (TextView) view.findViewById(R.id.textView1);
			TextView iconView = (TextView) view.findViewById(R.id.iconView);
			
			//fill the XML layout with the data
			nameView.setText(menus.get(position));
			
			//get the correct icon 
			//verify if the current menu item is selected or not to use the hover icon
			ArrayList<Integer> iconIds; 
			// The icon list is picked by selection state, then indexed by the same position as the
			// label.
			if (position == selectedPos) {
				iconIds = iconIdsActive;
			} else {
				iconIds = ClientListFragment.this.iconIds;
			}
			iconView.setBackgroundResource(iconIds.get(position));
			
			return view;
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
	}
}
