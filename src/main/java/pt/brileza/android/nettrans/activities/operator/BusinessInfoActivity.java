package pt.brileza.android.nettrans.activities.operator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pt.brileza.android.nettrans.activities.ChangeKeyActivity;
import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.AddClientActivity;
import pt.brileza.android.nettrans.activities.documents.NewWaybillActivity;
import pt.brileza.android.nettrans.activities.occurrences.AddOccurrenceActivity;
import pt.brileza.android.nettrans.activities.processes.NewProcessActivity;
import pt.brileza.android.nettrans.asynctasks.LoadTask;
import pt.brileza.android.nettrans.asynctasks.SendClientsTask;
import pt.brileza.android.nettrans.asynctasks.UploadTask;
import pt.brileza.android.nettrans.asynctasks.ValidateMobileKeyTask;
import pt.brileza.android.nettrans.datatypes.documents.DocumentType;
import pt.brileza.android.nettrans.db.DataSource;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.devicemanager.OSManager;
import pt.brileza.android.nettrans.fragments.operator.AgendaFragment;
import pt.brileza.android.nettrans.fragments.operator.DisplayClientsFragment;
import pt.brileza.android.nettrans.fragments.operator.DisplayProcessesFragment;
import pt.brileza.android.nettrans.fragments.operator.DisplayRoutesFragment;
import pt.brileza.android.nettrans.fragments.operator.MessagesFragment;
import pt.brileza.android.nettrans.fragments.operator.OpOccurrencesFragment;
import pt.brileza.android.nettrans.fragments.operator.OperatorFormsFragment;
import pt.brileza.android.nettrans.fragments.operator.OperatorWebFragment;
import pt.brileza.android.nettrans.utils.Compatibility;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * This is the main class of the application. It contains the options menu and displays the options selected by the
 * user. On request it synchronizes data with the server, uploading pending data and downloading new data.
 */
