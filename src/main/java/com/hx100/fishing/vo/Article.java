/*
 * One row of the article lists, filled by a reflective parser through its private fields. Article,
 * Extend and the tag list are all Serializable, so a whole row can travel in an Intent extra.
 * MainVo.Recommend_articles extends it without adding fields.
 */
package com.hx100.fishing.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the article lists (home feed, search, favourites, recommendations).
 */
public class Article implements Serializable {
	private String id;
	private String title;
	private String thumb;
	private String desc;
	private String type;// "1" share tips (desc shown), "3" activity (sold = sign-ups), else goods
	private String cate_name;
	private String color;
	/**
	 * A string flag, while the like fields below are ints.
	 */
	private String is_ad;
	private String link;
	private String reply_count;
	private int zan_num;
	/**
	 * An int flag, unlike the string flags elsewhere in these classes, so compare it with numbers.
	 */
	private int is_zaned;
	/**
	 * Reuses ArticleDetail.Tag, which is Serializable so that this list can be serialized with the
	 * row.
	 */
	private List<ArticleDetail.Tag> tags;
	private Extend extend;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getThumb() {
		return thumb;
	}
	public String getDesc() {
		return desc;
	}
	public String getType() {
		return type;
	}
	public String getCate_name() {
		return cate_name;
	}
	public String getColor() {
		return color;
	}
	public String getIs_ad() {
		return is_ad;
	}
	public String getLink() {
		return link;
	}
	public String getReply_count() {
		return reply_count;
	}
	public int getZan_num() {
		return zan_num;
	}
	public int getIs_zaned() {
		return is_zaned;
	}
	public List<ArticleDetail.Tag> getTags() {
		return tags;
	}
	public Extend getExtend() {
		return extend;
	}

	/**
	 * Goods or activity facts shown in the list row and the rush-buy cards.
	 */
	public static class Extend implements Serializable {
		private String begin_time;
		private String begin_time_stamp;
		private String end_time_stamp;
		private String address;
		private String price;
		private String old_price;
		private String red;
		private String sold;

		public String getBegin_time() {
			return begin_time;
		}
		public String getBegin_time_stamp() {
			return begin_time_stamp;
		}
		public String getEnd_time_stamp() {
			return end_time_stamp;
		}
		public String getAddress() {
			return address;
		}
		public String getPrice() {
			return price;
		}
		public String getOld_price() {
			return old_price;
		}
		public String getRed() {
			return red;
		}
		public String getSold() {
			return sold;
		}
	}
}
