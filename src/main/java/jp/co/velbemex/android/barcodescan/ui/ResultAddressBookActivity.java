/*
 * Shows one scanned contact. onCreate builds a ContactData from the launching intent, reads the
 * format, type, captured image and read orientation from the same intent, and puts each contact
 * field on its own button. onClickButton dispatches on the view id and hands a field to the
 * contacts insert screen, mail, maps, the dialer, the clipboard or a web page, and for most fields
 * shows a toast when that field is empty. A long press on the address offers either the location
 * or a route. onResume and onPause create and destroy a banner ad each time the screen is shown,
 * and onDestroy recycles the rotated bitmap made in onCreate.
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
import android.provider.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.ad.VersionInfoActivity;
import jp.co.velbemex.android.barcodescan.bean.ContactData;
import jp.co.velbemex.android.barcodescan.tool.Logger;

/**
 * 連絡先データ表示画面
 */
public class ResultAddressBookActivity extends AppCompatActivity implements View.OnLongClickListener {
	
	/**
	 * Item ids given to Menu.add and matched in onOptionsItemSelected. onCreateOptionsMenu adds
	 * only MENU_READ, MENU_HELP and MENU_VERSION.
	 */
	public static final int MENU_EXIT = 7;
	public static final int MENU_HELP = 3;
	public static final int MENU_HISTORY = 4;
	public static final int MENU_READ = 8;
	public static final int MENU_READINFO = 5;
	public static final int MENU_SETTING = 2;
	public static final int MENU_VERSION = 6;
	
	/**
	 * Both are set only for a portrait read. rotateBmp is a copy this activity makes, so onDestroy
	 * recycles it, while mQr_image from the intent is left alone.
	 */
	private Matrix matrix;
	private Bitmap rotateBmp = null;
	
	/**
	 * 連絡先データ
	 */
	private ContactData mQrContact;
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
	 * 表示中のバナー広告
	 */
	private AdView mAdView;
	
	/**
	 * 再開時処理
	 */
	@Override
	public void onResume() {
		// The framework requires the super call. After it, the layout's previous banner is
		// replaced by a new one.
		super.onResume();
		// 広告表示
		LinearLayout adView_Layout = (LinearLayout) findViewById(R.id.adView);
		// Layout内の以前の広告(View)は削除する
		adView_Layout.removeAllViews();
		// 新しくAdViewを作成し、採番されたID(AdUnit ID)をセットする
		AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// バナー広告を指定
		adView.setAdSize(AdSize.BANNER);
		// The view is added straight after this call, so the banner fills in whenever its load
		// finishes.
		adView.loadAd(new AdRequest.Builder().build());

		// AdViewをレイアウトに追加する
		adView_Layout.addView(adView);
		// Kept so onPause destroys this same instance. The next onResume then drops it from the
		// layout with removeAllViews.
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
	 * @param	savedInstanceState 前回終了時のセーブ情報
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, or they find no views.
		setContentView(R.layout.result_addressbook);

		// ツールバーを使用する場合
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// Makes the toolbar the action bar, so the menu built in onCreateOptionsMenu appears on
		// it.
		setSupportActionBar(mToolbar);

		TextView tvFormat = (TextView) findViewById(R.id.tvFormat);
		TextView tvType = (TextView) findViewById(R.id.tvType);
		Button btCopyName = (Button) findViewById(R.id.btCopyName);
		Button btCopyPhonetic = (Button) findViewById(R.id.btCopyPhonetic);
		Button btTel1 = (Button) findViewById(R.id.btTel1);
		Button btTel2 = (Button) findViewById(R.id.btTel2);
		Button btMail = (Button) findViewById(R.id.btMail);
		Button btCopyMemo = (Button) findViewById(R.id.btCopyMemo);
		// The btMap view is held as btAddress. It is the only button given a long-click listener.
		Button btAddress = (Button) findViewById(R.id.btMap);
		Button btTwitter = (Button) findViewById(R.id.btTwitter);
		
		// インテントを受信
		Intent intent = getIntent();
		// 連絡先データを生成
		mQrContact = new ContactData(intent);
		// QRコードのフォーマットを取得
		mQr_format = intent.getStringExtra("IntentKey_qr_format");
		// QRコードの種類を取得
		mQr_type = intent.getStringExtra("IntentKey_qr_type");
		// QRコードのイメージを取得
		mQr_image = (Bitmap)intent.getExtras().get("IntentKey_qr_data");
		// QRコード読取の向きを取得
		mQr_orientation = intent.getIntExtra("IntentKey_qr_orientation", Configuration.ORIENTATION_LANDSCAPE);
		// QRコードを表示
		ImageView imageView = (ImageView) findViewById(R.id.ivQrCode);
		// Only a portrait read rotates, and the default, landscape, and any other value show the
		// image unchanged. A 90 degree turn swaps the sides, so a 200x100 capture shows as 100x200. The
		// intent must carry a Bitmap under "IntentKey_qr_data", or createBitmap fails here.
		if(mQr_orientation == Configuration.ORIENTATION_PORTRAIT){
			// 縦画面読込の場合、90度回転させて表示する
			matrix = new Matrix();
			// A clockwise quarter turn of the captured image.
			matrix.postRotate(90);
			// 回転させたBitmapを作成
			rotateBmp = Bitmap.createBitmap(mQr_image, 0, 0, mQr_image.getWidth(), mQr_image.getHeight(), matrix, true);
			// The rotated copy is kept in rotateBmp so onDestroy can recycle it.
			imageView.setImageBitmap(rotateBmp);
		}else{
			// 横画面読込の場合、そのまま表示する
			imageView.setImageBitmap(mQr_image);
		}

		tvFormat.setText(mQr_format);
		tvType.setText(mQr_type);
		
		// These labels are for display only. onClickButton reads the fields again from mQrContact
		// rather than from the button text.
		btCopyName.setText(mQrContact.getName());
		btCopyPhonetic.setText(mQrContact.getPhonetic());
		btTel1.setText(mQrContact.getTel1());
		btTel2.setText(mQrContact.getTel2());
		btMail.setText(mQrContact.getEmail1());
		btCopyMemo.setText(mQrContact.getNote());
		btAddress.setText(mQrContact.getAddress());
		btTwitter.setText(mQrContact.getTwitter());
		
		// 地図ボタンにロングクリックイベントを設定
		btAddress.setOnLongClickListener(this);
	}

