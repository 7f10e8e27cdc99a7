/*
 * Describes one rank with four strings, its id, production type, name and header, each with a
 * plain getter and setter.
 */
package net.elbenex.bcy.entity.rank;

public class Rank {
	
	private String id;
	/**
	 * production_type is a free string; nothing here limits it to known values or links it to the
	 * comic or user rank lists.
	 */
	private String production_type;
	private String rank_name;
	private String rank_header;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProduction_type() {
		return production_type;
	}
	public void setProduction_type(String production_type) {
		this.production_type = production_type;
	}
	public String getRank_name() {
		return rank_name;
	}
	public void setRank_name(String rank_name) {
		this.rank_name = rank_name;
	}
	public String getRank_header() {
		return rank_header;
	}
	public void setRank_header(String rank_header) {
		this.rank_header = rank_header;
	}

}
