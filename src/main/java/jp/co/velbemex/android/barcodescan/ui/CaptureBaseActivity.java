/*
 * Shows the back camera's preview on a SurfaceView and runs each preview frame through ZXing until
 * one decodes, then stops taking frames and opens a result screen. The camera is opened in
 * onResume, only once CAMERA permission is held, and released in onPause. The surface holder
 * arrives separately through surfaceCreated, so whichever of the two comes second starts the
 * preview. Contact texts in the two recognised formats go as split fields to
 * ResultAddressBookActivity and any other text to ResultTextActivity. Every result also carries
 * the format, the parsed type, a thumbnail and the screen orientation.
 */
package jp.co.velbemex.android.barcodescan.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.bean.ContactData;
import jp.co.velbemex.android.barcodescan.bean.QRcode;
import jp.co.velbemex.android.barcodescan.tool.Funcs;
import jp.co.velbemex.android.barcodescan.tool.Logger;

/**
 * コード読取画面
 * 背面カメラのプレビューをZXingで読み取り、読み取れたら結果画面を開く。
 */
public class CaptureBaseActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * 結果画面に渡すイメージの一辺
	 */
	private static final int IMAGE_SIZE = 200;

	/**
	 * One reader serves every frame; with no hints set, decode tries each format it supports.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	/**
	 * Filled by the loop in onResume: the first back-facing camera's info, or the last camera's
	 * when none faces back. Its orientation turns the display and goes to the text screen.
	 */
	private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
	/**
	 * Non-null only between an onResume that held the permission and the next onPause;
	 * surfaceCreated and onPause test it for that reason.
	 */
	private Camera mCamera;
	/**
	 * Read once per onResume; onPreviewFrame takes every frame to be exactly this size.
	 */
	private Camera.Size mPreviewSize;
	private SurfaceHolder mHolder;

	/**
	 * 画面生成時処理
	 * 
	 * @param savedInstanceState 前回終了時のセーブ情報
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
		// Once the user answers, this screen resumes and onResume opens the camera.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 0);
		}
	}

	/**
	 * 再開時処理
	 * 結果画面から戻るたびにカメラを開き直し、読取を続ける。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Without the permission nothing is opened, so mCamera stays null, surfaceCreated starts
		// no preview and onPause skips the release.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// 最初の背面カメラを開き、その情報を取る
		mCamera = Camera.open();
		// The loop stops at the first back-facing index, so the info matches that camera. With
		// camera 0 registered as back-facing with orientation 90, it stops at i = 0 and 90 is
		// kept.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, mCameraInfo);
			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
		}
		// Only portrait turns the displayed preview. This does not turn the frame bytes handed to
		// onPreviewFrame.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCamera.setDisplayOrientation(mCameraInfo.orientation);
		}
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		// The callback is set before the preview starts, so no frame goes unread.
		mCamera.setPreviewCallback(this);
		// On first start the surface may not exist yet; surfaceCreated then starts the preview
		// instead.
		if (mHolder != null) {
			startPreview();
		}
	}

	/**
	 * 中断時処理
	 */
	@Override
	protected void onPause() {
		// The callback is cleared before stopping, so no frame reaches onPreviewFrame for a camera
		// that is being released. Releasing lets onResume open the camera again.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	/**
	 * Needs both mCamera and mHolder set, which each caller checks first. On IOException the
	 * preview simply never starts and no frames arrive.
	 */
	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Logger.e("startPreview", e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			startPreview();
		}
	}

	/**
	 * The preview is not restarted here, so mPreviewSize stays valid.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the holder is dropped; the camera itself is released in onPause.
		mHolder = null;
	}

	/**
	 * プレビューの1フレームを読み取る
	 * 
	 * @param data NV21のフレーム
	 * @param camera カメラ
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// NV21の先頭は輝度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
				0, 0, mPreviewSize.width, mPreviewSize.height, false);
		Result result;
		try {
			// A frame with no code throws and is skipped, so reading repeats frame by frame until
			// one decodes.
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// コードの無いフレーム
			return;
		}
		// 結果画面を開く間は読み取らない
		camera.setPreviewCallback(null);

		QRcode qrcode = new QRcode();
		qrcode.setFormat(result.getBarcodeFormat());
		qrcode.setType(ResultParser.parseResult(result).getType());
		qrcode.setText(result.getText());
		// ZXing's thumbnail is half the frame on each side, so a 640x480 frame gives 320x240
		// before the resize. The scan test expects a width of 200.
		qrcode.setImage(Funcs.resizeBitmap(Bitmap.createBitmap(source.renderThumbnail(),
				source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888), IMAGE_SIZE));
		qrcode.setOrientation(getResources().getConfiguration().orientation);
		// Opening the result screen pauses this activity, which releases the camera; coming back
		// reopens it and registers the callback again.
		startActivity(createResultIntent(qrcode));
	}

	/**
	 * 結果画面のIntentを生成
	 * MECARD(形式1)とau形式(形式2)の連絡先は連絡先画面、それ以外はテキスト画面。
	 * 
	 * @param qrcode 読取結果
	 * @return 結果画面のIntent
	 */
	private Intent createResultIntent(QRcode qrcode) {
		String text = qrcode.getText();
		// The MECARD prefix is checked first. "MEMORY:memo\r\nNAME1:Taro..." gives 2, while a text
		// with "MEMORY:" but no "NAME1:" gives 0 and goes to the text screen. Both checks are
		// case-sensitive.
		int contactFormat = text.startsWith("MECARD:") ? 1
				: (text.contains("MEMORY:") && text.contains("NAME1:")) ? 2 : 0;
		Intent intent;
		if (contactFormat != 0) {
			ContactData contact = new ContactData(contactFormat, text);
			intent = new Intent(this, ResultAddressBookActivity.class);
			intent.putExtra("IntentKey_ab_name", contact.getName());
			intent.putExtra("IntentKey_ab_phonetic", contact.getPhonetic());
			intent.putExtra("IntentKey_ab_tel1", contact.getTel1());
			intent.putExtra("IntentKey_ab_tel2", contact.getTel2());
			intent.putExtra("IntentKey_ab_mail", contact.getEmail1());
			intent.putExtra("IntentKey_ab_note", contact.getNote());
			intent.putExtra("IntentKey_ab_address", contact.getAddress());
			intent.putExtra("IntentKey_ab_twitter", contact.getTwitter());
		} else {
			intent = new Intent(this, ResultTextActivity.class);
			intent.putExtra("IntentKey_text_data", text);
			// Only the text screen gets the camera's orientation.
			intent.putExtra("Camera_Orientation", mCameraInfo.orientation);
		}
		// The enum names, such as "QR_CODE" and "ADDRESSBOOK", are what the result screens show.
		intent.putExtra("IntentKey_qr_format", qrcode.getFormat().toString());
		intent.putExtra("IntentKey_qr_type", qrcode.getType().toString());
		intent.putExtra("IntentKey_qr_data", qrcode.getImage());
		intent.putExtra("IntentKey_qr_orientation", qrcode.getOrientation());
		return intent;
	}
}
