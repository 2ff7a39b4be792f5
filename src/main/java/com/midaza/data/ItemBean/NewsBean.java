/*
 * Holds one market-news list item, keyed by aid, which can carry child news items and uses type to
 * tell normal rows from header rows. It is Parcelable, but writeToParcel writes only aid, title,
 * type, summary, dateline, pic and url, and the Parcel constructor reads them back in that order.
 * So catid, the counts and childBeans return to their defaults after unparcelling.
 */
package com.midaza.data.ItemBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 市场新闻
 *
 */
public class NewsBean extends BaseItemBean implements Parcelable {
	
	/**
	 * Normal rows use 2 and header rows 3; the default is NEWS_TYPE_NORMAL, and setType picks
	 * another.
	 */
	public static final int NEWS_TYPE_NORMAL = 2;
	public static final int NEWS_TYPE_HEADER = 3;
	
	/**
	 * Field initializers run before this body, so fields not read here hold "", 0 or null
	 * afterward. The reads mirror writeToParcel (two strings, one int, then four strings), and
	 * reordering either side shifts every later value.
	 */
	public NewsBean(Parcel in) {
	    this.aid = in.readString();
	    this.title = in.readString();
	    this.type = in.readInt();
	    this.summary = in.readString();
	    this.dateline = in.readString();
	    this.pic = in.readString();
	    this.url = in.readString();
	}
	private String aid = "";
	private String catid = "";
	private String bid = "";
	private String uid = "";
	private String username = "";
	private String title = "";
	private String highlight = "";
	private String author = "";
	private String from = "";
	private String fromurl = "";
	private String url = "";
	private String summary = "";
	private String pic = "";
	private int thumb = 0;
	private String remote = "";
	
	// 关联相关
	private String id = "";
	private String idtype = "";
	private int contents = 0;
	
	private String allowcomment = "";
	private String tag = "";
	private String dateline = "";
	private String status = "";
	
	private String preaid = "";
	private int viewnum = 0;
	private int commentnum = 0;
	
	// 子新闻
	private ArrayList<NewsBean> childBeans;
	
	private int type = NEWS_TYPE_NORMAL;
	
	public void setChildBeans(ArrayList<NewsBean> childBeans) {
	    this.childBeans = childBeans;
	}
	
	/**
	 * Null until setChildBeans is called, including right after unparcelling.
	 */
	public ArrayList<NewsBean> getChildBeans() {
	    return this.childBeans;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getSummary() {
		return this.summary;
	}
	
	public String getDateline() {
		return this.dateline;
	}
	
	public String getAid() {
		return this.aid;
	}
	
	public String getCatid() {
		return this.catid;
	}
	
	public String getPic() {
		return this.pic;
	}
	
	public int getCommentnum() {
		return this.commentnum;
	}
	
	public int getViewnum() {
		return this.viewnum;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public int getType() {
	    return this.type;
	}
	
	public String getUrl() {
	    return this.url;
	}
	
	public void setUrl(String url) {
	    this.url = url;
	}
	
	/**
	 * The key is aid, the same field AnalyseBean uses for its key.
	 */
	@Override
	public String getUniqueKey() {
	    return this.aid;
	}
	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(this.aid);
	    dest.writeString(this.title);
	    dest.writeInt(this.type);
	    dest.writeString(this.summary);
	    dest.writeString(this.dateline);
	    dest.writeString(this.pic);
	    dest.writeString(this.url);
	}
	
	public static final Parcelable.Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
	    
        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
        
        @Override
        public NewsBean createFromParcel(Parcel in) {
            return new NewsBean(in);
        }
    };
}
