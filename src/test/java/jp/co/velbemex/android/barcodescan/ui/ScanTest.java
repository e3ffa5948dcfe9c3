/*
 * Robolectric checks of the UserPermission terms screen, of a scan from that screen through
 * CaptureBaseActivity to both result screens, and of ContactData parsing. The shadow camera gets a
 * back-facing camera with orientation 90, permission is granted midway, and pause then resume
 * reopens the camera. Frames are built as NV21 buffers with a QR code drawn into the luminance
 * plane and fed straight into the preview callback. The activity's private camera is reached by
 * reflection.
 */
package jp.co.velbemex.android.barcodescan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.ad.UserPermission;
import jp.co.velbemex.android.barcodescan.bean.ContactData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The terms on first start, and a scan from the launcher to the result screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void termsShowUntilAccepted() {
		// Declining finishes the screen and starts nothing.
		UserPermission declined = Robolectric.buildActivity(UserPermission.class).setup().get();
		declined.findViewById(R.id.cancelButton).performClick();
		assertTrue(declined.isFinishing());
		assertNull(shadowOf(declined).getNextStartedActivity());

		UserPermission accepted = Robolectric.buildActivity(UserPermission.class).setup().get();
		accepted.findViewById(R.id.acceptButton).performClick();
		assertTrue(accepted.isFinishing());
		assertEquals(CaptureBaseActivity.class.getName(),
				shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());

		// The earlier acceptance carries over, so this screen sets no terms layout, finishes, and
		// goes straight to the scanner.
		UserPermission later = Robolectric.buildActivity(UserPermission.class).setup().get();
		assertNull(later.findViewById(R.id.acceptButton));
		assertTrue(later.isFinishing());
		assertEquals(CaptureBaseActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanFromLauncherOpensResultScreens() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Camera 0 faces back, so the activity's loop stops there and 90 reaches the text screen's
		// Camera_Orientation extra.
		ShadowCamera.addCameraInfo(0, back);

		UserPermission terms = Robolectric.buildActivity(UserPermission.class).setup().get();
		terms.findViewById(R.id.acceptButton).performClick();
		ActivityController<CaptureBaseActivity> controller =
				Robolectric.buildActivity(CaptureBaseActivity.class, shadowOf(terms).getNextStartedActivity()).setup();
		CaptureBaseActivity capture = controller.get();
		// Without the permission the scanner asks for it and opens no camera.
		assertEquals(Manifest.permission.CAMERA,
				shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the permission request as a started activity with this action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
				shadowOf(capture).getNextStartedActivity().getAction());
		assertNull(camera(capture));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Pausing and resuming after the grant is what makes onResume open the camera.
		controller.pause().resume();
		// A blank frame decodes to nothing, so no screen opens.
		shadowOf(camera(capture)).invokePreviewCallback(frame(null));
		assertNull(shadowOf(capture).getNextStartedActivity());

		shadowOf(camera(capture)).invokePreviewCallback(frame("Hello http://example.com/"));
		Intent text = shadowOf(capture).getNextStartedActivity();
		assertEquals(ResultTextActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("Hello http://example.com/", text.getStringExtra("IntentKey_text_data"));
		assertEquals("QR_CODE", text.getStringExtra("IntentKey_qr_format"));
		assertEquals("TEXT", text.getStringExtra("IntentKey_qr_type"));
		// The thumbnail is resized to a width of 200.
		assertEquals(200, ((Bitmap) text.getParcelableExtra("IntentKey_qr_data")).getWidth());
		assertEquals(90, text.getIntExtra("Camera_Orientation", 0));
		assertEquals(capture.getResources().getConfiguration().orientation,
				text.getIntExtra("IntentKey_qr_orientation", 0));

		// The result screen closes, and scanning goes on with the camera opened again.
		controller.pause().resume();
		shadowOf(camera(capture)).invokePreviewCallback(
				frame("MECARD:N:Yamada,Taro;TEL:0312345678;TEL:09012345678;EMAIL:taro@example.com;;"));
		Intent contact = shadowOf(capture).getNextStartedActivity();
		assertEquals(ResultAddressBookActivity.class.getName(), contact.getComponent().getClassName());
		// The MECARD name comes back as written, comma included, and an absent note gives "".
		assertEquals("Yamada,Taro", contact.getStringExtra("IntentKey_ab_name"));
		assertEquals("0312345678", contact.getStringExtra("IntentKey_ab_tel1"));
		assertEquals("09012345678", contact.getStringExtra("IntentKey_ab_tel2"));
		assertEquals("taro@example.com", contact.getStringExtra("IntentKey_ab_mail"));
		assertEquals("", contact.getStringExtra("IntentKey_ab_note"));
		assertEquals("ADDRESSBOOK", contact.getStringExtra("IntentKey_qr_type"));
		assertNotNull(contact.getParcelableExtra("IntentKey_qr_data"));

		// An au-style contact, its lines ended by CR LF.
		controller.pause().resume();
		// The CR LF line ends must be stripped from each value.
		shadowOf(camera(capture)).invokePreviewCallback(frame("MEMORY:memo\r\nNAME1:Taro\r\nTEL1:0312345678\r\n"));
		Intent au = shadowOf(capture).getNextStartedActivity();
		assertEquals(ResultAddressBookActivity.class.getName(), au.getComponent().getClassName());
		assertEquals("Taro", au.getStringExtra("IntentKey_ab_name"));
		assertEquals("0312345678", au.getStringExtra("IntentKey_ab_tel1"));
	}

	@Test
	public void contactDataGivesEmptyMissingFields() {
		ContactData mecard = new ContactData(1, "MECARD:N:Yamada,Taro;EMAIL:taro@example.com;;");
		assertEquals("Yamada,Taro", mecard.getName());
		assertEquals("", mecard.getTel1());
		assertEquals("", mecard.getTel2());

		// Lines here end in a bare LF only.
		ContactData au = new ContactData(2, "MEMORY:memo\nNAME1:Taro\nTEL1:0312345678\nMAIL1:taro@example.com");
		assertEquals("memo", au.getNote());
		assertEquals("Taro", au.getName());
		assertEquals("0312345678", au.getTel1());
		assertEquals("", au.getTel2());
		// A last value with no newline after it counts as missing.
		assertEquals("", au.getEmail1());
	}

	private static Camera camera(CaptureBaseActivity capture) throws Exception {
		// The field is private, so reflection is the only way to reach the camera object.
		Field field = CaptureBaseActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(capture);
	}

	/** A 640x480 NV21 preview frame, white, with the text's QR code in it when text is given. */
	private static byte[] frame(String text) throws Exception {
		// 640 * 480 * 3 / 2 = 460800 bytes: the 307200-byte Y plane, then interleaved chroma. Only
		// the Y plane is read, and the size must match the preview size the activity reads from
		// the camera.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		if (text != null) {
			// The 400x400 matrix includes its quiet zone, so the white border around it needs no
			// drawing.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					if (matrix.get(x, y)) {
						// Offsets 120 and 40 centre the code: (640 - 400) / 2 and (480 - 400) / 2.
						// Dark modules become luminance 0 on the white background.
						nv21[(y + 40) * 640 + x + 120] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
