/*
 * Extends BaseResponse with a data field holding an EventResultList, which stays null until
 * setData is called.
 */
package net.elbenex.bcy.entity.event;

import net.elbenex.bcy.entity.BaseResponse;

public class EventResultListResponse extends BaseResponse{

	private EventResultList data;

	public EventResultList getData() {
		return data;
	}

	public void setData(EventResultList data) {
		this.data = data;
	}
}
