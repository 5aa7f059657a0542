/*
 * Shows the route passed in the launching intent: its name at the top and its visits in a
 * DisplayRouteLnFragment placed in fragment_content. With a tab host, the fragment is shown
 * through a single "Visits" tab whose changes reach changeTo via onTabChanged. Without a tab host,
 * the fragment is added directly. changeTo records the chosen screen in selectedScreen, which the
 * options menu reads to decide whether to offer adding a client. A client created from that menu
 * is then opened in ClientScreenActivity when AddClientActivity reports success.
 */
package pt.brileza.android.nettrans.activities.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.AddClientActivity;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.datatypes.routes.Route;
import pt.brileza.android.nettrans.fragments.routes.DisplayRouteLnFragment;
import pt.brileza.android.nettrans.utils.Compatibility;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

public class RouteScreenActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	
	private static final String TAG = "RouteScreenActivity";
	
	private Route route;
	private TextView routeName;
	
	private TabHost tabHost;
	private FragmentManager fm;
	private String selectedScreen = "";
	private VendorConfigurations configs;
	
	public static final int REQUEST_CREATE_CLIENT = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_screen);
		
		// Get route
        Intent intent = getIntent();
        // The route arrives as a Serializable extra under this key, and it is handed to
        // AddClientActivity under the same key.
        route = (Route)intent.getSerializableExtra( "pt.brileza.android.nettrans.datatypes.Route" );
		
		routeName = (TextView) findViewById(R.id.routeView);
		routeName.setText(route.getName());
		
		tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		
		fm = getSupportFragmentManager();
		configs = VendorConfigurations.getInstance();
		
		// The inflated layout is recognised by whether it contains a tab host; without one, the
		// tablet variant is assumed.
		if(tabHost == null) {
			Log.v(TAG, "It is being used the tablet layout");
			// A recreated activity gets its visits fragment back from the fragment manager.
			if (savedInstanceState == null)
				createTabletLayout();
		} else {
			Log.v(TAG, "It is being used the handset layout");
			createTabs();
		}
		
		// Set last so that both layout variants leave onCreate on the visits screen, the only
		// screen for which createOptionsMenu can return true.
		selectedScreen = getString(R.string.tab_visits);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both menu callbacks clear and rebuild, so the menu follows selectedScreen each time it
		// is prepared, not only the first time.
		menu.clear();
		return createOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return createOptionsMenu(menu);
	}
	
	/**
	 * Returning false hides the menu; true is returned only when the visits screen is selected and
	 * configs allows client creation.
	 */
	private boolean createOptionsMenu(Menu menu) {
		if (selectedScreen.equals(getString(R.string.tab_visits))) {
			if (configs.isCreateClients()) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu_route_visits, menu);
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_client:
	        Intent intent = new Intent(this,
	                AddClientActivity.class);
	        intent.putExtra("pt.brileza.android.nettrans.datatypes.Route", route);
	        startActivityForResult(intent, REQUEST_CREATE_CLIENT);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results from other requests, cancelled results and a missing customer id (read as -1)
	    // are ignored.
	    if (requestCode == REQUEST_CREATE_CLIENT
	            && resultCode == Activity.RESULT_OK) {
	    	int customerId = data.getIntExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", -1);
	    	if (customerId != -1) {
	    		Intent clientScreenIntent = new Intent(this, ClientScreenActivity.class);
	    		clientScreenIntent.putExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", customerId);
	    		startActivity(clientScreenIntent);
	    	}
	    }
	    
	}
	
	private void createTabletLayout() {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.fragment_content, new DisplayRouteLnFragment());
		transaction.commit();
	}
	
	private void createTabs() {
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		
		Resources res = getResources();
		
		// Display width in pixels, used to make each tab width / 3.5 wide. For example, 720 px
		// gives 205 px per tab, so about three and a half tabs fit before scrolling.
		double width = getWindowManager().getDefaultDisplay().getWidth();
		
		TabHost.TabSpec tabSpecVisits = tabHost.newTabSpec("Visits")
				.setIndicator(getString(R.string.tab_visits),
						res.getDrawable(R.drawable.clientes_default))
				.setContent(new TabFactory(getBaseContext()));
		
		tabHost.addTab(tabSpecVisits);
		
		int n = tabHost.getTabWidget().getChildCount();
		
		// Height is copied from the first tab indicator so only the width changes; the same params
		// object is then set on every tab.
		int alturaDoExemplo = tabHost.getTabWidget().getChildAt(0)
				.getLayoutParams().height;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (width / 3.5), alturaDoExemplo);
		for (int a = 0; a < n; a++) {
			tabHost.getTabWidget().getChildAt(a).setLayoutParams(params);
		}
		tabHost.setCurrentTab(0);
	}
		
	public void onTabChanged(String tabId) {
		int i = tabHost.getCurrentTab();
		TabWidget tw = tabHost.getTabWidget();

		int width = getWindowManager().getDefaultDisplay().getWidth();

		// Scroll offset that centres the selected tab: its centre minus half the screen width. For
		// example, left 400, width 200 and screen 720 give 400 + 100 - 360 = 140; a tab at left 0
		// gives -260, which is clamped to 0.
		int scrollPosition = tw.getChildAt(i).getLeft()
				+ (tw.getChildAt(i).getWidth() / 2) - (width / 2);
		if (scrollPosition < 0) {
			scrollPosition = 0;
		}

		HorizontalScrollView hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		hScrollView.smoothScrollTo(scrollPosition, 0);

		if (tabId.equals("Visits")) {
			changeTo(getString(R.string.tab_visits));
		}
	}
	
	public void changeTo(String chosen) {
		
		// If the option is the same as the selected, does nothing
		if (chosen.equals(selectedScreen)) {
			Log.v(TAG, "The option is already selected.");
			return;
		}
		selectedScreen = chosen;
		if (Compatibility.invalidateOptionsMenu(this)) {
			invalidateOptionsMenu();
		}
		
		// Found by the "Visits" tag given when it is added below, so a fragment restored by the
		// fragment manager is reused rather than added twice.
		DisplayRouteLnFragment visitsTabFragment = (DisplayRouteLnFragment)fm.findFragmentByTag("Visits");

		FragmentTransaction transaction = fm.beginTransaction();
		
		// Remove current fragment
		if (visitsTabFragment != null) {
			// Detached first in every case and attached again only for the visits screen, so any
			// other choice leaves fragment_content without it.
			transaction.detach(visitsTabFragment);
		}

		if (chosen.equals(getString(R.string.tab_visits))) {
			if (visitsTabFragment == null) {
				transaction.add(R.id.fragment_content, new DisplayRouteLnFragment(), "Visits");
			} else {
				transaction.attach(visitsTabFragment);
			}
		}
		
		transaction.commit();
	}
	
	public int getRouteID () {
		return this.route.getSalesupID();
	}

	/**
	 * Supplies an empty View as each tab's content, since the visible content is the fragment
	 * placed in fragment_content.
	 */
	class TabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

}
