/*
 * Holds the views of one row_rotarequest card, looked up once when the holder is made so that
 * RotaRequestViewAdapter can refill them on every bind. Field names differ from the layout ids
 * they read; for example, txtShift comes from txtStaffFrom.
 */
package uk.co.ixbevel.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

public class RotaRequestViewHolder extends RecyclerView.ViewHolder {

    TextView txtShift;
    TextView txtTime;
    TextView txtSessType;
    TextView txtCurrentSessType;
    LinearLayout llSessType;
    CardView card_view;

    RotaRequestViewHolder(@NonNull final View itemView) {
        super(itemView);
        txtShift = itemView.findViewById(R.id.txtStaffFrom);
        txtSessType = itemView.findViewById(R.id.txtToStaff);
        txtCurrentSessType = itemView.findViewById(R.id.txtToST);
        txtTime = itemView.findViewById(R.id.txtTime);
        llSessType = itemView.findViewById(R.id.llToSessType);
        card_view = itemView.findViewById(R.id.card_view);
    }
}
