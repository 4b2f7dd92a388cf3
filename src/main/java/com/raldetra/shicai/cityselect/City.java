/*
 * Holds a province, city and district chosen step by step, and flattens them into a Parcel so they
 * can travel in an Intent. The three strings are written and read back in the same fixed order.
 */
package com.raldetra.shicai.cityselect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 省/市/区, 在地址界面与选择城市界面之间以 Intent extra "city" 传递。
 */
public class City implements Parcelable {
	private String province;
	private String city;
	private String district;

	public City() {
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (province, city, district) must match the read order in
		// createFromParcel, or the fields come back swapped.
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			// The creator sits inside the class, so it sets the private fields directly. A field
			// that was null when written is read back as null.
			City c = new City();
			c.province = source.readString();
			c.city = source.readString();
			c.district = source.readString();
			return c;
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
