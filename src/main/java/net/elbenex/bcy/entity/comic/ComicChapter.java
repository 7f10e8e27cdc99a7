/*
 * Holds one chapter of a comic, with every server value kept as a String. It also carries a local
 * hasCache flag, and it is Serializable so chapters can travel with a serialized ComicDetails.
 */
package net.elbenex.bcy.entity.comic;

import java.io.Serializable;

public class ComicChapter implements Serializable {

	private String id;

	private String is_has_cv;

	private String pass_status;

	/**
	 * A String, so callers must parse it before sorting or comparing chapters numerically; "10"
	 * sorts before "9" as text.
	 */
	private String section_num;

	/**
	 * Starts as false, not null, so a chapter reads as uncached until setHasCache is called; the
	 * boxed type still lets null be stored.
	 */
	private Boolean hasCache = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPass_status() {
		return pass_status;
	}

	public void setPass_status(String pass_status) {
		this.pass_status = pass_status;
	}

	public String getSection_num() {
		return section_num;
	}

	public void setSection_num(String section_num) {
		this.section_num = section_num;
	}

	public String getIs_has_cv() {
		return is_has_cv;
	}

	public void setIs_has_cv(String is_has_cv) {
		this.is_has_cv = is_has_cv;
	}

	public Boolean getHasCache() {
		return hasCache;
	}

	public void setHasCache(Boolean hasCache) {
		this.hasCache = hasCache;
	}
}
