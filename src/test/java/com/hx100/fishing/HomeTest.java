/*
 * Drives MainActivity and the screens it opens under Robolectric, checking the feed's paging, the
 * offline copy, the located-city prompt, the city picker, category lists and search history
 * against the store inherited from AppTest. noLocation clears the location before every test, so
 * only tests that set a BDLocation themselves see a switch prompt. Most tests start from home(),
 * which waits for the nine-row first page. Lists are read through list and titles, and taps go
 * through tap and find, which search the view tree by visible text rather than by id. The static
 * helpers at the end hold no state and are shared by all tests.
 */
package com.hx100.fishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hx100.fishing.activity.ClassifyDetailActivity;
import com.hx100.fishing.activity.LocationActivity;
import com.hx100.fishing.activity.MainActivity;
import com.hx100.fishing.activity.SearchActivity;
import com.hx100.fishing.activity.SearchResultActivity;
import com.hx100.fishing.fragment.MainFragment;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.LocationCity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.pritaren.commonjar.adapter.UltimatCommonAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home feed, the located-city prompt, the city picker, a category list and search. */
public class HomeTest extends AppTest {
	/**
	 * The home feed and the search results use this same list id, so titles(…, FEED) reads rows on
	 * either screen.
	 */
	private static final int FEED = R.id.ultimate_recycler_view;

	/**
	 * Runs before every test so a location set by one test never reaches the next; a test that
	 * wants a located city sets it after this.
	 */
	@Before
	public void noLocation() {
		LocationClient.setLocation(null);
	}

