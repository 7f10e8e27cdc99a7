/*
 * Holds a user's list of collected comics, each a ComicEntity, as one response payload.
 */
package net.elbenex.bcy.entity.collect;

import java.util.List;

import net.elbenex.bcy.entity.comic.ComicEntity;

public class ComicCollect {

	/**
	 * Left null until it is set, so readers should check for null before iterating.
	 */
	private List<ComicEntity> user_collect_list;

	public List<ComicEntity> getUser_collect_list() {
		return user_collect_list;
	}

	public void setUser_collect_list(List<ComicEntity> user_collect_list) {
		this.user_collect_list = user_collect_list;
	}

}
