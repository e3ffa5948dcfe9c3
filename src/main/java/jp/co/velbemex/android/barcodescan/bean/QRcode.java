/*
 * Holds the result of one scan: the barcode format, the ZXing parsed result type, the decoded
 * text, the captured image and an orientation value, each set and read through plain accessors.
 */
package jp.co.velbemex.android.barcodescan.bean;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResultType;

public class QRcode {

	/**
	 * スキャンしたバーコードのフォーマット
	 */
	private BarcodeFormat mFormat;

	/**
	 * スキャンしたコードの種別
	 */
	private ParsedResultType mType;

	/**
	 * コード内の文字列
	 */
	private String mText;

	/**
	 * スキャンした画像イメージ
	 */
	private Bitmap mImage;

	/**
	 * 画像の向き
	 */
	private int mOrientation;

	/**
	 * getter/setter
	 */
	public BarcodeFormat getFormat() {
		return mFormat;
	}

	public void setFormat(BarcodeFormat format) {
		this.mFormat = format;
	}

	public ParsedResultType getType() {
		return mType;
	}

	public void setType(ParsedResultType type) {
		this.mType = type;
	}

	public String getText() {
		return mText;
	}

	/**
	 * Only "\r\n" pairs become "\n"; a lone '\r' is kept. This gives newline-split parsing one
	 * terminator per line. A null text throws NullPointerException here.
	 */
	public void setText(String text) {
		// \r\n を \n に統一する
		this.mText = text.replaceAll("\r\n", "\n");
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setImage(Bitmap image) {
		this.mImage = image;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setOrientation(int orientation) {
		this.mOrientation = orientation;
	}

}
