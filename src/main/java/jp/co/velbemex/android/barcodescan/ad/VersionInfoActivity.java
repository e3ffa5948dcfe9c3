/*
 * Shows the version screen: the installed version name, a manual label, and an image. The manual
 * label highlights while pressed and opens a dialog of library credits with tappable URLs, and the
 * image asks for confirmation before opening an apps page in a browser. The credits dialog goes
 * through the Activity's managed showDialog and onCreateDialog calls, keyed by DIALOG_ID. Its URLs
 * are found with Defines.URL_MATCH_PATTERN and wrapped in AlertUrlSpan.
 */
package jp.co.velbemex.android.barcodescan.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.android.barcodescan.Defines;
import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.widget.AlertUrlSpan;

/**
 * バージョン情報.
 */
public class VersionInfoActivity extends Activity {

	/** マニュアルURL表示ダイアログID. */
	private static final int DIALOG_ID = 1;

	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// タイトルバーなし
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// ビューのセット
		setContentView(R.layout.version);

		// バージョンを表示
		final TextView vText =(TextView)this.findViewById(R.id.versionString);
        // The version text is "ver " plus versionName; if the package lookup fails, the view keeps
        // its layout text.
        try {
            final PackageInfo packInfo =
                getPackageManager().getPackageInfo(getPackageName(),
                                                   PackageManager.GET_META_DATA);
            vText.setText("ver "+packInfo.versionName);
        } catch (final NameNotFoundException e) {
            e.printStackTrace();
        }
        
		final TextView manual =(TextView)this.findViewById(R.id.manual);
		// Only recolors the label, yellow on press and white on release, and returns false so the
		// click listener still receives the tap.
		manual.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
			    if (event.getAction() == MotionEvent.ACTION_DOWN) {
				    manual.setBackgroundColor(Color.rgb(255, 204, 0));
			    } else if (event.getAction() == MotionEvent.ACTION_UP) {
				    manual.setBackgroundColor(Color.rgb(255, 255, 255));
			    }
                return false;
            }
		});
		manual.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The first call creates the dialog through onCreateDialog with DIALOG_ID, and
				// later calls reuse it.
				showDialog(DIALOG_ID);
			}
	
		});
		
		
		final ImageView elecImage = (ImageView) findViewById(R.id.velbemex_hp);
		elecImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The browser opens only from the positive button; the negative button just
				// dismisses.
				new AlertDialog.Builder(VersionInfoActivity.this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.lbDlgLabel)
                .setPositiveButton(R.string.lbDlgOk,
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(final DialogInterface dialog,
						                    final int which) {
							Uri uri = Uri.parse(
							        getString(R.string.velbemex_apps_url));
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
                        }
                    }
                )
                .setNegativeButton(R.string.lbDlgCancel, null)
                .show();
			}
		});
		
	}

	/**
	 * ボタンのクリックを処理します.
	 * @param view クリックされたView
	 */
	public void
	onClickButton(final View view) {
		// finish.
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case DIALOG_ID:
			// マニュアルリンクのダイアログ.
			final TextView content = new TextView(this);
			content.setTextColor(Color.WHITE);
			// The library URL string ends the message, and the pattern scan below turns it into a
			// link.
			String message = getString(R.string.lbLibraryComment) + "\n\n"
				+ getString(R.string.lbLibraryName) + "\n"
				+ getString(R.string.lbLibraryUrl);
			final Spannable spannedString = new SpannableString(message);
			
			// decodeLink supplies the URL strings to link; each one is then searched for in the
			// message to find its positions.
			final List<String> unique = AlertUrlSpan.decodeLink(
					Defines.URL_MATCH_PATTERN, message);

			for (int i = 0; i < unique.size(); i++) {
				// Each URL text is compiled as a regular expression, and every match in the
				// message gets its own AlertUrlSpan over group 1, which spans the whole match.
				final Pattern pattern = Pattern.compile("(" + unique.get(i) + ")");
				final Matcher matcher = pattern.matcher(message);
				while (matcher.find()) {
					spannedString.setSpan(new AlertUrlSpan(this,
							unique.get(i),Linkify.WEB_URLS),
							matcher.start(1), matcher.end(1),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			content.setText(spannedString, BufferType.SPANNABLE);
			// LinkMovementMethod lets the spans receive taps inside the TextView.
			content.setMovementMethod(LinkMovementMethod.getInstance());
			// The ScrollView lets long credit text scroll inside the dialog.
			final ScrollView scrollView = new ScrollView(this);
			scrollView.addView(content);
			return new AlertDialog.Builder(this)
			    .setTitle(R.string.lbManual)
			    .setIcon(android.R.drawable.ic_menu_info_details)
			    .setView(scrollView)
			    .create();
		// Any other id falls back to the Activity default.
		default:
			return super.onCreateDialog(id);
		}
	}
}
