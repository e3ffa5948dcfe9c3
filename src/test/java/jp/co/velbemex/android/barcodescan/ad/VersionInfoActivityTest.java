/*
 * Robolectric checks of VersionInfoActivity: the version label, the manual dialog with its library
 * link, the vendor link behind a confirm dialog, the close control, and the house-ad banner fed
 * from a JSON feed. Background tasks are queued in loads instead of being run, so each test
 * chooses when banners load. A local HttpServer on the port of R.string.json_url serves files from
 * stubs/feed. AdView's static ad list and index are reset before every test so earlier tests
 * cannot change which ad shows.
 */
package jp.co.velbemex.android.barcodescan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.widget.AlertUrlSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The version screen and its house-ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionInfoActivityTest {

	/** The banners' loads, held until the test runs them. */
	private final List<Runnable> loads = new ArrayList<Runnable>();

	/**
	 * The fields are set by reflection because they are static and outlive each test in the same
	 * JVM. Without the reset, test order would decide which ad a banner starts on.
	 */
	@Before
	public void setUp() throws Exception {
		// AdView keeps its ads in static fields, which outlive a test.
		for (String name : new String[] {"adsList", "adIndex"}) {
			Field field = AdView.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("adIndex") ? 0 : null);
		}
		// Every AsyncTask is queued here and never run until load() is called.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
	}

	@Test
	public void versionScreenShowsVersionManualAndVendor() {
		VersionInfoActivity screen = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		assertEquals("ver 1.0.0", ((TextView) screen.findViewById(R.id.versionString)).getText().toString());

		screen.findViewById(R.id.manual).performClick();
		ViewGroup custom = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
		// The manual's text is the first child of the first child of the dialog's custom frame, so
		// this depends on that layout.
		TextView manual = (TextView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
		assertTrue(manual.getText().toString().contains("ZXing"));
		((Spanned) manual.getText()).getSpans(0, manual.length(), AlertUrlSpan.class)[0].onClick(manual);
		clickOk();
		assertEquals(screen.getString(R.string.lbLibraryUrl), next(screen).getDataString());

		screen.findViewById(R.id.velbemex_hp).performClick();
		// The vendor page waits for the confirm dialog, so nothing has started yet.
		assertNull(next(screen));
		clickOk();
		assertEquals(screen.getString(R.string.velbemex_apps_url), next(screen).getDataString());

		ViewGroup root = (ViewGroup) screen.findViewById(R.id.manual).getParent();
		// The layout's last child is the control that closes the screen.
		root.getChildAt(root.getChildCount() - 1).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bannerShowsTheFeedsAdsForThisDevice() throws Exception {
		// The first screen is built before the server starts, but its load is only queued, so the
		// order does not matter.
		VersionInfoActivity first = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		int port = Uri.parse(first.getString(R.string.json_url)).getPort();
		HttpServer feed = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		feed.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs/feed", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		feed.start();
		try {
			AdView banner = banner(first);
			// Before any load the banner shows its built-in image; after load() it shows the first
			// ad's image.
			assertEquals(0xFFE67814, color(banner));
			load();
			assertEquals(0xFFC81E28, color(banner));
			banner.performClick();
			assertEquals("http://app.vendor.example/ad1", next(first).getDataString());

			// No load() runs for this screen: the ads fetched earlier stay in AdView's static
			// list, and the shared index moves on to the next ad.
			VersionInfoActivity second = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
			assertEquals(0xFFF0C800, color(banner(second)));
			banner(second).performClick();
			assertEquals("http://app.vendor.example/ad2", next(second).getDataString());

			// The expired ad and the other device's are left out, so the third banner wraps round.
			VersionInfoActivity third = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
			banner(third).performClick();
			assertEquals("http://app.vendor.example/ad1", next(third).getDataString());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			feed.stop(0);
		}
	}

	@Test
	public void bannerWithoutFeedOpensVendorApps() {
		VersionInfoActivity screen = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		// With no server listening the load gets no ads, so a tap falls back to the vendor's apps
		// page.
		load();
		banner(screen).performClick();
		assertEquals(screen.getString(R.string.velbemex_apps_url), next(screen).getDataString());
	}

	/**
	 * Runs the queued background work, then idles the main looper so the results are handed back
	 * on the UI thread. Clearing the list keeps a later call from running the same loads again.
	 */
	private void load() {
		for (Runnable load : loads) {
			load.run();
		}
		loads.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AdView banner(Activity screen) {
		// The banner is child 3 of the manual's parent, so this breaks if the layout order
		// changes.
		return (AdView) ((ViewGroup) screen.findViewById(R.id.manual).getParent()).getChildAt(3);
	}

	private static int color(AdView banner) {
		return ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static Intent next(Activity screen) {
		// Each call removes and returns the oldest started Intent, or null when none is left.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void clickOk() {
		// Idling after the click delivers whatever the button posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
