/*
 * Wraps a list of EventEntity items; the setter keeps the given list reference, so later changes
 * to that list show through the getter.
 */
package net.elbenex.bcy.entity.event;

import java.util.List;

public class EventList {
	
	private List<EventEntity> active_info_list;

	public List<EventEntity> getActive_info_list() {
		return active_info_list;
	}

	public void setActive_info_list(List<EventEntity> active_info_list) {
		this.active_info_list = active_info_list;
	}

}
