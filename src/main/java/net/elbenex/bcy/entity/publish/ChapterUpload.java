/*
 * Groups the values for uploading one chapter, a work id, section number, comic images and page
 * count, all held as strings in package-private fields.
 */
package net.elbenex.bcy.entity.publish;

public class ChapterUpload {

	String id;//作品id
	String section_num;//集数
	String comic_imgs;//漫画图片
	/**
	 * page_num is a string like the others, so nothing here checks that it is numeric or that it
	 * matches comic_imgs.
	 */
	String page_num;//页数
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSection_num() {
		return section_num;
	}
	public void setSection_num(String section_num) {
		this.section_num = section_num;
	}
	public String getComic_imgs() {
		return comic_imgs;
	}
	public void setComic_imgs(String comic_imgs) {
		this.comic_imgs = comic_imgs;
	}
	public String getPage_num() {
		return page_num;
	}
	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}
	
}
