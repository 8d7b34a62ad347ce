/*
 * Serializable holder for one field record: an id, the field's name and its data, each a plain
 * string with a getter and setter and no checks.
 */
package com.hx100.fishing.vo;

import java.io.Serializable;

public class UserFieldVo implements Serializable{
	private String id;
	private String field_data;
	private String field_name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getField_data() {
		return field_data;
	}
	public void setField_data(String field_data) {
		this.field_data = field_data;
	}
	public String getField_name() {
		return field_name;
	}
	public void setField_name(String field_name) {
		this.field_name = field_name;
	}
}
