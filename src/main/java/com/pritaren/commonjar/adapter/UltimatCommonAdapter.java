/*
 * Feeds an UltimateRecyclerView from a caller-owned list of T: onCreateViewHolder inflates layout,
 * builds VH through its public (View) constructor and binds its fields by name, and subclasses
 * bind items in onBindViewHolder. The constructor also gives subclasses the shared request queue
 * and an ImageLoader over BitmapCache for pictures.
 */
package com.pritaren.commonjar.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;

import java.util.List;

/**
 * UltimateRecyclerView 的通用适配器：每行加载 layout，用 holderClass 的 (View) 构造创建 ViewHolder，
 * 并把它的字段按名字绑定到 idClass 中同名 id 的控件。子类只写 onBindViewHolder，position 是 data 中的下标。
 */
public abstract class UltimatCommonAdapter<T, VH extends UltimateRecyclerviewViewHolder> extends UltimateViewAdapter {

	protected BaseActivity activity;
	protected List<T> data;
	protected RequestQueue mQueue;
	protected ImageLoader imageLoader;
	private final Class<VH> holderClass;
	private final Class<?> idClass;
	private final int layout;

	public UltimatCommonAdapter(BaseActivity activity, Class<VH> holderClass, Class<?> idClass, List<T> data, int layout) {
		this.activity = activity;
		this.holderClass = holderClass;
		this.idClass = idClass;
		this.data = data;
		this.layout = layout;
		mQueue = BaseApplication.getRequestQueue(activity);
		imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());
	}

	@Override
	public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(layout, parent, false);
		try {
			// getConstructor finds only public constructors, so VH needs a public (View) one; a
			// non-static inner class fails here.
			VH holder = holderClass.getConstructor(View.class).newInstance(view);
			return HolderBinder.bind(holder, holderClass, view, idClass);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getAdapterItemCount() {
		return data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public void addItems(List<T> items) {
		// Adds to the caller's list itself, as removeAll clears it.
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void removeAll() {
		data.clear();
		notifyDataSetChanged();
	}

	/** 用 item 替换第 position 项并重新绑定该行 */
	public void replace(T item, int position) {
		data.set(position, item);
		// Adapter positions count the header row, so with a header set item 2 is row 3.
		notifyItemChanged(position + (customHeaderView != null ? 1 : 0));
	}
}
