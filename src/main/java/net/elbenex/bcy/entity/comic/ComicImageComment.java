/*
 * color is kept as a plain string, so this class accepts values outside the listed names.
 */
package net.elbenex.bcy.entity.comic;

import java.io.Serializable;

/**
 * 描述：图片上的弹幕，color为WHITE、RED、GREEN、YELLOW、BLUE、PURPLE或GRAY
 */
public class ComicImageComment implements Serializable {

	private String color;
	private String content;

	public String getColor() {
		return color;
	}

	public String getContent() {
		return content;
	}

}
