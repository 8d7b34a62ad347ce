/*
 * Feeds a ListView from a list of T, inflating each row once and caching a name-bound holder in
 * its tag; doExtra is the only hook, and it finds the current row's holder in the shared holder
 * field, which the next getView call overwrites.
 */
package com.pritaren.commonjar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritaren.commonjar.activity.BaseActivity;

import java.util.List;

/**
 * ListView 的通用适配器：每行加载 layout，holderClass（无参构造）的字段按名字绑定到 idClass 中同名 id 的控件，
 * 存在行的 tag 里复用。getView 把当前行的 holder 放进字段 holder 后调用 doExtra。
 */
public abstract class ListViewCommonAdapter<T> extends BaseAdapter {

	protected BaseActivity activity;
	protected Object holder;
	private List<T> data;
	private final int layout;
	private final Class<?> holderClass;
	private final Class<?> idClass;

	public ListViewCommonAdapter(List<T> data, BaseActivity activity, int layout, Class<?> holderClass, Class<?> idClass) {
		this.data = data;
		this.activity = activity;
		this.layout = layout;
		this.holderClass = holderClass;
		this.idClass = idClass;
	}

	/** 绑定一行 */
	public abstract void doExtra(View convertView, T item, int position);

	public List<T> getDataSource() {
		// Returns the live list, so changes made through it show only after notifyDataSetChanged.
		return data;
	}

	/** 换成 list 并刷新 */
	public void reload(List<T> list) {
		// Keeps the given list itself rather than a copy.
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(layout, parent, false);
			// A holder is made only for a newly inflated row; recycled rows reuse the one in their
			// tag.
			convertView.setTag(HolderBinder.create(holderClass, convertView, idClass));
		}
		holder = convertView.getTag();
		doExtra(convertView, getItem(position), position);
		return convertView;
	}
}
