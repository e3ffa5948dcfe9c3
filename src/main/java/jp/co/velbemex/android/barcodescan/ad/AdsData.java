/*
 * Holds one banner's name, image URL, link and the Drawable that AdView draws. The Drawable is
 * built either from a bundled Bitmap or by downloading the image URL. Both paths wrap a bitmap
 * that carries nine-patch data in a NinePatchDrawable and any other bitmap in a BitmapDrawable.
 */
package jp.co.velbemex.android.barcodescan.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 広告のデータ.
 * 
 */
public class AdsData {
	/** AD表示専用密度 */
	public static final int DENSITY = 96;

	/** バナー名称. */
	private String name;

	/** バナーイメージURL. */
	private String img;
	
	/** 表示用Drawable. */
	private Drawable imgDrawable;

	/** バナーリンク先. */
	private String link;

	/**
	 * バナー名称取得.
	 * @return バナー名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * バナー名称設定.
	 * @param name バナー名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * バナーイメージURL取得.
	 * @return バナーイメージURL
	 */
	public String getImg() {
		return img;
	}

	/**
	 * バナーイメージURL設定.
	 * @param img バナーイメージURL
	 */
	public void setImg(String img) {
		// バナーイメージを取得
		this.img = img;

		// Uses source density DENSITY and high screen density, matching the bundled banner in
		// AdView.
		Options bmOption = new Options();

		bmOption.inScaled = true;
		bmOption.inDensity = DENSITY;
		bmOption.inScreenDensity = DisplayMetrics.DENSITY_HIGH;

		Rect padding = new Rect(0,0,0,0);

		try {
			// The download happens only while no Drawable is set, so a second call stores the new
			// URL but keeps the first image. The stream is read synchronously on the caller's
			// thread.
			if (getImgDrawable() == null) {
				URL url = new URL(getImg());
				InputStream is = url.openStream();
				Bitmap bm = BitmapFactory.decodeStream(is, padding, bmOption);
				is.close();
				// On an IOException or undecodable data, imgDrawable stays null and AdView shows
				// no image for that ad.
				if (bm != null) {
					if (bm.getNinePatchChunk() != null) {
						// 9Patch対応.
						NinePatch np = new NinePatch(bm,bm.getNinePatchChunk(),null);
						imgDrawable = new NinePatchDrawable(np);
					} else {
						imgDrawable = new BitmapDrawable(bm);
					}
				}
			}
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Bitmapから表示用Drawableを設定.
	 * @param bm バナーイメージ
	 */
	public void setImgBitmap(Bitmap bm) {
		// bm must be non-null, since its nine-patch chunk is read directly.
		if (bm.getNinePatchChunk() != null) {
			// 9Patch対応.
			NinePatch np = new NinePatch(bm,bm.getNinePatchChunk(),null);
			imgDrawable = new NinePatchDrawable(np);
		} else {
			imgDrawable = new BitmapDrawable(bm);
		}
	}
	
	/**
	 * 表示用Drawableの取得.
	 * @return 表示用Drawable
	 */
	public Drawable getImgDrawable() {
		return imgDrawable;
	}
	

	/**
	 * リンク先URL取得.
	 * @return リンク先URL
	 */
	public String getLink() {
		return link;
	}

	/**
	 * リンク先URL設定.
	 * @param link リンク先URL
	 */
	public void setLink(String link) {
		this.link = link;
	}

}
