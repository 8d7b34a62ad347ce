/*
 * Holds one paid order as the detail answer returns it: flat order fields plus nested objects for
 * the item (Info), the store, delivery (DeliverInfo) and the codes (Code). Nothing here sets a
 * field, and every field keeps the answer's underscore spelling, so a reader that fills fields by
 * name depends on those exact names. Every type here, nested ones included, is Serializable,
 * because serializing the order writes each nested object too and one non-serializable member
 * would make that fail.
 */
package com.hx100.fishing.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A paid order (getDetailByOrderId): what was bought or joined (info), the store, delivery and the
 * codes a refund can be asked for.
 */
public class OrderDetailVo implements Serializable {
	private String id;
	private String order_id;
	private String article_id;
	/**
	 * Amounts and prices are text, not numbers, so any sum or comparison must parse them first.
	 */
	private String amount;
	private String total_price;
	private String transport_price;
	private String buyer;
	private String tel;
	private String address;
	private String confirm_date;
	/**
	 * Stays null when the answer has no info object; the same holds for store, deliver_info and
	 * code.
	 */
	private Info info;
	private ArticleDetail.StoreInfo store;
	private DeliverInfo deliver_info;
	/**
	 * A list because one order can carry several codes, each with its own expiry time.
	 */
	private List<Code> code;

	public String getId() {
		return id;
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getArticle_id() {
		return article_id;
	}
	public String getAmount() {
		return amount;
	}
	public String getTotal_price() {
		return total_price;
	}
	public String getTransport_price() {
		return transport_price;
	}
	public String getBuyer() {
		return buyer;
	}
	public String getTel() {
		return tel;
	}
	public String getAddress() {
		return address;
	}
	public String getConfirm_date() {
		return confirm_date;
	}
	public Info getInfo() {
		return info;
	}
	public ArticleDetail.StoreInfo getStore() {
		return store;
	}
	public DeliverInfo getDeliver_info() {
		return deliver_info;
	}
	public List<Code> getCode() {
		return code;
	}

	/** The goods (subject, thumb) or the activity (title, address, contact_phone) ordered. */
	public static class Info implements Serializable {
		private String subject;
		private String thumb;
		private String title;
		private String address;
		private String contact_phone;

		public String getSubject() {
			return subject;
		}
		public String getThumb() {
			return thumb;
		}
		public String getTitle() {
			return title;
		}
		public String getAddress() {
			return address;
		}
		public String getContact_phone() {
			return contact_phone;
		}
	}

	public static class DeliverInfo implements Serializable {
		private String express_number;
		private String express_company;
		private String deliver_date;

		public String getExpress_number() {
			return express_number;
		}
		public String getExpress_company() {
			return express_company;
		}
		public String getDeliver_date() {
			return deliver_date;
		}
	}

	public static class Code implements Serializable {
		private String code;
		private String expire_time;

		public String getCode() {
			return code;
		}
		public String getExpire_time() {
			return expire_time;
		}
	}
}
