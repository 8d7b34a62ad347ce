/*
 * Feeds an ExpandableListView from a caller-owned list of ParentVo groups whose getChild lists
 * hold the rows. Row views are inflated once and cached with their bound holder in the view's tag;
 * each getGroupView or getChildView call puts that holder into parentHolder or childHolder and
 * then calls doParentExtra or doChildExtra, where the subclass casts it and fills the row.
 */
package com.pritaren.commonjar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.pritaren.commonjar.activity.BaseActivity;

import java.util.List;

/**
 * ExpandableListView 的通用适配器：分组为 ParentVo，子项为其 getChild()。分组行和子项行各自加载布局，
 * holder 字段按名字绑定到 idClass 中同名 id 的控件；绑定前当前行的 holder 放在 parentHolder / childHolder。
 */
public abstract class ExpandListViewCommonAdapter extends BaseExpandableListAdapter {

	protected BaseActivity activity;
	/**
	 * Valid only during the doParentExtra call it was set for; the next group row overwrites it,
	 * as childHolder is overwritten per child row.
	 */
	protected Object parentHolder;
	protected Object childHolder;
	private final Class<?> parentHolderClass;
	private final Class<?> childHolderClass;
	private final Class<?> idClass;
	/**
	 * The caller's list itself, not a copy; addParents adds to it, so the caller sees the new
	 * groups too.
	 */
	private final List<ParentVo> data;
	private final int parentLayout;
	private final int childLayout;

	public ExpandListViewCommonAdapter(BaseActivity activity, Class<?> parentHolderClass, Class<?> childHolderClass,
			Class<?> idClass, List<ParentVo> data, int parentLayout, int childLayout) {
		this.activity = activity;
		this.parentHolderClass = parentHolderClass;
		this.childHolderClass = childHolderClass;
		this.idClass = idClass;
		this.data = data;
		this.parentLayout = parentLayout;
		this.childLayout = childLayout;
	}

	public abstract void doParentExtra(View convertView, Object item, int groupPosition, boolean isExpanded);

	public abstract void doChildExtra(View convertView, Object item, int groupPosition, int childPosition, boolean isLastChild);

	/** 追加分组并刷新 */
	public void addParents(List<? extends ParentVo> parents) {
		data.addAll(parents);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<?> child = data.get(groupPosition).getChild();
		// A group whose child list is null counts as having no rows, so it can still be shown.
		return child == null ? 0 : child.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions and hasStableIds is false, so the list does not rely on them
		// across changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Must be true for clicks on child rows to be delivered.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(parentLayout, parent, false);
			// Inflating with parent and false keeps the XML layout params without attaching; the
			// holder is built only for new views, and reused views keep theirs.
			convertView.setTag(HolderBinder.create(parentHolderClass, convertView, idClass));
		}
		parentHolder = convertView.getTag();
		doParentExtra(convertView, getGroup(groupPosition), groupPosition, isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(childLayout, parent, false);
			convertView.setTag(HolderBinder.create(childHolderClass, convertView, idClass));
		}
		childHolder = convertView.getTag();
		doChildExtra(convertView, getChild(groupPosition, childPosition), groupPosition, childPosition, isLastChild);
		return convertView;
	}
}
