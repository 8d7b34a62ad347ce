/*
 * Top-level model of the home-page reply; each list feeds one part of the screen. ads goes to the
 * banner, whose loader casts each item to Ads. recommend_articles feeds the rush-buy cards, items
 * the category grid and articles the feed.
 */
package com.hx100.fishing.vo;

import java.util.List;

/**
 * The home page (index): the city shown, banner ads, rush-buy cards, category grid and articles.
 */
public class MainVo {
	/**
	 * Reuses LocationCity.City, so the home page and the city list share one city type.
	 */
	private LocationCity.City city;
	private List<Ads> ads;
	private List<Recommend_articles> recommend_articles;
	private List<Items> items;
	private List<Article> articles;

	public LocationCity.City getCity() {
		return city;
	}
	public List<Ads> getAds() {
		return ads;
	}
	public List<Recommend_articles> getRecommend_articles() {
		return recommend_articles;
	}
	public List<Items> getItems() {
		return items;
	}
	public List<Article> getArticles() {
		return articles;
	}

	/** A banner: link is an http URL or an article id. */
	public static class Ads {
		private String thumb;
		private String link;

		public String getThumb() {
			return thumb;
		}
		public String getLink() {
			return link;
		}
	}

	/** A rush-buy card: an article whose extend has prices and begin/end time stamps. */
	public static class Recommend_articles extends Article {
	}

	/** A category: its name and the type ClassifyDetailActivity lists. */
	public static class Items {
		private String name;
		private String thumb;
		/**
		 * Kept as a string and passed on unchanged to choose what is listed.
		 */
		private String type;

		public String getName() {
			return name;
		}
		public String getThumb() {
			return thumb;
		}
		public String getType() {
			return type;
		}
	}
}
