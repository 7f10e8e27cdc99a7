/*
 * Collects the details for publishing a comic: type, name, author, header, tags, intro and status,
 * the submitter's real name and four contact fields, and two yes-or-no flags. Every field starts
 * as an empty string, so a getter returns "" rather than null for any value never set. Setters
 * store whatever they receive, null included, without checking it.
 */
package net.elbenex.bcy.entity.publish;

public class ComicUpload {
	
	/**
	 * Because fields start as "", an unset value and one cleared to "" look the same to a reader,
	 * while an explicit null set through a setter still reaches callers as null.
	 */
	String comic_type = "";
	String comic_name = "";
	String author_name = "";
	String comic_header = "";
	String comic_tags = "";
	String comic_intro = "";
	//("连载" or "完结")
	String status = "";
	String real_name = "";
	String real_tel = "";
	String real_email = "";
	String real_qq = "";
	String real_weixin = "";
	//(0,否；1，是)
	String is_first_publish_platform = "";
	//(0,否；1，是)
	String is_auth_app = "";
	
	public String getComic_type() {
		return comic_type;
	}
	public void setComic_type(String comic_type) {
		this.comic_type = comic_type;
	}
	public String getComic_name() {
		return comic_name;
	}
	public void setComic_name(String comic_name) {
		this.comic_name = comic_name;
	}
	public String getAuthor_name() {
		return author_name;
	}
	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}
	public String getComic_header() {
		return comic_header;
	}
	public void setComic_header(String comic_header) {
		this.comic_header = comic_header;
	}
	public String getComic_tags() {
		return comic_tags;
	}
	public void setComic_tags(String comic_tags) {
		this.comic_tags = comic_tags;
	}
	public String getComic_intro() {
		return comic_intro;
	}
	public void setComic_intro(String comic_intro) {
		this.comic_intro = comic_intro;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * setStatus does not restrict status to the two values noted on the field; any string is kept.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getReal_tel() {
		return real_tel;
	}
	public void setReal_tel(String real_tel) {
		this.real_tel = real_tel;
	}
	public String getReal_email() {
		return real_email;
	}
	public void setReal_email(String real_email) {
		this.real_email = real_email;
	}
	public String getReal_qq() {
		return real_qq;
	}
	public void setReal_qq(String real_qq) {
		this.real_qq = real_qq;
	}
	public String getReal_weixin() {
		return real_weixin;
	}
	public void setReal_weixin(String real_weixin) {
		this.real_weixin = real_weixin;
	}
	public String getIs_first_publish_platform() {
		return is_first_publish_platform;
	}
	/**
	 * The flags are the strings "0" and "1", not booleans, and this setter and setIs_auth_app
	 * accept any other string too.
	 */
	public void setIs_first_publish_platform(String is_first_publish_platform) {
		this.is_first_publish_platform = is_first_publish_platform;
	}
	public String getIs_auth_app() {
		return is_auth_app;
	}
	public void setIs_auth_app(String is_auth_app) {
		this.is_auth_app = is_auth_app;
	}

}
