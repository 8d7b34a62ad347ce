/*
 * Models the reply for one article's detail page. Its nested types are shared: Tag by Article, and
 * Redmoney by both Goods and Activity. Only Tag, StoreInfo, Redmoney and Content.Activity are
 * Serializable, so those alone can go into an Intent extra; Content and Goods cannot. All fields
 * are private with getters only and are filled by a reflective parser.
 */
package com.hx100.fishing.vo;

import java.io.Serializable;
import java.util.List;

/**
 * An article's detail page: cover, body sections (content_arr; the first one carries the goods,
 * activity and store blocks), likes, comment preview and recommendations.
 */
public class ArticleDetail {
	private String id;
	private String title;
	private String thumb;
	private String desc;
	private int zan_num;
	private int is_zaned;
	/**
	 * A string count, while zan_num is an int.
	 */
	private String commentcount;
	private List<Comment> commentlist;
	/**
	 * Because the first section carries the goods, activity and store blocks, a reader must check
	 * that the list is not empty before taking element 0.
	 */
	private List<Content> content_arr;
	/**
	 * Reuses the list-row type, so recommendations can be shown with the same row code.
	 */
	private List<Article> recommend;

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
	public int getZan_num() {
		return zan_num;
	}
	public int getIs_zaned() {
		return is_zaned;
	}
	public String getCommentcount() {
		return commentcount;
	}
	public List<Comment> getCommentlist() {
		return commentlist;
	}
	public List<Content> getContent_arr() {
		return content_arr;
	}
	public List<Article> getRecommend() {
		return recommend;
	}

	/**
	 * Holds only a title. It is Serializable because Article keeps a list of these.
	 */
	public static class Tag implements Serializable {
		private String title;

		public String getTitle() {
			return title;
		}
	}

	/** A store's name, phone and address (the article's store, or an order's store). */
	public static class StoreInfo implements Serializable {
		private String title;
		private String tel;
		private String address;

		public String getTitle() {
			return title;
		}
		public String getTel() {
			return tel;
		}
		public String getAddress() {
			return address;
		}
	}

	/** Red money usable on a purchase: at most redmoney_most, the user owns redmoney_own. */
	public static class Redmoney implements Serializable {
		private String redmoney_most;
		private String redmoney_own;

		public String getRedmoney_most() {
			return redmoney_most;
		}
		public String getRedmoney_own() {
			return redmoney_own;
		}
	}

	/**
	 * One body section. goods_id and activity_id are "0" when the section sells nothing.
	 */
	public static class Content {
		private String title;
		private String content;// HTML
		/**
		 * Compare with "0" as a string to learn whether the section sells goods; activity_id is
		 * tested the same way.
		 */
		private String goods_id;
		private String activity_id;
		private Goods goods;
		private Activity activity;
		private StoreInfo store_info;

		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public String getGoods_id() {
			return goods_id;
		}
		public String getActivity_id() {
			return activity_id;
		}
		public Goods getGoods() {
			return goods;
		}
		public Activity getActivity() {
			return activity;
		}
		public StoreInfo getStore_info() {
			return store_info;
		}

		/**
		 * Goods on sale (rush buy). Times are unix seconds, is_start/is_end "0"/"1".
		 */
		public static class Goods {
			private String goods_id;
			private String subject;
			private String thumb;
			private String price;
			private String old_price;
			/**
			 * Goods carries this value both here and inside the redmoney object below.
			 */
			private String redmoney_most;
			private Redmoney redmoney;
			private String transport_price;
			private String number;// limit per order
			private String stock;
			private String sold;
			private String address;
			private String start_time;
			private String end_time;
			private String begin_time_stamp;
			private String end_time_stamp;
			/**
			 * Compare with "1" as strings; start and end are separate flags.
			 */
			private String is_start;
			private String is_end;

			public String getGoods_id() {
				return goods_id;
			}
			public String getSubject() {
				return subject;
			}
			public String getThumb() {
				return thumb;
			}
			public String getPrice() {
				return price;
			}
			public String getOld_price() {
				return old_price;
			}
			public String getRedmoney_most() {
				return redmoney_most;
			}
			public Redmoney getRedmoney() {
				return redmoney;
			}
			public String getTransport_price() {
				return transport_price;
			}
			public String getNumber() {
				return number;
			}
			public String getStock() {
				return stock;
			}
			public String getSold() {
				return sold;
			}
			public String getAddress() {
				return address;
			}
			public String getStart_time() {
				return start_time;
			}
			public String getEnd_time() {
				return end_time;
			}
			public String getBegin_time_stamp() {
				return begin_time_stamp;
			}
			public String getEnd_time_stamp() {
				return end_time_stamp;
			}
			public String getIs_start() {
				return is_start;
			}
			public String getIs_end() {
				return is_end;
			}
		}

		/**
		 * An activity to join. Times are unix seconds, is_start/is_end/is_join "0"/"1".
		 */
		public static class Activity implements Serializable {
			private String id;
			private String title;
			private String thumb;
			private String cost;
			private String old_cost;
			private String redmoney_most;
			private Redmoney redmoney;
			private String address;
			private String start_time;
			private String end_time;
			private String expire_time;
			private String number;// places
			private String applied_number;
			private String is_start;
			private String is_end;
			/**
			 * A string flag like is_start and is_end: compare with "1".
			 */
			private String is_join;

			public String getId() {
				return id;
			}
			public String getTitle() {
				return title;
			}
			public String getThumb() {
				return thumb;
			}
			public String getCost() {
				return cost;
			}
			public String getOld_cost() {
				return old_cost;
			}
			public String getRedmoney_most() {
				return redmoney_most;
			}
			public Redmoney getRedmoney() {
				return redmoney;
			}
			public String getAddress() {
				return address;
			}
			public String getStart_time() {
				return start_time;
			}
			public String getEnd_time() {
				return end_time;
			}
			public String getExpire_time() {
				return expire_time;
			}
			public String getNumber() {
				return number;
			}
			public String getApplied_number() {
				return applied_number;
			}
			public String getIs_start() {
				return is_start;
			}
			public String getIs_end() {
				return is_end;
			}
			public String getIs_join() {
				return is_join;
			}
		}
	}
}
