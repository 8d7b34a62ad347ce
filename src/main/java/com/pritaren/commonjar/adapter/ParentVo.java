/*
 * Subclasses add their own group fields; child may stay null, which the adapter counts as zero
 * rows.
 */
package com.pritaren.commonjar.adapter;

import java.util.List;

/**
 * ExpandListViewCommonAdapter 的分组：子项列表
 */
public class ParentVo {

	private List<?> child;

	public List<?> getChild() {
		return child;
	}

	public void setChild(List<?> child) {
		this.child = child;
	}
}
