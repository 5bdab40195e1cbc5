/*
 * Holds six strings and an on/off flag with three encodings. toString and parse join the values
 * with '#' and the flag as "1" or "0". encode and parseEncoded do the same but pass each piece
 * through IpUtil first. The Parcel form writes the fields in a fixed, shuffled order (fifth,
 * third, second, sixth, first, fourth, then the flag byte), and readFromParcel must mirror that
 * order exactly. parse undoes toString only when no value contains '#'.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.util.IpUtil;

/**
 * 以 # 分隔保存的六个字符串值和一个开关
 * 
 */
public class UserInfoObj implements Parcelable {

	/**
	 * Starts from an empty object and fills it in the Parcel's field order.
	 */
	public static final Parcelable.Creator<UserInfoObj> CREATOR = new Parcelable.Creator<UserInfoObj>() {
		@Override
		public UserInfoObj createFromParcel(Parcel p) {
			UserInfoObj obj = new UserInfoObj();
			obj.readFromParcel(p);
			return obj;
		}

		@Override
		public UserInfoObj[] newArray(int size) {
			return new UserInfoObj[size];
		}
	};

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;
	private String fifthValue;
	private String sixthValue;

	private boolean enabled;

	public UserInfoObj() {
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	@Deprecated
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(firstValue).append("#");
		sb.append(secondValue).append("#");
		sb.append(thirdValue).append("#");
		sb.append(fourthValue).append("#");
		sb.append(fifthValue).append("#");
		sb.append(sixthValue).append("#");
		// Null values print as "null", so parse would read them back as the text "null".
		sb.append(enabled ? "1" : "0");
		return sb.toString();
	}

	public static UserInfoObj parse(String str) {
		if (str == null || str.length() == 0)
			return null;
		// split keeps inner empty pieces and drops only trailing ones; the flag is last and never
		// empty, so a well-formed string gives 7. Example: "a#b#c#d#e#f#1" gives 7 pieces, but
		// "a#b#c#d#e#f#g#1" gives 8, and null is returned.
		String[] vls = str.split("#");
		if (vls.length == 7) {
			UserInfoObj info = new UserInfoObj();
			info.setFirstValue(vls[0]);
			info.setSecondValue(vls[1]);
			info.setThirdValue(vls[2]);
			info.setFourthValue(vls[3]);
			info.setFifthValue(vls[4]);
			info.setSixthValue(vls[5]);
			// Any text other than exactly "1" reads as disabled.
			info.setEnabled(vls[6].equals("1"));
			return info;
		}
		return null;
	}
	
	public String encode() {
		StringBuilder sb = new StringBuilder();
		// A null value leaves its segment empty but the separator is still written, so there are
		// always six '#' and the field positions stay fixed.
		if (firstValue != null)
			sb.append(IpUtil.encode(firstValue.getBytes()));
		sb.append("#");
		if (secondValue != null)
			sb.append(IpUtil.encode(secondValue.getBytes()));
		sb.append("#");
		if (thirdValue != null)
			sb.append(IpUtil.encode(thirdValue.getBytes()));
		sb.append("#");
		if (fourthValue != null)
			sb.append(IpUtil.encode(fourthValue.getBytes()));
		sb.append("#");
		if (fifthValue != null)
			sb.append(IpUtil.encode(fifthValue.getBytes()));
		sb.append("#");
		if (sixthValue != null)
			sb.append(IpUtil.encode(sixthValue.getBytes()));
		sb.append("#");
		sb.append(IpUtil.encode((enabled ? "1" : "0").getBytes()));
		return sb.toString();
	}

	public static UserInfoObj parseEncoded(String str) {
		if (str == null || str.length() == 0)
			return null;
		String[] vls = str.split("#");
		// Unlike parse, extra segments are tolerated and ignored; fewer than 7 returns null.
		if (vls.length >= 7) {
			UserInfoObj info = new UserInfoObj();
			// getBytes() and new String(byte[]) both use the platform default charset, so text
			// round-trips on the same platform.
			info.setFirstValue(new String(IpUtil.decode(vls[0])));
			info.setSecondValue(new String(IpUtil.decode(vls[1])));
			info.setThirdValue(new String(IpUtil.decode(vls[2])));
			info.setFourthValue(new String(IpUtil.decode(vls[3])));
			info.setFifthValue(new String(IpUtil.decode(vls[4])));
			info.setSixthValue(new String(IpUtil.decode(vls[5])));
			// The flag is decoded before the comparison, because encode encoded "1" or "0" too.
			info.setEnabled(new String(IpUtil.decode(vls[6])).equals("1"));
			return info;
		}
		return null;
	}

	public String getFirstValue() {
		return firstValue;
	}

	public void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	public String getSecondValue() {
		return secondValue;
	}

	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	public String getThirdValue() {
		return thirdValue;
	}

	public void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}

	public String getFourthValue() {
		return fourthValue;
	}

	public void setFourthValue(String fourthValue) {
		this.fourthValue = fourthValue;
	}

	public String getFifthValue() {
		return fifthValue;
	}

	public void setFifthValue(String fifthValue) {
		this.fifthValue = fifthValue;
	}

	public String getSixthValue() {
		return sixthValue;
	}

	public void setSixthValue(String sixthValue) {
		this.sixthValue = sixthValue;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// This order is the wire format; readFromParcel reads the same sequence, so any change
		// must be made in both methods.
		out.writeString(fifthValue);
		out.writeString(thirdValue);
		out.writeString(secondValue);
		out.writeString(sixthValue);
		out.writeString(firstValue);
		out.writeString(fourthValue);
		out.writeByte(enabled ? (byte) 1 : (byte) 0);
	}

	public void readFromParcel(Parcel p) {
		fifthValue = p.readString();
		thirdValue = p.readString();
		secondValue = p.readString();
		sixthValue = p.readString();
		firstValue = p.readString();
		fourthValue = p.readString();
		// Any byte other than 1 reads as false.
		enabled = p.readByte() == 1 ? true : false;
	}

}
