/*
 * Runs as a single JUnit test on top of AppTest, so the backend process is started and stopped
 * around it. launch() loops over intents. It builds each activity with Robolectric, drains the
 * main looper until the activity records a started intent or time runs out, prints the visible
 * text, then uses that intent for the next turn. collect() walks the view tree depth-first to
 * gather the text.
 */
package com.brilatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (mvn test -Dtest=AppLauncher): does the device's part and no more. It starts
 * the backend stand-in, gives the device a location fix, launches the manifest's launcher activity
 * and, as the system would, opens each activity that the app starts, printing each screen's
 * visible text. It stops when no new screen has come for ten seconds.
 */
public class AppLauncher extends AppTest {

	@Test
	public void launch() throws Exception {
		giveLocation();
		// Null when the manifest has no launcher activity, in which case the loop never runs.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		while (intent != null) {
			// asSubclass throws ClassCastException if the intent names a class that is not an
			// Activity.
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			long end = System.currentTimeMillis() + 10000;
			Intent next = null;
			// getNextStartedActivity removes one intent per call, so only the first intent a
			// screen starts is followed and the rest are dropped.
			while (next == null && System.currentTimeMillis() < end) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				next = shadowOf(screen).getNextStartedActivity();
				// Gives background request threads time to post their results to the main looper
				// before the next idle.
				Thread.sleep(50);
			}
			StringBuilder text = new StringBuilder();
			// Text is gathered after the wait, so it includes content filled in by responses that
			// arrived during it.
			collect(screen.getWindow().getDecorView(), text);
			System.out.println("== " + screen.getClass().getSimpleName() + " ==" + text);
			intent = next;
		}
	}

	private static void collect(View v, StringBuilder out) {
		// A view that is GONE or INVISIBLE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
