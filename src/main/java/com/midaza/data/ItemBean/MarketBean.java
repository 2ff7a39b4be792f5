/*
 * Holds one market quote row: prices as strings, the change as the BigDecimals diff and
 * diffPercent, price-alert settings, and public loading, opened and selected flags. updateData
 * merges a newer quote into an existing bean by copying the prices and the change. Before it
 * overwrites diff, it compares the signs of the old and new diff to set directionChanged. Getters
 * turn null price strings and a zero type into defaults.
 */
package com.midaza.data.ItemBean;

import android.util.Log;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

public class MarketBean extends BaseItemBean {
	public static final int MARKET_BEAN_TYPE_NORMAL = 1;
	public static final int MARKET_BEAN_TYPE_REPLACE = 2;
	public static final int MARKET_BEAN_TYPE_INDEX = 3;
	
	@Expose
	private String	stock_code = "";
	private String	avg = "";
	private String	buy = "";
	private String	high = "";
	private String	last = "";
	private String	low = "";
	private String	sell = "";
	private String	vol = "";
	private String 	site_id = "";
	@Expose
	private String	item = "";
	@Expose
	private String	item_cn = "";
	@Expose
	private String	site_cn_name = "";
	private String	site_url = "";
	@Expose
	private String	price_currency = "";
	@Expose
	private String	other_currency = "";
	private float 	currency_rate = 0.0f;
	@Expose
	private String	price_currency_cn = "";
	@Expose
	private String updatetime = "";
	
	private BigDecimal diff = new BigDecimal(0);
	private BigDecimal diffPercent = new BigDecimal(0);
	
	private boolean dataChanged = true;
	private boolean directionChanged = false;
	
	public boolean loading = false;
	public boolean opened = false;
	
	@Expose
	private int type = MARKET_BEAN_TYPE_NORMAL;
	public boolean selected = false;
	
	@Expose
	private float abovePrice = -1f;
	@Expose
	private float belowPrice = -1f;
	
	@Expose
	private boolean above = false;
	@Expose
	private boolean below = false;
	
	public void setAbovePrice(float price) {
	    this.abovePrice = price;
	}
	
	public void setBelowPrice(float price) {
	    this.belowPrice = price;
	}
	
	public float getAbovePrice() {
	    return this.abovePrice;
	}
	
	public float getBelowPrice() {
	    return this.belowPrice;
	}
	
	public void setBelow(boolean below) {
	    this.below = below;
	}
	
	public void setAbove(boolean above) {
	    this.above = above;
	}
	
	public boolean getBelow() {
	    return this.below;
	}
	
	public boolean getAbove() {
	    return this.above;
	}
	
	/**
	 * Builds an index row that carries only its item name; every price keeps its default.
	 */
	public MarketBean(String coinType) {
	    this.item = coinType;
	    this.type = MARKET_BEAN_TYPE_INDEX;
	}
	
	public MarketBean(int type) {
		this.type = type;
	}
	
