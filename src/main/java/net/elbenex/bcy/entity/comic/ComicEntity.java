/*
 * Holds the summary of one comic as it appears in list and collection payloads: names, intro,
 * header, like count and chapter-related ids. Unlike ComicDetails, it is not Serializable, and it
 * holds no chapter list. Each value is a String with a plain getter and setter whose name repeats
 * the field name.
 */
package net.elbenex.bcy.entity.comic;

public class ComicEntity {

	private String comic_header;
	private String comic_intro;
	private String comic_name;
	private String comic_section_cv_id;
	/**
	 * Kept as a String, so it must be parsed before any numeric comparison.
	 */
	private String comic_section_new_num;
	private String id;
	/**
	 * A String rather than a boolean, so callers compare its text instead of testing a truth
	 * value.
	 */
	private String is_section_reject;
	/**
	 * A count kept as text; parse it before adding or comparing.
	 */
	private String like_num;
	private String user_nick_name;

	public String getComic_section_cv_id() {
		return comic_section_cv_id;
	}

	public void setComic_section_cv_id(String comic_section_cv_id) {
		this.comic_section_cv_id = comic_section_cv_id;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public void setUser_nick_name(String user_nick_name) {
		this.user_nick_name = user_nick_name;
	}

	public String getComic_intro() {
		return comic_intro;
	}

	public void setComic_intro(String comic_intro) {
		this.comic_intro = comic_intro;
	}

	public String getComic_section_new_num() {
		return comic_section_new_num;
	}

	public void setComic_section_new_num(String comic_section_new_num) {
		this.comic_section_new_num = comic_section_new_num;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getIs_section_reject() {
		return is_section_reject;
	}

	public void setIs_section_reject(String is_section_reject) {
		this.is_section_reject = is_section_reject;
	}

	public String getComic_name() {
		return comic_name;
	}

	public void setComic_name(String comic_name) {
		this.comic_name = comic_name;
	}

	public String getComic_header() {
		return comic_header;
	}

	public void setComic_header(String comic_header) {
		this.comic_header = comic_header;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
