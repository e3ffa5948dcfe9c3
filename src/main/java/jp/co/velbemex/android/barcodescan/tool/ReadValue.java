/*
 * Pairs a value cut from the scanned text with the index of the splitter that ended it, so a
 * caller can resume searching after that point.
 */
package jp.co.velbemex.android.barcodescan.tool;

/**
 * バーコード文字列を切り分けるための値クラス
 *
 */
public class ReadValue {

	public String mValue;
	public int mPos;

	public ReadValue(String v, int pos) {
		mValue = v;
		mPos = pos;
	}

	/**
	 * getter/setter
	 */
	public String getValue() {
		return mValue;
	}
	public void setValue(String mValue) {
		this.mValue = mValue;
	}
	public int getPos() {
		return mPos;
	}
	public void setPos(int mPos) {
		this.mPos = mPos;
	}
}
