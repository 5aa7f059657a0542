/*
 * Builds the side menu of the business screen from vendor configuration flags and reports the
 * chosen entry to the host BusinessInfoActivity. fillMenuList fills three parallel lists (label,
 * normal icon, active icon) in a fixed order, adding an entry only when its flag equals 1, so one
 * index picks matching items in all three. The adapter draws the row at selectedPos with the
 * selected layout and active icon. A click stores that row's position, redraws the list and calls
 * changeTo with the row's label.
 */
package pt.brileza.android.nettrans.fragments.operator;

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
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * The list of items to navigate in the slider menu.
 * 
 */
public class BusinessListFragment extends Fragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "BusinessListFragment";

	private ListView menuList;
	private SimpleListAdapter mAdapter;

	/**
	 * Parallel to iconIds and iconIdsActive; all three always get an entry together, so their
	 * sizes and positions match.
	 */
	private ArrayList<String> menus;
	private ArrayList<Integer> iconIds;
	private ArrayList<Integer> iconIdsActive;

	/**
	 * An index into the filled lists rather than a fixed tab, so 0 highlights whichever entry was
	 * enabled first.
	 */
	private int selectedPos = 0;

	public BusinessListFragment() {
		// mandatory empty constructor
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_business_list, container, false);

		menuList = (ListView) view.findViewById(R.id.businessMenuList);

		// The lists are rebuilt from the current configuration each time the view is created.
		fillMenuList();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The adapter is created once; later resumes only redraw it.
		if (mAdapter == null) {
			mAdapter = new SimpleListAdapter(getActivity());
			menuList.setAdapter(mAdapter);
		}

		mAdapter.notifyDataSetChanged();
	}

	private final class SimpleListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public SimpleListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int layoutId;

			// A row is inflated fresh on every call instead of reusing convertView, because
			// selected and unselected rows use different layouts and a recycled row could have the
			// wrong one.
			if (position == selectedPos) {
				layoutId = R.layout.item_simple_one_column_selected;
			} else {
				layoutId = R.layout.item_simple_one_column;
			}

			View v = mInflater.inflate(layoutId, parent, false);

			//set the onClickListener
			v.setOnClickListener(BusinessListFragment.this);

			// The position is stored as the tag so onClick can look up the same entry in the
			// lists.
			v.setTag(position);

			TextView tv = (TextView) v.findViewById(R.id.textView1);
			TextView iconView = (TextView) v.findViewById(R.id.iconView);

			tv.setText(menus.get(position));
			// For example, with only agenda and messages enabled, position 0 is agenda and 1 is
			// messages; with selectedPos 1, the messages row gets the active icon and agenda keeps
			// its default.
			iconView
					.setBackgroundResource(position == selectedPos ? iconIdsActive.get(position) : iconIds.get(position));

			return v;
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public String getItem(int i) {
			return menus.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
	}

	@Override
	public void onClick(View v) {
		// Setting selectedPos and redrawing moves the highlight to the tapped row.
		selectedPos = (Integer) v.getTag();
		mAdapter.notifyDataSetChanged();

		// The host is told which entry was picked by its localized label text, not by its
		// position.
		String itemName = menus.get(selectedPos);
		BusinessInfoActivity activity = (BusinessInfoActivity) getActivity();
		activity.changeTo(itemName);
	}

	/**
	 * Fill the business list with the available options by vendor configurations.
	 */
	private void fillMenuList() {
		VendorConfigurations configs = VendorConfigurations.getInstance();
		// New lists on each call stop a second view creation from adding duplicate entries.
		menus = new ArrayList<String>();
		iconIds = new ArrayList<Integer>();
		iconIdsActive = new ArrayList<Integer>();

		// Only a flag equal to 1 adds an entry; any other value leaves it out. The order of these
		// checks sets the menu order.
		if (configs.getTabAgenda() == 1) {
			menus.add(getString(R.string.tab_calendar));
			iconIds.add(R.drawable.agenda_default);
			iconIdsActive.add(R.drawable.agenda_active);
		}
		if (configs.getTabProcesses() == 1) {
			menus.add(getString(R.string.tab_processes));
			iconIds.add(R.drawable.processos_default);
			iconIdsActive.add(R.drawable.processos_active);
		}
		if (configs.getTabMessages() == 1) {
			menus.add(getString(R.string.tab_messages));
			iconIds.add(R.drawable.mensagens_default);
			iconIdsActive.add(R.drawable.mensagens_active);
		}
		if (configs.getTabAppointments() == 1) {
			menus.add(getString(R.string.tab_occurrences));
			iconIds.add(R.drawable.compromissos_default);
			iconIdsActive.add(R.drawable.compromissos_active);
		}
		if (configs.getTabRoutes() == 1) {
			menus.add(getString(R.string.tab_routes));
			iconIds.add(R.drawable.routes_default);
			iconIdsActive.add(R.drawable.routes_active);
		}
		if (configs.getTabClients() == 1) {
			menus.add(getString(R.string.tab_clients));
			iconIds.add(R.drawable.clientes_default);
			iconIdsActive.add(R.drawable.clientes_active);
		}
		if (configs.getTabDocuments() == 1) {
			menus.add(getString(R.string.tab_documents));
			iconIds.add(R.drawable.sales_default);
			iconIdsActive.add(R.drawable.sales_active);
		}
		if (configs.getTabOpportunities() == 1) {
			menus.add(getString(R.string.tab_contacts));
			iconIds.add(R.drawable.oportunidade_default);
			iconIdsActive.add(R.drawable.oportunidade_active);
		}
		if (configs.getTabTimesheets() == 1) {
			menus.add(getString(R.string.tab_timesheet));
			iconIds.add(R.drawable.timesheet_default);
			iconIdsActive.add(R.drawable.timesheet_active);
		}
		if (configs.getTabExpenses() == 1) {
			menus.add(getString(R.string.tab_expenses));
			iconIds.add(R.drawable.despesas_default);
			iconIdsActive.add(R.drawable.despesas_active);
		}
		if (configs.getTabForms() == 1) {
			menus.add(getString(R.string.tab_forms));
			iconIds.add(R.drawable.form_default);
			iconIdsActive.add(R.drawable.form_active);
		}
		if (configs.getTabCatalog() == 1) {
			menus.add(getString(R.string.tab_catalog));
			iconIds.add(R.drawable.catalog_default);
			iconIdsActive.add(R.drawable.catalog_active);
		}
	}
}
