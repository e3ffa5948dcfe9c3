/*
 * Shows a scanned plain-text code. onCreate reads the format, type, image, text and the read and
 * camera orientations from the launching intent, turns the image for a portrait read, and shows
 * the text with clickable AlertUrlSpan spans over the web, mail and market matches that
 * AlertUrlSpan.decodeLink finds. onClick handles the mail, web search, copy and share buttons, and
 * each passes the whole text on. onResume and onPause create and destroy a banner ad, onDestroy
 * recycles the rotated bitmap, and the options menu offers read, help and version.
 */
package jp.co.velbemex.android.barcodescan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.barcodescan.Defines;
import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.ad.VersionInfoActivity;
import jp.co.velbemex.android.barcodescan.widget.AlertUrlSpan;

/**
 * QRコード表示画面（シンプルテキスト）
 */
public class ResultTextActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Item ids given to Menu.add and matched in onOptionsItemSelected. Only MENU_READ, MENU_HELP
	 * and MENU_VERSION are added to the menu.
	 */
	public static final int MENU_EXIT = 7;
	public static final int MENU_HELP = 3;
	public static final int MENU_HISTORY = 4;
	public static final int MENU_READ = 8;
	public static final int MENU_READINFO = 5;
	public static final int MENU_SETTING = 2;
	public static final int MENU_VERSION = 6;

	/**
	 * Set only for a portrait read. rotateBmp is this activity's own copy and is recycled in
	 * onDestroy.
	 */
	private Matrix matrix;
	private Bitmap rotateBmp = null;
	
	/**
	 * QRコードのシンプルテキスト
	 */
	private String mQr_data;
	/**
	 * QRコードのフォーマット
	 */
	private String mQr_format;
	/**
	 * QRコードの種類
	 */
	private String mQr_type;
	/**
	 * QRコードのイメージ
	 */
	private Bitmap mQr_image;
	
	/**
	 * QRコード読取の向き
	 */
	private int mQr_orientation;
	
	/**
	 * カメラの向き
	 */
	private int mCameraOrientation = 0;

	/**
	 * 表示中のバナー広告
	 */
	private AdView mAdView;
	
	/**
	 * 再開時処理
	 */
	@Override
	public void onResume() {
		// The framework requires the super call. After it, the previous banner is replaced by a
		// new one.
		super.onResume();

		// 広告表示
		LinearLayout adView_Layout = (LinearLayout) findViewById(R.id.adView);
		// Layout内の以前の広告(View)は削除する
		adView_Layout.removeAllViews();
		// 新しくAdViewを作成し、採番されたID(AdUnit ID)をセットする
		AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// ロケールが日本の場合
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			// バナー広告を指定
			adView.setAdSize(AdSize.BANNER);
			// それ以外の国の場合
		} else {
			// ラージバナー広告を指定
			adView.setAdSize(AdSize.LARGE_BANNER);
		}
		// The view is added straight after this call, so the banner fills in whenever its load
		// finishes.
		adView.loadAd(new AdRequest.Builder().build());

		// AdViewをレイアウトに追加する
		adView_Layout.addView(adView);
		// Kept so onPause destroys this same instance.
		mAdView = adView;
	}

	/**
	 * 一時停止時処理
	 */
	@Override
	public void onPause() {
		// onResume builds a fresh banner, so the one shown is destroyed here.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onPause();
	}
	
	/**
	 * 画面生成時処理
	 * 
	 * @param savedInstanceState 前回終了時のセーブ情報
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// i, start and end are shared by the three span loops below, and start and end are reset
		// between them.
		int i;
		int start = 0;
		int end = 0;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_text);

		// ツールバーを使用する場合
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		TextView tvFormat = (TextView)findViewById(R.id.tvFormat);
		TextView tvType = (TextView)findViewById(R.id.tvType);
		TextView tvTextData = (TextView)findViewById(R.id.tvTextData);

		// インテントを受信
		Intent intent = getIntent();
		// QRコードのフォーマットを取得
		mQr_format = intent.getStringExtra("IntentKey_qr_format");
		// QRコードの種類を取得
		mQr_type = intent.getStringExtra("IntentKey_qr_type");
		// QRコードのイメージを取得
		mQr_image = (Bitmap)intent.getExtras().get("IntentKey_qr_data");
		// QRコードのシンプルテキストを取得
		mQr_data = intent.getStringExtra("IntentKey_text_data");
		// QRコード読取の向きを取得
		mQr_orientation = intent.getIntExtra("IntentKey_qr_orientation", Configuration.ORIENTATION_LANDSCAPE);
		// カメラの向きを取得
		mCameraOrientation = intent.getIntExtra("Camera_Orientation", 0);
		
		// QRコードを表示
		ImageView imageView = (ImageView) findViewById(R.id.ivQrCode);
		// Only a portrait read rotates, and the default, landscape, shows the image unchanged. A camera
		// orientation of 270 turns the image by 270 degrees, and any other value, including the
		// default 0, turns it by 90. Both turns make a 200x100 image 100x200 and differ by 180
		// degrees. The intent must carry a Bitmap under "IntentKey_qr_data", or createBitmap fails
		// here.
		if(mQr_orientation == Configuration.ORIENTATION_PORTRAIT){
			// 縦画面読込の場合、回転させて表示する
			matrix = new Matrix();
			// 端末の向きに合わせて回転方法を変える
			if (mCameraOrientation == 270) {
				matrix.postRotate(270);
			} else {
				matrix.postRotate(90);
			}
			// 回転させたBitmapを作成
			rotateBmp = Bitmap.createBitmap(mQr_image, 0, 0, mQr_image.getWidth(), mQr_image.getHeight(), matrix, true);
			imageView.setImageBitmap(rotateBmp);
		}else{
			// 横画面読込の場合、そのまま表示する
			imageView.setImageBitmap(mQr_image);
		}

		tvFormat.setText(mQr_format);
		tvType.setText(mQr_type);
		// This plain text is read back below and then replaced by the spanned copy.
		tvTextData.setText(mQr_data);
		
		Button btMail = (Button)findViewById(R.id.btTextMail);
		Button btSearch = (Button)findViewById(R.id.btTextWebSearch);
		Button btCopy = (Button)findViewById(R.id.btTextCopy);
		Button btShare = (Button)findViewById(R.id.btTextShare);
		btMail.setOnClickListener(this);
		btSearch.setOnClickListener(this);
		btCopy.setOnClickListener(this);
		btShare.setOnClickListener(this);
		// The text view gets this listener too, but onClick has no case for its id, so a tap
		// outside a link does nothing.
		tvTextData.setOnClickListener(ResultTextActivity.this);
		
		String targetText = tvTextData.getText().toString();
		// スパンのGET
		Spannable spannable = new SpannableString(targetText);
		// 表示された文字シンプルテキストからURLを検索
		List<String> url_enc;
		List<String> mail_enc;
		List<String> market_enc;
		// デコード変数
		url_enc = AlertUrlSpan.decodeLink(Defines.URL_MATCH_PATTERN, targetText);
		// Each pattern is searched over the whole text separately, so a web match and a mail match
		// may cover the same characters.
		mail_enc = AlertUrlSpan.decodeLink(Defines.MAIL_MATCH_PATTERN, targetText);
		market_enc = AlertUrlSpan.decodeLink(Defines.MARKET_MATCH_PATTERN, targetText);

		/* URLにマッチする数だけ実行 */
		for (i = 0; i < url_enc.size(); i++) {
			// Each search starts at the previous end, so repeated matches land on successive
			// occurrences. For "a.com b a.com", the first span is 0 to 5, and the second search
			// starts at 5, finds 8 and ends at 13. Each match must occur in targetText at or after
			// the previous end.
			start = targetText.indexOf(url_enc.get(i),end);
			end = start + url_enc.get(i).length();
			spannable.setSpan(new AlertUrlSpan(ResultTextActivity.this,url_enc.get(i),Linkify.WEB_URLS), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		/* MAILTO URLにマッチする数だけ実行 */
		start = end = 0;
		// end was reset just before this loop, so the mail search starts again from the beginning
		// of the text.
		for (i = 0; i < mail_enc.size(); i++) {
			start = targetText.indexOf(mail_enc.get(i),end);
			end = start + mail_enc.get(i).length();
			spannable.setSpan(new AlertUrlSpan(ResultTextActivity.this,mail_enc.get(i),Linkify.EMAIL_ADDRESSES), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		/* MARKET URLにマッチする数だけ実行 */
		start = end = 0;
		for (i = 0; i < market_enc.size(); i++) {
			AlertUrlSpan span = new AlertUrlSpan(ResultTextActivity.this,market_enc.get(i),3);
			start = targetText.indexOf(market_enc.get(i),end);
			end = start + market_enc.get(i).length();
			spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		/* TextViewにスパンを設定 */
		tvTextData.setText(spannable, TextView.BufferType.SPANNABLE);
		// Without this movement method the spans would not receive taps.
		tvTextData.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 終了時処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(rotateBmp != null){
			rotateBmp.recycle();
			rotateBmp = null;
		}
	}

	/**
	 * ボタンクリック時処理
	 * クリックされたボタンに応じて処理を実行する。
	 * 
	 * @param v クリックされたView
	 */
	public void onClick(View v) {
		switch(v.getId()){
		//	「メールに添付」ボタンクリック
		case R.id.btTextMail:
			Uri uri = Uri.parse("mailto:");
			// The mailto: URI has no address, so a mail app opens with no recipient and the
			// scanned text as the body.
			Intent it = new Intent(android.content.Intent.ACTION_SENDTO);
			it.setData(uri);
			it.putExtra(Intent.EXTRA_SUBJECT, "");
			it.putExtra(Intent.EXTRA_TEXT, mQr_data);
			try {
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		//	「ウェブ検索」ボタンクリック
		case R.id.btTextWebSearch:
			// ウェブ検索に確認の意味を含め、ダイアログを表示
			// OKを押下したらウェブ検索
			new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.lbDlgLabel)
				.setPositiveButton(R.string.lbDlgOk, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog ,int id )
					{
						// ウェブ検索のIntentを生成
						Intent it = new Intent();
						// Runs only after OK, passing the whole scanned text as the search query.
						it.setAction(Intent.ACTION_WEB_SEARCH);
						it.putExtra(android.app.SearchManager.QUERY, mQr_data);
						// ウェブ検索
						startActivity(it);
					}
				})
				// CANCELを押下したらなにもしない
				.setNegativeButton(R.string.lbDlgCancel, null)
				.show();
			break;
		// 「コピー」ボタンクリック
		case R.id.btTextCopy:
			// テキストをクリップボードにコピー
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			// The legacy text clipboard. It replaces whatever was copied before with the full
			// scanned text.
			clipboard.setText(mQr_data);
			Toast.makeText(this, getString(R.string.msgCopyClipbord), Toast.LENGTH_SHORT).show();
			break;
		// 「シェア」ボタンクリック
		case R.id.btTextShare:
			// テキストシェアのIntentを生成
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// A plain-text send that offers the scanned text to any app that accepts it.
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, mQr_data);
			// 共有
			startActivity(sendIntent);
			break;
		}
	}

	/**
	 * メニュー生成時処理
	 * 
	 * @param menu メニュー
	 * @return true：メニュー生成成功
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items use group 0 and order 0, so they appear in the order they are added.
		menu.add(0, MENU_READ, 0, R.string.mnuRead).setIcon(R.drawable.ic_menu_camera);
		menu.add(0, MENU_HELP, 0, R.string.mnuHelp).setIcon(R.drawable.ic_menu_help);
		menu.add(0, MENU_VERSION, 0, R.string.mnuVersion).setIcon(R.drawable.ic_menu_info_details);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * メニュー選択時処理
	 * 
	 * @return true：選択成功
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case ends in break and then reaches the super call, so the return value is always
		// the superclass's result.
		switch (item.getItemId()) {
		case MENU_HELP: // ヘルプメニュー
			new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.lbDlgLabel)
				.setPositiveButton(R.string.lbDlgOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(getString(R.string.velbemex_qr_url));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.lbDlgCancel, null)
				.show();
			break;
		case MENU_VERSION: // バージョン情報メニュー
			startActivity(new Intent(getApplicationContext() , VersionInfoActivity.class));
			break;
		case MENU_EXIT: // アプリケーション終了メニュー
			// Sends the whole task to the background without finishing this activity.
			moveTaskToBack(true);
			break;
		case MENU_READ: // QRコード読取メニュー
			// Closes only this result screen, so whatever lies beneath it in the task shows again.
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
}
