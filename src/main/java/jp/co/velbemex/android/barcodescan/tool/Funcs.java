package jp.co.velbemex.android.barcodescan.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class Funcs {


	/**
	 * 画像をリサイジング
	 * @param target 対象のイメージ
	 * @param size    サイズ
	 */
    public static Bitmap resizeBitmap(Bitmap target, int size) {

    	Logger.d("resizeBitmap start");

        // The result is always a size-by-size square in RGB_565, so alpha is dropped. The source is
        // stretched to fill it, ignoring its aspect ratio.
        Bitmap  newBitmap = Bitmap.createBitmap(size, size,
        										Bitmap.Config.RGB_565);
        Canvas  canvas    = new Canvas(newBitmap);

        // 画像リサイジング
        BitmapDrawable bitmapDrawable = new BitmapDrawable(target);
        bitmapDrawable.setBounds(0, 0, size, size);
        bitmapDrawable.draw(canvas);

    	Logger.d("resizeBitmap end");

        return newBitmap;
    }

	/**
	 * Returns the text between the first "sType:" at or after iStartPos and the next splitter; a
	 * splitter of 0 means '\r' or '\n'. Returns null for empty input, a missing key or a missing
	 * terminator. For example, "N:Taro;TEL:123;" with TEL and ';' gives "123" at pos 14.
	 */
	public static ReadValue getValue(String sContactInfo, String sType,
												int iStartPos, char cSplitter) {
		ReadValue ret = null;
		if (sContactInfo.length() > 0) {
			int pos = iStartPos <= 0 ? sContactInfo.indexOf(sType + ":")
										: sContactInfo.indexOf(sType + ":",
															iStartPos);
			if (pos >= 0) {

				pos += (sType + ":").length();

				for (int i = pos; i < sContactInfo.length(); i++) {

					char c = sContactInfo.charAt(i);
					if (cSplitter != 0) {
						if (c == cSplitter) {
							String sBuf = sContactInfo.substring(pos, i);
							ret = new ReadValue(sBuf, i);
							break;
						}
					} else {
						// 区切り文字の指定が無い場合は改行で区切る
						if ((c == '\r') || (c == '\n')) {
							String sBuf = sContactInfo.substring(pos, i);
							ret = new ReadValue(sBuf, i);
							break;
						}
					}
				}
			}
		}
		return ret;
	}
}
