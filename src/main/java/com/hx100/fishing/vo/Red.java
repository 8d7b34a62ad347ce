/*
 * Holds the red money page's data: balance and invite code as text, plus a nested Share with the
 * title, text and link to send. Neither class is Serializable, so unlike the order types it cannot
 * be handed to BaseActivity.skip, whose cast would throw.
 */
package com.hx100.fishing.vo;

/**
 * The user's red money balance, invite code, the rules and what sharing the app sends.
 */
public class Red {
	private String redmoney;
	private String code;// invite code
	private String rule_title;
	private String rule_detail;
	private Share share;

	public String getRedmoney() {
		return redmoney;
	}
	public String getCode() {
		return code;
	}
	public String getRule_title() {
		return rule_title;
	}
	public String getRule_detail() {
		return rule_detail;
	}
	public Share getShare() {
		return share;
	}

	public static class Share {
		private String share_title;
		private String share_desc;
		private String share_url;

		public String getShare_title() {
			return share_title;
		}
		public String getShare_desc() {
			return share_desc;
		}
		public String getShare_url() {
			return share_url;
		}
	}
}
