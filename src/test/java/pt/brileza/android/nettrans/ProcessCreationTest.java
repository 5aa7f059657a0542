/*
 * Drives the process screens over the sample data that TestSupport loads. One test creates a
 * process from the hub's menu, then finds it in the grouped process list and in the text sent on
 * the next sync. Another adds a row while the search screen is paused and checks that it is found
 * after resume. A third makes one insert fail and checks that the next save is kept. The last
 * checks that reused process rows reset their views, and that a second host activity lists the
 * processes. Each test loads its own data, and the main looper is idled after an action so posted
 * work has run before views are read.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.NewProcessActivity;
import pt.brileza.android.nettrans.activities.search.SearchProcessActivity;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.datatypes.processes.ProcessGroup;
import pt.brileza.android.nettrans.datatypes.processes.ProcessStatus;
import pt.brileza.android.nettrans.datatypes.processes.ProcessType;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.operator.DisplayProcessesFragment;

/** Creating a process from the hub: it shows in the process list and goes up on the next Sync. */
@RunWith(RobolectricTestRunner.class)
public class ProcessCreationTest {

	/**
	 * The list scan and the database count pick out the created process by this exact notes text.
	 */
	private static final String NOTES = "Collect the pallets at gate 3";

	@Test
	public void newProcessIsListedAndSent() throws Exception {
		TestSupport.loadSampleData();
		// The controller is kept so the hub can be paused while the new process screen is in front
		// and resumed afterwards, as a back stack would do.
		ActivityController<BusinessInfoActivity> hubController = Robolectric.buildActivity(BusinessInfoActivity.class).setup();
		BusinessInfoActivity hub = hubController.get();

		assertTrue(shadowOf(hub).clickMenuItem(R.id.menu_new_process));
		// getNextStartedActivity consumes the recorded intent, and that same intent builds the
		// next screen so it receives whatever the hub put in it.
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(NewProcessActivity.class.getName(), started.getComponent().getClassName());
		// Pausing here makes the later resume run the hub's resume path with the new row already
		// stored.
		hubController.pause();

		NewProcessActivity screen = Robolectric.buildActivity(NewProcessActivity.class, started).setup().get();
		// Lets posted work, such as the spinners' selection callbacks, run before the selections
		// and the name field are read.
		shadowOf(Looper.getMainLooper()).idle();
		ProcessType type = (ProcessType) ((Spinner) screen.findViewById(R.id.typeSpinner)).getSelectedItem();
		ProcessStatus status = (ProcessStatus) ((Spinner) screen.findViewById(R.id.statusSpinner)).getSelectedItem();
		// A null status would only fail later, as a NullPointerException in getName or
		// getSalesupID; this fails it with a plain assertion.
		assertNotNull(status);
		// Choosing the type fills the description with its name
		assertEquals(type.getName(), ((EditText) screen.findViewById(R.id.nameText)).getText().toString());
		((EditText) screen.findViewById(R.id.notesText)).setText(NOTES);
		screen.findViewById(R.id.saveButton).performClick();
		// The success toast together with isFinishing shows that the save went through and closed
		// the screen.
		assertEquals(screen.getString(R.string.success_adding_process), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		hubController.resume();
		// The tab switch commits a fragment transaction, so the looper is idled before the
		// fragment's view is looked up.
		hub.changeTo(hub.getString(R.string.tab_processes));
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is found by the tag the hub gives the processes tab.
		Fragment fragment = hub.getSupportFragmentManager().findFragmentByTag("Processes");
		ExpandableListAdapter adapter = ((ExpandableListView) fragment.getView().findViewById(R.id.processesList))
				.getExpandableListAdapter();
		MyProcess listed = null;
		// The list is grouped, so every child of every group is scanned. The group that holds the
		// match must be named after the chosen type. If several children matched, the last one
		// would be kept.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				MyProcess p = (MyProcess) adapter.getChild(g, c);
				if (NOTES.equals(p.getNotes())) {
					listed = p;
					assertEquals(type.getName(), ((ProcessGroup) adapter.getGroup(g)).getName());
				}
			}
		}
		assertNotNull("the new process is in the list", listed);
		assertEquals(type.getName(), listed.getName());
		assertEquals(status.getName(), listed.getProcessStatus());
		// A negative id marks a process made on the device. The upload text below is expected to
		// carry that same id.
		assertTrue(listed.getSalesupID() < 0);

