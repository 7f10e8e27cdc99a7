/*
 * Holds a list of Comment objects in discuss_list, read and replaced whole through its getter and
 * setter.
 */
package net.elbenex.bcy.entity.comment;

import java.util.List;

public class CommentList {

	private List<Comment> discuss_list;

	public List<Comment> getDiscuss_list() {
		return discuss_list;
	}

	public void setDiscuss_list(List<Comment> discuss_list) {
		this.discuss_list = discuss_list;
	}

	
	
}
