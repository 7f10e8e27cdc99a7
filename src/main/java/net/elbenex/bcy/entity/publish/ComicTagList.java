/*
 * Holds a list of ComicTag items in a package-private field, also reachable through its getter and
 * setter.
 */
package net.elbenex.bcy.entity.publish;

import java.util.List;

public class ComicTagList {
	
	List<ComicTag> comic_tag_list;

	public List<ComicTag> getComic_tag_list() {
		return comic_tag_list;
	}

	public void setComic_tag_list(List<ComicTag> comic_tag_list) {
		this.comic_tag_list = comic_tag_list;
	}

}
