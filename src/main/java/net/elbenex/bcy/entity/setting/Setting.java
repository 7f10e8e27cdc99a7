/*
 * One settings row label, fixed at construction because there is no setter.
 */
package net.elbenex.bcy.entity.setting;

/**
 * 描述：设置列表中的一行
 */
public class Setting {

	private String name;

	public Setting(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
