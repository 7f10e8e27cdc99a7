/*
 * Read-only system message; create_time stays an unparsed string, and any field may be null.
 */
package net.elbenex.bcy.entity.message;

/**
 * 描述：一条系统消息
 */
public class SystemMessage {

	private String create_time;
	private String content;

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

}
