/*
 * Home screen fragment that shows a paged article list under a header built from the same JSON
 * response: an ad pager, a rush-buy strip with a countdown, a four-column item grid and a
 * guess-you-like section. setListener wires the list, starts the Baidu location client and loads
 * page 1; loadData builds the request URL from page, type filter and city, and either reuses the
 * cached first page when offline or sends a GET whose reply goes to showContent. showContent fills
 * the header and list and saves the city the server answered with into shared preferences. The
 * location listener offers to switch when the located city differs from the saved one, and
 * city-select events reload page 1.
 */
package com.hx100.fishing.fragment;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.fragment.BaseFragment;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.GetRequest;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.ADVActivity;
import com.hx100.fishing.activity.DetailActivity;
import com.hx100.fishing.activity.LocationActivity;
import com.hx100.fishing.activity.MainActivity;
import com.hx100.fishing.adapter.HeaderItemAdapter;
import com.hx100.fishing.adapter.MainListAdapter;
import com.hx100.fishing.utils.ACache;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.view.AutoScrollViewPager;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.MainVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.CountDownView;
import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds state shared between loads: the last page shown, the pending located city name and the
 * measured header height used by the back-to-top button.
 */
public class MainFragment extends BaseFragment {
	@ViewInject(R.id.top_bar_location_text)
	private TextView top_bar_location_text;
	@ViewInject(R.id.ll_location)
	private LinearLayout ll_location;
	@ViewInject(R.id.ultimate_recycler_view)
	private UltimateRecyclerView recyclerView;
	@ViewInject(R.id.btn_search)
	private ImageButton btn_search;
	@ViewInject(R.id.btn_personal)
	private ImageButton btn_personal;
	@ViewInject(R.id.btn_back_top)
	private ImageButton btn_back_top;
	private RequestQueue mQueue;
	private SpUtil sp;
	private MainListAdapter adapter;
	private HeaderItemAdapter headAdapter;
	private AutoScrollViewPager autoScrollViewPager;
	private LinearLayout ll_rushbuy;
	private CountDownView countDownView;

	private LinearLayout ll_guess_like;

