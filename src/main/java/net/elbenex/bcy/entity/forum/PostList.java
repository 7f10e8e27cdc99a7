/*
 * Holds a list of Post items in a package-private field, so classes in this package can reach it
 * without the accessors.
 */
package net.elbenex.bcy.entity.forum;

import java.util.List;

public class PostList {
	
	List<Post> bbs_info_list;

	public List<Post> getBbs_info_list() {
		return bbs_info_list;
	}

	public void setBbs_info_list(List<Post> bbs_info_list) {
		this.bbs_info_list = bbs_info_list;
	}
	

}
