/*
 * Describes one message with six string fields: its own id, a target id, the sender's id and
 * nickname, the from_user_hreader value and a creation time. Each field has a plain getter and
 * setter.
 */
package net.elbenex.bcy.entity.message;

public class PostMessage {
	
	/**
	 * Every field is null until its setter runs, and no setter checks or trims what it is given.
	 */
	private String id;
	private String target_id;
	private String from_user_id;
	private String from_user_nick_name;
	private String from_user_hreader;
	/**
	 * create_time is kept as a string, so nothing here parses or orders it; callers must read its
	 * format themselves.
	 */
	private String create_time;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTarget_id() {
		return target_id;
	}
	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}
	public String getFrom_user_id() {
		return from_user_id;
	}
	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}
	public String getFrom_user_nick_name() {
		return from_user_nick_name;
	}
	public void setFrom_user_nick_name(String from_user_nick_name) {
		this.from_user_nick_name = from_user_nick_name;
	}
	public String getFrom_user_hreader() {
		return from_user_hreader;
	}
	public void setFrom_user_hreader(String from_user_hreader) {
		this.from_user_hreader = from_user_hreader;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
