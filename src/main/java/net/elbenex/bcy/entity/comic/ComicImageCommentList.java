/*
 * Holds the comment messages for a comic section as one Serializable payload, so the list can be
 * passed along in serialized form. Its elements are ComicImageComment objects.
 */
package net.elbenex.bcy.entity.comic;

import java.io.Serializable;
import java.util.List;

public class ComicImageCommentList implements Serializable {

	/**
	 * Null until it is set, so check it before iterating.
	 */
	private List<ComicImageComment> comic_section_details_message_list;

	public List<ComicImageComment> getComic_section_details_message_list() {
		return comic_section_details_message_list;
	}

	public void setComic_section_details_message_list(
			List<ComicImageComment> comic_section_details_message_list) {
		this.comic_section_details_message_list = comic_section_details_message_list;
	}

}
