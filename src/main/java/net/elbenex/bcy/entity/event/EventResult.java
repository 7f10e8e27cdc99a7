/*
 * Read-only prize record; create_time is a raw string, so any date formatting or sorting is left
 * to callers.
 */
package net.elbenex.bcy.entity.event;

/**
 * 描述：一条活动获奖结果
 */
public class EventResult {

	private String active_title;//活动标题
	private String create_time;
	private String prize;//奖品

	public String getActive_title() {
		return active_title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPrize() {
		return prize;
	}

}
