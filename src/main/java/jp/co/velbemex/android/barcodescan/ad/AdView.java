/*
 * Shows a rotating banner ad and opens the current ad's link in a browser when tapped. The first
 * view decodes a bundled banner as the first list entry and starts a background task that
 * downloads a JSON ad feed. The task keeps entries whose expiry is still in the future and that
 * either list no devices or list the current model, and appends them as AdsData objects, each
 * fetching its own image. When the task finishes it shows the next ad and drops entry 0, and the
 * click handler reads the same static list and index to choose a link.
 */
package jp.co.velbemex.android.barcodescan.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.barcodescan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告を表示するImageView
 * 
 */
public class AdView extends ImageView implements View.OnClickListener {
	/** 広告データリスト */
	private static List<AdsData> adsList;
	/** 表示中のAd */
	private static int adIndex = 0;
	/** コンテキスト */
	private final Context context;

	/**
	 * コンストラクタ(1).
	 * @param context コンテキスト
	 */
	public AdView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * コンストラクタ(2).
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Sets the source density to AdsData.DENSITY and the screen density to high, the same
		// options AdsData.setImg uses for downloaded images.
		Options bmOption = new Options();

		bmOption.inScaled = true;
		bmOption.inDensity = AdsData.DENSITY;
		bmOption.inScreenDensity = DisplayMetrics.DENSITY_HIGH;

		// adsList and adIndex are static, so every AdView shares one rotation. The first view
		// seeds the bundled banner and starts the download, and later views show the next ad.
		// The download appends to the list off the UI thread, so the list is synchronized.
		if (adsList == null) {
			// 初回ロード
			adsList = Collections.synchronizedList(new ArrayList<AdsData>());
			AdsData adsData = new AdsData();
			adsData.setImgBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.banner, bmOption));
			adsData.setLink("http://app.vendor.example/");
			adsList.add(adsData);

			setImageDrawable(adsData.getImgDrawable());
			// The argument 1 reaches doInBackground, which does not read its params.
			new LoadAdTask().execute(1);
		} else {
			// Advances the shared index and wraps to 0 once it reaches the list size, so with 3
			// entries and index 2 this view shows entry 0.
			adIndex++;
			if (adsList.size() <= adIndex) {
				adIndex = 0;
			}
			// The list can be empty here because onPostExecute removes entry 0; with no ads left,
			// the bundled banner is added back.
			if (adsList.size() != 0) {
				setImageDrawable(adsList.get(adIndex).getImgDrawable());
			} else {
				AdsData adsData = new AdsData();
				adsData.setImgBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.banner, bmOption));
				adsData.setLink("http://app.vendor.example/");
				adsList.add(adsData);

				setImageDrawable(adsData.getImgDrawable());
			}
		}

		setOnClickListener(this);
	}

	/**
	 * 広告データを非同期で読み込む.
	 */
	public class LoadAdTask extends AsyncTask<Integer, Integer, Object> {

		/**
		 * Runs off the UI thread: it reads the whole feed into one string, parses it, and appends
		 * matching ads to the shared list. An I/O or JSON failure is printed, and the list keeps
		 * whatever was added before it.
		 */
		@Override
		protected Object doInBackground(Integer... params) {

			try {
				URL url = new URL(context.getString(R.string.json_url));
				// 接続
				InputStream is = url.openStream();

				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);
				String line = "";
				String jsonString = "";

				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator between them.
					jsonString += line;
				}
				reader.close();

				// Keeps only the text from the first '[' to the last ']', so text like cb([...]);
				// becomes [...]; without both brackets nothing is added.
				if(jsonString.indexOf('[') != -1 && jsonString.indexOf(']') != -1) {
					// 最初の[から最後の]までのJSONに絞る
					jsonString = jsonString.substring(jsonString.indexOf('['), jsonString.lastIndexOf(']') + 1);
					
					JSONArray jsonArray = new JSONArray(jsonString);
			
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
				
						// A missing EXPIRED, DEVICES, NAME, IMG or LINK key throws JSONException,
						// which ends the loop and skips all remaining entries.
						String expired = jsonObject.getString("EXPIRED");
			
						Time time = new Time();
						time.parse(expired);
			
				        String deviceName = Build.MODEL;
				        
						// toMillis(true) turns the parsed EXPIRED time into epoch milliseconds,
						// and only entries later than the current time are kept.
						if (time.toMillis(true) > System.currentTimeMillis()) {
							// 有効
							JSONArray devices = jsonObject.getJSONArray("DEVICES");
							// An empty DEVICES array means the ad applies to any device. Otherwise
							// it is added once if some listed NAME equals Build.MODEL, and the
							// break stops repeated names from adding it again.
							if (devices.length() == 0) {
								AdsData adsData = new AdsData();
								adsData.setName(jsonObject.getString("NAME"));
								// setImg downloads and decodes the image right away, here on the
								// background thread.
								adsData.setImg(jsonObject.getString("IMG"));
								adsData.setLink(jsonObject.getString("LINK"));
					
								adsList.add(adsData);
							} else {
								for (int j = 0; j < devices.length(); j++) {
									JSONObject deviceObj = devices.getJSONObject(j);
									String name = deviceObj.getString("NAME");
									if (name.equals(deviceName)) {
										AdsData adsData = new AdsData();
										adsData.setName(jsonObject.getString("NAME"));
										adsData.setImg(jsonObject.getString("IMG"));
										adsData.setLink(jsonObject.getString("LINK"));
							
										adsList.add(adsData);
										break;
									}
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground returns, even when the download failed.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			adIndex++;
			if (adsList.size() <= adIndex) {
				adIndex = 0;
			}

			setImageDrawable(adsList.get(adIndex).getImgDrawable());
			// Stepping back before removing entry 0 keeps adIndex on the shown ad. With [banner,
			// A, B] and index 0, the index goes to 1, A is shown, the index returns to 0, and
			// after the removal entry 0 is A. If nothing was downloaded, the banner stays shown,
			// the index becomes -1 and the list empties, so the next constructor's increment lands
			// on 0 and re-adds the banner.
			adIndex--;
			invalidate();

			if (adsList.size() > 0) {
				adsList.remove(0);
			}
		}
	}

	@Override
	public final void onClick(final View v) {
		// Builds a browsable VIEW intent for the link at adIndex and starts it from the context
		// passed to the constructor.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		// With an empty list the click opens the velbemex_apps_url string instead.
		if (adsList.size() != 0) {
			i.setData(Uri.parse(adsList.get(adIndex).getLink()));
		} else {
			i.setData(Uri.parse(getResources().getString(R.string.velbemex_apps_url)));
		}
		context.startActivity(i);
	}
}
