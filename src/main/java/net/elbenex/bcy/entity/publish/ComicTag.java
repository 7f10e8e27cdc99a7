/*
 * Serializable tag that holds only its name, exposed read-only.
 */
package net.elbenex.bcy.entity.publish;

import java.io.Serializable;

/**
 * 描述：作品标签
 */
public class ComicTag implements Serializable {

	private String tag_name;

	public String getTag_name() {
		return tag_name;
	}

}
