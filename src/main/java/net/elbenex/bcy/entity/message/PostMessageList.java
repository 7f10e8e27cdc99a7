/*
 * Holds a list of PostMessage items; the setter keeps the caller's list reference rather than a
 * copy of its contents.
 */
package net.elbenex.bcy.entity.message;

import java.util.List;

public class PostMessageList {

	private List<PostMessage> message_list;

	public List<PostMessage> getMessage_list() {
		return message_list;
	}

	public void setMessage_list(List<PostMessage> message_list) {
		this.message_list = message_list;
	}
	
}
