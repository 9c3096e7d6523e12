/*
 * Robolectric tests of app start: the splash screen, the first-run guide and the home menu. The
 * splash checks the version with the backend, keeps what it reports in the app_version
 * preferences, and picks the guide or the home by the first_install flag, which the guide's start
 * button writes. The home stores the device location and routes each entry to its screen.
 */
package com.brilatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.brilatia.activity.AboutActivity;
import com.brilatia.activity.FindActivity;
import com.brilatia.activity.GuideActivity;
import com.brilatia.activity.LoginActivity;
import com.brilatia.activity.MainActivity;
import com.brilatia.activity.MerchantListActivity;
import com.brilatia.activity.MyEventActivity;
import com.brilatia.activity.OrderActivity;
import com.brilatia.activity.PersonaldetailsActivity;
import com.brilatia.activity.RedpacketActivity;
import com.brilatia.activity.SplashActivity;
import com.brilatia.activity.VipCardActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	/** A new install asks Version/find, keeps the update facts and opens the guide; later starts open the home, also with no backend. */
	@Test
	public void splashKeepsUpdateFactsThenOpensGuideOnFirstStartElseHome() {
		SplashActivity splash = start(SplashActivity.class);
		// The splash shows the installed version name 1.0, while the backend reports 1.1 with code
		// 2, so updata is stored as true.
		assertEquals("1.0", text(splash, R.id.tv_version));
		awaitStarted(splash, GuideActivity.class);
		SharedPreferences version = prefs("app_version");
		assertTrue(version.getBoolean("updata", false));
		assertEquals(2, version.getInt("versioncode", 0));
		assertEquals("1.1", version.getString("version_name", ""));

		// Once isFirstIn is false the splash goes to the home. It still does with the proxy port
		// at 1, so a failed version check does not block start.
		prefs("first_install").edit().putBoolean("isFirstIn", false).commit();
		awaitStarted(start(SplashActivity.class), MainActivity.class);
		System.setProperty("http.proxyPort", "1"); // the backend can't be reached
		awaitStarted(start(SplashActivity.class), MainActivity.class);
	}

	/** The guide's start button stores the flag and opens the home. */
	@Test
	public void guideStartButtonStoresFlagAndOpensHome() {
		GuideActivity guide = start(GuideActivity.class);
		click(guide, R.id.iv_start_brilatia);
		// The read defaults to true, so false proves that the button wrote the flag.
		assertFalse(prefs("first_install").getBoolean("isFirstIn", true));
		awaitStarted(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
	}

	/** The home keeps the device's location and each entry opens its screen. */
	@Test
	public void homeKeepsLocationAndEachEntryOpensItsScreen() {
		giveLocation();
		MainActivity home = start(MainActivity.class);
		// Latitude and longitude are kept as the string forms of LAT and LNG.
		assertEquals(String.valueOf(LAT), prefs("user_id").getString("latitude", ""));
		assertEquals(String.valueOf(LNG), prefs("user_id").getString("longitude", ""));
		// entries and screens are parallel arrays. The home is not finished by these clicks, so
		// each click's started screen is taken in turn.
		int[] entries = { R.id.home_today, R.id.home_merchant_seeall, R.id.home_menu_order,
				R.id.home_menu_events, R.id.home_redpacket, R.id.home_menu_hand,
				R.id.home_menu_personal, R.id.home_menu_about, R.id.hoem_login_no };
		Class<?>[] screens = { FindActivity.class, MerchantListActivity.class, OrderActivity.class,
				MyEventActivity.class, RedpacketActivity.class, VipCardActivity.class,
				PersonaldetailsActivity.class, AboutActivity.class, LoginActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
