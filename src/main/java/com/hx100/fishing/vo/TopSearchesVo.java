/*
 * Wraps the hot word list in an object matching the answer's data, and reuses Adv for each word,
 * so a hot word carries a thumb and link just as an ad does.
 */
package com.hx100.fishing.vo;

import java.util.List;

/**
 * Hot search words. Adv is also the start-up ad (thumb, link).
 */
public class TopSearchesVo {
	private List<Adv> search_hot_words;

	public List<Adv> getSearch_hot_words() {
		return search_hot_words;
	}

	public static class Adv {
		private String title;
		private String thumb;
		private String link;

		public String getTitle() {
			return title;
		}
		public String getThumb() {
			return thumb;
		}
		public String getLink() {
			return link;
		}
	}
}
