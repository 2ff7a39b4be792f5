/*
 * Holds mining statistics for one coin, chosen by type as BTC or LTC, along with user-settable
 * values calAbility, elecPrice, deviceCost, devicePower, diffChangeCycle, startTime and endTime.
 * Network figures such as difficulty, hashrate and blocks have only getters, while the user values
 * also have setters. As a Parcelable, writeToParcel writes all nineteen fields and the Parcel
 * constructor reads them back in the same order, so every field survives a round trip.
 */
package com.midaza.data.ItemBean;

import android.os.Parcel;
import android.os.Parcelable;

public class MineBean extends BaseItemBean implements Parcelable {
	public static final int COIN_TYPE_BTC = 3;
	public static final int COIN_TYPE_LTC = 4;
	
	/**
	 * Reads the nineteen values in writeToParcel's order. Longs, strings and floats must line up
	 * type for type, because a Parcel stores no names, and a mismatched read yields wrong values
	 * for it and for every field after it.
	 */
	public 	MineBean(Parcel in) {
	    this.difficulty = in.readLong();
	    this.next_difficulty = in.readLong();
	    this.percent = in.readString();
	    this.next_difficulty_time = in.readString();
	    this.hashrate = in.readLong();
	    this.hashrate_unit = in.readString();
	    this.per_block_speed = in.readString();
	    this.blocks = in.readLong();
	    this.market_cap = in.readLong();
	    this.type = in.readInt();
	    this.price = in.readFloat();
	    this.currency_rate = in.readFloat();
	    this.calAbility = in.readFloat();
	    this.elecPrice = in.readFloat();
	    this.deviceCost = in.readFloat();
	    this.devicePower = in.readFloat();
	    this.diffChangeCycle = in.readFloat();
	    this.startTime = in.readLong();
	    this.endTime = in.readLong();
	}
	private long	difficulty = 0L;
	private long	next_difficulty = 0L;
	private String 	percent = "";
	private String	next_difficulty_time = "";
	private long	hashrate = 0L;
	private String	hashrate_unit = "";
	private String 	per_block_speed = "";
	private long 	blocks = 0L;
	private long 	market_cap = 0L;
	
	private float 	price = 0.0f;
	private float	currency_rate = 0.0f;

	/**
	 * Defaults to COIN_TYPE_BTC; getDiffChangeCycle picks its fallback from this value.
	 */
	private int 	type = COIN_TYPE_BTC;
	
	private float 	calAbility = 0.0f;
	private float	elecPrice = 0.0f;
	private float 	deviceCost = 0.0f;
	private float	devicePower = 0.0f;
	private float 	diffChangeCycle = 0.0f;
	private long 	startTime = 0L;
	private long 	endTime = 0L;
	
	public float getPrice() {
		return this.price;
	}
	
	/**
	 * Returns currency_rate, a float, not a currency name.
	 */
	public float getCurrency() {
	    return this.currency_rate;
	}
	
	public long getDifficulty() {
		return this.difficulty;
	}
	
	public long getNextDifficulty() {
		return this.next_difficulty;
	}
	
	public String getDiffGrowPercent() {
		return this.percent;
	}
	
	/**
	 * Stores the float as text through string concatenation, so 1.5f becomes "1.5", which
	 * getDiffGrowPercent then returns.
	 */
	public void setDiffGrowPercent(float percent) {
	    this.percent = percent + "";
	}
	
	public String getNextDifficultyTime() {
		return this.next_difficulty_time;
	}
	
	public long getHashRate() {
		return this.hashrate;
	}
	
	public String getHashRateUnit() {
		return this.hashrate_unit;
	}
	
	public String getPerBlockSpeed() {
		return this.per_block_speed;
	}
	
	public long getBlockAmount() {
		return this.blocks;
	}
	
	public long getMarketCap() {
		return this.market_cap;
	}
	
	@Override
	public int getType() {
	    return this.type;
	}
	
	public void setType(int type) {
	    this.type = type;
	}
	
	@Override
	public String getUniqueKey() {
	    // Returns null, unlike the other item classes, so a MineBean offers no key.
	    return null;
	}
	
	public float getCalability() {
	    return this.calAbility;
	}
	
	public float getElecPrice() {
	    return this.elecPrice;
	}
	
	public float getDeviceCost() {
	    return this.deviceCost;
	}
	
	public float getDevicePower() {
	    return this.devicePower;
	}
	
	public float getDiffChangeCycle() {
	    
	    // A zero cycle, which is the default, is replaced on read by 11 for COIN_TYPE_BTC or 2.5
	    // for COIN_TYPE_LTC; any other type gets 0. The fallback is not stored, so the field and
	    // the parcel still hold 0 until setDiffChangeCycle is given a non-zero value.
	    if (this.diffChangeCycle == 0.0) {
	        switch (this.type) {
            case MineBean.COIN_TYPE_BTC:
                return 11;
            case MineBean.COIN_TYPE_LTC:
                return 2.5f;
            default:
	                break;
	        }
	        
	    }
	    
	    return this.diffChangeCycle;
	}
	
	public long getStartTime() {
	    return this.startTime;
	}
	
	public long getEndTime() {
	    return this.endTime;
	}
	
	public void setCalAbility(float value) {
	    this.calAbility = value;
	}
	
	public void setElecPrice(float value) {
	    this.elecPrice = value;
	}
	
	public void setDeviceCost(float value) {
	    this.deviceCost = value;
	}
	
	public void setDevicePower(float value) {
	    this.devicePower = value;
	}
	
	public void setDiffChangeCycle(float value) {
	    this.diffChangeCycle = value;
	}
	
	public void setStartTime(long value) {
	    this.startTime = value;
	}
	
	public void setEndTime(long value) {
	    this.endTime = value;
	}
	
	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeLong(this.difficulty);
	    dest.writeLong(this.next_difficulty);
	    dest.writeString(this.percent);
	    dest.writeString(this.next_difficulty_time);
	    dest.writeLong(this.hashrate);
	    dest.writeString(this.hashrate_unit);
	    dest.writeString(this.per_block_speed);
	    dest.writeLong(this.blocks);
	    dest.writeLong(this.market_cap);
	    dest.writeInt(this.type);
	    dest.writeFloat(this.price);
	    dest.writeFloat(this.currency_rate);
	    dest.writeFloat(this.calAbility);
	    dest.writeFloat(this.elecPrice);
	    dest.writeFloat(this.deviceCost);
	    dest.writeFloat(this.devicePower);
	    dest.writeFloat(this.diffChangeCycle);
	    dest.writeLong(this.startTime);
	    dest.writeLong(this.endTime);
	}
	
	
	public static final Parcelable.Creator<MineBean> CREATOR = new Creator<MineBean>() {
	    
        @Override
        public MineBean[] newArray(int size) {
            return new MineBean[size];
        }
        
        @Override
        public MineBean createFromParcel(Parcel in) {
            return new MineBean(in);
        }
    };
}
