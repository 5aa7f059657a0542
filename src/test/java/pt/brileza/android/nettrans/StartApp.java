package pt.brileza.android.nettrans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.brileza.android.nettrans.activities.LoginActivity;

/**
 * The README's start command: the company server stand-in with the sample data, and the app's
 * launcher LoginActivity in Robolectric as its host, as on a new install (no licence is given).
 * Prints what the screen shows. Not a test (its name does not end in Test); run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("Company server stand-in on http://127.0.0.1:" + TestSupport.port() + ", uploads in "
				+ TestSupport.uploads());

		// A new install; the user grants the permissions LoginActivity asks for.
		TestSupport.installed();

		Activity top = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(top);

		// Robolectric records the activities an activity starts; each is opened over the last.
		Intent next;
		while ((next = shadowOf(top).getNextStartedActivity()) != null) {
			top = Robolectric.buildActivity(activityClass(next), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("--- opened over it:");
			print(top);
		}

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("--- dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("Screen " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\":");
		print(activity.getWindow().getDecorView(), "  ");
	}

	/** The texts (or hints) of the shown text views, buttons and fields, in layout order. */
	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view.getClass().getSimpleName();
			if (text.getText().length() > 0) {
				System.out.println(indent + kind + ": " + text.getText() + (view.isEnabled() ? "" : " (disabled)"));
			} else if (text.getHint() != null) {
				System.out.println(indent + kind + ": [" + text.getHint() + "]" + (view.isEnabled() ? "" : " (disabled)"));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
