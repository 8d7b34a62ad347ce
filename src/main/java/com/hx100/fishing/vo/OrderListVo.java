/*
 * Holds one row of the order list as plain text fields with no setters; status and type are
 * strings, so checks against the values named below must compare text, not numbers.
 */
package com.hx100.fishing.vo;

/**
 * One row of "my orders": status "0" unpaid, "-1" cancelled, "3" shipped, else paid;
 * type "1" is an activity registration.
 */
public class OrderListVo {
	private String order_id;
	private String title;
	private String picture;
	private String total_price;
	private String status;
	private String type;

	public String getOrder_id() {
		return order_id;
	}
	public String getTitle() {
		return title;
	}
	public String getPicture() {
		return picture;
	}
	public String getTotal_price() {
		return total_price;
	}
	public String getStatus() {
		return status;
	}
	public String getType() {
		return type;
	}
}
