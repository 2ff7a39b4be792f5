/*
 * Holds the body of one news page, with its cid, aid, title, content and dateline. There is no
 * constructor or setter, so a new instance returns empty strings, and pageorder has no getter.
 */
package com.midaza.data.ItemBean;

/**
 * 新闻内容
 *
 */
public class NewsContentBean {
	private String cid = "";
	private String aid = "";
	private String id = "";
	private String idtype = "";	
	private String title = "";
	private String content = "";
	private int pageorder = 0;
	private String dateline = "";
	
	public String getCid() {
		return this.cid;
	}
	
	public String getAid() {
		return this.aid;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getIdtype() {
		return this.idtype;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public String getDateline() {
		return this.dateline;
	}
}
