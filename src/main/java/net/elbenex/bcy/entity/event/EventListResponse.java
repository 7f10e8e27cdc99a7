/*
 * Adds an EventList payload to the common status and desc fields.
 */
package net.elbenex.bcy.entity.event;

import net.elbenex.bcy.entity.BaseResponse;

public class EventListResponse extends BaseResponse {

	private EventList data;

	public EventList getData() {
		return data;
	}

}
