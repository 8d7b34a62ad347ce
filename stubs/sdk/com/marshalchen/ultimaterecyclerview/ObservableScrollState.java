// Stand-in for UltimateRecyclerView's ObservableScrollState (outside library no registry serves):
// only the type, which the app's scroll callbacks name.
package com.marshalchen.ultimaterecyclerview;

/**
 * No constants here, unlike the library's enum, which has STOP, UP and DOWN.
 */
public enum ObservableScrollState {
}
