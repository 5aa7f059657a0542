/*
 * Checks that the app's resources load: the login layout gives the expected widget types and its
 * button reaches the activity's click handler, and each layout in R.layout inflates inside a plain
 * FragmentActivity.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.brileza.android.nettrans.activities.LoginActivity;
import pt.brileza.android.nettrans.activities.R;

/** The resources in src/main/res: the launcher screen and every layout the code names. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void loginScreenInflatesAndItsButtonReachesOnClick() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertTrue(login.findViewById(R.id.usernameText) instanceof EditText);
		assertTrue(login.findViewById(R.id.passwordText) instanceof EditText);
		assertTrue(login.findViewById(R.id.rememberBox) instanceof CheckBox);

		// android:onClick="onClick" in the layout: with no username the activity refuses the login.
		login.findViewById(R.id.loginButton).performClick();
		// Clicking with empty fields gives a dialog whose message must be the wrong_credentials
		// string.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(login.getString(R.string.wrong_credentials), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LayoutInflater inflater = host.getLayoutInflater();
		// A parent is given with attachToRoot false, so layout parameters on each root resolve
		// without adding the view.
		FrameLayout parent = new FrameLayout(host);
		// Every field of R.layout is a static int id, read through reflection with a null target.
		for (Field layout : R.layout.class.getFields()) {
			try {
				assertNotNull(inflater.inflate(layout.getInt(null), parent, false));
			} catch (RuntimeException e) {
				// Rewrapping names the layout that failed, which the bare inflation error would
				// not show.
				throw new AssertionError("layout " + layout.getName(), e);
			}
		}
	}
}
