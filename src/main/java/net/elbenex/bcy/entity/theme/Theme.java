/*
 * Read-only topic entry; id is a string, and theme_header holds the image reference as text.
 */
package net.elbenex.bcy.entity.theme;

/**
 * 描述：一个专题
 */
public class Theme {

	private String id;
	private String theme_name;
	private String theme_header;//专题图片

	public String getId() {
		return id;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public String getTheme_header() {
		return theme_header;
	}

}