		// The check needs the PROCESS element with PROCESS_ID and then PROCESS_STATUS_ID, each
		// quoted, followed by a space. The whole string is the failure message so a mismatch can
		// be read.
		String upload = DatabaseManager.getInstance().getNewProcessesString();
		assertTrue(upload, upload.contains("<PROCESS PROCESS_ID=\"" + listed.getSalesupID() + "\" PROCESS_STATUS_ID=\""
				+ status.getSalesupID() + "\" "));
	}

	@Test
	public void processSearchFindsTheProcessesReloadedOnResume() throws Exception {
		TestSupport.loadSampleData();
		ActivityController<SearchProcessActivity> controller = Robolectric.buildActivity(SearchProcessActivity.class).setup();
		ListView processes = (ListView) controller.get().findViewById(R.id.searchList);
		EditText field = (EditText) controller.get().findViewById(R.id.searchField);
		field.setText("padaria");
		// idleUntil keeps running the looper until the filtered list holds exactly one row.
		TestSupport.idleUntil(() -> processes.getAdapter().getCount() == 1, "the processes filter");
		controller.pause();
		// The row is written while the activity is paused, so only a reload on resume can bring it
		// into the list.
		DatabaseManager.getInstance().open();
		// Values pair with columns by position: id 703, type 1, status 1 and client 102.
		DatabaseManager.getInstance().addElement(Arrays.asList("703", "P0003", "Return Padaria Sol", "1", "1", "102"),
				Arrays.asList("SALESUP_ID", "CODE", "NAME", "PROCESS_TYPE_ID", "PROCESS_STATUS_ID", "CLIENT_ID"), "POS_PROCESSES");
		controller.resume();
		// A different search text makes the filter run again after resume; a count of two means
		// the reloaded data includes the new row.
		field.setText("padari");
		TestSupport.idleUntil(() -> processes.getAdapter().getCount() == 2, "the processes filter");
	}

	/**
	 * With no known operators and no departments: the back key only asks, and after an insert that
	 * fails (its table away) the next save is kept, seen from another connection.
	 */
	@Test
	public void newProcessAsksOnBackAndIsKeptAfterAFailedInsertWithNoOperatorsOrDepartments() throws Exception {
		TestSupport.loadSampleData();
		// A second connection to the same database file changes the tables behind the screen's
		// back.
		SQLiteDatabase other = TestSupport.otherConnection();
		// With these two tables empty, the screen must build its choices from empty lists.
		other.delete("POS_KNOWN_OPERATORS", null, null);
		other.delete("POS_DEPARTMENTS", null, null);
		NewProcessActivity screen = Robolectric.buildActivity(NewProcessActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Both the down and the up event are sent, so back handling on either one fires. The
		// screen then stays open, showing a dialog instead.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		// The negative answer dismisses the dialog and keeps the screen, so the same screen is
		// used for the saves below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) screen.findViewById(R.id.notesText)).setText(NOTES);
		// Moving the table away makes the first insert fail, and the screen must stay open. The
		// table is restored before the second click.
		other.execSQL("alter table POS_PROCESSES rename to POS_PROCESSES_AWAY");
		screen.findViewById(R.id.saveButton).performClick();
		assertFalse(screen.isFinishing());
		other.execSQL("alter table POS_PROCESSES_AWAY rename to POS_PROCESSES");
		screen.findViewById(R.id.saveButton).performClick();
		assertEquals(screen.getString(R.string.success_adding_process), ShadowToast.getTextOfLatestToast());
		// Exactly one row, read through the other connection, shows that the failed attempt left
		// nothing behind and that the retry was committed.
		assertEquals(1, DatabaseUtils.longForQuery(other, "select count(*) from POS_PROCESSES where NOTES = ?",
				new String[] { NOTES }));
	}

	@Test
	public void processRowsShowTheirOwnNotesAndAddressInAnyHost() throws Exception {
		TestSupport.loadSampleData();
		// A process kept with neither notes nor destination, beside the sample ones
		MyProcess bare = new MyProcess();
		// Type 601 and status 1 are set, with an empty code and no notes or destination.
		bare.setTypeID(601);
		bare.setStatusID(1);
		bare.setCode("");
		bare.setName("Pickup");
		DatabaseManager.getInstance().open();
		// The loop below finds this process by its negative id.
		DatabaseManager.getInstance().addProcess(bare);
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		hub.changeTo(hub.getString(R.string.tab_processes));
		shadowOf(Looper.getMainLooper()).idle();

		// One row shows the bare process, then a sample one, then the bare one again
		ExpandableListView list = (ExpandableListView) hub.getSupportFragmentManager().findFragmentByTag("Processes")
				.getView().findViewById(R.id.processesList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int[] sample = null, created = null;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				int id = ((MyProcess) adapter.getChild(g, c)).getSalesupID();
				// Sample process 701 is the one whose notes are asserted visible. If either id is
				// missing, the array stays null and the indexing below throws.
				if (id == 701) sample = new int[] { g, c };
				if (id < 0) created = new int[] { g, c };
			}
		}
		// A null convertView builds a fresh row. Passing that row back for the sample and then for
		// the bare process makes the adapter reset the visibility of notes and address every time.
		View row = adapter.getChildView(created[0], created[1], false, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.notesView).getVisibility());
		row = adapter.getChildView(sample[0], sample[1], false, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.notesView).getVisibility());
		row = adapter.getChildView(created[0], created[1], false, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.addressView).getVisibility());

		// A host with no search field of its own lists them too, also once the list is rebuilt
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new DisplayProcessesFragment();
		other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Detaching and then attaching destroys and rebuilds the fragment's view. commitNow
		// applies each step at once, so the rebuilt adapter can be compared with the hub's.
		other.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		other.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		assertEquals(adapter.getGroupCount(), ((ExpandableListView) fragment.getView().findViewById(R.id.processesList))
				.getExpandableListAdapter().getGroupCount());
	}
}
