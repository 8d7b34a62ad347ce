/*
 * Holds one activity the user joined. Every field is a private String with only a getter and no
 * constructor taking values, so a reflective parser fills it. Numbers such as cost must be parsed
 * by the reader. Being Serializable, it can be passed in an Intent extra.
 */
package com.hx100.fishing.vo;

import java.io.Serializable;

/**
 * An activity the user joined. status "1" not started, "2" running, "3" ended; verified "0" pending,
 * "1" accepted, "2" refused.
 */
public class ActDetailVo implements Serializable {
	private String activity_id;
	private String article_id;
	private String title;
	private String thumb;
	private String address;
	private String contact_phone;
	/**
	 * A string as sent by the server; parse it before doing arithmetic.
	 */
	private String cost;
	private String start_time;
	private String end_time;
	/**
	 * Compare as strings: "1", "2" or "3".
	 */
	private String status;
	private String verified;

	public String getActivity_id() {
		return activity_id;
	}
	public String getArticle_id() {
		return article_id;
	}
	public String getTitle() {
		return title;
	}
	public String getThumb() {
		return thumb;
	}
	public String getAddress() {
		return address;
	}
	public String getContact_phone() {
		return contact_phone;
	}
	public String getCost() {
		return cost;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getStatus() {
		return status;
	}
	public String getVerified() {
		return verified;
	}
}
