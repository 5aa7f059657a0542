/*
 * Builds the side menu of the process screen and passes the chosen entry to the hosting activity.
 * onCreateView calls fillMenuList, which fills three lists of the same length: row labels, normal
 * icons and highlighted icons. It uses vendor tab flags, the activity's form flag and the
 * operations stored in the database. The adapter, created in onResume after the lists exist, draws
 * one row per label and highlights selectedPos. A click stores the row's position, redraws the
 * list and hands that row's label to the activity's changeTo.
 */
package pt.brileza.android.nettrans.fragments.processes;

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
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.datatypes.Operation;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

public class ProcessListFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "ProcessListFragment";

	private ListView menuList;
	
	/**
	 * Index into menus of the highlighted row. It starts at 0, the profile entry, which
	 * fillMenuList always adds first.
	 */
	private int selectedPos = 0;

	private SimpleListAdapter mAdapter;

	/**
	 * These three lists are parallel: index i in each describes the same row. Every add must go to
	 * all three, or getView would show the wrong icon or read past the end of a list.
	 */
	private ArrayList<String> menus;	
	private ArrayList<Integer> iconIds;
	private ArrayList<Integer> iconIdsActive;
	
	/**
	 * Stays false unless the host is a ProcessScreenActivity that reports forms, in which case the
	 * forms tab is added.
	 */
	private boolean hasForms = false;
	
	private DatabaseManager dbManager;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_processes_list, container, false);
		menuList = (ListView) v.findViewById(R.id.processMenuList);
		// The lists are filled here, before onResume creates the adapter, so the first getCount
		// already sees every row.
		fillMenuList();

		return v;
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// The adapter is made once; later resumes only redraw it.
		if (mAdapter == null) {
			mAdapter = new SimpleListAdapter(getActivity());

			menuList.setAdapter(mAdapter);
		} 

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The order of the adds below sets the row order and the positions stored as click tags. A tab
	 * is shown only when its flag equals 1. For example, with timesheets=1, expenses=0 and
	 * parts=1, the rows are profile at 0, timesheet at 1 and pieces at 2.
	 */
	private void fillMenuList() {
		VendorConfigurations config = VendorConfigurations.getInstance();
		
		menus = new ArrayList<String>();
		iconIds = new ArrayList<Integer>();
		iconIdsActive = new ArrayList<Integer>();
		
		menus.add(getString(R.string.tab_profile));
		iconIds.add(R.drawable.ficha_default);
		iconIdsActive.add(R.drawable.ficha_active);
		
		if (config.getTabTimesheets() == 1) {				
			menus.add(getString(R.string.tab_timesheet));
			iconIds.add(R.drawable.timesheet_default);	
			iconIdsActive.add(R.drawable.timesheet_active);
		}
		
		if (config.getTabExpenses() == 1) {
			menus.add(getString(R.string.tab_expenses));
			iconIds.add(R.drawable.despesas_default);
			iconIdsActive.add(R.drawable.despesas_active);
		}
		
		if (config.getTabParts() == 1) {
			menus.add(getString(R.string.tab_pieces));
			iconIds.add(R.drawable.piece_default);
			iconIdsActive.add(R.drawable.piece_active);
		}
		
		if (config.getTabProcessDocs() == 1) {
			menus.add(getString(R.string.tab_entries));
			iconIds.add(R.drawable.sales_default);
			iconIdsActive.add(R.drawable.sales_active);
		}		
		
		FragmentActivity f = getActivity();
		if (f instanceof ProcessScreenActivity) {
			hasForms = ((ProcessScreenActivity) f).hasProcessForms();
		}	

		
		// Show the form tab section if a form exists
		if (hasForms && config.getTabForms() == 1) {
			menus.add(getString(R.string.tab_forms));
			iconIds.add(R.drawable.form_default);
			iconIdsActive.add(R.drawable.form_active);
		}

		if (config.getTabResources() == 1) {
			menus.add(getString(R.string.tab_equipments));
			iconIds.add(R.drawable.resources_default);
			iconIdsActive.add(R.drawable.resources_active);
		}
		
		if (config.getTabAttachDocs() == 1) {
			menus.add(getString(R.string.tab_attach_docs));
			iconIds.add(R.drawable.anexo_default);
			iconIdsActive.add(R.drawable.anexo_active);
		}

		// Check for available operations
		dbManager = DatabaseManager.getInstance();		
		// The database is opened before the operations are queried below.
		dbManager.open();

		try {
			// Each stored operation becomes its own row, titled with its page title and using the
			// web icons. The same list is also handed to the activity. If anything in this block
			// throws, the rows added before the failure remain.
			ArrayList<Operation> operations = dbManager.getOperationsList("PROCESSES_SHEET", 1);
			((ProcessScreenActivity) getActivity()).setOperations(operations);

			for (Operation op : operations) {
				menus.add(op.getPageTitle());
				iconIds.add(R.drawable.web_default);
				iconIdsActive.add(R.drawable.web_active);
			}

			// The generic webpage tab needs all three conditions: the vendor flag, stored
			// operations for this sheet, and a positive id from the activity.
			if (config.getTabOperations() == 1 
					&& dbManager.hasOperations("PROCESSES_SHEET")
					&& ((ProcessScreenActivity) getActivity()).getProcessSalesupID() > 0) {
				menus.add(getString(R.string.tab_webpage));
				iconIds.add(R.drawable.web_default);
				iconIdsActive.add(R.drawable.web_active);
			}

		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking the operations available.", e);
		} 
	}

	
	@Override
	public void onClick(View v) {
		// The tag is the row position that getView set. changeTo receives the row's label rather
		// than its index.
		selectedPos = (Integer) v.getTag();		
		mAdapter.notifyDataSetChanged();
		
		String menuSelected = menus.get(selectedPos);
		((ProcessScreenActivity) getActivity()).changeTo(menuSelected);
	}


	/**
	 * Reads the fragment's lists directly, so rows added to them show after notifyDataSetChanged.
	 */
	private final class SimpleListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public SimpleListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return menus.size();
		}

		public String getItem(int position) {
			return menus.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View paramView, ViewGroup paramViewGroup) {
			int resId = R.layout.item_simple_one_column;
			if (position == selectedPos) {
				resId = R.layout.item_simple_one_column_selected;
			}

			// A fresh view is inflated on every call instead of reusing paramView, because
			// selected and unselected rows use different layouts.
			paramView = mInflater.inflate(resId, paramViewGroup, false);
			paramView.setOnClickListener(ProcessListFragment.this);
			paramView.setTag(position);
			
			TextView textView = (TextView) paramView.findViewById(R.id.textView1);
			TextView iconView = (TextView) paramView.findViewById(R.id.iconView);

			textView.setText(menus.get(position));
			// Only the row at selectedPos gets the active icon; every other row gets the normal
			// one.
			if (position == selectedPos) {
				iconView.setBackgroundResource(iconIdsActive.get(position));
			} else {
				iconView.setBackgroundResource(iconIds.get(position));
			}

			return paramView;
		}				
	}
}
