/*
 * Lets the user pick a city from a server list grouped by initial letter, then hands the choice
 * back and closes. doBusiness starts one POST request. Its success callback wires the search box
 * and side bar, parses the hot cities and the per-letter lists into list_allcitys, and calls
 * showContent, which builds the header and the expandable list. Picking a city from the header or
 * the list goes through selectCity, which stores it in the fishing_sp preferences and posts a
 * SelectCityEvent on the default EventBus before finishing.
 */
package com.hx100.fishing.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.ExpandListViewCommonAdapter;
import com.pritaren.commonjar.adapter.ParentVo;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.LocationCity;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.FlowLayout;
import com.hx100.fishing.widget.SideBar;
import com.hx100.fishing.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity {

	@ViewInject(R.id.el_location)
	private ExpandableListView el_location;
	@ViewInject(R.id.location_dialog)
	private TextView location_dialog;
	@ViewInject(R.id.location_sidrbar)
	private SideBar location_sidrbar;
	/**
	 * Sets the group order. loadData walks these letters in sequence and adds a group only for a
	 * letter whose array is present in allcitys, so a letter with no cities gets no group.
	 */
	public static String[] INDEX_CITY = new String[]{
		"A",
		"B",
		"C",
		"D",
		"E",
		"F",
		"G",
		"H",
		"I",
		"J",
		"K",
		"L",
		"M",
		"N",
		"O",
		"P",
		"Q",
		"R",
		"S",
		"T",
		"U",
		"V",
		"W",
		"X",
		"Y",
		"Z",
	};
	private LocationCity locationCity;
	private ExpandListViewCommonAdapter adapter;
	@ViewInject(R.id.location_edittext)
	private TextView location_edittext;
	@ViewInject(R.id.location_clear_edittext)
	private ImageView location_clear_edittext;
	private LinearLayout location_mycity;//所选城市
	private FlowLayout location_hotcity;//热门城市
	private boolean isLocationCity=false;//判断定位城市在列表中是否存在
	/**
	 * Hold the current letter's city list and group map while loadData builds them; each letter
	 * gets fresh objects before they are added to list_allcitys.
	 */
	private List<LocationCity.City>list_childs;
	/**
	 * One map per letter found in the response, with the letter under "index" and its city list
	 * under "citys". showContent turns these into Parent groups, and showLocationCity scans them.
	 */
	private List<HashMap<String, Object>>list_allcitys=new ArrayList<HashMap<String,Object>>();
	private Map<String, Object>hashmap_parents;
	private SpUtil sp;
	/**
	 * Set by showLocationCity to the list id of the city whose name matches the stored location
	 * name.
	 */
	private String selectCityId;
	/**
	 * Read from the fishing_location_city_name preference in showLocationCity, and shown in the
	 * header whether or not it matches a list city.
	 */
	private String selectCityName;
	
	@Override
	protected int setLayoutResID() {
		return R.layout.activity_location;
	}

	@Override
	public void doBusiness() {
		new TitleBar(activity).setTitle("选择城市").back();
		
		// selectCity writes to this preferences file and showLocationCity reads from it.
		sp = new SpUtil(activity, "fishing_sp");
		
		loadData();
	}
	
	/**
	 * Runs from a successful response, before showContent creates the adapter. The listeners read
	 * the adapter only when they fire.
	 */
	private void initView() {
		searchCity();
    	location_sidrbar.setTextView(location_dialog);
    	location_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first group whose letter equals the touched one; a letter with no
                // group does nothing.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                	if (((Parent) adapter.getGroup(i)).getParent_name().equals(s)) {
						el_location.setSelectedGroup(i);
						break;
					}
                }
            }
        });
    }
	
	private void searchCity() {
		location_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text does nothing here; only non-empty text shows the clear button and
				// runs a search.
				if (s.length()>0) {
					if (!location_clear_edittext.isShown()) {
						location_clear_edittext.setVisibility(View.VISIBLE);
					}
					// A new click listener is set on each change. It empties the box and hides the
					// button, and the resulting empty-text callback runs no search.
					location_clear_edittext.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							location_edittext.setText("");
							location_clear_edittext.setVisibility(View.GONE);
						}
					});
					// A single character is treated as an initial, so "b" selects group B; longer
					// text searches city names.
					if (s.length()==1) {//字母查询
						searchCityByString(location_edittext.getText().toString(), 1);
					}else{//文字查询
						searchCityByString(location_edittext.getText().toString(), 0);
					}
				}
			}
		});
	}
	
	/**
	 * Moves the list to the first match, scanning groups in letter order and children in list
	 * order, and returns on it; with no match the selection is left unchanged. Type 0 matches city
	 * names that contain s. Type 1 matches a Latin letter against group names and falls back to
	 * the same name match for any other single character, such as one Chinese character.
	 */
	private void searchCityByString(String s,int searchType) {
		switch (searchType) {
		case 0://字符串搜索
			for (int i = 0; i < adapter.getGroupCount(); i++) {
            	for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					if (adapter.getChild(i, j)!=null&&((LocationCity.City) adapter.getChild(i, j)).getCity_name().contains(s)) {
						el_location.setSelectedChild(i, j, true);
						return;
					}
				}
            }
			break;
		case 1://字母搜索
			// Only Latin letters take the group path, upper-cased first: "b" becomes "B" and
			// matches group B.
			if (s.matches("^[A-Za-z]+$")) {// 英文
				for (int i = 0; i < adapter.getGroupCount(); i++) {
	            	if (adapter.getGroup(i)!=null&&((Parent) adapter.getGroup(i)).getParent_name().contains(s.toUpperCase())) {
						el_location.setSelectedGroup(i);
						return;
					}
	            }
			}else{//中文
				for (int i = 0; i < adapter.getGroupCount(); i++) {
	            	for (int j = 0; j < adapter.getChildrenCount(i); j++) {
						if (adapter.getChild(i, j)!=null&&((LocationCity.City) adapter.getChild(i, j)).getCity_name().contains(s)) {
							el_location.setSelectedChild(i, j, true);
							return;
						}
					}
	            }
			}
			break;
		}
	}
	
	private void loadData() {
		activity.showDialog();
		String url = "https://m.app.example/index.php?s=/Api/Cdfer/getCitys.html";
		PostParams params = new PostParams();
		params.put("id", selectCityId);
		RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
		PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity,
				params), url, new RespListener(activity) {
			@Override
			public void getResp(JSONObject obj) {
				// Every outcome is handled inside this callback. Success builds the page,
				// isFailed_10 closes the activity, and anything else toasts the server message.
				RespVo respVo = GsonTools.getVo(obj.toString(), RespVo.class);
				if (respVo.isSucceed()) {
					initView();
					locationCity=(LocationCity) respVo.getData(obj, LocationCity.class);
					try {
						// data.allcitys is an object keyed by letter; when it is absent the list
						// stays empty and only the header is shown.
						JSONObject json=obj.optJSONObject("data").optJSONObject("allcitys");
						if (json!=null) {
							for (int i=0,len=INDEX_CITY.length;i<len;i++) {
								if (json.optJSONArray(INDEX_CITY[i])!=null) {
									hashmap_parents=new HashMap<String,Object>();
									list_childs=new ArrayList<LocationCity.City>();
									hashmap_parents.put("index", INDEX_CITY[i]);
									list_childs = GsonTools.getList(json.getJSONArray(INDEX_CITY[i]), LocationCity.City.class);
									hashmap_parents.put("citys", list_childs);
									// list_allcitys is only appended to, so it keeps the letter
									// order of INDEX_CITY.
									list_allcitys.add((HashMap<String, Object>) hashmap_parents);
								}
							}
						}
					} catch (JSONException e) {
						// A parse failure is only logged; showContent still runs with the letters
						// collected so far.
						e.printStackTrace();
					}
					showContent();
				}else if (respVo.isFailed_10(activity)) {
					finish();
				}else {
					toast(respVo.getMessage());
				}
			}
		});
		mQueue.add(req);
		mQueue.start();
	}

	/**
	 * 判断选择城市中是否包含定位城市
	 * @param list_allcitys
	 */
	private void showLocationCity(List<HashMap<String,Object>> list_allcitys) {
		// Stops at the first city, across groups in letter order, whose name equals the stored
		// location name. If none matches, isLocationCity keeps its value and selectCityId is left
		// as it was.
		selectCityName=sp.getStringValue("fishing_location_city_name");
		for (Map<String, Object> map : list_allcitys) {
			for (LocationCity.City city : (List<LocationCity.City>)map.get("citys")) {
				if (city.getCity_name().equals(selectCityName)) {
					selectCityId=city.getId();
					isLocationCity=true;
					return;
				}
			}
		}
	}
	
	/**
	 * Must run after loadData has filled locationCity and list_allcitys, because initHeader reads
	 * both. The header is added before setAdapter, as ListView on older Android versions requires.
	 */
	private void showContent() {

		initHeader();
		// The adapter starts empty and receives its groups through addParents below.
		adapter = new ExpandListViewCommonAdapter(
				activity,
				ParentHolder.class,
				ChildHolder.class,
				R.id.class, 
				new ArrayList(),
				R.layout.item_location_parent,
				R.layout.item_location_child
				) {
			@Override
			public void doParentExtra(View convertView, Object item,
					final int groupPosition, boolean isExpanded) {
				// parentHolder comes from the adapter base class and is cast to the ParentHolder
				// type passed in its constructor.
				ParentHolder h = (ParentHolder) parentHolder;
				h.location_parent_title.setText(((Parent)item).getParent_name());
			}

			@Override
			public void doChildExtra(View convertView, final Object item,
					int groupPosition, int childPostion, boolean isLastChild) {
				final ChildHolder holder = (ChildHolder) childHolder;
				holder.location_child_title.setText(((LocationCity.City)item).getCity_name());
				// Tapping the city name selects that city; no other listener is set on the child
				// row here.
				holder.location_child_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectCity((LocationCity.City)item);
					}
				});
			}
		};
		el_location.setGroupIndicator(null);
		el_location.setAdapter(adapter);
		// Returning true consumes group clicks, so the groups expanded below cannot be collapsed.
		el_location.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		List<Parent> parents=new ArrayList<LocationActivity.Parent>();
		
		// With no letters, no groups are added and the loop below expands nothing.
		if (!Utils.isEmpty(list_allcitys)) {
			for (HashMap<String, Object> hashmap_parents : list_allcitys) {
				Parent vo=new Parent();
				vo.setParent_name((String)hashmap_parents.get("index"));
				vo.setChild((List<LocationCity.City>)hashmap_parents.get("citys"));
				parents.add(vo);
			}
			adapter.addParents(parents);
		}
		
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			el_location.expandGroup(i);
		}
	}
	
	/**
	 * Builds the header with the located city and the hot cities, then adds it to the list as a
	 * header that cannot be selected.
	 */
	private void initHeader() {
		
		List<LocationCity.City>citys_l=new ArrayList<LocationCity.City>();
		
		List<LocationCity.City>citys_h=locationCity.getHotcity();
		
		View view=activity.makeView(R.layout.layout_header_location);
		location_mycity=(LinearLayout) view.findViewById(R.id.location_mycity);
		location_hotcity=(FlowLayout) view.findViewById(R.id.location_hotcity);
		//屏幕宽度-边界宽度，平均分成三份
		int width=AppUtils.getWidth(activity)-AppUtils.getWidth(activity)*154/720;
		// On a 720-pixel-wide screen the width is 720 - 720*154/720 = 566, so each cell is 566 / 3
		// = 188 pixels wide.
		LinearLayout.LayoutParams layoutParams_1=
				new LinearLayout.LayoutParams(
			    		width/3, 
			    		LinearLayout.LayoutParams.WRAP_CONTENT
			    		);
		layoutParams_1.leftMargin=0;
		// The right and bottom gaps scale with screen width: 720 * 18 / 640 = 20 pixels in integer
		// math.
		layoutParams_1.rightMargin=AppUtils.getWidth(activity)*18/640;
		layoutParams_1.topMargin=0;
		layoutParams_1.bottomMargin=AppUtils.getWidth(activity)*18/640;
		
		location_mycity.removeAllViews();
		
		TextView tv1=(TextView) activity.makeView(R.layout.item_location_city);
		tv1.setLayoutParams(layoutParams_1);
		
		//判断选择城市中是否存在定位城市
		showLocationCity(list_allcitys);

		final LocationCity.City selectCity=new LocationCity.City();
		selectCity.setCity_name(selectCityName);
		selectCity.setId(selectCityId);
		
		tv1.setText(selectCityName);
		// When the stored name is in the list, the cell selects that city with its list id.
		// Otherwise it is greyed with #cccccc and gets no click listener.
		if (isLocationCity) {
			tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCity(selectCity);
				}
			});
		}else{
			tv1.setTextColor(Color.parseColor("#cccccc"));
			tv1.setText(selectCityName);
		}
		
		location_mycity.addView(tv1);
	
		location_hotcity.removeAllViews();
		for (final LocationCity.City city : citys_h) {
			TextView tv=(TextView) activity.makeView(R.layout.item_location_city);
			// The same LayoutParams object is shared by the located-city cell and every hot-city
			// cell.
			tv.setLayoutParams(layoutParams_1);
			tv.setText(city.getCity_name());
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCity(city);
				}
			});
			location_hotcity.addView(tv);
		}
		// Passing false makes the header unselectable, so taps reach only the cells' own
		// listeners.
		el_location.addHeaderView(view,null,false);
	}
	
	/**
	 * Writes fishing_city_id and fishing_city_name, not the fishing_location_city_name key that
	 * showLocationCity reads, then posts the event and closes.
	 */
	private void selectCity(final LocationCity.City city) {
		sp.setValue("fishing_city_id", city.getId());
		sp.setValue("fishing_city_name", city.getCity_name());
		SelectCityEvent selectCityEvent=new SelectCityEvent();
		selectCityEvent.setId(city.getId());
		selectCityEvent.setCity_name(city.getCity_name());
		EventBus.getDefault().post(selectCityEvent);
		finish();
	}
	
	/**
	 * Group item. Its name is the letter, and setChild from ParentVo holds that letter's cities.
	 */
	public class Parent extends ParentVo{
		private String parent_name;

		public String getParent_name() {
			return parent_name;
		}

		public void setParent_name(String parent_name) {
			this.parent_name = parent_name;
		}
		
	}
	/**
	 * Passed to the adapter as the group holder type; doParentExtra sets only this field's text.
	 */
	public static class ParentHolder {
		TextView location_parent_title;
	}
	public static class ChildHolder {
		TextView location_child_title;
	}
	
	/**
	 * Posted on the default EventBus by selectCity with the chosen id and name.
	 */
	public static class SelectCityEvent {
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
