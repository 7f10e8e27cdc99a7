/*
 * Holds the list of top advertisements for one response payload, as a plain getter and setter
 * pair.
 */
package net.elbenex.bcy.entity.ad;

import java.util.List;

public class AdList {

	private List<Ad> top_advertisement_list;

	public List<Ad> getTop_advertisement_list() {
		return top_advertisement_list;
	}

	public void setTop_advertisement_list(List<Ad> top_advertisement_list) {
		this.top_advertisement_list = top_advertisement_list;
	}
}
