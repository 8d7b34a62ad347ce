// Stand-in for UltimateRecyclerView's UltimateRecyclerviewViewHolder (com.marshalchen.ultimaterecyclerview,
// an outside library no registry serves): a plain support RecyclerView.ViewHolder.
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UltimateRecyclerviewViewHolder extends RecyclerView.ViewHolder {

    public UltimateRecyclerviewViewHolder(View itemView) {
        super(itemView);
    }
}
