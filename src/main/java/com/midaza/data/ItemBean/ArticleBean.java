/*
 * Holds one article list item, keyed by blogid, whose type tells normal rows from header rows.
 * getTitle and getSummary expose subject and intro under the names the other item classes use. As
 * a Parcelable it writes twelve fields and reads them back in one fixed order; catid and hot are
 * not written and return to their defaults after unparcelling.
 */
package com.midaza.data.ItemBean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleBean extends BaseItemBean implements Parcelable {
	
	public static final int ARTICLE_TYPE_NORMAL = 1;
	public static final int ARTICLE_TYPE_HEADER = 2;

	private String 		blogid = "";
	private String 		uid = "";
	private String		username = "";
	private String 		subject = "";
	private String		classid = "";
	private String 		catid = "";
	private int			viewnum = 0;
	private int			replynum = 0;
	private int			hot = 0;
	private String		dateline = "";
	private String		intro = "";
	private String 		pic = "";
	private String 		url = "";
	
	/**
	 * Defaults to ARTICLE_TYPE_NORMAL; setType switches a row to ARTICLE_TYPE_HEADER or to any
	 * other int.
	 */
	private int 		type = ARTICLE_TYPE_NORMAL;
	
	public String getTitle() {
		return this.subject;
	};
	
	public String getSummary() {
		return this.intro;
	}
	
	public String getDateline() {
		return this.dateline;
	}

	public String getBlogid() {
		return blogid;
	}
	
	public String getUid() {
		return uid;
	}
	
	public int getViewnum() {
		return this.viewnum;
	}
	
	public int getReplynum() {
		return this.replynum;
	}
	
	public String getUserName() {
	    return this.username;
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
	
	@Override
    public String getUniqueKey() {
        return this.blogid;
    }
	
	public String getPic() {
	    return this.pic;
	}
	
	public void setPic(String pic) {
	    this.pic = pic;
	}
	
	/**
	 * The class's only constructor, so every instance comes from a Parcel. Field initializers run
	 * first, and the reads must mirror writeToParcel exactly: url, blogid, intro, the int type,
	 * subject, dateline, classid, two ints, then uid, username and pic.
	 */
	public ArticleBean(Parcel in) {
	    this.url = in.readString();
	    this.blogid = in.readString();
	    this.intro = in.readString();
	    this.type = in.readInt();
	    this.subject = in.readString();
	    this.dateline = in.readString();
	    this.classid = in.readString();
	    this.viewnum = in.readInt();
	    this.replynum = in.readInt();
	    this.uid = in.readString();
	    this.username = in.readString();
	    this.pic = in.readString();
	}
	
	@Override
    public int describeContents() {
	    return 0;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(this.url);
	    dest.writeString(this.blogid);
	    dest.writeString(this.intro);
	    dest.writeInt(this.type);
	    dest.writeString(this.subject);
	    dest.writeString(this.dateline);
	    dest.writeString(this.classid);
	    dest.writeInt(this.viewnum);
	    dest.writeInt(this.replynum);
	    dest.writeString(this.uid);
	    dest.writeString(this.username);
	    dest.writeString(this.pic);
    }
	
	public static final Parcelable.Creator<ArticleBean> CREATOR = new Creator<ArticleBean>() {
	    
        @Override
        public ArticleBean[] newArray(int size) {
            return new ArticleBean[size];
        }
        
        @Override
        public ArticleBean createFromParcel(Parcel in) {
            return new ArticleBean(in);
        }
    };
}
