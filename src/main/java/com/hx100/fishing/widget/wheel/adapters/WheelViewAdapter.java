package com.hx100.fishing.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Returns number of items in adapter
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * Returns a wheel item for a specified position in context of specified wheel
     * @param index the item position in adapter
     * @param cachedView the old view for reuse if possible
     * @param parent the parent wheel
     * @return the wheel item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Returns a view that will be added at the beginning of the wheel
     * @param cachedView the old view for reuse if possible
     * @param parent the parent wheel
     * @return the empty item
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an observer for data changes in this adapter
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregisters an observer from data changes in this adapter
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
