/*
 * Holds a ComicEntity list in rank_production_list; no position field exists here, so any ordering
 * lives only in the list's own order.
 */
package net.elbenex.bcy.entity.rank;

import java.util.List;

import net.elbenex.bcy.entity.comic.ComicEntity;

public class ComicRankList {

	List<ComicEntity> rank_production_list;

	public List<ComicEntity> getRank_production_list() {
		return rank_production_list;
	}

	public void setRank_production_list(List<ComicEntity> rank_production_list) {
		this.rank_production_list = rank_production_list;
	} 
	
}
