/*
 * Holds the ordered list of ComicPage entries for one comic section as a payload.
 */
package net.elbenex.bcy.entity.comic;

import java.util.List;

public class ComicPageList {

	private List<ComicPage> comic_section_details_list;

	public List<ComicPage> getComic_section_details_list() {
		return comic_section_details_list;
	}

	public void setComic_section_details_list(
			List<ComicPage> comic_section_details_list) {
		this.comic_section_details_list = comic_section_details_list;
	}

}
