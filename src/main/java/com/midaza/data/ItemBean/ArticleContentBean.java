/*
 * Holds the full body of one article, keyed by blogid, with its author, subject and message. With
 * no constructor or setter, a new instance returns empty strings from every getter, and tag,
 * classid, catid, viewnum and replynum have no getter.
 */
package com.midaza.data.ItemBean;

public class ArticleContentBean {
	private String 	blogid = "";
	private String 	uid = "";
	private String	pic = "";
	private String	tag = "";
	private String	message = "";
	private String	username = "";
	private String	subject = "";
	private String	classid = "";
	private int		viewnum = 0;
	private int		replynum = 0;
	private String	catid = "";
	private String 	dateline = "";
	
	public String getSubject() {
		return this.subject;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public String getBlogid() {
		return this.blogid;
	}
	
	public String getUid() {
		return this.uid;
	}
	
	public String getPic() {
		return this.pic;
	}
	
	public String getUsername() {
		return this.username;
	}
}
