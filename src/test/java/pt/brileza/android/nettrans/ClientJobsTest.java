/*
 * Robolectric tests that drive the route, client, occurrence and search screens the way a user
 * would. Most tests load the sample data through TestSupport, build an activity, act on its views
 * or menu, then take the next started intent and build the target activity from it. Results travel
 * between screens only when a test passes them back with receiveResult. Sync tests end by reading
 * the upload text that TestSupport recorded. The failure tests rename a table from a second SQLite
 * connection so that one save fails, restore the table, then check the retried save from that same
 * connection. The helpers at the end idle the main looper, fill fields, confirm time pickers and
 * find list rows by the text they show.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.nettrans.activities.ChangeKeyActivity;
import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.AddClientActivity;
import pt.brileza.android.nettrans.activities.clients.AddClientNotesActivity;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.occurrences.AddOccurrenceActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.route.RouteScreenActivity;
import pt.brileza.android.nettrans.activities.search.SearchClientsActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.routes.Route;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.routes.DisplayRouteLnFragment;
import pt.brileza.android.nettrans.fragments.routes.RouteListFragment;

/**
 * Routes and clients over the sample data of the server stand-in: route 201 "Porto centre" visits
 * customers 101 Cafe Central, 102 Padaria Sol and 103 Mercado Norte.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {

	@Test
	public void routesTabOpensTheRouteWhoseVisitOpensTheClient() throws Exception {
		TestSupport.loadSampleData();
		// setup() takes the hub through create, start and resume, so its tabs exist before the
		// Routes tab is selected.
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Routes");
		// Queued main-looper work runs here, so the fragment behind the Routes tab and its list
		// exist before they are looked up by tag.
		idle();
		// The row is built by the adapter and clicked directly. Opening the route therefore
		// depends on a click listener on the row view itself, not on an item listener of the
		// ListView.
		rowNamed(list(hub.getSupportFragmentManager().findFragmentByTag("Routes").getView()), "Porto centre").performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call
		// returns only intents started after this one.
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(RouteScreenActivity.class.getName(), started.getComponent().getClassName());

		// The new activity is built from the intent the hub started, so it reads the same route
		// extra it would get on a device.
		RouteScreenActivity route = Robolectric.buildActivity(RouteScreenActivity.class, started).setup().get();
		assertEquals("Porto centre", ((TextView) route.findViewById(R.id.routeView)).getText().toString());
		ListView visits = visits(route);
		// Three visits, one for each customer of the sample route.
		assertEquals(3, visits.getAdapter().getCount());

		// The search field narrows the visits by name
		((EditText) route.findViewById(R.id.searchField)).setText("sol");
		// The filter result is not asserted right after setText. Instead the test waits until the
		// adapter count drops from 3 to 1, with the label naming what timed out.
		TestSupport.idleUntil(() -> visits.getAdapter().getCount() == 1, "the visits filter");
		rowNamed(visits, "Padaria Sol").performClick();
		started = shadowOf(route).getNextStartedActivity();
		assertEquals(ClientScreenActivity.class.getName(), started.getComponent().getClassName());
		ClientScreenActivity sheet = Robolectric.buildActivity(ClientScreenActivity.class, started).setup().get();
		assertEquals("Padaria Sol", ((TextView) sheet.findViewById(R.id.clientNameView)).getText().toString());
	}

	@Test
	public void clientAddedFromTheRouteJoinsItsVisitsAndIsSentOnSync() throws Exception {
		TestSupport.loadSampleData();
		// The first route of the list; the spinner check further down expects its id to be 201.
		Route porto = DatabaseManager.getInstance().getRoutesList().get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteScreenActivity.class);
		// The route object goes in under the key the route screen reads it from.
		intent.putExtra("pt.brileza.android.nettrans.datatypes.Route", porto);
		ActivityController<RouteScreenActivity> screen = Robolectric.buildActivity(RouteScreenActivity.class, intent).setup();
		RouteScreenActivity route = screen.get();

		// No configuration turns createClients on, so the menu is hidden: its handler runs here
		assertTrue(shadowOf(route).clickMenuItem(R.id.menu_add_client));
		// The menu handler does not open the form itself; it starts the add-client activity, which
		// the test then builds from that intent.
		Intent started = shadowOf(route).getNextStartedActivity();
		assertEquals(AddClientActivity.class.getName(), started.getComponent().getClassName());
		AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, started).setup().get();
		// The form's route spinner starts on the route it was opened from, here the one with
		// SalesUp id 201.
		assertEquals(201, ((Route) ((Spinner) form.findViewById(R.id.routesSpinner)).getSelectedItem()).getSalesupID());
		type(form, R.id.nameField, "Talho Ribeira");
		type(form, R.id.fiscalNameField, "Talho Ribeira Lda");
		type(form, R.id.nifField, "123456789");
		((CheckBox) form.findViewById(R.id.nationalCheck)).setChecked(true);
		type(form, R.id.cityField, "Porto");
		type(form, R.id.addressField, "Cais da Ribeira 3");
		type(form, R.id.postalCodeField, "4050-500");
		type(form, R.id.phoneField, "220000004");
		type(form, R.id.contactField, "Paulo");
		// pickTime confirms the time through the dialog. The field then shows a zero-padded hour
		// and minute, so 7 and 30 give "07:30" and 19 and 5 give "19:05".
		pickTime(form, R.id.openingField, "openingPicker", 7, 30);
		pickTime(form, R.id.closingField, "closingPicker", 19, 5);
		assertEquals("07:30", ((EditText) form.findViewById(R.id.openingField)).getText().toString());
		assertEquals("19:05", ((EditText) form.findViewById(R.id.closingField)).getText().toString());
		// A valid save shows the success toast, finishes the form and sets RESULT_OK with a result
		// intent. The route screen needs that intent in the next step.
		form.findViewById(R.id.saveButton).performClick();
		assertEquals(form.getString(R.string.success_adding_new_client), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// Back on the route: the new client is its fourth visit and its sheet opens
		shadowOf(route).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		started = shadowOf(route).getNextStartedActivity();
		assertEquals(ClientScreenActivity.class.getName(), started.getComponent().getClassName());
		ClientScreenActivity sheet = Robolectric.buildActivity(ClientScreenActivity.class, started).setup().get();
		assertEquals("Talho Ribeira", ((TextView) sheet.findViewById(R.id.clientNameView)).getText().toString());
		// The visit count is read after a pause and resume of the route screen. Three sample
		// visits plus the new client give 4.
		screen.pause().resume();
		assertEquals(4, visits(route).getAdapter().getCount());

		syncFromTheHub();
		String sent = TestSupport.uploaded("Upload_iPad_Data");
		// The upload must place the new client on route code R1 at position 4, after the three
		// existing visits, with its tax number and the picked hours. The whole upload is the
		// failure message, so a failure shows what was sent.
		assertTrue(sent, sent.contains("VOLTA=\"R1\" POSVOLTA=\"4\" NOME=\"Talho Ribeira\"")
				&& sent.contains("CONTRIBUINTE=\"123456789\"")
				&& sent.contains("HORARIOFUNCABE=\"07:30\" HORARIOFUNCFEC=\"19:05\""));
	}

	@Test
	public void vendorNotesFromTheClientSheetAreSavedAndSentOnSync() throws Exception {
		TestSupport.loadSampleData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientScreenActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID",
				DatabaseManager.getInstance().getCustomer("SALESUPID", 101).getId());
		ClientScreenActivity sheet = Robolectric.buildActivity(ClientScreenActivity.class, intent).setup().get();

		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_vendor_notes));
		Intent started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(AddClientNotesActivity.class.getName(), started.getComponent().getClassName());
		AddClientNotesActivity notes = Robolectric.buildActivity(AddClientNotesActivity.class, started).setup().get();
		assertEquals("Cafe Central", ((TextView) notes.findViewById(R.id.clientNameView)).getText().toString());
		type(notes, R.id.notesText, "Call before delivering");
		notes.findViewById(R.id.saveButton).performClick();
		assertEquals(notes.getString(R.string.client_updated_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(notes.isFinishing());

		DatabaseManager db = DatabaseManager.getInstance();
		// The manager is opened before it is queried directly.
		db.open();
		assertEquals("Call before delivering", db.getCustomer("SALESUPID", 101).getVendorMessage());

		syncFromTheHub();
		String sent = TestSupport.uploaded("MYTEAM_MOBILE_UPLOAD");
		// The vendor note travels in the mobile upload as the NOTES attribute of the CLIENT
		// element for SalesUp id 101.
		assertTrue(sent, sent.contains("<CLIENT CLIENT_ID=\"101\" NOTES=\"Call before delivering\">"));
	}

	@Test
	public void occurrenceClientFieldPicksTheClientFromTheSearch() throws Exception {
		TestSupport.loadSampleData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOccurrenceActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_TYPE", 0);
		AddOccurrenceActivity occurrence = Robolectric.buildActivity(AddOccurrenceActivity.class, intent).setup().get();
		EditText clientField = (EditText) occurrence.findViewById(R.id.clientField);
		// Clicking the client field starts the client search for a result instead of letting the
		// user type a name.
		clientField.performClick();
		Intent started = shadowOf(occurrence).getNextStartedActivity();
		assertEquals(SearchClientsActivity.class.getName(), started.getComponent().getClassName());

		SearchClientsActivity search = Robolectric.buildActivity(SearchClientsActivity.class, started).setup().get();
		ListView customers = (ListView) search.findViewById(R.id.searchList);
		// The unfiltered search lists the three sample customers.
		assertEquals(3, customers.getAdapter().getCount());
		((EditText) search.findViewById(R.id.searchField)).setText("norte");
		TestSupport.idleUntil(() -> customers.getAdapter().getCount() == 1, "the clients filter");
		rowNamed(customers, "Mercado Norte").performClick();
		// Picking a row finishes the search. The chosen Customer goes back as a serializable
		// extra, and its SalesUp id is checked to be 103.
		assertTrue(search.isFinishing());
		Intent picked = shadowOf(search).getResultIntent();
		assertEquals(103, ((Customer) picked.getSerializableExtra("pt.brileza.android.nettrans.datatypes.Customer")).getSalesupID());

		// Given the picked customer back, the occurrence screen writes its name into the client
		// field.
		shadowOf(occurrence).receiveResult(started, Activity.RESULT_OK, picked);
		assertEquals("Mercado Norte", clientField.getText().toString());
	}

	/** After a save that fails (the route lines table away) the next save is kept, seen from another connection. */
	@Test
	public void clientIsKeptWhenSavedAgainAfterAFailedSave() throws Exception {
		TestSupport.loadSampleData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClientActivity.class);
		intent.putExtra("pt.brileza.android.nettrans.datatypes.Route", DatabaseManager.getInstance().getRoutesList().get(0));
		AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, intent).setup().get();
		type(form, R.id.nameField, "Loja Foz");
		type(form, R.id.fiscalNameField, "Loja Foz Lda");
		type(form, R.id.nifField, "123456789");
		((CheckBox) form.findViewById(R.id.nationalCheck)).setChecked(true);
		type(form, R.id.cityField, "Porto");
		type(form, R.id.addressField, "Rua da Foz 1");
		type(form, R.id.postalCodeField, "4150-100");
		type(form, R.id.phoneField, "220000005");
		type(form, R.id.contactField, "Rita");
		// The second connection shares the database with DatabaseManager. Renames and counts made
		// here happen outside the app's own code.
		SQLiteDatabase other = TestSupport.otherConnection();
		// With the route lines table renamed, the save cannot store the visit, so it must fail and
		// leave the form open.
		other.execSQL("alter table POS_ROUTELN rename to POS_ROUTELN_AWAY");
		form.findViewById(R.id.saveButton).performClick();
		assertFalse(form.isFinishing());
		// The table is restored and the same filled form is saved again.
		other.execSQL("alter table POS_ROUTELN_AWAY rename to POS_ROUTELN");
		form.findViewById(R.id.saveButton).performClick();
		assertEquals(form.getString(R.string.success_adding_new_client), ShadowToast.getTextOfLatestToast());
		// A count of exactly 1 means the failed attempt left no customer row behind; a leftover
		// row would make it 2.
		assertEquals(1, DatabaseUtils.longForQuery(other, "select count(*) from POS_CUSTOMERS where NAME = 'Loja Foz'", null));
	}

	/** A no-visit note whose client status update fails keeps nothing, so saving again stores it once. */
	@Test
	public void noVisitNoteIsStoredOnceAfterAFailedSave() throws Exception {
		TestSupport.loadSampleData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOccurrenceActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_TYPE", 2);
		intent.putExtra("pt.brileza.android.nettrans.datatypes.Customer", DatabaseManager.getInstance().getCustomer("SALESUPID", 101));
		AddOccurrenceActivity note = Robolectric.buildActivity(AddOccurrenceActivity.class, intent).setup().get();
		type(note, R.id.descriptionField, "Shutters down");
		SQLiteDatabase other = TestSupport.otherConnection();
		String stored = "select count(*) from POS_OCCURRENCES where NOTES = 'Shutters down'";
		// With the customers table renamed, the client status update of the save fails.
		other.execSQL("alter table POS_CUSTOMERS rename to POS_CUSTOMERS_AWAY");
		note.findViewById(R.id.saveButton).performClick();
		other.execSQL("alter table POS_CUSTOMERS_AWAY rename to POS_CUSTOMERS");
		assertEquals(note.getString(R.string.occurrence_error), ShadowToast.getTextOfLatestToast());
		// Zero rows: the occurrence written in the failed save is not kept.
		assertEquals(0, DatabaseUtils.longForQuery(other, stored, null));
		note.findViewById(R.id.saveButton).performClick();
		assertEquals(note.getString(R.string.occurrence_added), ShadowToast.getTextOfLatestToast());
		// One row after the retry, not two, so nothing from the first attempt came back.
		assertEquals(1, DatabaseUtils.longForQuery(other, stored, null));
	}

	/** Recreated on the phone and on the tablet layout, the route shows one visits list. */
	@Test
	public void recreatedRouteScreenKeepsOneVisitsList() throws Exception {
		TestSupport.loadSampleData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteScreenActivity.class);
		intent.putExtra("pt.brileza.android.nettrans.datatypes.Route", DatabaseManager.getInstance().getRoutesList().get(0));
		// An empty string gives the default configuration, and the "+" prefix adds the large
		// screen size to it. The same route is therefore checked on both layouts.
		for (String qualifiers : new String[] { "", "+large" }) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			// recreate() destroys the activity and rebuilds it from its saved state, so fragments
			// restored by the manager and any the new instance adds are both present.
			RouteScreenActivity route = Robolectric.buildActivity(RouteScreenActivity.class, intent).setup().recreate().get();
			idle();
			// Fragments of the visits list type are counted across the whole manager. The
			// qualifiers string is the failure message, so a failure names the layout.
			long lists = route.getSupportFragmentManager().getFragments().stream()
					.filter(f -> f instanceof DisplayRouteLnFragment).count();
			assertEquals(qualifiers, 1, lists);
			assertEquals(3, visits(route).getAdapter().getCount());
		}
	}

	/** Sync with a new client: the confirmation returns while the client is still being sent, then the sync goes on. */
	@Test
	public void syncSendsNewClientsWithoutHoldingTheScreen() throws Exception {
		TestSupport.loadSampleData();
		// A customer row flagged ANDROID_NEW makes hasNewClients true until the sync has sent it.
		DatabaseManager.getInstance().addElement(Arrays.asList("Talho Novo", "*", "1"),
				Arrays.asList("NAME", "ROUTE_CODE", "ANDROID_NEW"), "POS_CUSTOMERS");
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		// The key check's result is passed to the hub directly, which brings up the clear-database
		// question confirmed below.
		hub.validateMobileKeyResult(0);
		CountDownLatch screenAnswered = new CountDownLatch(1);
		// From here on, each AsyncTask runs on its own thread that first waits up to five seconds
		// on the latch. Background work therefore starts only after the test has checked the
		// screen.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				screenAnswered.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			task.run();
		}).start());
		try {
			// Confirming the question starts the sync.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// The new client is still flagged because its upload task is held by the latch. The
			// confirmation therefore returned without waiting for the send.
			assertTrue(DatabaseManager.getInstance().hasNewClients());
			// Releasing the latch lets the held tasks run, and the sync must then reach its
			// success toast.
			screenAnswered.countDown();
			TestSupport.idleUntil(() -> hub.getString(R.string.loading_successful).equals(ShadowToast.getTextOfLatestToast()),
					"the synchronization");
		} finally {
			// Inside finally, the default executor is restored even when an assertion fails, so
			// later tests do not inherit the threaded one.
			ShadowPausedAsyncTask.reset();
		}
		assertTrue(TestSupport.uploaded("Upload_iPad_Data").contains("Talho Novo"));
	}

	/**
	 * The hub's Sync: the stand-in refuses the sample key, so the check is passed as the
	 * activity's own result, then the clear-database question is confirmed.
	 */
	private static void syncFromTheHub() throws Exception {
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		assertTrue(shadowOf(hub).clickMenuItem(R.id.menu_synchronize));
		// Pressing Sync does not start the key check at once, so the test waits until the hub has
		// started an activity.
		TestSupport.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null, "the key check");
		assertEquals(ChangeKeyActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// The key check is answered with result 0, which leads to the clear-database question.
		hub.validateMobileKeyResult(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> hub.getString(R.string.loading_successful).equals(ShadowToast.getTextOfLatestToast()),
				"the synchronization");
	}

	private static void idle() {
		// Runs the main-looper tasks that are due now; tasks posted with a delay are not run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Sets a time in the field's picker dialog, as the user does. */
	private static void pickTime(FragmentActivity activity, int field, String tag, int hour, int minute) {
		// Clicking the field shows its picker as a DialogFragment under the tag. Idling commits
		// that transaction, so findFragmentByTag can see it.
		activity.findViewById(field).performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(tag)).getDialog();
		// The time is set on the dialog and confirmed with its positive button. This runs the
		// dialog's time-set callback, the same path a user's choice takes.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static ListView list(View view) {
		return (ListView) view.findViewById(R.id.itemsList);
	}

	private static ListView visits(FragmentActivity route) {
		// The visits list belongs to whichever fragment currently fills the content container, on
		// either layout.
		return list(route.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView());
	}

	/** The row of the list that shows the text, as the adapter builds it. */
	private static View rowNamed(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows that were never laid
			// out on screen are found too.
			View row = adapter.getView(i, null, list);
			// Some row layouts have no middle text, hence the null check before its text is
			// compared. The right text is expected in every row.
			if (text.equals(((TextView) row.findViewById(R.id.rightText)).getText().toString())
					|| (row.findViewById(R.id.middleText) != null
							&& text.equals(((TextView) row.findViewById(R.id.middleText)).getText().toString()))) {
				return row;
			}
		}
		// Failing with the wanted text makes a missing row show up in the test report.
		throw new AssertionError("No row shows " + text);
	}

	@Test
	public void clientSearchFindsTheCustomersReloadedOnResume() throws Exception {
		TestSupport.loadSampleData();
		ActivityController<SearchClientsActivity> controller = Robolectric.buildActivity(SearchClientsActivity.class).setup();
		ListView customers = (ListView) controller.get().findViewById(R.id.searchList);
		type(controller.get(), R.id.searchField, "norte");
		TestSupport.idleUntil(() -> customers.getAdapter().getCount() == 1, "the clients filter");
		// The screen is paused before the insert, so the new customer can appear only through the
		// reload on resume.
		controller.pause();
		DatabaseManager.getInstance().open();
		// A fourth customer, SalesUp id 104, whose name also contains "nort".
		DatabaseManager.getInstance().addElement(Arrays.asList("104", "C104", "Bar do Norte"),
				Arrays.asList("SALESUPID", "CODE", "NAME"), "POS_CUSTOMERS");
		controller.resume();
		// Changing the text runs the filter again over the reloaded list, so "nort" now matches
		// two customers.
		type(controller.get(), R.id.searchField, "nort");
		TestSupport.idleUntil(() -> customers.getAdapter().getCount() == 2, "the clients filter");
	}

	@Test
	public void routeSideMenuKeepsItsVisitsTabWhenItsViewIsRebuilt() throws Exception {
		// The menu fragment is hosted by a plain FragmentActivity, so it is tested alone, outside
		// the route screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment menu = new RouteListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
		// Detaching destroys the fragment's view and attaching builds it again. The first menu
		// entry must still be the visits tab label.
		host.getSupportFragmentManager().beginTransaction().detach(menu).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(menu).commitNow();
		ListView list = (ListView) menu.getView().findViewById(R.id.routeMenuList);
		assertEquals(host.getString(R.string.tab_visits), list.getAdapter().getItem(0));
	}
}
