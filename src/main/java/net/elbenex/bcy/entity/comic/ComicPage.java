/*
 * Holds one page of a comic section: its id, page number, image value and audio link, each kept as
 * a String. It is not Serializable.
 */
package net.elbenex.bcy.entity.comic;

public class ComicPage {

	private String audio_href;

	/**
	 * A single String even though the name is plural, so any splitting into several images happens
	 * in the caller.
	 */
	private String comic_imgs;

	private String id;

	/**
	 * Text, so pages ordered by this value sort as strings unless the caller parses it.
	 */
	private String page_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPage_num() {
		return page_num;
	}

	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}

	public String getComic_imgs() {
		return comic_imgs;
	}

	public void setComic_imgs(String comic_imgs) {
		this.comic_imgs = comic_imgs;
	}

	public String getAudio_href() {
		return audio_href;
	}

	public void setAudio_href(String audio_href) {
		this.audio_href = audio_href;
	}
}
