/*
 * Holds the ComicDetails value in comic_info_map, a package-private field exposed through a getter
 * and setter.
 */
package net.elbenex.bcy.entity.publish;

import net.elbenex.bcy.entity.comic.ComicDetails;

public class PublishComicResult {

	ComicDetails comic_info_map;

	public ComicDetails getComic_info_map() {
		return comic_info_map;
	}

	public void setComic_info_map(ComicDetails comic_info_map) {
		this.comic_info_map = comic_info_map;
	}
	
}