	/**
	 * Copies quote values only; stock_code, item, site names, updatetime, avg, type, the alert
	 * settings and the public flags keep their current values.
	 */
	public void updateData(MarketBean nowBean) {
		this.buy = nowBean.getBuy();
		this.sell = nowBean.getSell();
		this.high = nowBean.getHigh();
		this.low = nowBean.getLow();
		this.vol = nowBean.getVol();
		
		this.last = nowBean.getLast();
		this.other_currency = nowBean.getOtherCurrency();
		this.price_currency = nowBean.getPriceCurrentcy();
		this.currency_rate = nowBean.getCurrencyRate();
		
		// 增长方向发生改变
		if (this.getDiff().multiply(nowBean.getDiff()).compareTo(BigDecimal.ZERO) >= 0
				&& (this.getDiff().compareTo(BigDecimal.ZERO) == 0 || nowBean.getDiff().compareTo(BigDecimal.ZERO) != 0)
				&& (this.getDiff().compareTo(BigDecimal.ZERO) != 0 || nowBean.getDiff().compareTo(BigDecimal.ZERO) == 0)) {
			// Reached when the old and new diff have the same sign or are both zero: the product
			// is not negative, and the two zero tests require both or neither to be zero. Example:
			// old 1.5 and new 0.2 gives false. Old 1.5 and new -0.2 gives a product of -0.3, and
			// old 0 with new 0.3 fails the zero tests, so both of those set true.
			this.directionChanged = false;
        } else {
            this.directionChanged = true;
        }

		
		// Overwritten only after the comparison, which needs the old value; getDiff on either bean
		// first turns a null diff into zero.
		this.diff = nowBean.getDiff();
		this.diffPercent = nowBean.getDiffPercent();
		// The merged bean takes on whatever change flag the incoming bean carried.
		this.dataChanged = nowBean.getDataChanged();
		
		if (nowBean.getStockCode().equals("OKSPLTCCNY")) {
	        Log.e("update market bean", nowBean.getLast() + "|" + nowBean.getDataChanged() + "|" + nowBean.getDirectionChanged());
	    }
	}
	
	public String getStockCode() {
		return this.stock_code;
	}
	public void setStockcode(String strStock) {
	    this.stock_code = strStock;
	}
	
	public String getCNName() {
		return this.site_cn_name;
	}
	/**
	 * Each price getter replaces a null field with "" and stores the result, except getLast, which
	 * uses "0".
	 */
	public String getVol() {
		if(this.vol==null){
		    this.vol = "";
		}
		return this.vol;
	}
	public String getBuy() {
		if(this.buy==null){
		    this.buy = "";
		}
		
		return this.buy;
	}
	public String getLast() {
		if(this.last==null){
		    this.last = "0";
		}
		return this.last;
	}
	public void setLast(String last){
		this.last = last;
	}
	public String getHigh() {
		if(this.high==null){
		    this.high = "";
		}
		return this.high;
	}
	public String getLow() {
		if(this.low==null){
		    this.low = "";
		}
		return this.low;
	}
	public String getSell() {
		if(this.sell==null){
		    this.sell = "";
		}
		return this.sell;
	}
	public String getAvg() {
	    return this.avg;
	}
	
	public String getUpdateTime() {
		return this.updatetime;
	}
	
	public String getItemType() {
	    return this.item;
	}
	
	public String getPriceCurrentcy() {
	    return this.price_currency;
	}
	
	public String getOtherCurrency() {
	    return this.other_currency;
	}
	
	public float getCurrencyRate() {
	    return this.currency_rate;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public int getType() {
	    // A type of 0 is treated as MARKET_BEAN_TYPE_NORMAL and written back.
	    if(this.type==0){
	    	this.type	=	 MARKET_BEAN_TYPE_NORMAL;
	    }
		return this.type;
	}
	@Override
    public String getUniqueKey() {
        return this.stock_code;
    }
	
	public void setDiff(BigDecimal diff) {
		this.diff = diff;
	}
	
	public void setDiffPercent(BigDecimal diffPercent) {
	    this.diffPercent = diffPercent;
	}
	
	public BigDecimal getDiff() {
		// A null diff resets both diff and diffPercent to zero, so calling getDiff also repairs a
		// null diffPercent; getDiffPercent alone does not.
		if (diff == null) {
			this.diff = BigDecimal.ZERO;
			this.diffPercent = BigDecimal.ZERO;
		}
		return this.diff;
	}
	
	public BigDecimal getDiffPercent() {
	    return this.diffPercent;
	}
	
	public void setDataChanged(boolean dataChanged) {
	    this.dataChanged = dataChanged;
	}
	
	public boolean getDataChanged() {
	    return this.dataChanged;
	}
	
	public void setDirectionChanged(boolean change) {
	    this.directionChanged = change;
	}
	
	public boolean getDirectionChanged() {
	    return this.directionChanged;
	}
}
