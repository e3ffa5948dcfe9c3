/*
 * Robolectric checks of ResultTextActivity and ResultAddressBookActivity, started with Intents
 * shaped like the ones CaptureBaseActivity builds. They cover the fields shown, the code image
 * turned a quarter turn, the Intent each button and link starts, the confirm dialogs before web
 * pages, the clipboard and toasts, and the toolbar menus. With checkActivities(true), Robolectric
 * throws ActivityNotFoundException for any Intent no registered app handles. The lines run after
 * it only pass if the screens catch that.
 */
package jp.co.velbemex.android.barcodescan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.ad.VersionInfoActivity;
import jp.co.velbemex.android.barcodescan.widget.AlertUrlSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The text and address-book result screens, their link taps and their menus.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

	/**
	 * One match for each pattern in Defines, so exactly three link spans are expected. The
	 * upper-case scheme must still open, and the comma after the address falls outside the mail
	 * pattern.
	 */
	private static final String TEXT =
			"Go HTTP://Example.com/a or taro@example.com, market://details?id=jp.example.app";

	@Test
	public void textScreenShowsTheCodeAndActsOnItsText() {
		ResultTextActivity screen = textScreen();
		assertEquals("QR_CODE", text(screen, R.id.tvFormat));
		assertEquals("TEXT", text(screen, R.id.tvType));
		assertTurned(screen);
		assertEquals(TEXT, text(screen, R.id.tvTextData));

		screen.findViewById(R.id.btTextMail).performClick();
		Intent mail = next(screen);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail button sends to no address, with the whole text as the body.
		assertEquals("mailto:", mail.getDataString());
		assertEquals(TEXT, mail.getStringExtra(Intent.EXTRA_TEXT));

		screen.findViewById(R.id.btTextWebSearch).performClick();
		// Web search asks for confirmation before starting anything.
		assertNull(next(screen));
		clickOk();
		Intent search = next(screen);
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals(TEXT, search.getStringExtra(SearchManager.QUERY));

		screen.findViewById(R.id.btTextCopy).performClick();
		assertEquals(TEXT, clipboard(screen));
		assertEquals(screen.getString(R.string.msgCopyClipbord), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btTextShare).performClick();
		Intent share = next(screen);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linkTapsOpenTheirApps() {
		ResultTextActivity screen = textScreen();
		TextView view = (TextView) screen.findViewById(R.id.tvTextData);
		AlertUrlSpan[] spans = ((Spanned) view.getText()).getSpans(0, TEXT.length(), AlertUrlSpan.class);
		// Span order follows position in TEXT: web link, then mail, then market.
		assertEquals(3, spans.length);

		spans[0].onClick(view);
		assertNull(next(screen));
		clickOk();
		// The scheme comes back in lower case while the host keeps its case.
		assertEquals("http://Example.com/a", next(screen).getDataString());

		// Mail links open at once, with no dialog.
		spans[1].onClick(view);
		Intent mail = next(screen);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:taro@example.com", mail.getDataString());

		spans[2].onClick(view);
		clickOk();
		assertEquals("market://details?id=jp.example.app", next(screen).getDataString());

		// No app can open the market link; nor can one take the mail, and the screen stays.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The market link still asks first; with no app to take it, the screen shows a toast
		// instead.
		spans[2].onClick(view);
		clickOk();
		assertEquals(screen.getString(R.string.msgNgMarketURL), ShadowToast.getTextOfLatestToast());
		// No assertion follows: these pass only if the unhandled mail Intent escapes from neither
		// the span nor the button.
		spans[1].onClick(view);
		screen.findViewById(R.id.btTextMail).performClick();
	}

	@Test
	public void addressBookButtonsActOnTheirFields() {
		// No phonetic or note extra is given and tel2 is empty, so the screen must cope with
		// missing and blank fields.
		Intent intent = result(ResultAddressBookActivity.class)
				.putExtra("IntentKey_ab_name", "Yamada Taro")
				.putExtra("IntentKey_ab_tel1", "0312345678")
				.putExtra("IntentKey_ab_tel2", "")
				.putExtra("IntentKey_ab_mail", "taro@example.com")
				.putExtra("IntentKey_ab_address", "Tokyo")
				.putExtra("IntentKey_ab_twitter", "taro_y");
		ResultAddressBookActivity screen =
				Robolectric.buildActivity(ResultAddressBookActivity.class, intent).setup().get();
		assertEquals("QR_CODE", text(screen, R.id.tvFormat));
		assertTurned(screen);
		assertEquals("Yamada Taro", text(screen, R.id.btCopyName));
		assertEquals("0312345678", text(screen, R.id.btTel1));
		assertEquals("Tokyo", text(screen, R.id.btMap));

		screen.findViewById(R.id.btContactRegister).performClick();
		Intent register = next(screen);
		assertEquals(Intent.ACTION_INSERT, register.getAction());
		// The old Contacts API's insert takes its fields under the "name" and "phone" extras.
		assertEquals(Contacts.People.CONTENT_URI, register.getData());
		assertEquals("Yamada Taro", register.getStringExtra("name"));
		assertEquals("0312345678", register.getStringExtra("phone"));

		screen.findViewById(R.id.btMail).performClick();
		assertEquals("mailto:taro@example.com", next(screen).getDataString());

		screen.findViewById(R.id.btTel1).performClick();
		Intent dial = next(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0312345678", dial.getDataString());

		screen.findViewById(R.id.btTel2).performClick();
		// An empty number starts nothing and shows the bad-data toast.
		assertNull(next(screen));
		assertEquals(screen.getString(R.string.msgNgAdressBookData), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btMap).performClick();
		// A tap searches the map for the address.
		assertEquals("geo:0,0?q=Tokyo", next(screen).getDataString());
		longPress(screen.findViewById(R.id.btMap));
		assertNull(next(screen));
		// A long press first opens a list; item 1 gives route directions to the address.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("http://maps.google.com/maps?myl=saddr&daddr=Tokyo&dirflg=r", next(screen).getDataString());

		screen.findViewById(R.id.btCopyName).performClick();
		assertEquals("Yamada Taro", clipboard(screen));
		assertEquals(screen.getString(R.string.msgCopyClipbord), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btTwitter).performClick();
		assertNull(next(screen));
		clickOk();
		// The Twitter page, like other web pages, waits for confirmation.
		assertEquals("http://mobile.twitter.com/taro_y", next(screen).getDataString());

		// With no mail or map app, the taps leave the screen as it was.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With no app to take them, none of these taps may throw, and nothing is started.
		screen.findViewById(R.id.btMail).performClick();
		screen.findViewById(R.id.btMap).performClick();
		longPress(screen.findViewById(R.id.btMap));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(next(screen));
	}

	@Test
	public void resultMenusReadHelpAndVersion() {
		checkMenus(textScreen());
		// The address-book screen is checked with ResultTextActivity's menu ids, so both screens
		// must use the same ones.
		checkMenus(Robolectric.buildActivity(ResultAddressBookActivity.class,
				result(ResultAddressBookActivity.class)).setup().get());
	}

	private static void checkMenus(AppCompatActivity screen) {
		// The menu lives on the toolbar, not the options menu, with exactly three items.
		Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
		assertEquals(3, menu.size());

		menu.performIdentifierAction(ResultTextActivity.MENU_VERSION, 0);
		assertEquals(VersionInfoActivity.class.getName(), next(screen).getComponent().getClassName());

		menu.performIdentifierAction(ResultTextActivity.MENU_HELP, 0);
		assertNull(next(screen));
		clickOk();
		assertEquals(screen.getString(R.string.velbemex_qr_url), next(screen).getDataString());

		menu.performIdentifierAction(ResultTextActivity.MENU_READ, 0);
		// Read again just finishes the screen, which returns to the scanner beneath it.
		assertTrue(screen.isFinishing());
	}

	private static ResultTextActivity textScreen() {
		return Robolectric.buildActivity(ResultTextActivity.class, result(ResultTextActivity.class)
				.putExtra("IntentKey_text_data", TEXT)).setup().get();
	}

	/** A result read upright (orientation 1), with a 200x100 image. */
	private static Intent result(Class<? extends Activity> screen) {
		// A 200x100 image is wider than tall, so a quarter turn is visible as 100x200.
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("IntentKey_qr_format", "QR_CODE")
				.putExtra("IntentKey_qr_type", "TEXT")
				.putExtra("IntentKey_qr_data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
				.putExtra("IntentKey_qr_orientation", 1);
	}

	private static void assertTurned(Activity screen) {
		// Width and height swapped from the 200x100 sent show that the screen turned the image.
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		assertEquals(200, shown.getHeight());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String clipboard(Activity screen) {
		// The older text clipboard service is read, so it must match what the screens write.
		return ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Holds a finger on the view past the long-press time, then lifts it. */
	private static void longPress(View view) {
		// Both events share one down time so the view treats them as one gesture.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Moving the looper's clock a full second runs the view's pending long-press check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
