/*
 * Wraps the city-list reply; only hotcity is mapped here. City is also reused by MainVo for the
 * city shown on the home page. It has setters as well as getters, so code can build a City by
 * hand.
 */
package com.hx100.fishing.vo;

import java.util.List;

/**
 * getCitys: the hot cities. data.allcitys (letter -> array of City) is read by LocationActivity
 * straight from the JSON.
 */
public class LocationCity {
	private List<City> hotcity;

	public List<City> getHotcity() {
		return hotcity;
	}

	public static class City {
		private String id;
		private String city_name;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getCity_name() {
			return city_name;
		}
		public void setCity_name(String city_name) {
			this.city_name = city_name;
		}
	}
}
