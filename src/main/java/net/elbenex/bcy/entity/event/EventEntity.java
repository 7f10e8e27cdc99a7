/*
 * Carries one event entry as five string fields, each with a getter and setter that return and
 * store the value unchanged, with no checks.
 */
package net.elbenex.bcy.entity.event;

public class EventEntity {
	
	/**
	 * Every field is null until its setter runs, and the setters accept null or empty strings as
	 * readily as any other value.
	 */
	private String link_type;
	private String active_intro;
	/**
	 * link_value is stored apart from link_type, and nothing here checks that the two agree.
	 */
	private String link_value;
	private String active_header;
	private String active_title;
	
	public String getLink_type() {
		return link_type;
	}
	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}
	public String getActive_intro() {
		return active_intro;
	}
	public void setActive_intro(String active_intro) {
		this.active_intro = active_intro;
	}
	public String getLink_value() {
		return link_value;
	}
	public void setLink_value(String link_value) {
		this.link_value = link_value;
	}
	public String getActive_header() {
		return active_header;
	}
	public void setActive_header(String active_header) {
		this.active_header = active_header;
	}
	public String getActive_title() {
		return active_title;
	}
	public void setActive_title(String active_title) {
		this.active_title = active_title;
	}

}
