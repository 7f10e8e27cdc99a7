/*
 * Holds a list of SystemMessage items in message_list, the same field name that PostMessageList
 * uses for its own type.
 */
package net.elbenex.bcy.entity.message;

import java.util.List;

public class SystemMessageList {
	
	private List<SystemMessage> message_list;

	public List<SystemMessage> getMessage_list() {
		return message_list;
	}

	public void setMessage_list(List<SystemMessage> message_list) {
		this.message_list = message_list;
	}

}
