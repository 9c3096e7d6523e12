/*
 * Shared base for the Robolectric tests. A separate backend process is started before each test
 * and destroyed after it, and the JVM's HTTP proxy properties point the app's plain-HTTP requests
 * at that process. The static helpers drive screens: start builds an activity through setup(),
 * awaitStarted and follow wait for an activity to record a started intent and then build the
 * target from it, and await pumps the main looper while background responses arrive. The list
 * helpers subtract header and footer views, so every index is a data row.
 */
package com.brilatia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatia.activity.LoginActivity;
import com.brilatia.activity.MainActivity;
import com.brilatia.util.XListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against a fresh backend stand-in (stubs/server.py) per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Used by both giveLocation and loginAs, so the given fix and the stored position agree.
	 */
	public static final double LAT = 39.9042, LNG = 116.4074;
	private Process server;

	@Before
	public void startBackend() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone's user touches it
		server = new ProcessBuilder("python3", "stubs/server.py", "0").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		// Blocks until the script prints its first line, which is read as the port. If the process
		// exits before printing, readLine returns null and trim throws.
		String port = out.readLine().trim();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		// Keeps reading the process output so its pipe never fills, prefixing each line. After
		// destroy, the closed stream surfaces from lines() as UncheckedIOException.
		new Thread(() -> {
			try {
				out.lines().forEach(line -> System.out.println("[server] " + line));
			} catch (java.io.UncheckedIOException closed) {
				// the server was stopped
			}
		}).start();
	}

	@After
	public void stopBackend() {
		// The proxy properties stay set after this; the next @Before overwrites them.
		server.destroy();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The device's part: a last known GPS fix. */
	public static void giveLocation() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		// The current time keeps the fix as fresh as the moment of the call.
		l.setTime(System.currentTimeMillis());
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** What LoginActivity keeps for a logged-in member. */
	protected static void loginAs(String userid, String phone) {
		// commit() writes synchronously, so the values are present before any activity that starts
		// afterwards reads them.
		prefs("user_id").edit().putBoolean("state", true).putString("userid", userid)
				.putString("userphone", phone).putString("latitude", "" + LAT)
				.putString("longitude", "" + LNG).commit();
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(app(), c));
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so it is visible and has
		// run its start-up work.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs the main looper until cond holds (background requests post their answers there). */
	public static void await(BooleanSupplier cond) {
		// A condition that already holds returns at once without idling. Otherwise fail() throws
		// an AssertionError after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets postDelayed work (pull to refresh, load more) run. */
	protected static void idleFor(long ms) {
		// Advances the main looper clock by ms and runs every task that falls due within that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Pulls the list down past its header and lets go, then lets the refresh that it posts run. */
	protected static void pull(XListView l) {
		// Each pair is an action and a y value, with x always 0: down at 0, moves to 100 and 500,
		// and up at 500, a 500-pixel drag.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 500},
				{MotionEvent.ACTION_UP, 500}};
		for (int[] m : moves) {
			l.onTouchEvent(MotionEvent.obtain(0, 0, m[0], 0, m[1], 0));
		}
		// Runs the tasks due within the next 1.1 s of looper time.
		idleFor(1100);
	}

	/** Waits until the activity starts another one and returns that intent. */
	protected static Intent awaitStarted(Activity a, Class<?> target) {
		// A one-element array so the lambda can hand its result out.
		Intent[] found = new Intent[1];
		await(() -> {
			// Each call removes the intent it returns, so intents for other classes are discarded
			// here and a later wait for them will not find them.
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent() != null
					&& i.getComponent().getClassName().equals(target.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens the screen that a started: as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity a, Class<T> target) {
		// The starting activity stays alive; the target is a separate, newly built instance.
		return start(target, awaitStarted(a, target));
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(View v) {
		// Gives a clear failure when the id is not in the layout. A view that is not a TextView
		// throws ClassCastException on the next line.
		assertNotNull(v);
		return ((TextView) v).getText().toString();
	}

	protected static void awaitText(Activity a, int id, String expected) {
		await(() -> text(a, id).contains(expected));
	}

	protected static void awaitToast(String expected) {
		// Only the latest toast is compared, so a matching toast followed by another one does not
		// count.
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Presses the button labelled label (android:onClick buttons have no id). */
	protected static void press(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches substrings regardless of case, so the exact-equality check
		// below picks the intended button, and the first match wins.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		fail("no button " + label);
	}

	/** Opens the screen of one of the home's entries. */
	protected static <T extends Activity> T fromHome(int entry, Class<T> c) {
		// A new home screen is built on every call.
		MainActivity home = start(MainActivity.class);
		click(home, entry);
		return follow(home, c);
	}

	/** The code that LoginActivity sent (the one the backend prints). */
	protected static String sentCode(LoginActivity login) throws Exception {
		// Reads the private field by reflection; renaming that field makes this throw
		// NoSuchFieldException.
		Field f = LoginActivity.class.getDeclaredField("strnumcode");
		f.setAccessible(true);
		return (String) f.get(login);
	}

	/** Data rows of a list, without XListView's header and footer. */
	protected static int rows(ListView l) {
		// No adapter counts as 0 rows. An adapter count of 12 with one header and one footer gives
		// 10.
		return l.getAdapter() == null ? 0
				: l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Data row k's view. */
	protected static View row(ListView l, int k) {
		// Data row 0 sits at the position equal to the header count. A null convertView makes the
		// adapter build a new row view on every call.
		return l.getAdapter().getView(k + l.getHeaderViewsCount(), null, l);
	}

	protected static String cell(ListView l, int k, int id) {
		return text(row(l, k).findViewById(id));
	}
}
