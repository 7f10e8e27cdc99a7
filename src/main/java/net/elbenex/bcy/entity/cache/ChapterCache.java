/*
 * Mutable row object for the download cache table. One instance pairs a work (contentId,
 * contentName, contentType, contentImage) with one downloaded chapterId, so a work with several
 * chapters gives several rows that repeat the work fields.
 */
package net.elbenex.bcy.entity.cache;

/**
 * 描述：下载缓存表中的一行，一个作品的一个已下载章节
 */
public class ChapterCache {

	private int contentId;
	private String contentName;
	private String contentType;
	private String contentImage;
	private int chapterId;

	/**
	 * The empty constructor leaves both ids at 0 and the strings null until the setters run.
	 */
	public ChapterCache() {
	}

	public ChapterCache(int contentId, String contentName, String contentType, String contentImage, int chapterId) {
		this.contentId = contentId;
		this.contentName = contentName;
		this.contentType = contentType;
		this.contentImage = contentImage;
		this.chapterId = chapterId;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentImage() {
		return contentImage;
	}

	public void setContentImage(String contentImage) {
		this.contentImage = contentImage;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

}
