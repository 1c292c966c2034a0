/*
 * Holds one pack's ids, display position, text, prices, a date string and an image string, and
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor handle three ints and then six strings in the same order. Any field that is
 * added or moved must be changed in both places.
 */
package com.belrovo.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Pack implements Parcelable {
	
	private int id;
	private int state_id;
	private int position;
	private String name;
	private String body;
	/**
	 * price, price_discount and date_validate are strings, so nothing here parses or compares
	 * them.
	 */
	private String price;
	private String price_discount;
	private String date_validate;
	private String image;
	
	public String getBody() {
		return body;
	}
	public String getDate_validate() {
		return date_validate;
	}
	public int getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public int getPosition() {
		return position;
	}
	public String getPrice() {
		return price;
	}
	public String getPrice_discount() {
		return price_discount;
	}
	public int getState_id() {
		return state_id;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setDate_validate(String date_validate) {
		this.date_validate = date_validate;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPrice_discount(String price_discount) {
		this.price_discount = price_discount;
	}
	public void setState_id(int state_id) {
		this.state_id = state_id;
	}
	
	/**
	 * Android calls createFromParcel to rebuild a Pack written by writeToParcel, and newArray to
	 * allocate a typed array of the given size.
	 */
	public static final Creator<Pack> CREATOR = new Creator<Pack>() {
		@Override
		public Pack createFromParcel(Parcel in) {
			return new Pack(in);
		}
		
		@Override
		public Pack[] newArray(int size) {
			return new Pack[size];
		}
	};
	
	/**
	 * This is the only declared constructor, so Pack has no no-argument constructor. Code outside
	 * this package and its subclasses gets new instances through CREATOR. The constructor reads
	 * id, state_id and position as ints, then name, body, price, price_discount, date_validate and
	 * image as strings.
	 */
	protected Pack(Parcel in) {
		this.id = in.readInt();
		this.state_id = in.readInt();
		this.position = in.readInt();
		this.name = in.readString();
		this.body = in.readString();
		this.price = in.readString();
		this.price_discount = in.readString();
		this.date_validate = in.readString();
		this.image = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * flags is ignored. writeString accepts null, so any String field may be null and is read back
	 * as null, while the three int fields are always written as numbers.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.state_id);
		dest.writeInt(this.position);
		dest.writeString(this.name);
		dest.writeString(this.body);
		dest.writeString(this.price);
		dest.writeString(this.price_discount);
		dest.writeString(this.date_validate);
		dest.writeString(this.image);
	}
	
}