	/**
	 * Last page rendered; the load-more footer requests currentPage + 1, read at tap time.
	 */
	private int currentPage = 1;
	private View mHeadView;
	private UltimateRecyclerView headerItems;
	/**
	 * Pixel height of the header grid, 300 until addHeaderData measures it; the scroll callback
	 * shows back-to-top only past headerHeight + 50.
	 */
	private int headerHeight = 300;
	private ACache aCache;
	/**
	 * When non-empty, loadData appends it as the &type= filter.
	 */
	public String currentType = "";
	/**
	 * Non-empty only between accepting the switch dialog and the next successful response; while
	 * set, loadData sends city_name instead of city_id and showContent clears it.
	 */
	private String LocationCity = "";

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_main;
	}

	@Override
	protected void setListener() {
		aCache = ACache.get(activity);
		// Paired with unregister in onDestroy; this registration is what delivers SelectCityEvent
		// to onEventMainThread.
		EventBus.getDefault().register(this);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.enableDefaultSwipeRefresh(true);
		recyclerView.mSwipeRefreshLayout.setProgressViewOffset(false, 0, 200);
		sp = new SpUtil(activity, "fishing_sp");

		// Runs after sp is created because the location callback writes to sp.
		startBaiduLocation();
		recyclerView
				.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						SimpleUtils
								.showRefreshAnim(recyclerView, true);
						// Pull-to-refresh reloads page 1, which showContent treats as a replace
						// rather than an append.
						loadData(1, false, false);
					}
				});

		// The adapter must exist before initHeader, which installs the header through
		// adapter.setCustomHeaderView.
		adapter = new MainListAdapter(activity, new ArrayList<Article>());
		recyclerView.setAdapter(adapter);
		initHeader();
		recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
			int endY = 0;

			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll,
					boolean dragging) {
				// Uses the recycler's own scroll offset rather than the scrollY argument; with the
				// default headerHeight the button appears once that offset reaches 350.
				endY = recyclerView.getCurrentScrollY();
				if (endY < (headerHeight+50)) {
					btn_back_top.setVisibility(View.GONE);
				} else {
					btn_back_top.setVisibility(View.VISIBLE);
					// Tapping jumps the list to the top and hides the button until scrolling
					// passes the threshold again.
					btn_back_top.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recyclerView.scrollVerticallyTo(0);
							btn_back_top.setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			public void onDownMotionEvent() {
			}

			@Override
			public void onUpOrCancelMotionEvent(ObservableScrollState scrollState) {
			}
		});
		activity.showDialog();
		// Initial page 1 load with first = true and no load-more flag.
		loadData(1, true, false);
	}

	/**
	 * Asks for high-accuracy bd09ll coordinates with address details so the listener can read
	 * province, city and district; results arrive on myListener.
	 */
	private void startBaiduLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(activity.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public void loadData(final int page, final boolean first, final boolean mLoadMoreFlag) {
		// mQueue is set to the app's shared queue here. showContent passes it on for image loading
		// and skiptoDetail adds to it, so loadData must have run first.
		mQueue = BaseApplication.getRequestQueue(getActivity());
		sp.getStringValue("fishing_uid");
		// Base URL carries the page number, screen width, app version code and client tag; filters
		// are appended below.
		String url = "https://m.app.example/index.php?s=/Api/Cdfer/index.html&page="
						+ page
						+"&_t=wxjsfe1439190058"
						+ "&w=" + AppUtils.getWidth(activity)
						+ "&version="			
						+ AppUtils.getPackageInfo(activity).versionCode
						+ "&client=android";

			if (!Utils.isEmpty(currentType))
				url += "&type=" + currentType;
			// City choice: a pending located name wins, then the saved city id, then a fixed
			// default id; for example an empty LocationCity with a saved id of 5 appends
			// &city_id=5.
			if (Utils.isEmpty(LocationCity)) {
				if (!Utils.isEmpty(sp.getStringValue("fishing_city_id"))) {
					url += "&city_id=" + sp.getStringValue("fishing_city_id");
				} else
					url += "&city_id=510100";
			} else
				url += "&city_name=" + LocationCity;

		Log.i("url", "" + url);
		// Offline: fall back to the cached first page
		if (!SimpleUtils.isNetworkConnected(activity) && aCache != null) {
			JSONObject obj = aCache.getAsJSONObject("ACACHE_MAIN_JSONObject");
			if (obj != null) {
				activity.dismissDialog();
				// The cache only ever holds page 1, so it is rendered as page 1 with first set
				// regardless of the page asked for.
				showContent(obj, 1, true, false);
				return;
			}
		}

		GetRequest req = new GetRequest(activity, url, new RespListener(
				activity) {

			@Override
			public void getResp(JSONObject obj) {
				// Only first pages are cached, which is what the offline fallback reads back.
				if (aCache != null && page == 1)
					aCache.put("ACACHE_MAIN_JSONObject", obj);
				showContent(obj, page, first, mLoadMoreFlag);
			}

			@Override
			public void doFailed() {
				// On failure only the refresh spinner is stopped; the list keeps what it had.
				SimpleUtils.showRefreshAnim(recyclerView, false);
			}
		});
		mQueue.add(req);
		mQueue.start();
	}

	/**
	 * Parses the envelope, and on success updates the city label, header sections and list; the
	 * refresh spinner is stopped at the end unless the failure check returns early.
	 */
	private void showContent(JSONObject obj, final int page, final boolean first, final boolean mLoadMoreFlag) {

		RespVo<MainVo> vo = GsonTools.getVo(obj.toString(), RespVo.class);
		if (vo.isSucceed()) {
			MainVo mainVo = vo.getData(obj, MainVo.class);
			// After a request made by located city name, the server's city is compared with the
			// requested name, a notice is toasted on mismatch, and the returned city is saved so
			// later loads go by id.
			if (!Utils.isEmpty(LocationCity)) {
				if (!LocationCity.equals(mainVo.getCity().getCity_name()))
					activity.toast("该定位城市获取信息失败，现在显示默认城市：成都");
				sp.setValue("fishing_city_id", mainVo.getCity().getId());
				sp.setValue("fishing_city_name", mainVo.getCity().getCity_name());
				LocationCity = "";
			}
			// With both id and name saved, the label shows the saved name; otherwise the
			// response's city is shown and saved.
			if (!Utils.isEmpty(sp.getStringValue("fishing_city_id")) && !Utils.isEmpty(sp.getStringValue("fishing_city_name"))) {
				top_bar_location_text.setText(sp.getStringValue("fishing_city_name"));
				ll_location.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.skip(LocationActivity.class);
					}
				});
			} else {
				top_bar_location_text.setText(mainVo.getCity().getCity_name());
				sp.setValue("fishing_city_id", mainVo.getCity().getId());
				sp.setValue("fishing_city_name", mainVo.getCity().getCity_name());
				ll_location.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.skip(LocationActivity.class);
					}
				});
			}
			// Load-more responses skip the ad pager and rush-buy strip so paging does not rebuild
			// the header.
			if (!Utils.isEmpty(mainVo.getAds()) && !mLoadMoreFlag) {
				loadAutoScrollViewPager(mainVo.getAds(), mQueue);
			}

			if (!Utils.isEmpty(mainVo.getRecommend_articles()) && !mLoadMoreFlag) {
				ll_rushbuy.setVisibility(View.VISIBLE);
				loadRushBuy(mainVo.getRecommend_articles(), mQueue);
			}

			// Page 1 replaces the list; later pages append.
			if (page == 1) {
				adapter.removeAll();
			}
			currentPage = page;
			if (!Utils.isEmpty(mainVo.getArticles())) {
				// Ad entries are removed before display, so a page may show fewer rows than it
				// returned.
				List<Article> arts = filterAds(mainVo.getArticles());
				adapter.addItems(arts);
				// The guess-you-like section is hidden only when page 1 has nothing left after
				// filtering.
				if (page == 1 && arts.size() == 0)
					ll_guess_like.setVisibility(View.GONE);
				else
					ll_guess_like.setVisibility(View.VISIBLE);

				// The raw count, before filtering, decides paging: under 10 hides the footer as
				// the last page; 10 with two ads still shows 8 rows and offers load more.
				if (mainVo.getArticles().size() < 10) {
					if(adapter.getCustomLoadMoreView() != null)
						adapter.getCustomLoadMoreView().setVisibility(View.GONE);
				} else {
					enableLoadMore();
				}
			} else {
				if (adapter.getCustomLoadMoreView() != null)
					adapter.getCustomLoadMoreView().setVisibility(View.GONE);
			}

			// The item grid comes only with page 1 data.
			if (page == 1)
				addHeaderData(mainVo.getItems());

		} else {
			// When this check returns true the method returns before the refresh spinner is
			// stopped.
			if (vo.isFailed_10(activity))
				return;
		}
		SimpleUtils.showRefreshAnim(recyclerView, false);
	}

	/**
	 * Keeps, in order, every article whose is_ad is null or anything other than "1", returning a
	 * new list; an empty input gives an empty list.
	 */
	public static List<Article> filterAds(List<Article> articles) {
		List<Article> list = new ArrayList<Article>();
		for (Article article : articles) {
			if (article.getIs_ad() != null) {
				if (!article.getIs_ad().equals("1")) {
					list.add(article);
				}
			}else{
				list.add(article);
			}
		}
		return list;
	}

	/**
	 * Each element of data is cast to MainVo.Ads on click: a link containing "http" opens
	 * ADVActivity with it, an all-numeric link opens DetailActivity with that id, anything else
	 * does nothing.
	 */
	private void loadAutoScrollViewPager(final List<?> data, RequestQueue mQueue) {
		autoScrollViewPager.loadAutoScrollViewPager(mHeadView, data, mQueue);
		autoScrollViewPager.startScrollViewPager();

		autoScrollViewPager.setOnViewPagerClick(new AutoScrollViewPager.OnViewPagerClick() {

			@Override
			public void onViewPagerClick(View view, int position) {
				MainVo.Ads ads = (MainVo.Ads) data.get(position);
				if (ads.getLink().contains("http")) {
					activity.skip(ADVActivity.class, ads.getLink());
				} else if (SimpleUtils.isNumeric(ads.getLink())) {
					activity.skip(DetailActivity.class, Integer.parseInt(ads.getLink()));
				}
			}
		});
	}

	/**
	 * The first entry drives the countdown. On a 640 px screen width = 640 - 100 = 540, each card
	 * is 180 wide with a 180x180 image, card height 180*375/220 = 306, and cards except the last
	 * get a 20 px right margin.
	 */
	private void loadRushBuy(final List<?> data, RequestQueue mQueue) {
		showCountDown((MainVo.Recommend_articles) data.get(0));
		int width = (AppUtils.getWidth(activity) - (AppUtils.getWidth(activity) * 100 / 640));
		int height = width / 3;
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width / 3, width / 3 * 375 / 220);
		lp1.rightMargin = AppUtils.getWidth(activity) * 20 / 640;
		LinearLayout hscrollview_rushbuy = (LinearLayout) mHeadView
				.findViewById(R.id.hscrollview_rushbuy);
		// Clearing first keeps repeated loads from stacking duplicate cards.
		hscrollview_rushbuy.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			final MainVo.Recommend_articles ra = (MainVo.Recommend_articles) data.get(i);
			LinearLayout ll = (LinearLayout) activity.makeView(R.layout.item_rushbuy);
			NetworkImageView img = (NetworkImageView) ll
					.findViewById(R.id.item_rushbuy_img);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 3, height);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(lp);
			img.setDefaultImageResId(R.drawable.ic_default_loading);
			img.setErrorImageResId(R.drawable.ic_default_loading);
			img.setImageUrl(SimpleUtils.getUrl(ra.getThumb()), new ImageLoader(mQueue, BitmapCache.getInstance()));
			TextView title = (TextView) ll.findViewById(R.id.item_rushbuy_title);
			title.setText(((MainVo.Recommend_articles) data.get(i)).getTitle());
			TextView nowprice = (TextView) ll.findViewById(R.id.item_rushbuy_nowprice);
			String nowprice_str = String.format(activity.getResources().getString(R.string.now_buy_price),
					ra.getExtend().getPrice());
			nowprice.setText(nowprice_str);
			TextView oldprice = (TextView) ll.findViewById(R.id.item_rushbuy_oldprice);
			// Non-empty prices must parse as doubles or this throws. Equal prices, or no old price, keep
			// the old-price slot's space via INVISIBLE so cards stay aligned.
			if (Utils.isEmpty(ra.getExtend().getOld_price()) || !Utils.isEmpty(ra.getExtend().getPrice())
					&& Double.parseDouble(ra.getExtend().getOld_price()) == Double.parseDouble(ra.getExtend().getPrice())) {
				oldprice.setBackgroundDrawable(null);
				oldprice.setText(ra.getExtend().getOld_price());
				oldprice.setVisibility(View.INVISIBLE);
			} else {
				oldprice.setBackgroundDrawable(activity.getDrawableRes(R.drawable.line_del));
				oldprice.setText(ra.getExtend().getOld_price());
			}

			// The last card gets no right margin so the strip ends flush.
			if (i == data.size() - 1) {
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width / 3, width / 3 * 375 / 220);
				ll.setLayoutParams(lp2);
			} else {
				ll.setLayoutParams(lp1);
			}
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The article id must parse as an int or the tap throws.
					activity.skip(DetailActivity.class, Integer.parseInt(ra.getId()));
				}
			});

			hscrollview_rushbuy.addView(ll);
		}
	}

	/**
	 * The countdown is set only when both begin and end timestamps are non-empty; both must then
	 * parse as longs.
	 */
	private void showCountDown(MainVo.Recommend_articles recommend_articles) {
		if (!Utils.isEmpty(recommend_articles.getExtend().getBegin_time_stamp()) && !Utils.isEmpty(recommend_articles.getExtend().getEnd_time_stamp()))
			countDownView.setCountDownTime(Long.parseLong(recommend_articles.getExtend().getBegin_time_stamp()),
					Long.parseLong(recommend_articles.getExtend().getEnd_time_stamp()));
	}

	/**
	 * Posts the id with session fields added by bindSidToken; success opens DetailActivity with
	 * the parsed article and a title, failure toasts the server message. Uses mQueue, so a
	 * loadData call must have run first.
	 */
	private void skiptoDetail(final String id) {
		activity.showDialog();
		PostParams params = new PostParams();
		params.put("id", id);
		PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
				"https://m.app.example/index.php?s=/Api/Cdfer/detail.html", new RespListener(activity) {

					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							Article article = (Article) vo.getData(obj, Article.class);
							activity.skip(DetailActivity.class, article, "抢购详情");
						} else
							activity.toast(vo.getMessage());
					}

				});
		mQueue.add(req);
		mQueue.start();
	}

	/**
	 * Builds a fresh footer each call but installs it only when the adapter has none; an existing
	 * footer is instead reset to show the tap text and hide the spinner, keeping its first
	 * listener, which still reads currentPage at tap time.
	 */
	private void enableLoadMore() {
		View bottom = activity
				.makeView(R.layout.item_bottom_click_load_more);
		final TextView tv = (TextView) bottom.findViewById(R.id.no_more_textView);
		final LinearLayout ll_loading = (LinearLayout) bottom
				.findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		tv.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.getWidth(activity), RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottom.setLayoutParams(lp);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests the next page as a load-more, then swaps the tap text for the loading
				// row.
				loadData(currentPage + 1, false,true);
				ll_loading.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
			}
		});
		if (adapter.getCustomLoadMoreView() != null) {
			adapter.getCustomLoadMoreView().setVisibility(View.VISIBLE);
			if (adapter.getCustomLoadMoreView().findViewById(
					R.id.no_more_textView) != null
					&& adapter.getCustomLoadMoreView().findViewById(
							R.id.ll_loading) != null) {
				adapter.getCustomLoadMoreView().findViewById(
						R.id.no_more_textView).setVisibility(View.VISIBLE);
				adapter.getCustomLoadMoreView().findViewById(R.id.ll_loading)
						.setVisibility(View.GONE);
			}
		}
		if (adapter.getCustomLoadMoreView() == null)
			adapter.setCustomLoadMoreView(bottom);
	}

	/**
	 * The host activity must be a MainActivity, or the cast throws.
	 */
	@OnClick(R.id.btn_search)
	void search(View view){
		((MainActivity) activity)
				.onBtnSearchClick();
	}
	@OnClick(R.id.btn_personal)
	void personal(View view){
		((MainActivity) activity)
				.onBtnPersonClick();
	}
	/**
	 * Builds the header once: a four-column grid, the ad pager, the rush-buy and guess-you-like
	 * sections and a countdown bound to the header view. Must run before showContent, which writes
	 * into all of them.
	 */
	private void initHeader() {
		mHeadView = activity.makeView(R.layout.layout_header);
		headerItems = (UltimateRecyclerView) mHeadView
				.findViewById(R.id.header_item);
		UltimateRecyclerView.CustomRelativeWrapper mHeader = new UltimateRecyclerView.CustomRelativeWrapper(activity);
		mHeader.addView(mHeadView);
		headerItems.setLayoutManager(new GridLayoutManager(activity, 4));
		headAdapter = new HeaderItemAdapter(activity, new ArrayList<MainVo.Items>(),this);
		headerItems.setAdapter(headAdapter);
		adapter.setCustomHeaderView(mHeader);
		autoScrollViewPager = new AutoScrollViewPager(getActivity());
		ll_rushbuy = (LinearLayout) mHeadView.findViewById(R.id.ll_rushbuy);
		ll_guess_like = (LinearLayout) mHeadView.findViewById(R.id.ll_guess_like);
		countDownView = new CountDownView(activity, mHeadView);
	}
	/**
	 * Empty data hides the grid. Otherwise rows = ceil(n / 4) and height = 48 dp + 60 dp per row;
	 * 6 items give 2 rows, 48 + 120 = 168 dp, which also becomes headerHeight for the back-to-top
	 * threshold.
	 */
	private void addHeaderData(List<MainVo.Items> data){
		if(Utils.isEmpty(data)){
			headerItems.setVisibility(View.GONE);
		}else{
			headerItems.setVisibility(View.VISIBLE);
			headAdapter.removeAll();
			headAdapter.addItems(data);
			int rows = (int) Math.ceil(data.size() / 4.0);
			int width = AppUtils.getWidth(activity);
			int height = AppUtils.dip2px(activity, 48)+AppUtils.dip2px(activity, 60)*rows;
			headerHeight = height;		
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width, height);
			headerItems.setLayoutParams(lp);
		}
	}
	
	
	
	
	 /* 
	  *                     !!!! 百度各部分功能 !!!!!
	  * */

		public LocationClient mLocationClient = null;
		/**
		 * Registered on the location client in startBaiduLocation.
		 */
		public BDLocationListener myListener = new MyLocationListener();

		public class MyLocationListener implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Saves coordinates, located city and a province-city-district string for other
				// screens to read from shared preferences.
				sp.setValue("fishing_location_baidu_latitude",location.getLatitude() + "");
				sp.setValue("fishing_location_baidu_longitude", location.getLongitude() + "");
				sp.setValue("fishing_location_city_name",location.getCity());
				sp.setValue("fishing_location_detail_info",location.getProvince()+"-"+location.getCity()+"-"+location.getDistrict());
				if(!Utils.isEmpty(location.getLatitude()+"") && !Utils.isEmpty(location.getLongitude()+""))
					mLocationClient.stop();
				
				//判断城市
				String city;
				// The located city is compared with the saved city name, or a fixed default name
				// when none is saved; any difference opens the switch dialog.
				if(!Utils.isEmpty(sp.getStringValue("fishing_city_name")))
					city = sp.getStringValue("fishing_city_name");
				else
					city = "成都市";
				if (!Utils.isEmpty(sp.getStringValue("fishing_location_city_name"))
						&& !sp.getStringValue("fishing_location_city_name").equals(city))
					showLoacationAct();
			}
		}

		/**
		 * EventBus delivers this on the main thread by its method name; it relabels the top bar
		 * and reloads page 1 by whatever city id is saved.
		 */
		public void onEventMainThread(LocationActivity.SelectCityEvent event) {
			top_bar_location_text.setText(event.getCity_name());
			loadData(1, true, false);
		}

		private void showLoacationAct(){
			
			new AlertDialog.Builder(activity)
			.setTitle("提示")
			.setMessage("系统定位你现在在"+sp.getStringValue("fishing_location_city_name")+",是否切换到"+sp.getStringValue("fishing_location_city_name")+"?")
			.setPositiveButton("切换", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {					
					// Setting LocationCity makes the next request go by city name; showContent
					// then saves the server's city and clears it.
					LocationCity = sp.getStringValue("fishing_location_city_name");
					loadData(1, true, false);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			}).show();
		}
		

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Undoes the EventBus registration and stops the location client started in
			// setListener.
			EventBus.getDefault().unregister(this);
			mLocationClient.stop();
		}
}
