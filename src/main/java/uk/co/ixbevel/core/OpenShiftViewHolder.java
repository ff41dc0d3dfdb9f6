/*
 * Holds the views of one open-shift row, looked up once here so that each bind in
 * OpenShiftViewAdapter writes to them directly. The ids txtStaffFrom and txtToStaff receive the
 * shift name and the session type.
 */
package uk.co.ixbevel.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

public class OpenShiftViewHolder extends RecyclerView.ViewHolder {
    TextView txtShift;
    TextView txtSessType;
    TextView txtCurrentSessType;
    TextView txtTime;
    LinearLayout llSessType;
    CardView card_view;
    TextView txtStaffCount;

    OpenShiftViewHolder(View view) {
        super(view);
        txtShift = view.findViewById(R.id.txtStaffFrom);
        txtSessType = view.findViewById(R.id.txtToStaff);
        txtCurrentSessType = view.findViewById(R.id.txtToST);
        txtTime = view.findViewById(R.id.txtTime);
        llSessType = view.findViewById(R.id.llToSessType);
        card_view = view.findViewById(R.id.card_view);
        txtStaffCount = view.findViewById(R.id.txtStaffCount);
    }
}
