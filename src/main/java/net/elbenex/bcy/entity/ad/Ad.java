/*
 * Read-only holder with getters only; no field is validated, so any getter may return null.
 */
package net.elbenex.bcy.entity.ad;

/**
 * 描述：首页广告，link_type为url时link_value是网址，为comic时link_value是漫画id
 */
public class Ad {

	private String title;
	private String header;//广告图片
	private String link_type;
	private String link_value;

	public String getTitle() {
		return title;
	}

	public String getHeader() {
		return header;
	}

	public String getLink_type() {
		return link_type;
	}

	public String getLink_value() {
		return link_value;
	}

}
