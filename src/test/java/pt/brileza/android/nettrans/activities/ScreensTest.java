/*
 * Drives the client and process screens in Robolectric over the sample data that
 * TestSupport.loadSampleData downloads into an emptied database and logs the operator into. Each
 * test builds an activity, reaches the next screen through a list row or a menu item, pops the
 * Intent Robolectric recorded with getNextStartedActivity, then builds that activity from the same
 * Intent to check its tabs, fragments and extras. After every UI action the main looper is idled,
 * because tab changes, fragment transactions and dialog clicks are delivered through it. Work on
 * AsyncTasks runs on real threads, so those waits go through TestSupport.idleUntil, which polls
 * the looper.
 */
package pt.brileza.android.nettrans.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.nettrans.TestSupport;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.activities.occurrences.AddOccurrenceActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.activities.resources.NewResourceActivity;
import pt.brileza.android.nettrans.activities.webpages.WebDocumentActivity;
import pt.brileza.android.nettrans.activities.webpages.WebPageActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.EntityWebFragment;
import pt.brileza.android.nettrans.fragments.client.ClientFormsFragment;
import pt.brileza.android.nettrans.fragments.client.ClientProfileFragment;
import pt.brileza.android.nettrans.fragments.processes.DisplayResourcesFragment;
import pt.brileza.android.nettrans.fragments.processes.ProcessDetailsFragment;
import pt.brileza.android.nettrans.fragments.processes.ProcessFormsFragment;
import pt.brileza.android.nettrans.fragments.processes.WebDisplayFragment;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * The client and process sheets and the web screens, opened from their callers over the sample
 * data of the server stand-in (customer 101 with form type 1001, process 701 of that customer).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {


	/**
	 * Clicks the row of customer 101 in the hub's clients list, then walks the client sheet
	 * through its tabs and through the two menu items that start other screens.
	 */
	@Test
	public void clientSheetOpensFromTheClientsListAndStartsItsScreens() throws Exception {
		// Must run before any activity is built, so the screens find the licence, the sample data
		// and a logged-in operator.
		TestSupport.loadSampleData();
		// The processes module, which the licence turns on, shows the client's processes
		VendorConfigurations.getInstance().activateModule("03");
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		hub.changeTo(hub.getString(R.string.tab_clients));
		// Lets the tab change run, so the fragment tagged Clients exists and has a view before it
		// is looked up.
		idle();
		ListView clients = (ListView) hub.getSupportFragmentManager().findFragmentByTag("Clients").getView()
				.findViewById(R.id.itemsList);
		// Rows are built straight from the adapter, not scrolled on screen. Each row's tag holds
		// its Customer, so only the row of 101 is clicked. performClick reaches the row's own
		// click listener, not the ListView's item listener, since the row is never attached to the
		// list.
		for (int i = 0; i < clients.getAdapter().getCount(); i++) {
			View row = clients.getAdapter().getView(i, null, clients);
			if (((Customer) row.getTag()).getSalesupID() == 101) {
				row.performClick();
			}
		}
		// The click only records the start. getNextStartedActivity removes that Intent from the
		// record, so a second call gives the next one or null.
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(ClientScreenActivity.class.getName(), started.getComponent().getClassName());

		// Built from the recorded Intent, so the sheet gets the extras the list put there;
		// getCustomerID shows it read 101.
		ClientScreenActivity sheet = Robolectric.buildActivity(ClientScreenActivity.class, started).setup().get();
		assertEquals("Cafe Central", ((TextView) sheet.findViewById(R.id.clientNameView)).getText().toString());
		assertEquals(101, sheet.getCustomerID());
		// hasTab compares the shown labels with the string resources, so these checks follow the
		// texts, not any tab ids.
		for (int tab : new int[] { R.string.tab_profile, R.string.tab_processes, R.string.tab_occurrences, R.string.tab_forms }) {
			assertTrue(hasTab(sheet, tab));
		}
		// The sample configuration has no documents tab and no client operations
		assertFalse(hasTab(sheet, R.string.tab_documents));
		assertFalse(hasTab(sheet, R.string.tab_webpage));
		// shown gives null for a tag with no fragment, so instanceof also fails when the tab is
		// missing.
		assertTrue(shown(sheet, "Profile") instanceof ClientProfileFragment);
		// Its supervisor notes show under their heading; the vendor's, empty, not even the heading
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.supervisorText).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.vendorText).getVisibility());

		// The processes tab lists the customer's process and shows the search button
		selectTab(sheet, R.string.tab_processes);
		// Selecting another tab leaves no fragment under the tag Profile, which shows the tabs
		// swap their fragments.
		assertNull(shown(sheet, "Profile"));
		assertEquals(View.VISIBLE, sheet.getSearchView().getVisibility());
		// getChild(0, 0) is the first process of the first group, where the sample process must
		// come first.
		ExpandableListAdapter processes = ((ExpandableListView) shown(sheet, "Processes").getView()
				.findViewById(R.id.processesList)).getExpandableListAdapter();
		assertEquals(701, ((MyProcess) processes.getChild(0, 0)).getSalesupID());

		selectTab(sheet, R.string.tab_forms);
		assertTrue(shown(sheet, "Forms") instanceof ClientFormsFragment);
		assertEquals(sheet.getString(R.string.no_forms), ((TextView) sheet.findViewById(R.id.no_forms)).getText().toString());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.no_forms).getVisibility());
		assertEquals(View.GONE, sheet.getSearchView().getVisibility());
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_new_form));
		// Index 0 is the first form type of the list; the extras checked below carry its id and
		// the customer's.
		chooseFromList(0);
		started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(NewFormActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1001, started.getIntExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", 0));
		assertEquals(101, started.getIntExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", 0));

		// Each menu action is read back right after its click, so the Intent checked is the one
		// this click started.
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_no_visit));
		started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(AddOccurrenceActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_TYPE", 0));
		// The customer goes into the Intent as a serialized Customer, not only as its id.
		assertEquals(101, ((Customer) started.getSerializableExtra("pt.brileza.android.nettrans.datatypes.Customer"))
				.getSalesupID());
	}

	/**
	 * Opens process 701 from the hub's processes list and changes its status with notes. It checks
	 * that the change is kept in the database and then sent in the upload of a sync.
	 */
	@Test
	public void processSheetChangesTheStatusAndSendsItOnSync() throws Exception {
		TestSupport.loadSampleData();
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		hub.changeTo(hub.getString(R.string.tab_processes));
		idle();
		ExpandableListView list = (ExpandableListView) hub.getSupportFragmentManager().findFragmentByTag("Processes")
				.getView().findViewById(R.id.processesList);
		// Only group 0 is searched; the row of 701 must be one of its children.
		for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(0); c++) {
			View row = list.getExpandableListAdapter().getChildView(0, c, false, null, list);
			if (((MyProcess) row.getTag()).getSalesupID() == 701) {
				row.performClick();
			}
		}
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(ProcessScreenActivity.class.getName(), started.getComponent().getClassName());

		ProcessScreenActivity sheet = Robolectric.buildActivity(ProcessScreenActivity.class, started).setup().get();
		assertEquals("Delivery Cafe Central", ((TextView) sheet.findViewById(R.id.processNameView)).getText().toString());
		for (int tab : new int[] { R.string.tab_profile, R.string.tab_forms, R.string.tab_equipments, R.string.tab_attach_docs,
				R.string.tab_webpage }) {
			assertTrue(hasTab(sheet, tab));
		}
		// statusShown also asserts that the Profile tab holds a ProcessDetailsFragment, so it
		// fails when another tab is showing.
		assertEquals("Open", statusShown(sheet));

		// Status "Delivered" (second of the type), with notes
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_change_status));
		// Index 1 picks the second status. The notes dialog is then found under its fragment tag,
		// and its positive button commits the change.
		chooseFromList(1);
		Dialog notes = ((DialogFragment) sheet.getSupportFragmentManager().findFragmentByTag("ChangeStatusDialog")).getDialog();
		((EditText) notes.findViewById(R.id.notesField)).setText("Left at the back door");
		((AlertDialog) notes).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the commit post its toast and refresh the profile before both are read.
		idle();
		assertEquals(sheet.getString(R.string.screen_status_changed), ShadowToast.getTextOfLatestToast());
		assertEquals("Delivered", statusShown(sheet));
		// Before any sync, the new status id is already in the XML the database builds for the
		// next upload.
		assertTrue(DatabaseManager.getInstance().getNewProcessesString()
				.contains("<PROCESS PROCESS_ID=\"701\" PROCESS_STATUS_ID=\"2\" "));

		// Sync: the stand-in refuses the sample key, so the check is passed as the activity's own result
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_synchronize));
		// The key check runs on a background task, so the test polls until that check starts
		// ChangeKeyActivity.
		TestSupport.idleUntil(() -> shadowOf(sheet).peekNextStartedActivity() != null, "the key check");
		assertEquals(ChangeKeyActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
		// Hands the sheet the result 0 directly, as that activity would return it, so the sync can
		// go on. The confirmation dialog then needs its positive button.
		sheet.validateMobileKeyResult(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> sheet.getString(R.string.loading_successful).equals(ShadowToast.getTextOfLatestToast()),
				"the synchronization");
		// uploaded joins every file saved for that call, so this passes if any upload carried the
		// new status.
		assertTrue(TestSupport.uploaded("MYTEAM_MOBILE_UPLOAD").contains("PROCESS_ID=\"701\" PROCESS_STATUS_ID=\"2\""));
		assertFalse(sheet.isFinishing());
	}

	/**
	 * The xhdpi qualifier makes getDimension scale by a density of 2, so, for example, a 10sp size
	 * becomes 20 pixels. The row's text size must match that scaled value to within 0.01.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void processSheetTabsStartFormsEquipmentAndTheWebScreens() throws Exception {
		TestSupport.loadSampleData();
		// Builds the sheet straight from an Intent with the process id, without going through the
		// hub.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessScreenActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 701);
		ProcessScreenActivity sheet = Robolectric.buildActivity(ProcessScreenActivity.class, intent).setup().get();

		selectTab(sheet, R.string.tab_forms);
		assertTrue(shown(sheet, "Forms") instanceof ProcessFormsFragment);
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_new_form));
		chooseFromList(0);
		Intent started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(NewFormActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1001, started.getIntExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", 0));
		assertEquals(701, started.getIntExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 0));

		selectTab(sheet, R.string.tab_equipments);
		assertTrue(shown(sheet, "Equipments") instanceof DisplayResourcesFragment);
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_new_resource));
		started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(NewResourceActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(701, started.getIntExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 0));
		// The resource screen gets the customer id 101 as well as the process id.
		assertEquals(101, started.getIntExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", 0));

		// An attached document, its texts in the small size of the dimension, opens with the address
		// kept in the database
		selectTab(sheet, R.string.tab_attach_docs);
		ListView docs = (ListView) shown(sheet, "InfoDocs").getView().findViewById(R.id.itemsList);
		assertEquals(sheet.getResources().getDimension(R.dimen.textSizeExtraSmall),
				((TextView) docs.getAdapter().getView(0, null, docs).findViewById(R.id.middleText)).getTextSize(), 0.01f);
		// clickFirstRow asserts the list has an adapter, then clicks a freshly built row 0.
		clickFirstRow(shown(sheet, "InfoDocs"));
		started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(WebDocumentActivity.class.getName(), started.getComponent().getClassName());
		WebDocumentActivity document = Robolectric.buildActivity(WebDocumentActivity.class, started).setup().get();
		// The loaded address begins with the domain seeded in the preferences.
		assertEquals("http://127.0.0.1:" + TestSupport.port() + "/docs/delivery-instructions.pdf",
				shadowOf((WebView) document.findViewById(R.id.webpageView)).getLastLoadedUrl());

		// A web operation opens its page through the task automation of the server, the screen
		// showing before a slow answer comes
		selectTab(sheet, R.string.tab_webpage);
		assertTrue(shown(sheet, "WebPage") instanceof EntityWebFragment);
		clickFirstRow(shown(sheet, "WebPage"));
		started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
		// AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time. While this blocker waits on the
		// latch, an AsyncTask started with execute() queues behind it, which holds the page's
		// answer back. The 10-second cap on await frees the executor even if countDown is never
		// reached.
		CountDownLatch answer = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, started).setup().get();
		assertEquals("Waybill", page.getTitle().toString());
		Fragment web = page.getSupportFragmentManager().findFragmentByTag("WebPage");
		assertTrue(web instanceof WebDisplayFragment);
		WebView webpage = (WebView) web.getView().findViewById(R.id.webpageView);
		// No URL loaded yet shows the screen is up before the answer.
		assertNull(shadowOf(webpage).getLastLoadedUrl());
		answer.countDown();
		TestSupport.idleUntil(() -> shadowOf(webpage).getLastLoadedUrl() != null, "the page");
		String url = shadowOf(webpage).getLastLoadedUrl();
		// The URL must carry the access key seeded by TestSupport. The assertion's message is the
		// URL itself, so a failure shows what was loaded.
		assertTrue(url, url.contains("/TaskAutomation/Task_Automation_Call.aspx?accesskey=" + TestSupport.KEY_ACCESS + "&id_task="));
	}

	/**
	 * Only the licence is seeded, and id 999 has no process, so loading fails at start.
	 */
	@Test
	public void unknownProcessClosesWithAnError() throws Exception {
		TestSupport.seedLicence();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessScreenActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 999);
		ProcessScreenActivity sheet = Robolectric.buildActivity(ProcessScreenActivity.class, intent).setup().get();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sheet.getString(R.string.screen_error_loading_process), shadowOf(error).getMessage().toString());
		// The error dialog's positive button finishes the sheet; idle delivers the click.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(sheet.isFinishing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads android.R.id.title inside each tab indicator, so it relies on the default label
	 * layout. Gives false when no label matches.
	 */
	private static boolean hasTab(FragmentActivity activity, int title) {
		TabWidget tabs = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView label = (TextView) tabs.getChildAt(i).findViewById(android.R.id.title);
			if (label.getText().toString().equals(activity.getString(title))) return true;
		}
		return false;
	}

	private static void selectTab(FragmentActivity activity, int title) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(activity.getString(title));
		idle();
	}

	private static Fragment shown(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String statusShown(ProcessScreenActivity sheet) {
		Fragment profile = shown(sheet, "Profile");
		assertTrue(profile instanceof ProcessDetailsFragment);
		return ((TextView) profile.getView().findViewById(R.id.statusField)).getText().toString();
	}

	/** Picks an entry of the list dialog on screen (form types, statuses). */
	private static void chooseFromList(int index) {
		// The first idle lets the list dialog that the menu click opened show, so it is the latest
		// dialog. The second idle runs what the choice triggers.
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/**
	 * Works only when rows set their own click listener, because the row built here is never
	 * attached to the ListView.
	 */
	private static void clickFirstRow(Fragment fragment) {
		ListView list = (ListView) fragment.getView().findViewById(R.id.itemsList);
		ListAdapter adapter = list.getAdapter();
		assertNotNull(adapter);
		adapter.getView(0, null, list).performClick();
	}

}
