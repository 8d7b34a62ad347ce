/*
 * Holds one red money log entry as text fields; money and create_time must be parsed before any
 * arithmetic or date handling, and the direction of the money is read from type.
 */
package com.hx100.fishing.vo;

/**
 * One line of the red money log: type "1" is money in (+), anything else money out (-).
 */
public class RedDetailVo {
	private String action;
	private String invite_phone;
	private String create_time;
	private String money;
	private String type;

	public String getAction() {
		return action;
	}
	public String getInvite_phone() {
		return invite_phone;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getMoney() {
		return money;
	}
	public String getType() {
		return type;
	}
}
