/*
 * Holds a list of Rank items in a package-private field, also reachable through its getter and
 * setter.
 */
package net.elbenex.bcy.entity.rank;

import java.util.List;

public class RankList {
	
	List<Rank> rank_info_list;

	public List<Rank> getRank_info_list() {
		return rank_info_list;
	}

	public void setRank_info_list(List<Rank> rank_info_list) {
		this.rank_info_list = rank_info_list;
	} 
	
}
