/*
 * Shows a terms screen on first launch and, once the terms are accepted, goes straight to
 * CaptureBaseActivity on later launches. The firstRun flag in the default shared preferences, read
 * as true when absent, records that acceptance.
 */
package jp.co.velbemex.android.barcodescan.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import jp.co.velbemex.android.barcodescan.R;
import jp.co.velbemex.android.barcodescan.ui.CaptureBaseActivity;

/**
 * エレコムアプリ利用の規約.
 *
 */
public class UserPermission extends Activity {
	private SharedPreferences settings;
	private boolean firstRun;

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		firstRun = settings.getBoolean("firstRun", true);

        if (firstRun) {
            // 初回起動時.
        	setContentView(R.layout.user_permission);
        } else {
        	// 2回目以降.
			startActivity(new Intent(getApplicationContext(), CaptureBaseActivity.class));
			// finish removes this screen, so going back from the capture screen does not return
			// here.
			finish();
        }
	}
    

    /**
     * ボタン処理
     * @param view
     */
	public void OnClickButton(View view) {
		// Called from the layout's buttons. Cancel closes without saving; accept stores firstRun
		// as false before opening the capture screen.
		switch(view.getId()) {
		case R.id.cancelButton:
			finish();
			
			break;
		case R.id.acceptButton:
			settings.edit().putBoolean("firstRun", false).apply();
			startActivity(new Intent(getApplicationContext(), CaptureBaseActivity.class));
			finish();
	
			break;
		}
	}
}
