// Stand-in for UltimateRecyclerView's ObservableScrollViewCallbacks (outside library no registry serves).
package com.marshalchen.ultimaterecyclerview;

public interface ObservableScrollViewCallbacks {

    /** scrollY: current vertical offset */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ObservableScrollState scrollState);
}
