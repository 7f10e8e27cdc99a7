/*
 * Holds a user's list of collected forum posts as one response payload.
 */
package net.elbenex.bcy.entity.collect;

import java.util.List;

import net.elbenex.bcy.entity.forum.Post;

public class PostCollect {

	private List<Post> user_collect_list;

	public List<Post> getUser_collect_list() {
		return user_collect_list;
	}

	public void setUser_collect_list(List<Post> user_collect_list) {
		this.user_collect_list = user_collect_list;
	}

}
