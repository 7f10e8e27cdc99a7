/*
 * Holds a list of ComicEntity summaries as one response payload.
 */
package net.elbenex.bcy.entity.comic;

import java.util.List;

public class ComicEntityList {

	private List<ComicEntity> comic_info_list;

	public List<ComicEntity> getComic_info_list() {
		return comic_info_list;
	}

	public void setComic_info_list(List<ComicEntity> comic_info_list) {
		this.comic_info_list = comic_info_list;
	}

}
