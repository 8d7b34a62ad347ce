/*
 * One comment in an article's comment list, with its writer and pictures, filled through private
 * fields by a reflective parser. like and is_like have setters, so a screen can update a comment
 * in place after a like without reloading it.
 */
package com.hx100.fishing.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on an article, with its writer and up to five pictures.
 */
public class Comment {
	private String id;
	private String content;
	private String create_time;// unix seconds
	/**
	 * A count kept as a string: to add a like, parse it, add one and write it back through
	 * setLike, so "12" becomes "13".
	 */
	private String like;// like count
	private int is_like;
	private UserInfo user;
	private List<Picture> comment_data;

	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getLike() {
		return like;
	}
	public void setLike(String like) {
		this.like = like;
	}
	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}
	public UserInfo getUser() {
		return user;
	}
	public List<Picture> getComment_data() {
		return comment_data;
	}

	/**
	 * Holds only a path; it is Serializable so picture lists can be passed between screens.
	 */
	public static class Picture implements Serializable {
		private String path;

		public String getPath() {
			return path;
		}
	}
}
