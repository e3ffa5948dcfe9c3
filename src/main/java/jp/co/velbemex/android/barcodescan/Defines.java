package jp.co.velbemex.android.barcodescan;

import java.util.regex.Pattern;

/**
 * 定数定義.
 */
public class Defines {

	/** http/https のURL. スキームは大文字小文字を問わない (AlertUrlSpan が小文字にする). */
	public static final Pattern URL_MATCH_PATTERN =
			Pattern.compile("(?i)https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

	/** メールアドレス. */
	public static final Pattern MAIL_MATCH_PATTERN =
			Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+");

	/** マーケットのURL (market://details?id=パッケージ名). */
	public static final Pattern MARKET_MATCH_PATTERN =
			Pattern.compile("market://details\\?id=[A-Za-z0-9_.]+");
}