	/**
	 * 終了時処理
	 */
	@Override
	protected void onDestroy() {
		// Only the bitmap this activity created is recycled, and only once, since the field is
		// cleared.
		super.onDestroy();
		if(rotateBmp != null){
			rotateBmp.recycle();
			rotateBmp = null;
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
						// The help page address comes from a string resource, and it opens only
						// after the user confirms.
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

	/**
	 * ボタンクリック時処理
	 * クリックされたボタンに応じて処理を実行する。
	 * 
	 * @param view クリックされたView
	 */
	public void onClickButton(View view) {
		// Only the map case assigns this.
		String uriStr;
		
		// Ids not listed here fall through the switch and do nothing.
		switch(view.getId()){
		// 連絡先に登録ボタンクリック
		case R.id.btContactRegister:
			// The Twitter field is not passed.
			Intent it1 = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
			// Unlike the other cases, this one has no empty check. Every field is passed, even an
			// empty one, to prefill the legacy contacts insert screen.
			it1.putExtra(Contacts.Intents.Insert.NAME, mQrContact.getName());
			it1.putExtra(Contacts.Intents.Insert.PHONETIC_NAME, mQrContact.getPhonetic());
			it1.putExtra(Contacts.Intents.Insert.PHONE, mQrContact.getTel1());
			it1.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE, mQrContact.getTel2());
			it1.putExtra(Contacts.Intents.Insert.EMAIL, mQrContact.getEmail1());
			it1.putExtra(Contacts.Intents.Insert.NOTES, mQrContact.getNote());
			it1.putExtra(Contacts.Intents.Insert.POSTAL, mQrContact.getAddress());
			startActivity(it1);
			break;
		// 1件目メールボタンクリック
		case R.id.btMail:
			// length() is called on each getter's result here and in the cases below, so
			// ContactData must hand back non-null strings.
			if(mQrContact.getEmail1().length() > 0){
				// メール送信処理
				Uri uri = Uri.parse("mailto:" + mQrContact.getEmail1());
				// SENDTO with a mailto: URI limits the choice to mail apps. Subject and body are
				// left empty.
				Intent it2 = new Intent(Intent.ACTION_SENDTO, uri);
				it2.putExtra(Intent.EXTRA_SUBJECT, "");
				it2.putExtra(Intent.EXTRA_TEXT, "");
				try{
					// A failure is only printed to the log, and the user sees nothing.
					startActivity(it2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		// 住所ボタンクリック
		case R.id.btMap:
			// For example, an address of "1-2 Main St" becomes "geo:0,0?q=1-2%20Main%20St",
			// because Uri.encode turns spaces into %20.
			if(mQrContact.getAddress().length() > 0){
				// 地図アプリを表示
				uriStr = "geo:0,0?q=" + Uri.encode(mQrContact.getAddress());
				Intent it3 = new Intent(Intent.ACTION_VIEW);
				// Pinned to the Google Maps activity, so no app chooser is shown, and nothing opens
				// where Google Maps is missing.
				it3.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				it3.setData(Uri.parse(uriStr));
				try{
					startActivity(it3);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		// 1件目電話ボタンクリック
		case R.id.btTel1:
			if(mQrContact.getTel1().length() > 0){
				String Tel1 = mQrContact.getTel1();
				// DIAL only opens the dialer with the number filled in, for example
				// "tel:0312345678", and places no call. A failure is logged, not shown.
				Intent i1 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ Tel1));
				try{
					startActivity(i1);
				}catch(Exception e){
					Logger.d(getString(R.string.msgNgCallPhone));
				}
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		// 2件目電話ボタンクリック
		case R.id.btTel2:
			// Same flow as the first number, for the second one.
			if(mQrContact.getTel2().length() > 0){
				String TelNumber2 = mQrContact.getTel2();
				Intent i2 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ TelNumber2));
				try{
					startActivity(i2);
				}catch(Exception e){
					Logger.d(getString(R.string.msgNgCallPhone));
				}
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		// 名前コピーボタンクリック
		case R.id.btCopyName:
			if(mQrContact.getName().length() > 0){
				// 名前をクリップボードにコピー
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mQrContact.getName());
				Toast.makeText(this, getString(R.string.msgCopyClipbord), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		// ふりがなコピーボタンクリック
		case R.id.btCopyPhonetic:
			if(mQrContact.getPhonetic().length() > 0){
				// フリガナをクリップボードにコピー
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mQrContact.getPhonetic());
				Toast.makeText(this, getString(R.string.msgCopyClipbord), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		// メモコピーボタンクリック
		case R.id.btCopyMemo:
			if(mQrContact.getNote().length() > 0){
				// メモをクリップボードにコピー
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mQrContact.getNote());
				Toast.makeText(this, getString(R.string.msgCopyClipbord), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		// Twitterボタンクリック
		case R.id.btTwitter:
			if(mQrContact.getTwitter().length() > 0){
				// A confirmation dialog comes first, because OK leaves the app for a web page.
				new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.lbDlgLabel)
				.setPositiveButton(R.string.lbDlgOk, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog ,int id )
					{
						// The handle is encoded once here and again below with Shift_JIS, and the
						// result is appended to the profile URL.
						String urlStr = URLEncoder.encode(mQrContact.getTwitter());
						// "^"などの記号がある場合も正しく表示されるように変換
						try {
							urlStr = URLEncoder.encode(urlStr,"Shift_JIS");
							// If the charset is not supported, the catch below ends the click and
							// nothing opens.
							Uri uri = Uri.parse("http://mobile.twitter.com/" + urlStr);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} catch (UnsupportedEncodingException e) {
						}
					}
				})
				.setNegativeButton(R.string.lbDlgCancel, null)
				.show();
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * ボタンロングクリック時処理
	 * ロングクリックされたボタンに応じて処理を実行する。
	 * 
	 * @param view ロングクリックされたView
	 */
	public boolean onLongClick(View view){
		// onCreate attaches this listener only to the address button.
		switch(view.getId()){
		// 住所のロングクリック
		case R.id.btMap:
			if(mQrContact.getAddress().length() > 0){
				AlertDialog.Builder dialog =new AlertDialog.Builder(this);
				dialog.setTitle("地図表示");
				// The index of the chosen item arrives as which: 0 for the location, 1 for the
				// route.
				String[] items ={"所在地を表示", "現在地からの経路を表示"};

				DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog , int which){
						Intent it;
						String addressStr;
						switch(which){
						case 0:
							// 地図アプリで所在地を表示
							addressStr = "geo:0,0?q=" + Uri.encode(mQrContact.getAddress());
							it = new Intent(Intent.ACTION_VIEW);
							it.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
							it.setData(Uri.parse(addressStr));
							try{
								startActivity(it);
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						case 1:
							// 地図アプリで現在地からの経路を表示
							addressStr = "http://maps.google.com/maps?myl=saddr&daddr=" + Uri.encode(mQrContact.getAddress()) + "&dirflg=r";
							it = new Intent(Intent.ACTION_VIEW);
							it.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
							it.setData(Uri.parse(addressStr));
							try{
								startActivity(it);
							}catch(Exception e){
								e.printStackTrace();
							}
							break;
						}
					}
				};
				// Picking an item closes the list and runs the listener with that index.
				dialog.setItems(items,listener);
				dialog.show();
			}else{
				Toast.makeText(this, getString(R.string.msgNgAdressBookData), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Consumed, so lifting the finger does not also click the button and open the map.
		return true;
	}
}
