/*
 * Holds the full description of one comic: counts, texts, header, status, its chapter list and its
 * audit messages. It is Serializable, and its chapter entries are ComicChapter objects, which are
 * Serializable too. Every count and time is kept as a String rather than a number.
 */
package net.elbenex.bcy.entity.comic;

import java.io.Serializable;
import java.util.List;

public class ComicDetails implements Serializable {

	private String author_name;
	/**
	 * This count and the other counts below are Strings, so callers must parse them before doing
	 * arithmetic; parsing a null or non-numeric value throws.
	 */
	private String collect_num;
	private String comic_header;
	private String comic_intro;
	private String comic_name;
	/**
	 * Left null until it is set; when it is present, each entry is a ComicChapter whose hasCache
	 * flag starts as false.
	 */
	private List<ComicChapter> comic_section_list;
	private String comic_tags;
	private String cv_num;
	private String download_num;
	private String id;
	private String last_update_time;
	private String like_num;
	/**
	 * The work's state: "连载" (serial) or "完结" (ended).
	 */
	private String status;
	/**
	 * Element type is ComicAudit; like the other lists here, it stays null until
	 * setAudit_message_list is called.
	 */
	private List<ComicAudit> audit_message_list;

	public String getComic_tags() {
		return comic_tags;
	}

	public void setComic_tags(String comic_tags) {
		this.comic_tags = comic_tags;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getComic_intro() {
		return comic_intro;
	}

	public void setComic_intro(String comic_intro) {
		this.comic_intro = comic_intro;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getDownload_num() {
		return download_num;
	}

	public void setDownload_num(String download_num) {
		this.download_num = download_num;
	}

	public String getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}

	public String getComic_header() {
		return comic_header;
	}

	public void setComic_header(String comic_header) {
		this.comic_header = comic_header;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}

	public String getComic_name() {
		return comic_name;
	}

	public void setComic_name(String comic_name) {
		this.comic_name = comic_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCv_num() {
		return cv_num;
	}

	public void setCv_num(String cv_num) {
		this.cv_num = cv_num;
	}

	public List<ComicChapter> getComic_section_list() {
		return comic_section_list;
	}

	public void setComic_section_list(List<ComicChapter> comic_section_list) {
		this.comic_section_list = comic_section_list;
	}

	/**
	 * The class declares no setter for status, so this getter is the only accessor for that field.
	 */
	public String getStatus() {
		return status;
	}

	public List<ComicAudit> getAudit_message_list() {
		return audit_message_list;
	}

	public void setAudit_message_list(List<ComicAudit> audit_message_list) {
		this.audit_message_list = audit_message_list;
	}

}
