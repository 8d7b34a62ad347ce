/*
 * Lists search-record strings and filters them by a case-insensitive prefix. getFilter creates one
 * ArrayFilter the first time it is called and then reuses it. The first filtering pass copies the
 * current data source into mUnfilteredData, and every later pass matches against that copy, so
 * each new query sees the full list even after reload has narrowed what is displayed.
 */
package com.hx100.fishing.adapter;

import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.ListViewCommonAdapter;
import com.hx100.fishing.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ListViewCommonAdapter<String> implements Filterable {
    /**
     * This copy is taken only once, so strings added to the data source after the first filtering
     * pass are never matched.
     */
    private ArrayList<String> mUnfilteredData;
    private ArrayFilter mFilter;


    public SearchAdapter(BaseActivity activity, List<String> data) {
        super(data,activity, R.layout.item_search, ViewHolder.class,
                R.id.class);
    }

    @Override
    public void doExtra(View convertView,String item, int position) {
        SearchAdapter.ViewHolder h = (SearchAdapter.ViewHolder) holder;
        h.tv_record.setText(item);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<String>(getDataSource());
            }

            // A null or empty prefix returns the snapshot list itself, not a copy, which restores
            // every record.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<String> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<String> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();
                final ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    // Both sides are lowercased, so the prefix "Ca" becomes "ca" and matches "Carp
                    // bait" but not "big carp".
                    if (unfilteredValues.get(i).toLowerCase().startsWith(prefixString)) {
                        newValues.add(unfilteredValues.get(i));
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            List<String> result = (List<String>) results.values;
            // Filter calls publishResults on the UI thread, so reload can update the list
            // directly.
            reload(result);
        }
    }


    public static class ViewHolder {
        TextView tv_record;
    }
}
