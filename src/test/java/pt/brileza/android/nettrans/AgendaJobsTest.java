/*
 * Robolectric tests that load the sample data through TestSupport.loadSampleData and then drive
 * the agenda hub (BusinessInfoActivity), the day screen and the occurrence details, checking the
 * screens and the DatabaseManager state behind them. Sample occurrences are looked up by their
 * server id through dbId, which returns -1 once an occurrence is no longer open; that is how a
 * resolved occurrence is detected. The day list mixes appointments and deliveries, so row() looks
 * up an item by its class id and its id. The main looper is paused, so idle() runs posted work,
 * and background filtering is awaited with TestSupport.idleUntil.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.nettrans.activities.DayScreenActivity;
import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.occurrences.OccurrenceDetailsActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.datatypes.Appointment;
import pt.brileza.android.nettrans.datatypes.occurrences.Occurrence;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * The agenda and the occurrences over the sample data of the server stand-in: the appointment
 * (occurrence 501, customer 101) and the deliveries (processes 701, 702) of today, and a note of
 * customer 103 (occurrence 502).
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

	/**
	 * Passed to the hub and the day screen, and expected back in the intent the calendar starts.
	 */
	private static final String OPERATOR_NAME = "Ana Lopes";

	@Test
	public void calendarMarksTodayAndOpensTheDay() throws Exception {
		BusinessInfoActivity hub = hub();
		GridView grid = (GridView) hub.getSupportFragmentManager().findFragmentByTag("Calendar").getView()
				.findViewById(R.id.gridview);
		// Cells show the day of the month only, so today is matched by that number alone.
		int today = LocalDate.now().getDayOfMonth();
		View todayCell = null;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			String day = ((TextView) cell.findViewById(R.id.date)).getText().toString();
			// Cells with an empty date are padding before the first day of the month and are
			// skipped.
			if (day.isEmpty()) continue;
			boolean marked = cell.findViewById(R.id.contact_icon).getVisibility() == View.VISIBLE;
			// The icon shows only on days with events. The sample's events are all today, so every
			// other day must be unmarked; for example, with today the 15th, only cell "15" shows
			// the icon.
			assertEquals("day " + day, Integer.parseInt(day) == today, marked);
			if (Integer.parseInt(day) == today) {
				grid.performItemClick(cell, i, 0);
				todayCell = cell;
			}
		}
		// Fails when no cell showed today's number, which would mean no click happened either.
		assertTrue(todayCell != null);
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(DayScreenActivity.class.getName(), started.getComponent().getClassName());
		// The day travels as LocalDate.toString, the ISO year-month-day form.
		assertEquals(LocalDate.now().toString(), started.getStringExtra("pt.brileza.nettrans.EXTRA_AGENDA_DAY"));
		assertEquals(OPERATOR_NAME, started.getStringExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME"));
	}

	@Test
	public void dayListsTheAppointmentAndDeliveriesAndOpensThem() throws Exception {
		TestSupport.loadSampleData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayScreenActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_AGENDA_DAY", LocalDate.now().toString());
		intent.putExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME", OPERATOR_NAME);
		DayScreenActivity day = Robolectric.buildActivity(DayScreenActivity.class, intent).setup().get();
		ListView list = (ListView) day.findViewById(R.id.appointmentList);
		// Three rows: the one appointment and the two deliveries of today.
		assertEquals(3, list.getAdapter().getCount());

		// Rows are found by class and id: the deliveries' hours are read in the device's time zone
		View appointment = row(list, 0, dbId(501));
		assertEquals("10:00", text(appointment, R.id.leftText));
		assertEquals("Cafe Central", text(appointment, R.id.topRightText));
		assertEquals("Visit", text(appointment, R.id.middle1Text));
		appointment.performClick();
		Intent started = shadowOf(day).getNextStartedActivity();
		assertEquals(OccurrenceDetailsActivity.class.getName(), started.getComponent().getClassName());
		// The details screen receives the database id, not the server id 501.
		assertEquals(dbId(501), started.getIntExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_ID", -1));

		View delivery = row(list, 2, 701);
		assertEquals("Cafe Central", text(delivery, R.id.topRightText));
		// Status text of the delivery process as the day list shows it.
		assertEquals("Open", text(delivery, R.id.middle2Text));
		delivery.performClick();
		started = shadowOf(day).getNextStartedActivity();
		assertEquals(ProcessScreenActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(701, started.getIntExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", -1));
	}

	@Test
	public void messagesTabShowsTheOperatorAndTeamMessages() throws Exception {
		BusinessInfoActivity hub = hub();
		((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Messages");
		// The tab's fragment is created on tab change and needs the looper run before its view
		// exists.
		idle();
		String shown = ((TextView) hub.getSupportFragmentManager().findFragmentByTag("Messages").getView()
				.findViewById(R.id.messageField)).getText().toString();
		// The operator's message and the team's message are joined with a blank line.
		assertEquals("Check the van tyres before the route.\n\nTeam meeting on Friday at 9:00.", shown);
	}

	@Test
	public void occurrencesTabFiltersByTheSearchAndOpensARow() throws Exception {
		BusinessInfoActivity hub = hub();
		((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Occurrences");
		idle();
		final ListView list = (ListView) hub.getSupportFragmentManager().findFragmentByTag("Occurrences").getView()
				.findViewById(R.id.itemsList);
		// Both open occurrences of the sample data, 501 and 502.
		assertEquals(2, list.getAdapter().getCount());

		EditText search = (EditText) hub.findViewById(R.id.searchField);
		assertEquals(View.VISIBLE, search.getVisibility());
		// The search has an accent and the name does not, so the filter matches regardless of
		// accents. It runs in the background, hence the wait.
		search.setText("café");
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1, "the filter");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Cafe Central", text(row, R.id.topRightText));
		row.performClick();
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(OccurrenceDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(dbId(501), started.getIntExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_ID", -1));

		search.setText("");
		// Clearing the search restores the full list.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2, "the whole list");
	}

	@Test
	public void resolvedOccurrenceLeavesTheListAndGoesInTheUpload() throws Exception {
		TestSupport.loadSampleData();
		DatabaseManager db = DatabaseManager.getInstance();
		// Right after a download nothing is waiting to be sent.
		assertEquals("", db.getNewOccurrencesString());
		OccurrenceDetailsActivity details = details(dbId(501));
		// Only occurrences made on the device can be deleted
		assertFalse(details.findViewById(R.id.removeButton).isEnabled());

		((EditText) details.findViewById(R.id.notesView)).setText("Machine shown");
		details.findViewById(R.id.handleButton).performClick();
		// Confirming the dialog saves the occurrence as resolved; idle runs the posted result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(details.getString(R.string.occ_updated_success), ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());

		db.open();
		// A resolved occurrence is no longer returned by getOccurrencesList, so dbId gives -1.
		assertEquals(-1, dbId(501));
		String upload = db.getNewOccurrencesString();
		// The upload names the occurrence by its server id and the customer by code C001, and
		// carries the solved flag and the typed notes.
		assertTrue(upload, upload.startsWith("<OCCURRENCE OCCURRENCE_ID=\"501\" CLIENT_CODE=\"C001\" "));
		assertTrue(upload, upload.contains(" SOLVED=\"1\" ") && upload.contains(" SOLVED_NOTES=\"Machine shown\" "));
	}

	@Test
	public void occurrenceMadeOnTheDeviceIsDeletedAndNotSent() throws Exception {
		TestSupport.loadSampleData();
		DatabaseManager db = DatabaseManager.getInstance();
		Occurrence note = new Occurrence();
		note.setCustomerID(102);
		note.setNotes("Wrong shop");
		note.setOccurrenceID(302);
		note.setCauseID(-1);
		// An occurrence made locally, with no server id, for customer 102.
		db.addOccurrence(null, note);
		// A new local occurrence goes straight into the pending upload.
		assertTrue(db.getNewOccurrencesString().contains("Wrong shop"));
		int id = -1;
		for (Occurrence occ : db.getOccurrencesList()) {
			// Its database id is found by its notes; it stays -1 if nothing matches.
			if ("Wrong shop".equals(occ.getNotes())) id = occ.getDbID();
		}

		OccurrenceDetailsActivity details = details(id);
		// The remove button is enabled here, unlike for the downloaded occurrence above.
		details.findViewById(R.id.removeButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(details.getString(R.string.occ_deleted_success), ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());

		db.open();
		// The row is gone and the upload is empty again, so a deleted local occurrence is never
		// sent.
		assertNull(db.getOccurrenceById(id));
		assertEquals("", db.getNewOccurrencesString());
	}

	/** The hub after log-in, over the downloaded sample data. */
	private static BusinessInfoActivity hub() throws Exception {
		// Each call reloads the sample data, so tests do not depend on changes left by another
		// test.
		TestSupport.loadSampleData();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessInfoActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_OPERATOR_NAME", OPERATOR_NAME);
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class, intent).setup().get();
		// Lets the tab fragments attach before a test looks them up by tag.
		idle();
		return hub;
	}

	private static OccurrenceDetailsActivity details(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OccurrenceDetailsActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_ID", id);
		return Robolectric.buildActivity(OccurrenceDetailsActivity.class, intent).setup().get();
	}

	/** Database id of an open occurrence of the sample data, -1 when it is not open. */
	private static int dbId(int salesupId) throws Exception {
		DatabaseManager db = DatabaseManager.getInstance();
		// The database is opened before reading, because callers also use this after an activity
		// has run.
		db.open();
		for (Occurrence occ : db.getOccurrencesList()) {
			if (occ.getSalesupID() == salesupId) return occ.getDbID();
		}
		return -1;
	}

	/** The row of the day's list showing the appointment of that class and id. */
	private static View row(ListView list, int classId, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Appointment item = (Appointment) list.getAdapter().getItem(i);
			if (item.getClassID() == classId && item.getId() == id) return list.getAdapter().getView(i, null, list);
		}
		// Fails the test with the class and id that had no row.
		throw new AssertionError("No row for " + classId + "/" + id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void agendaWithOnlyTheOpportunitiesTabIsEmpty() throws Exception {
		TestSupport.loadSampleData();
		VendorConfigurations configs = VendorConfigurations.getInstance();
		// Only the opportunities tab stays on.
		configs.setTabAppointments(0);
		configs.setTabProcesses(0);
		configs.setTabOpportunities(1);
		DatabaseManager db = DatabaseManager.getInstance();
		assertTrue(db.getAppointmentList(LocalDate.now().toString()).isEmpty());
		// The first seven characters of the ISO date are the year and month, so the whole month
		// reports no events.
		assertTrue(db.hasEvents(LocalDate.now().toString().substring(0, 7)).isEmpty());
	}

	@Test
	public void customersAppointmentsComeWithTheirType() throws Exception {
		TestSupport.loadSampleData();
		// The second argument names the column that selects appointments; customer 101 has exactly
		// one.
		List<Occurrence> appointments = DatabaseManager.getInstance().getSpecificOccurrencesList(101, "oc.IS_APPOINTMENT");
		assertEquals(1, appointments.size());
		assertEquals("Visit", appointments.get(0).getType());
	}

	@Test
	public void appointmentWithoutAnHourShowsNoneInARecycledRow() throws Exception {
		TestSupport.loadSampleData();
		Occurrence call = new Occurrence();
		call.setCustomerID(102);
		call.setNotes("Call back");
		call.setOccurrenceID(302);
		call.setCauseID(-1);
		// Marked as an appointment for today, but no hour is ever set.
		call.setIsAppointment(1);
		call.setAppDate(LocalDate.now().toString());
		DatabaseManager.getInstance().addOccurrence(null, call);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayScreenActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_AGENDA_DAY", LocalDate.now().toString());
		// Built without the operator extra, which the day list does not need.
		DayScreenActivity day = Robolectric.buildActivity(DayScreenActivity.class, intent).setup().get();
		ListView list = (ListView) day.findViewById(R.id.appointmentList);
		View recycled = row(list, 0, dbId(501));
		// Rendering the sample appointment first gives a view whose hour field holds "10:00".
		assertEquals("10:00", text(recycled, R.id.leftText));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Appointment item = (Appointment) list.getAdapter().getItem(i);
			if (item.getClassID() == 0 && item.getId() != dbId(501)) {
				// That view is reused as the recycled view for the call, so its hour has to be
				// cleared rather than left at "10:00".
				assertEquals("", text(list.getAdapter().getView(i, recycled, list), R.id.leftText));
				return;
			}
		}
		// Reached only when no class 0 row other than the sample appointment was listed.
		throw new AssertionError("No row for the call");
	}
}
