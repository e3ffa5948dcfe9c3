/*
 * Holds one contact's name, reading, two phone numbers, email, note, address and Twitter ID as
 * strings. The values come either from Intent extras or from the text of a scanned code. The
 * scanned text is parsed with Funcs.getValue, which finds a "KEY:" label and returns the text up
 * to the next splitter together with that splitter's index. Format 1 reads ';'-terminated fields
 * and format 2 reads newline-terminated fields, and in both cases any field that is not found
 * becomes the empty string. The getters and setters only read and write the fields.
 */
package jp.co.velbemex.android.barcodescan.bean;

import android.content.Intent;

import jp.co.velbemex.android.barcodescan.tool.Funcs;
import jp.co.velbemex.android.barcodescan.tool.Logger;
import jp.co.velbemex.android.barcodescan.tool.ReadValue;

public class ContactData {

    private String mName;
    private String mPhonetic;
    private String mTel1;
    private String mTel2;
    private String mEmail;
    private String mNote;
    private String mAddress;
    private String mTwitter;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public ContactData() {

	}

	/**
	 * Copies the eight string extras stored under the IntentKey_ab_ keys; a missing extra leaves
	 * its field null rather than empty.
	 */
	public ContactData(Intent i) {
		mName     = i.getStringExtra("IntentKey_ab_name");
		mPhonetic = i.getStringExtra("IntentKey_ab_phonetic");
		mTel1     = i.getStringExtra("IntentKey_ab_tel1");
		mTel2     = i.getStringExtra("IntentKey_ab_tel2");
		mEmail    = i.getStringExtra("IntentKey_ab_mail");
		mNote     = i.getStringExtra("IntentKey_ab_note");
		mAddress  = i.getStringExtra("IntentKey_ab_address");
		mTwitter  = i.getStringExtra("IntentKey_ab_twitter");
	}

