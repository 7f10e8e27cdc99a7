/*
 * Holds a UserEntity list in rank_production_list, the same field name ComicRankList uses, though
 * the element types differ, so the two classes cannot be swapped.
 */
package net.elbenex.bcy.entity.rank;

import java.util.List;

import net.elbenex.bcy.entity.user.UserEntity;

public class UserRankList {

	List<UserEntity> rank_production_list;

	public List<UserEntity> getRank_production_list() {
		return rank_production_list;
	}

	public void setRank_production_list(List<UserEntity> rank_production_list) {
		this.rank_production_list = rank_production_list;
	} 
	
}
