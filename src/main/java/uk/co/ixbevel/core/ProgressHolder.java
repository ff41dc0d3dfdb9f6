package uk.co.ixbevel.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the item_loading row shown at the end of a list while more items load. Nothing in it is
 * bound.
 */
public class ProgressHolder extends RecyclerView.ViewHolder {
    ProgressHolder(View itemView) {
        super(itemView);
    }
}