	/**
	 * Any format other than 1 or 2 parses nothing and leaves all fields null. A field whose label
	 * is absent, or whose value has no splitter after it, ends up as "", because getValue returns
	 * null in both cases.
	 */
	public ContactData(int iBarcodeFormat, String sContactInfo) {

		// Format 1 labels are N, SOUND, TEL, EMAIL, NOTE, ADR and TWITTER. Every lookup except the
		// second TEL starts at index 0, so the order of fields in the text does not matter.
		if (iBarcodeFormat == 1) {
			// ';' 区切りの項目 (N:, SOUND:, TEL: ...)

			ReadValue name, phonetic, tel1, tel2, item, addr;
			int pos = 0;

			// 名前
			name = Funcs.getValue(sContactInfo, "N", 0, ';');
			if (name != null) {
				setName(name.getValue());
				Logger.d("N:" + name.getValue());
			} else {
				setName("");
			}

			// フリガナ
			phonetic = Funcs.getValue(sContactInfo, "SOUND", 0, ';');
			if (phonetic != null) {
				setPhonetic(phonetic.getValue());
				Logger.d("SOUND:" + phonetic.getValue());
			} else {
				setPhonetic("");
			}

			// 電話番号
			tel1 = Funcs.getValue(sContactInfo, "TEL", 0, ';');
			if (tel1 != null) {
				setTel1(tel1.getValue());
				Logger.d("TEL:" + tel1.getValue());
				// getPos is the index of the ';' that ended the first number, so the second search
				// starts past the first match.
				pos = tel1.getPos();
			} else {
				setTel1("");
			}

			// 1件目の後ろから2件目の電話番号を探す
			if (pos > 0) {
				// Example: for "N:Taro;TEL:123;TEL:456;" the first value ends at the ';' at index
				// 14. Searching from 14 finds "TEL:" at 15, and tel2 becomes "456", ended by the
				// ';' at 22.
				tel2 = Funcs.getValue(sContactInfo, "TEL", pos, ';');
				if (tel2 != null) {
					Logger.d("TEL:" + tel2.getValue());
					setTel2(tel2.getValue());
				} else {
					setTel2("");
				}
			} else {
				setTel2("");
			}

			// メールアドレス
			item = Funcs.getValue(sContactInfo, "EMAIL", 0, ';');
			if (item != null) {
				Logger.d("EMAIL:" + item.getValue());
				setEmail1(item.getValue());
			} else {
				setEmail1("");
			}

			// 備考
			item = Funcs.getValue(sContactInfo, "NOTE", 0, ';');
			if (item != null) {
				setNote(item.getValue());
				Logger.d("NOTE:" + item.getValue());
				String note = item.getValue();
				// Logs the code of each note character on its own line, but Logger.d writes only
				// when its debug constant is true, and that constant is false.
				for (int i = 0; i < note.length(); i++) {
					Logger.d("" + (int)note.charAt(i));
				}
			} else {
				setNote("");
			}

			// 住所
			addr = Funcs.getValue(sContactInfo, "ADR", 0, ';');
			if (addr != null) {
				setAddress(addr.getValue());
				Logger.d("ADR:" + addr.getValue());
			} else {
				setAddress("");
			}

			// twitterID
			item = Funcs.getValue(sContactInfo, "TWITTER", 0, ';');
			if (item != null) {
				setTwitter(item.getValue());
				Logger.d("TWITTER:" + item.getValue());
			} else {
				setTwitter("");
			}

		} else if (iBarcodeFormat == 2) {
			// 改行区切りの項目 (MEMORY:, NAME1: ...)
			ReadValue memory, n1, n2, t1, t2, mail, address, tw;

			// 備考
			memory = Funcs.getValue(sContactInfo, "MEMORY", 0, '\n');
			if (memory != null) {
				setNote(memory.getValue());
				Logger.d("MEMORY:" + memory.getValue());
			} else {
				setNote("");
			}

			// 名前
			n1 = Funcs.getValue(sContactInfo, "NAME1", 0, '\n');
			if (n1 != null) {
				setName(n1.getValue());
				Logger.d("NAME1:" + n1.getValue());
			} else {
				setName("");
			}

			// フリガナ
			n2 = Funcs.getValue(sContactInfo, "NAME2", 0, '\n');
			if (n2 != null) {
				setPhonetic(n2.getValue());
				Logger.d("NAME2:" + n2.getValue());
			} else {
				setPhonetic("");
			}

			// 電話番号1
			t1 = Funcs.getValue(sContactInfo, "TEL1", 0, '\n');
			if (t1 != null) {
				setTel1(t1.getValue());
				Logger.d("TEL1:" + t1.getValue());
			} else {
				setTel1("");
			}

			// 電話番号2
			t2 = Funcs.getValue(sContactInfo, "TEL2", 0, '\n');
			if (t2 != null) {
				setTel2(t2.getValue());
				Logger.d("TEL2:" + t2.getValue());
			} else {
				setTel2("");
			}

			// メールアドレス
			mail = Funcs.getValue(sContactInfo, "MAIL1", 0, '\n');
			if (mail != null) {
				setEmail1(mail.getValue());
				Logger.d("MAIL1:" + mail.getValue());
			} else {
				setEmail1("");
			}

			// 住所
			address = Funcs.getValue(sContactInfo, "ADD", 0, '\n');
			if (address != null) {
				setAddress(address.getValue());
				Logger.d("ADD:" + address.getValue());
			} else {
				setAddress("");
			}

			// twitterID
			tw = Funcs.getValue(sContactInfo, "TWITTER", 0, '\n');
			if (tw != null) {
				setTwitter(tw.getValue());
				Logger.d("TWITTER:" + tw.getValue());
			} else {
				setTwitter("");
			}

		}
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param mName the mName to set
	 */
	public void setName(String mName) {
		this.mName = mName;
	}

	/**
	 * @return the mPhonetic
	 */
	public String getPhonetic() {
		return mPhonetic;
	}

	/**
	 * @param mPhonetic the mPhonetic to set
	 */
	public void setPhonetic(String mPhonetic) {
		this.mPhonetic = mPhonetic;
	}

	/**
	 * @return the mTel1
	 */
	public String getTel1() {
		return mTel1;
	}

	/**
	 * @param mTel1 the mTel1 to set
	 */
	public void setTel1(String mTel1) {
		this.mTel1 = mTel1;
	}

	/**
	 * @return the mTel2
	 */
	public String getTel2() {
		return mTel2;
	}

	/**
	 * @param mTel2 the mTel2 to set
	 */
	public void setTel2(String mTel2) {
		this.mTel2 = mTel2;
	}

	/**
	 * @return the mEmail
	 */
	public String getEmail1() {
		return mEmail;
	}

	/**
	 * @param mEmail the mEmail to set
	 */
	public void setEmail1(String mEmail) {
		this.mEmail = mEmail;
	}

	/**
	 * @return the mNote
	 */
	public String getNote() {
		return mNote;
	}

	/**
	 * @param mNote the mNote to set
	 */
	public void setNote(String mNote) {
		this.mNote = mNote;
	}

	/**
	 * @return the mAddress
	 */
	public String getAddress() {
		return mAddress;
	}

	/**
	 * @param mAddress the mAddress to set
	 */
	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	/**
	 * @return the mTwitter
	 */
	public String getTwitter() {
		return mTwitter;
	}

	/**
	 * @param mTwitter the mTwitter to set
	 */
	public void setTwitter(String mTwitter) {
		this.mTwitter = mTwitter;
	}

}
