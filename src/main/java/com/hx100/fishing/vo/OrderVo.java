/*
 * Carries just the fields needed to show and pay one unpaid order; it is Serializable and its info
 * reuses the Serializable OrderDetailVo.Info, so the whole object can pass between screens through
 * BaseActivity.skip, which casts every value to Serializable.
 */
package com.hx100.fishing.vo;

import java.io.Serializable;

/**
 * An unpaid order as created by order.html / join.html or read back by getDetailByOrderId:
 * OrderActivity shows it and pays it by order_id.
 */
public class OrderVo implements Serializable {
	private String order_id;
	private String amount;
	private String total_price;
	private OrderDetailVo.Info info;

	public String getOrder_id() {
		return order_id;
	}
	public String getAmount() {
		return amount;
	}
	public String getTotal_price() {
		return total_price;
	}
	public OrderDetailVo.Info getInfo() {
		return info;
	}
}