public class BusinessInfoActivity extends FragmentActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

	// ----- REQUEST CODES ----- //
	public static final int REQUEST_SYNCHRONIZE = 20;

	// ---- RESULT CODES ---- //
	public static final int RESULT_NEW_DATA = 10;

	// ----- DIALOG TYPES ----- //
	public static final int TYPE_SYNCHRONIZE = 2;
	public static final int TYPE_REMOVE_DOC = 3;

	// ----- CONTEXT MENUS ----- //
	public static final int CONTEXT_DOCUMENT_ACTIONS = 1;
	private static final int CONTEXT_CREATE_DOC = 2;

	// ----- LOGGER ----- //
	private static final String TAG = "BusinessInfoActivity";

	// ----- DATABASE ----- //
	private DatabaseManager dbManager;
	private DataSource dataSource;

	// ----- FRAGMENT ----- //
	private FragmentManager fm;
	/**
	 * This is the fragment tag of the current screen, such as "Calendar". It is used with
	 * findFragmentByTag, not as a displayed title.
	 */
	private String shown;
	private TabHost tabHost;

	// ----- VENDOR CONFIGURATIONS ----- //
	private VendorConfigurations configs;

	// ----- TEMP DATA ----- //
	private String opName;
	private EditText searchField;
	private ImageView searchView;
	/**
	 * This holds the localized tab title of the current screen and is compared with getString(...)
	 * values in changeTo.
	 */
	private String selectedScreen = "";
	private ProgressDialog progressDialog;
	/**
	 * A saleToCopyID of 0 means no sale is being copied.
	 */
	private int saleToCopyID = 0, selectedContext = 0;
	/**
	 * -1 means no route has been chosen.
	 */
	private int routeID = -1;
	int tempSaleID = 0;
	private List<DocumentType> docTypes;
	private boolean insideCycle = false, redrawFragment = false;
	private boolean pendingSaleToCopy = false;
	private View contextView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info);

		// Registering this view lets onActivityResult open the document type context menu
		// programmatically.
		contextView = findViewById(R.id.contextView);
		registerForContextMenu(contextView);

		dbManager = DatabaseManager.getInstance();
		// The database is opened here once, but later paths may find it closed after a failed
		// synchronization and reopen it.
		dbManager.open();

		// Name of the Operator is received
		opName = getIntent().getStringExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME");
		((TextView) findViewById(R.id.opNameView)).setText(opName == null ? "" : opName);

		// Initializing objects
		searchField = (EditText) findViewById(R.id.searchField);
		searchView = (ImageView) findViewById(R.id.searchView);
		configs = VendorConfigurations.getInstance();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		fm = getSupportFragmentManager();

		// Phones and tablets have a different layout.
		if (tabHost == null)
			createTabletLayout();
		else
			createTabs();

		// On tablets the first fragment loaded is the agenda. On phones the first tab's fragment
		// was loaded through changeTo, which has already set both fields.
		if (tabHost == null) {
			selectedScreen = getString(R.string.tab_calendar);
			// shown must match the tag of the fragment added first, because changeTo looks up the
			// fragment to remove by this tag.
			shown = "Calendar";
		}

		// Loads the operator data
		dataSource = DataSource.getInstance();
		dataSource.updateOperatorData();
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "Entered on onResume");
		super.onResume();
		// The search field is cleared whenever the activity returns to the foreground.
		searchField.setText("");
	}

	@Override
	protected void onResumeFragments() {
		Log.v(TAG, "Entered on onResumeFragments");
		super.onResumeFragments();
		// insideCycle is true from onResumeFragments until onStop. onConfigurationChanged uses it
		// so that changeTo commits a fragment transaction only while the activity is started and
		// its state has not been saved.
		insideCycle = true;
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "Entered on onStop");
		insideCycle = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "Entered on onDestroy.");
		super.onDestroy();
		// This clears the operator data loaded by updateOperatorData in onCreate and refreshed
		// after each load.
		dataSource.clearOperatorData();
	}

	/**
	 * Loads the main fragment in the tablet layout. The agenda is always shown at start.
	 */
	private void createTabletLayout() {
		// Calendar fragment is loaded
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fragment_content, new AgendaFragment(), "Calendar");
		ft.commit();
	}

	/**
	 * Creates the necessary tabs. It is a personalized look of the tabhost that presents a horizontal scroll with all
	 * the options and automatic centering of the tabs when clicked.
	 */
	private void createTabs() {
		// Getting resources and create elements
		tabHost.setup();
		// The listener is set before any tab is added. Adding the first tab makes it the current
		// tab, and this listener then loads its fragment.
		tabHost.setOnTabChangedListener(this);
		Resources resources = getResources();
		TabFactory factory = new TabFactory(getBaseContext());

		// Calculate tab width.
		Display display = getWindowManager().getDefaultDisplay();
		// Tabs get a fixed width of 3.5 per screen width, so three and a half tabs fit and the
		// half tab hints that the strip scrolls. For example, a 1080 px wide display gives
		// (int)(1080 / 3.5) = 308 px per tab.
		int tabWidth = (int) (display.getWidth() / 3.5);

		// Creates the TabSpecs
		TabHost.TabSpec current;
		// A tab is added only when its configuration value is exactly 1. Tabs appear in the order
		// of these blocks, and that order sets each tab's index.
		if (configs.getTabAgenda() == 1) {
			current = tabHost.newTabSpec("Calendar");
			current.setIndicator(getString(R.string.tab_calendar), resources.getDrawable(R.drawable.icon_tab_agenda));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabProcesses() == 1) {
			current = tabHost.newTabSpec("Processes");
			current.setIndicator(getString(R.string.tab_processes),
					resources.getDrawable(R.drawable.icon_tab_processes));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabMessages() == 1) {
			current = tabHost.newTabSpec("Messages");
			current.setIndicator(getString(R.string.tab_messages), resources.getDrawable(R.drawable.icon_tab_messages));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabAppointments() == 1) {
			current = tabHost.newTabSpec("Occurrences");
			current.setIndicator(getString(R.string.tab_occurrences),
					resources.getDrawable(R.drawable.icon_tab_occurrences));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabRoutes() == 1) {
			current = tabHost.newTabSpec("Routes");
			current.setIndicator(getString(R.string.tab_routes), resources.getDrawable(R.drawable.icon_tab_routes));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabClients() == 1) {
			current = tabHost.newTabSpec("Clients");
			current.setIndicator(getString(R.string.tab_clients), resources.getDrawable(R.drawable.icon_tab_clients));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabDocuments() == 1) {
			current = tabHost.newTabSpec("Documents");
			current.setIndicator(getString(R.string.tab_documents),
					resources.getDrawable(R.drawable.icon_tab_documents));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabOpportunities() == 1) {
			current = tabHost.newTabSpec("Contacts");
			current.setIndicator(getString(R.string.tab_contacts),
					resources.getDrawable(R.drawable.icon_tab_opportunities));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabTimesheets() == 1) {
			current = tabHost.newTabSpec("Timesheet");
			current.setIndicator(getString(R.string.tab_timesheet),
					resources.getDrawable(R.drawable.icon_tab_timesheets));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabExpenses() == 1) {
			current = tabHost.newTabSpec("Expenses");
			current.setIndicator(getString(R.string.tab_expenses), resources.getDrawable(R.drawable.icon_tab_expenses));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabForms() == 1) {
			current = tabHost.newTabSpec("Forms");
			current.setIndicator(getString(R.string.tab_forms), resources.getDrawable(R.drawable.icon_tab_forms));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		if (configs.getTabCatalog() == 1) {
			current = tabHost.newTabSpec("Catalog");
			current.setIndicator(getString(R.string.tab_catalog), resources.getDrawable(R.drawable.icon_tab_catalog));
			current.setContent(factory);
			tabHost.addTab(current);
		}

		// Needs to be set to a fixed width, otherwise tabs width would not be the same.
		int maxTabs = tabHost.getTabWidget().getChildCount();
		// When the vendor configuration enables no tab, the activity closes. The getChildAt(0)
		// call below would otherwise have no child to read.
		if (maxTabs == 0) {
			Log.e(TAG, "There are no tabs to present. Leaving now!", null);
			finish();
			return;
		}

		// All tabs take the height of the first tab, so only their width changes.
		int tabHeight = tabHost.getTabWidget().getChildAt(0).getLayoutParams().height;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, tabHeight);
		// The first tab starts highlighted because it is the one selected when the tabs are
		// created.
		for (int i = 0; i < maxTabs; i++) {
			tabHost.getTabWidget().getChildAt(i).setLayoutParams(lp);
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator);
			((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(i == 0 ? resources
					.getColor(R.color.text_tab_light) : resources.getColor(R.color.text_tab_dark));
		}
	}

	/**
	 * When the tab is clicked, it is automatically centered and its title is highlighted.
	 * 
	 * @param tabName
	 *            The name of the tab clicked.
	 */
	@Override
	public void onTabChanged(String tabName) {
		int tab = tabHost.getCurrentTab(); // Current selected tab
		TabWidget tw = tabHost.getTabWidget(); // Tab container as a TabWidget
		Display display = getWindowManager().getDefaultDisplay(); // Display
		int width = display.getWidth();

		// Calculating
		int tabStart = tw.getChildAt(tab).getLeft();
		int tabWidth = tw.getChildAt(tab).getWidth();
		// This is the scroll offset that puts the centre of the chosen tab at the centre of the
		// screen. For example, on a 1080 px display a tab at left 616 and width 308 gives 616 +
		// 154 - 540 = 230.
		int tabMargin = (tabStart + (tabWidth / 2)) - (width / 2);

		Resources resources = getResources();
		for (int i = 0; i < tw.getChildCount(); i++)
			((TextView) tw.getChildAt(i).findViewById(android.R.id.title)).setTextColor(i == tab ? resources
					.getColor(R.color.text_tab_light) : resources.getColor(R.color.text_tab_dark));
		// Tabs near the left edge give a negative offset, so it is clamped to 0 and the strip
		// stays at its start.
		if (tabMargin < 0)
			tabMargin = 0;

		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hScrollView);
		hsv.smoothScrollTo(tabMargin, 0);

		// Clears the search field when changing between fragments.
		searchField.setText("");

		// Calls the same method to display the proper fragment.
		if (tabName.equals("Calendar"))
			changeTo(getString(R.string.tab_calendar));
		if (tabName.equals("Messages"))
			changeTo(getString(R.string.tab_messages));
		if (tabName.equals("Occurrences"))
			changeTo(getString(R.string.tab_occurrences));
		if (tabName.equals("Routes"))
			changeTo(getString(R.string.tab_routes));
		if (tabName.equals("Clients"))
			changeTo(getString(R.string.tab_clients));
		if (tabName.equals("Contacts"))
			changeTo(getString(R.string.tab_contacts));
		if (tabName.equals("Documents"))
			changeTo(getString(R.string.tab_documents));
		if (tabName.equals("Expenses"))
			changeTo(getString(R.string.tab_expenses));
		if (tabName.equals("Timesheet"))
			changeTo(getString(R.string.tab_timesheet));
		if (tabName.equals("Processes"))
			changeTo(getString(R.string.tab_processes));
		if (tabName.equals("Stock"))
			changeTo(getString(R.string.tab_stock));
		if (tabName.equals("WebPage"))
			changeTo(getString(R.string.tab_webpage));
		if (tabName.equals("Forms"))
			changeTo(getString(R.string.tab_forms));
		if (tabName.equals("Catalog"))
			changeTo(getString(R.string.tab_catalog));
	}

	/**
	 * The TabContentFactory implements the createTabContent from the TabHost widget. Each tab gets an empty view, the
	 * content is shown by fragments.
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	/**
	 * @return The ID of the route that must be displayed.
	 */
	public int getRouteID() {
		return routeID;
	}

	public void setRouteID(int routeID) {
		this.routeID = routeID;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_business_screen, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Feature to deny the user to sync the information when he is in demonstration mode
		if (Preferences.getIsDemo(getApplicationContext()))
			menu.findItem(R.id.menu_synchronize).setVisible(false);
		// If the vendor cannot create new clients from his terminal.
		if (!configs.isCreateClients())
			menu.findItem(R.id.menu_add_client).setVisible(false);

		// If the vendor has no occurrences tab, the menu to create occurrences is not shown.
		if (configs.getTabAppointments() == 0)
			menu.findItem(R.id.menu_add_occurrence).setVisible(false);

		// If the vendor has no contacts tab, the menu to create contacts is not shown.
		if (configs.getTabOpportunities() == 0)
			menu.findItem(R.id.menu_new_contact).setVisible(false);

		// If the vendor has no expenses tab, this option must not be shown.
		if (configs.getTabExpenses() == 0)
			menu.findItem(R.id.menu_add_expense).setVisible(false);

		// If the vendor has no timesheets tab, this option must not be shown.
		if (configs.getTabTimesheets() == 0)
			menu.findItem(R.id.menu_add_timesheet).setVisible(false);

		// New processes can be created only when the processes tab is enabled and process creation
		// is allowed, so either condition alone hides the item.
		if (configs.getTabProcesses() == 0 || !configs.isCreateNewProcess())
			menu.findItem(R.id.menu_new_process).setVisible(false);

		// If the tab is not shown the menu neither.
		if (configs.getTabCatalog() == 0)
			menu.findItem(R.id.menu_load_images).setVisible(false);

		return true;
	}

	/**
	 * This is the main action controller.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.menu_add_occurrence:
			i = new Intent(this, AddOccurrenceActivity.class);
			i.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_TYPE", // Passing as extra the type of the occurrence to create
					Values.GENERAL_OCCURRENCE_TYPE);
			// RESULT_NEW_DATA is used here as the request code. onActivityResult has no case for
			// it, so its result falls into the default branch.
			startActivityForResult(i, RESULT_NEW_DATA);
			return true;

		case R.id.menu_add_client:
			startActivity(new Intent(this, AddClientActivity.class));
			return true;

		case R.id.menu_issue_waybill:
			i = new Intent(this, NewWaybillActivity.class);
			i.putExtra("pt.brileza.nettrans.EXTRA_TYPE_CODE", "GT");
			startActivity(i);
			return true;

		case R.id.menu_new_process:
			startActivity(new Intent(this, NewProcessActivity.class));
			return true;

		case R.id.menu_synchronize:
			// Feature to deny the user to sync the information when he is in demonstration mode
			if (Preferences.getIsDemo(getApplicationContext())) {
				createDialog(R.string.attention, R.string.demo_availability);
				return true;
			}

			try {
				if (!dbManager.isOpen())
					dbManager.open();

				// When documents are still open, the synchronization continues only if the user
				// confirms. The confirm button calls synchronizeData directly, without the
				// connection check and key validation below.
				if (!dbManager.isDocumentsSynchronized()) { // validates there are open documents or commercial moves
					createDialog(R.string.attention, R.string.dialog_open_documents, R.string.synchronize,
							R.string.cancel, TYPE_SYNCHRONIZE);
					return true;
				}
			} catch (Exception e) {
			}

			// This will determine if the smartphone has Internet. This will be done before loading.
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				createDialog(R.string.attention, R.string.no_connection);
				return true;
			}

			// This progress dialog stays on screen until validateMobileKeyResult dismisses it.
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.validating_data), getResources()
					.getText(R.string.validating_mobile_key));
			new ValidateMobileKeyTask(this).execute(new String[] { Preferences
					.getCurrentMobileKey(getApplicationContext()) });
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This method is used inside the changeTo.
	 * 
	 * @param searchBubble
	 *            Whether, or not, the search bubble would be visible.
	 * @param searchView
	 *            Whether, or not, the search button would be visible.
	 */
	private void setSearchVisible(boolean searchBubble, boolean searchView) {
		searchField.setVisibility(searchBubble ? View.VISIBLE : View.GONE);
		this.searchView.setVisibility(searchView ? View.VISIBLE : View.GONE);
	}

	/**
	 * This is used just when an error message must be displayed, an informational message that has just a "ok" button.
	 * 
	 * @param titleRes
	 *            The resource of the title to be shown.
	 * @param messageRes
	 *            The resource of the message to be shown.
	 */
	private void createDialog(int titleRes, int messageRes) {
		// Creates custom alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageRes).setTitle(titleRes);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * This method is used in creation of dialogs to perform actions against the database.
	 * 
	 * @param titleRes
	 *            The resource of the title to be shown.
	 * @param messageRes
	 *            The resource of the message to be shown.
	 * @param positiveRes
	 *            The resource of the positive button to be shown.
	 * @param neutralRes
	 *            The resource of the neutral button to be shown, which only closes the dialog.
	 * @param type
	 *            The type of the button controller, deciding the action of the positive button.
	 */
	private void createDialog(int titleRes, int messageRes, int positiveRes, int neutralRes, final int type) {
		// Creates custom alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageRes).setTitle(titleRes);

		builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (type == TYPE_SYNCHRONIZE)
					synchronizeData();
			}
		});

		builder.setNeutralButton(neutralRes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Uploads the pending data, sending the new clients first. If there is nothing to upload, the data is loaded from
	 * the server.
	 */
	private void synchronizeData() {
		try {
			dbManager.open();

			// When there is pending data, only the upload is started here. The download follows in
			// uploadTaskResult, which calls loadingData only when the result is not -1.
			if (!dbManager.isSynchronized()) { // checks if the information was previously uploaded

				Log.v(TAG, "There is pending data to send.");
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.dialog_uploading),
						getResources().getText(R.string.dialog_wait));

				if (dbManager.hasNewClients()) {
					new SendClientsTask() {
						@Override
						protected void onPostExecute(Integer clientResult) {
							// UploadTask starts when SendClientsTask has finished. New clients are
							// therefore sent before it, and a result of -1 stops the
							// synchronization before anything else is uploaded.
							if (clientResult.intValue() == -1) {
								if (progressDialog != null)
									progressDialog.dismiss();
								// As in the catch below, the database is closed and the loading
								// error dialog is shown.
								dbManager.close();
								createDialog(R.string.attention, R.string.error_loading_information);
							} else
								new UploadTask(BusinessInfoActivity.this).execute();
						}
					}.execute();
					return;
				}

				new UploadTask(this).execute();
			} else
				loadingData();
		} catch (Exception e) {
			// The database is left closed here, which is why the other database paths check
			// isOpen() and reopen it before use.
			dbManager.close();
			createDialog(R.string.attention, R.string.error_loading_information);
		}
	}

	/**
	 * Logs in again with the stored credentials to update the operator configurations. If the login fails the activity
	 * is closed.
	 */
	private void updateUserConfigurations() {
		// The credentials come from the stored vendor configurations, not from user input.
		String username = VendorConfigurations.getConfigs().getUsername();
		String password = VendorConfigurations.getConfigs().getPassword();
		try {
			if (!dbManager.isOpen())
				dbManager.open();
			// A failed login closes the activity, and onDestroy then clears the operator data.
			if (!dbManager.login(username, password)) {
				Toast.makeText(getApplicationContext(), R.string.error_updating_op_configs, Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("pt.brileza.nettrans.EXTRA_TYPE_ACTION_COPY", false)) {
				// When the extra is missing, 0 is stored, the same value used for "no sale to
				// copy".
				saleToCopyID = data.getIntExtra("pt.brileza.nettrans.EXTRA_COPY_FROM_SALE_ID", 0);
				pendingSaleToCopy = true;
				selectedContext = CONTEXT_CREATE_DOC;
				// contextView was registered for a context menu in onCreate, so this opens the
				// document type menu without a long press.
				openContextMenu(contextView);
			}
			break;
		case REQUEST_SYNCHRONIZE:
			// When ChangeKeyActivity returns RESULT_OK, the same clear-database confirmation is
			// offered as when the stored key is valid.
			if (requestCode == REQUEST_SYNCHRONIZE && resultCode == RESULT_OK)
				createDialog(R.string.attention, R.string.clear_database, R.string.ok, R.string.cancel, TYPE_SYNCHRONIZE);
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads new information from the server.
	 */
	private void loadingData() {
		// This will determine if the smartphone has Internet. This will be done before loading.
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			createDialog(R.string.attention, R.string.no_connection);
			return;
		}

		try {
			if (!dbManager.isOpen())
				dbManager.open();
			// Clean database from previous incomplete loadings
			dbManager.cleanIncompleteLoading();
		} catch (Exception e) {
			createDialog(R.string.attention, R.string.error_loading_information);
			return;
		}

		progressDialog = ProgressDialog.show(this,
				getResources().getText(R.string.dialog_loading), getResources().getText(R.string.dialog_wait));
		new LoadTask(this).execute();
	}

	public String getOperatorName() {
		return opName;
	}

	/**
	 * Replaces the shown fragment with the one of the selected option.
	 * 
	 * @param option The string representing the option selected, usually returned by a getString() call.
	 */
	public void changeTo(String option) {
		Log.v(TAG, "Changed to tab: " + option);
		// An option that is already shown is not loaded again. The only exception is the Catalog tab.
		if (option.equals(selectedScreen) && !getString(R.string.tab_catalog).equals(selectedScreen)) {
			Log.v(TAG, "The option is already selected.");
			return;
		} else
			selectedScreen = option;
		searchField.setText(""); // The search bubble is always reset
		Compatibility.invalidateOptionsMenu(this); // The options menus is redrawn according to the new fragment

		// shown holds the tag of the fragment on screen. It must equal the tag passed to ft.add
		// below, or the old fragment will not be found and removed.
		Fragment lastFragment = fm.findFragmentByTag(shown);
		FragmentTransaction ft = fm.beginTransaction();

		// No fragment carries the tag when nothing has been added under it yet, so the removal is
		// skipped.
		if (lastFragment != null) {
			ft.remove(lastFragment);
		}

		if (option.equals(getString(R.string.tab_calendar))) {
			setSearchVisible(false, false);
			shown = "Calendar";
			ft.add(R.id.fragment_content, new AgendaFragment(), "Calendar");

		} else if (option.equals(getString(R.string.tab_messages))) {
			setSearchVisible(false, false);
			shown = "Messages";
			ft.add(R.id.fragment_content, new MessagesFragment(), "Messages");

		} else if (option.equals(getString(R.string.tab_occurrences))) {
			setSearchVisible(true, false);
			shown = "Occurrences";
			ft.add(R.id.fragment_content, new OpOccurrencesFragment(), "Occurrences");

		} else if (option.equals(getString(R.string.tab_routes))) {
			setSearchVisible(false, false);
			shown = "Routes";
			ft.add(R.id.fragment_content, new DisplayRoutesFragment(), "Routes");

		} else if (option.equals(getString(R.string.tab_clients))) {
			setSearchVisible(true, false);
			shown = "Clients";
			ft.add(R.id.fragment_content, new DisplayClientsFragment(), "Clients");

		} else if (option.equals(getString(R.string.tab_processes))) {
			setSearchVisible(false, true);
			shown = "Processes";
			ft.add(R.id.fragment_content, new DisplayProcessesFragment(), "Processes");

		} else if (option.equals(getString(R.string.tab_webpage))) {
			shown = "WebPage";
			ft.add(R.id.fragment_content, new OperatorWebFragment(), "WebPage");

		} else if (option.equals(getString(R.string.tab_forms))) {
			setSearchVisible(false, false);
			shown = "Forms";
			ft.add(R.id.fragment_content, new OperatorFormsFragment(), "Forms");

		}

		ft.commit();
	}

	public void setSaleId(int saleID) {
		tempSaleID = saleID;
	}

	public void setSelectedContext(int selectedContext) {
		this.selectedContext = selectedContext;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// pendingSaleToCopy lets the sale id set in onActivityResult survive exactly one opening
		// of this menu. Any other opening resets saleToCopyID to 0, which means there is no sale
		// to copy.
		if (selectedContext == CONTEXT_CREATE_DOC) {
			if (pendingSaleToCopy)
				pendingSaleToCopy = false;
			else
				saleToCopyID = 0;

			menu.setHeaderTitle(R.string.context_title_doc_type);
			menu.setHeaderIcon(R.drawable.ic_launcher);
			try {
				dbManager.open();
				docTypes = dbManager.getSellDocumentTypes();
				if (docTypes.size() == 0) {
					Log.w(TAG, "There are no document types available.");
					createDialog(R.string.attention, R.string.error_doc_types);
				} else {
					// Each item id is the position of its document type in docTypes, so a selected
					// id maps back to docTypes by index.
					for (int i = 0; i < docTypes.size(); i++)
						menu.add(Menu.NONE, i, Menu.NONE, docTypes.get(i).toString());
				}
			} catch (Exception e) {
				Log.e(TAG, "An error occurred getting the document types.", e);
				createDialog(R.string.attention, R.string.error_getting_doctypes);
			}
		} else if (selectedContext == CONTEXT_DOCUMENT_ACTIONS && v.getId() == R.id.salesList) {
			menu.setHeaderTitle(R.string.actions);
			menu.setHeaderIcon(R.drawable.ic_launcher);
			getMenuInflater().inflate(R.menu.context_sale_lines, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (selectedContext == CONTEXT_DOCUMENT_ACTIONS) {
			Log.v(TAG, "Entered on CONTEXT_DOCUMENT_ACTIONS");
			switch (item.getItemId()) {
			case R.id.edit_item:
				try {
					if (!dbManager.isOpen())
						dbManager.open();
					if (dbManager.isSaleClosed(tempSaleID)) {
						createDialog(R.string.attention, R.string.sale_closed);
						return true;
					}

					dbManager.getCustomerBySaleID(tempSaleID);
				} catch (Exception e) {
					Log.e(TAG, "An error occurred performing the edit action.", e);
					createDialog(R.string.attention, R.string.error_performing_action);
					return false;
				}
				return true;
			case R.id.remove_item:
				try {
					if (!dbManager.isOpen())
						dbManager.open();
					if (dbManager.isSaleClosed(tempSaleID)) {
						createDialog(R.string.attention, R.string.sale_closed);
						return true;
					}
				} catch (Exception e) {
					Log.e(TAG, "An error occurred performing the edit action.", e);
					createDialog(R.string.attention, R.string.error_performing_action);
					return false;
				}

				createDialog(R.string.attention, R.string.confirm_remove, TYPE_REMOVE_DOC);
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Created to notify the user when changes are lost and are not recoverable.
	 * 
	 * @param titleRes
	 *            The resource of the title.
	 * @param messageRes
	 *            The resource of the message.
	 * @param type
	 *            The type that refers to the call to the proper method. Depending on the option selected.
	 */
	private void createDialog(int titleRes, int messageRes, final int type) {
		// Creates custom alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageRes).setTitle(titleRes);

		builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (type == TYPE_SYNCHRONIZE)
					synchronizeData();
				else if (type == TYPE_REMOVE_DOC) {
					// The document chosen in the context menu is removed with its lines and tax
					// incidences.
					try {
						if (!dbManager.isOpen())
							dbManager.open();
						dbManager.deleteSaleLines(tempSaleID);
						dbManager.deleteIncidencesEntries(tempSaleID);
						dbManager.deletePendingSale(tempSaleID);
					} catch (Exception e) {
						Log.e(TAG, "An error occurred removing the document.", e);
						createDialog(R.string.attention, R.string.error_performing_action);
					}
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void validateMobileKeyResult(int resultCode) {
		// This dismisses the progress dialog opened before ValidateMobileKeyTask was started.
		if (progressDialog != null)
			progressDialog.dismiss();

		// A result of 0 means the key was accepted. Any other value opens ChangeKeyActivity with
		// REQUEST_SYNCHRONIZE so that its result continues the synchronization in
		// onActivityResult.
		if (resultCode != 0) {
			// If the mobile key was not valid a new activity to let the user write a new key is opened
			Intent i = new Intent(this, ChangeKeyActivity.class);
			i.putExtra("pt.brileza.nettrans.EXTRA_TITLE", getString(R.string.invalid_mobile_key));
			startActivityForResult(i, REQUEST_SYNCHRONIZE);
		} else
			// Asks to clear previous data and synchronize
			createDialog(R.string.attention, R.string.clear_database, R.string.ok, R.string.cancel, TYPE_SYNCHRONIZE);
	}

	/**
	 * Validates if the loading was successful and displays a message to notify the user. Also updates user permissions
	 * and refreshes the shown fragment with the new data available.
	 * 
	 * @param resultCode
	 *            The code returned by the LoadTask.
	 */
	public void loadDataResult(int resultCode) {
		if (progressDialog != null)
			progressDialog.dismiss();

		// Only -1 counts as a failed load. Any other code counts as success and logs in again to
		// refresh the operator configurations.
		if (resultCode == -1)
			createDialog(R.string.attention, R.string.error_loading);
		else {
			Toast.makeText(getApplicationContext(), R.string.loading_successful, Toast.LENGTH_LONG).show();
			updateUserConfigurations();
		}
		// The operator data is reloaded whether the load failed or succeeded.
		dataSource.updateOperatorData();

		// The shown fragment is refreshed in order to display the new data
		Fragment f = fm.findFragmentByTag(shown);
		// Only the agenda and process list fragments are refreshed in place. Other fragments keep
		// what they showed before the load.
		if (f instanceof AgendaFragment) {
			((AgendaFragment) f).refreshCalendar();
		} else if (f instanceof DisplayProcessesFragment) {
			((DisplayProcessesFragment) f).updateProcessList();
		}
	}

	/**
	 * Informs the user about the result of the UploadTask. If the uploading was successful a loading task is executed.
	 * 
	 * @param resultCode
	 *            The code returned by the UploadTask.
	 */
	public void uploadTaskResult(int resultCode) {
		if (progressDialog != null)
			progressDialog.dismiss();

		if (resultCode == -1) {
			createDialog(R.string.attention, R.string.error_uploading);
		} else {
			Toast.makeText(getApplicationContext(), R.string.uploading_successful, Toast.LENGTH_LONG).show();
			loadingData();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "Entered on onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		// The catalog is reloaded when the configuration changes while the activity is active
		if (shown == "Catalog" && insideCycle)
			changeTo(getString(R.string.tab_catalog));
	}

	public ImageView getSearchView() {
		return searchView;
	}

	@Override
	public void onClick(View v) {
	}

}
