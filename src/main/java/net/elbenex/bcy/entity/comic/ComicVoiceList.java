/*
 * Holds the list of ComicVoice entries for a comic section as one response payload.
 */
package net.elbenex.bcy.entity.comic;

import java.util.List;

public class ComicVoiceList {

	private List<ComicVoice> comic_section_cv_list;

	public List<ComicVoice> getComic_section_cv_list() {
		return comic_section_cv_list;
	}

	public void setComic_section_cv_list(List<ComicVoice> comic_section_cv_list) {
		this.comic_section_cv_list = comic_section_cv_list;
	}

}
