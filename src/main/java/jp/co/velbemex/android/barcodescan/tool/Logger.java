/*
 * Sends messages to android.util.Log under one tag. v, i and e always write, while d writes only
 * when the debug constant is true; since that constant is false, d returns 0 without logging.
 */
package jp.co.velbemex.android.barcodescan.tool;

import android.util.Log;

public class Logger {

    /** デバッグモードの場合はtrue */
    private static final boolean debug = false;
    /** ログ出力用タグ */
    private static final String TAG = "Barcodescan";

    public static int v(String msg) {
        return Log.v(TAG, msg);
    }
    public static int d(String msg) {
        return debug? Log.d(TAG, msg): 0;
    }
    public static int i(String msg) {
        return Log.i(TAG, msg);
    }
    public static int e(String msg, Exception e) {
        return Log.e(TAG, msg, e);
    }
}
