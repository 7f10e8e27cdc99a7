/*
 * Wraps a list of EventResult items in user_prize_list; the setter stores the caller's list
 * itself, so changes made to it later remain visible.
 */
package net.elbenex.bcy.entity.event;

import java.util.List;

public class EventResultList {

	private List<EventResult> user_prize_list;

	public List<EventResult> getUser_prize_list() {
		return user_prize_list;
	}

	public void setUser_prize_list(List<EventResult> user_prize_list) {
		this.user_prize_list = user_prize_list;
	} 
	
}