	/** Also the page-size rule: page 1 has 10 with an ad (9 shown) and offers more, page 2 has 5 and does not. */
	@Test
	public void homeFeedShowsTheCityPagesAndFallsBackToTheCache() {
		MainActivity home = home();
		assertEquals("成都市", text(home, R.id.top_bar_location_text));
		// The ad on page 1 is filtered out, which is why home() waits for 9 rows from a page of
		// 10.
		assertFalse(titles(home, FEED).contains("渔具节 全场包邮"));
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.index_viewgroup)).getChildCount());
		assertEquals("青龙湖垂钓园 周末畅钓票", text(home, R.id.item_rushbuy_title));
		assertEquals("距结束", text(home, R.id.tv_countdown_title));
		// The seconds text is read, then read again one second later; a different value shows the
		// countdown is ticking and not frozen.
		String sec = text(home, R.id.tv_countdown_second);
		wait(1000);
		assertFalse(sec.equals(text(home, R.id.tv_countdown_second)));
		assertEquals(Arrays.asList("钓场", "渔具", "活动", "技巧", "鱼饵"), texts(home.findViewById(R.id.header_item)));

		// Page 2 holds 5 articles, so 9 shown plus 5 gives the 14 awaited next, with the last one
		// at index 13. A short page hides the load-more row.
		loadMore(home, FEED);
		until(() -> titles(home, FEED).size() == 14);
		assertEquals("青龙湖垂钓园 周末畅钓票", titles(home, FEED).get(13));
		assertEquals(View.GONE, list(home, FEED).getCustomLoadMoreView().getVisibility());

		UltimateRecyclerView rv = home.findViewById(FEED);
		// Scrolling 3000 pixels down brings up the back-to-top button. Tapping it must return the
		// scroll to 0 and hide the button again.
		rv.mRecyclerView.scrollBy(0, 3000);
		assertTrue(shown(home, R.id.btn_back_top));
		click(home, R.id.btn_back_top);
		assertEquals(0, rv.getCurrentScrollY());
		assertFalse(shown(home, R.id.btn_back_top));

		// A refresh reloads page 1 only and drops page 2, so the count falls from 14 back to 9.
		refresh(home, FEED);
		until(() -> titles(home, FEED).size() == 9);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a fresh MainActivity must show exactly the rows and city the
		// online home showed, which only a saved copy can supply.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = start(MainActivity.class);
		assertEquals(titles(home, FEED), titles(offline, FEED));
		assertEquals("成都市", text(offline, R.id.top_bar_location_text));
	}

	@Test
	public void aLocatedCityElsewhereAsksToSwitchAndSwitches() {
		// The location names a city other than the saved one, so the switch prompt appears.
		LocationClient.setLocation(new BDLocation(39.91, 116.40, "北京市", "北京市", "东城区"));
		MainActivity home = home();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("系统定位你现在在北京市,是否切换到北京市?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		// Confirming the switch changes the stored city id, the top bar and the feed, which then
		// shows that city's two articles.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "北京市".equals(text(home, R.id.top_bar_location_text)));
		assertEquals("110100", sp().getStringValue("fishing_city_id"));
		assertEquals(Arrays.asList("冬季钓鲫鱼的五个要点", "碳素台钓竿 4.5米 限时抢购"), titles(home, FEED));
	}

	@Test
	public void cityPickerGroupsJumpsAndPicks() {
		LocationClient.setLocation(new BDLocation(30.66, 104.07, "四川省", "成都市", "锦江区"));
		MainActivity home = home();
		// Located in the city already chosen, the home raises no switch prompt.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		click(home, R.id.ll_location);
		LocationActivity pick = next(home, LocationActivity.class);
		ExpandableListView el = picker(pick);
		List<String> letters = new ArrayList<>();
		// Group names are read from the adapter in order, giving the letter index that the sidebar
		// and the box jump to.
		for (int i = 0; i < el.getExpandableListAdapter().getGroupCount(); i++) letters.add(((LocationActivity.Parent) el.getExpandableListAdapter().getGroup(i)).getParent_name());
		assertEquals(Arrays.asList("B", "C", "G", "H", "S", "W"), letters);
		assertEquals(Arrays.asList("成都市"), texts(pick.findViewById(R.id.location_mycity)));
		assertEquals(Arrays.asList("北京市", "成都市", "广州市", "上海市"), texts(pick.findViewById(R.id.location_hotcity)));

		assertEquals("武汉市", jump(pick, "武汉"));
		View bar = pick.findViewById(R.id.location_sidrbar);
		// The touch lands at 2.5/26 of the sidebar's height, the middle of the third of 26 equal
		// bands. The test expects that band to select group C in the list and to show C in the
		// letter overlay.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 26, 0));
		wait(20);
		assertEquals("C", ((LocationActivity.Parent) el.getSelectedItem()).getParent_name());
		assertEquals("C", text(pick, R.id.location_dialog));

		// Jumping first lays out the city's row so tap can find it. Tapping the row closes the
		// picker, stores both the id and the name, and updates home without a restart.
		jump(pick, "北京");
		tap(el, "北京市");
		assertTrue(pick.isFinishing());
		assertEquals("110100", sp().getStringValue("fishing_city_id"));
		assertEquals("北京市", sp().getStringValue("fishing_city_name"));
		assertEquals("北京市", text(home, R.id.top_bar_location_text));
		until(() -> titles(home, FEED).size() == 2);
	}

	@Test
	public void categoryListsItsArticlesPagedOrNothing() {
		MainActivity home = home();
		// Each category cell opens its own ClassifyDetailActivity, titled with the cell's text.
		tap(home.findViewById(R.id.header_item), "技巧");
		ClassifyDetailActivity tips = next(home, ClassifyDetailActivity.class);
		assertEquals("技巧", text(tips, R.id.topbar_title));
		// 10 on the first page plus 2 on the second gives 12, and the short second page hides
		// load-more; the last row is the oldest tips article.
		until(() -> titles(tips, R.id.ultimate_view).size() == 10);
		loadMore(tips, R.id.ultimate_view);
		until(() -> titles(tips, R.id.ultimate_view).size() == 12);
		assertEquals(View.GONE, list(tips, R.id.ultimate_view).getCustomLoadMoreView().getVisibility());
		assertEquals("冬季钓鲫鱼的五个要点", titles(tips, R.id.ultimate_view).get(11));
		assertFalse(shown(tips, R.id.ll_default_nothing));

		// A category with no articles shows the empty-state layout and an empty list.
		tap(home.findViewById(R.id.header_item), "鱼饵");
		ClassifyDetailActivity bait = next(home, ClassifyDetailActivity.class);
		until(() -> shown(bait, R.id.ll_default_nothing));
		assertEquals(0, titles(bait, R.id.ultimate_view).size());
	}

	@Test
	public void searchKeepsHistoryAndListsResults() {
		logIn(store.userByMobile("13800138000"));
		MainActivity home = start(MainActivity.class);
		click(home, R.id.btn_search);
		SearchActivity search = next(home, SearchActivity.class);
		ViewGroup hot = search.findViewById(R.id.top_flowlayout);
		until(() -> hot.getChildCount() > 0);
		// Hot words arrive asynchronously, so the test waits for children before reading them. The
		// history section stays hidden while nothing has been searched.
		assertEquals(Arrays.asList("鲫鱼", "畅钓", "鱼竿", "路亚"), texts(hot));
		assertFalse(shown(search, R.id.search_history_all));

		// An empty box is refused with a toast and opens no result screen.
		click(search, R.id.topbar_search_search);
		assertEquals("请输入关键字", toast());
		SearchResultActivity tips = search(search, "技巧");
		until(() -> titles(tips, FEED).size() == 10);
		loadMore(tips, FEED);
		until(() -> titles(tips, FEED).size() == 12);
		assertEquals(View.GONE, list(tips, FEED).getCustomLoadMoreView().getVisibility());

		// Tapping a hot word searches it as well and adds it to the history, newest first.
		tap(hot, "鲫鱼");
		SearchResultActivity carp = next(search, SearchResultActivity.class);
		until(() -> titles(carp, FEED).size() == 3);
		assertEquals(Arrays.asList("鲫鱼", "技巧"), texts(search.findViewById(R.id.ll_search_history)));
		// Searching a word already in the history moves it to the front instead of adding a second
		// copy.
		tap(search.findViewById(R.id.ll_search_history), "技巧");
		next(search, SearchResultActivity.class);
		assertEquals(Arrays.asList("技巧", "鲫鱼"), texts(search.findViewById(R.id.ll_search_history)));

		// A word with no match still opens the result screen, with a toast and an empty list.
		SearchResultActivity none = search(search, "不存在的词");
		until(() -> "暂无搜索结果".equals(toast()));
		assertEquals(0, titles(none, FEED).size());

		// Clearing hides the history at once. A new search screen also keeps it hidden, so the
		// clearing reached the saved history too.
		click(search, R.id.ll_clear_search_history);
		assertFalse(shown(search, R.id.search_history_all));
		assertFalse(shown(start(SearchActivity.class), R.id.search_history_all));
	}

	/** Rows rebound on a refresh show their own article: no category left from before, an old price without a current one. */
	@Test
	public void refreshedRowsShowOnlyTheirOwnArticle() {
		MainActivity home = home();
		RecyclerView rows = ((UltimateRecyclerView) home.findViewById(FEED)).mRecyclerView;
		// Scrolling to position 1 first gives that row a holder, so the check after the refresh
		// reads a row that was already bound to other data.
		rows.scrollToPosition(1);
		wait(20);
		List<JsonObject> added = new ArrayList<>();
		// Two articles for the current city, one with only old_price and one with only price.
		// Their create_time of 1800000000 is newer than the seed data, so they head the refreshed
		// feed.
		for (String prices : new String[]{"old_price:'120.00'", "price:'30.00'"}) {
			JsonObject a = new Gson().fromJson("{city_id:'510100',title:'清仓鱼护',thumb:'Uploads/seed/article1.png',create_time:1800000000,"
					+ "content:{goods:{" + prices + ",start_time:'2024-01-01 08:00',end_time:'2030-12-31 20:00'}}}", JsonObject.class);
			// Ids come from the store so the new rows never collide with seeded ones.
			a.addProperty("id", store.nextId("articles", "id"));
			store.table("articles").add(a);
			added.add(a);
		}
		try {
			refresh(home, FEED);
			until(() -> "清仓鱼护".equals(titles(home, FEED).get(0)));
			wait(20);
			// Position 1 holds the article with only old_price. Its category tag must be hidden
			// and its old price shown, although the row showed another article before.
			View row = rows.findViewHolderForAdapterPosition(1).itemView;
			assertEquals("清仓鱼护", ((TextView) row.findViewById(R.id.item_index_list_name)).getText().toString());
			assertFalse(row.findViewById(R.id.item_index_list_tag).isShown());
			assertTrue(row.findViewById(R.id.item_index_list_oldprice).isShown());
			assertEquals("120.00", ((TextView) row.findViewById(R.id.item_index_list_oldprice)).getText().toString());
			// The new article also leads the horizontal rush-buy strip.
			assertEquals("清仓鱼护", texts(home.findViewById(R.id.hscrollview_rushbuy)).get(0));
		} finally {
			// Removed in finally, even after a failed assertion, so later tests see the articles
			// table without these rows.
			store.table("articles").removeAll(added);
		}
	}

	/** Home closed before the first location fix: the fix no longer reaches it. */
	@Test
	public void closingHomeBeforeALocationFixStopsLocating() {
		LocationClient.setLocation(new BDLocation(39.91, 116.40, "北京市", "北京市", "东城区"));
		// The activity goes through create, start, stop and destroy before any location result is
		// delivered.
		Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
		// Calls until with a condition that already holds. No prompt may appear after it, because
		// the closed home no longer receives the location.
		until(() -> true);
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	// ---- the rules

	@Test
	public void filterAdsDropsOnlyAdsMarkedOne() {
		// Four entries: is_ad absent, '0', '1' and empty. Only c, marked '1', is removed, and
		// order is kept.
		List<Article> l = Arrays.asList(new Gson().fromJson("[{title:a},{title:b,is_ad:'0'},{title:c,is_ad:'1'},{title:d,is_ad:''}]", Article[].class));
		List<String> kept = new ArrayList<>();
		for (Article a : MainFragment.filterAds(l)) kept.add(a.getTitle());
		assertEquals(Arrays.asList("a", "b", "d"), kept);
		// An empty input gives an empty output.
		assertTrue(MainFragment.filterAds(new ArrayList<Article>()).isEmpty());
	}

	@Test
	public void historyKeepsTheTenLatestWithoutRepeats() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		// Eleven searches, then 词5 again. 词5 moves to the front, 词11 down to 词6 follow, then 词4 to
		// 词2; the oldest, 词1, falls out of the ten.
		for (int i = 1; i <= 11; i++) search(search, "词" + i);
		search(search, "词5");
		List<String> shownRows = texts(search.findViewById(R.id.ll_search_history));
		assertEquals(Arrays.asList("词5", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2"), shownRows);
		// The saved JSON array holds the same ten entries, and a new screen reads them back in the
		// same order.
		assertEquals(10, new JSONArray(sp().getStringValue("fishing_query_history")).length());
		SearchActivity again = start(SearchActivity.class);
		until(() -> shown(again, R.id.search_history_all));
		assertEquals(shownRows, texts(again.findViewById(R.id.ll_search_history)));
	}

	@Test
	public void cityBoxJumpsByLetterOrName() {
		LocationActivity pick = start(LocationActivity.class);
		picker(pick);
		// A single letter selects its group, and part of a name selects the first city containing
		// it. A letter with no group and a name with no city both leave the selection where 州 put
		// it.
		assertEquals("S", jump(pick, "s"));
		assertEquals("广州市", jump(pick, "州"));
		assertEquals("广州市", jump(pick, "x"));
		assertEquals("广州市", jump(pick, "深圳"));
	}

	@Test
	public void aLocatedCityTheServerLacksFallsBackToChengdu() {
		// The location names a city the server has no data for. After the switch is confirmed, the
		// app shows a toast and stores and shows the default city's id and name instead.
		LocationClient.setLocation(new BDLocation(22.54, 114.06, "广东省", "深圳市", "福田区"));
		MainActivity home = home();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "该定位城市获取信息失败，现在显示默认城市：成都".equals(toast()));
		assertEquals("510100", sp().getStringValue("fishing_city_id"));
		assertEquals("成都市", text(home, R.id.top_bar_location_text));
	}

	// ---- helpers

	/** The home started from its activity, its first page shown. */
	private static MainActivity home() {
		MainActivity home = start(MainActivity.class);
		// Nine rows means page 1 has arrived with its ad filtered out. The short wait follows
		// before callers read the header views.
		until(() -> titles(home, FEED).size() == 9);
		wait(20);
		return home;
	}

	/** Pulls the list down to refresh it, as a swipe would. */
	private static void refresh(Activity a, int id) {
		try {
			// SwipeRefreshLayout keeps its listener in the private field mListener. Reading it and
			// calling onRefresh runs what a pull would, without a gesture. If the field is
			// missing, the test fails with AssertionError.
			java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) f.get(((UltimateRecyclerView) a.findViewById(id)).mSwipeRefreshLayout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The adapter behind an UltimateRecyclerView, cast to the app's common adapter so its items
	 * and load-more view can be read.
	 */
	private static UltimatCommonAdapter<?, ?> list(Activity a, int id) {
		return (UltimatCommonAdapter<?, ?>) ((UltimateRecyclerView) a.findViewById(id)).mRecyclerView.getAdapter();
	}

	/**
	 * Walks the adapter's whole item count, not just the laid-out rows, so off-screen titles count
	 * too; every item must be an Article.
	 */
	private static List<String> titles(Activity a, int id) {
		List<String> l = new ArrayList<>();
		UltimatCommonAdapter<?, ?> ad = list(a, id);
		for (int i = 0; i < ad.getAdapterItemCount(); i++) l.add(((Article) ad.getItem(i)).getTitle());
		return l;
	}

	/** Taps "load more", which must be offered. */
	private static void loadMore(Activity a, int id) {
		// Asserting VISIBLE first means a test can't pass by tapping a load-more row that was
		// never offered.
		View more = list(a, id).getCustomLoadMoreView();
		assertEquals(View.VISIBLE, more.getVisibility());
		more.findViewById(R.id.no_more_textView).performClick();
	}

	/**
	 * Types the word, presses search and returns the result screen that press started.
	 */
	private static SearchResultActivity search(SearchActivity a, String word) {
		type(a, R.id.topbar_search_content, word);
		click(a, R.id.topbar_search_search);
		return next(a, SearchResultActivity.class);
	}

	/**
	 * The adapter is set only once the city list has loaded, so callers wait for it before reading
	 * groups.
	 */
	private static ExpandableListView picker(LocationActivity a) {
		ExpandableListView el = a.findViewById(R.id.el_location);
		until(() -> el.getExpandableListAdapter() != null);
		return el;
	}

	/** Types into the picker's box; the name of the group or city the list then selects. */
	private static String jump(LocationActivity a, String s) {
		type(a, R.id.location_edittext, s);
		wait(20);
		// After the box changes, the selected item must be either a City or a letter group.
		// Anything else, including no selection, fails with a cast or null error.
		Object o = ((ExpandableListView) a.findViewById(R.id.el_location)).getSelectedItem();
		return o instanceof LocationCity.City ? ((LocationCity.City) o).getCity_name() : ((LocationActivity.Parent) o).getParent_name();
	}

	/** The texts of the TextViews under root, in order. */
	private static List<String> texts(View root) {
		List<String> l = new ArrayList<>();
		// A pre-order walk. A TextView's text, including subclasses such as buttons and edit
		// boxes, comes before the texts of later siblings, and other leaf views add nothing.
		if (root instanceof TextView) l.add(((TextView) root).getText().toString());
		else if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return l;
	}

	/** Taps the first text under root that reads text, through the row that listens for clicks. */
	private static void tap(View root, String text) {
		// The matching TextView often has no listener of its own, so the loop climbs parents to
		// the row that has one. If no text matches, find returns null and the loop throws
		// NullPointerException, failing the test.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		// Idling the main looper lets the screen or work started by the click run before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View root, String text) {
		// Searches depth-first and returns the first exact match, or null when nothing under root
		// matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}
}
