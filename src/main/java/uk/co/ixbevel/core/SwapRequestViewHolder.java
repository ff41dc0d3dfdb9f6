/*
 * Holds the views of one swap row, found once when the row layout is inflated, so each later bind
 * reuses them instead of searching the view tree again. The fields are package-private and are
 * filled in by the adapter in the same package.
 */
package uk.co.ixbevel.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

public class SwapRequestViewHolder extends RecyclerView.ViewHolder {
    CardView card_view;
    TextView txtFromST;
    TextView txtFromStaff;
    TextView txtShift;
    TextView txtToST;
    TextView txtToStaff;
    ImageView imgTo;
    LinearLayout llToSessType;
    LinearLayout llFromSessType;
    ImageView imgFrom;

    /**
     * Each id must exist in the inflated layout, since findViewById returns null for a missing one
     * and its field stays null.
     */
    SwapRequestViewHolder(View view) {
        super(view);
        imgFrom = view.findViewById(R.id.imgFrom);
        llFromSessType = view.findViewById(R.id.llFromSessType);
        txtFromST = view.findViewById(R.id.txtFromST);
        txtFromStaff = view.findViewById(R.id.txtFromStaff);
        card_view = view.findViewById(R.id.card_view);
        txtShift = view.findViewById(R.id.txtShift);
        llToSessType = view.findViewById(R.id.llToSessType);
        txtToST = view.findViewById(R.id.txtToST);
        txtToStaff = view.findViewById(R.id.txtToStaff);
        imgTo = view.findViewById(R.id.imgTo);
    }
}
