/*
 * Holds one coupon from a server reply. All three fields are strings with getters only, so a
 * reflective parser fills them and the reader formats them for display.
 */
package com.hx100.fishing.vo;

/**
 * A coupon: price ends in two decimals ("10.00", shown as "10").
 */
public class Coupon {
	private String title;
	private String price;
	private String end_time_str;

	public String getTitle() {
		return title;
	}
	public String getPrice() {
		return price;
	}
	public String getEnd_time_str() {
		return end_time_str;
	}
}
