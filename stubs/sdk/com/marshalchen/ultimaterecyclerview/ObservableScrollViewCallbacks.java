// Stand-in for UltimateRecyclerView's ObservableScrollViewCallbacks (outside library no registry serves).
package com.marshalchen.ultimaterecyclerview;

public interface ObservableScrollViewCallbacks {

    /** scrollY: current vertical offset; firstScroll: first scroll since the finger went down; dragging: finger on the list */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ObservableScrollState scrollState);
}
