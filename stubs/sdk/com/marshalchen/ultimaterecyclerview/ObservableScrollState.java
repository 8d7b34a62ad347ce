// Stand-in for UltimateRecyclerView's ObservableScrollState (outside library no registry serves):
// the direction of the last scroll when the finger is lifted.
package com.marshalchen.ultimaterecyclerview;

public enum ObservableScrollState {
    /** not scrolled */
    STOP,
    /** content moved up (scrollY grew) */
    UP,
    /** content moved down (scrollY shrank) */
    DOWN
}
