/*
 * Holds a rota row's views, looked up once per holder so RotaViewAdapter can fill text and colours
 * on each bind; the fields are package-private for that adapter.
 */
package uk.co.ixbevel.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

public class RotaViewHolder extends RecyclerView.ViewHolder  {

    CardView card_view;
    LinearLayout llSessType;
    TextView txtShift;
    TextView txtRoom;
    TextView txtSessType;
    TextView txtTime;

    RotaViewHolder(View itemView) {
        super(itemView);

        // txtShift reads the view with id txtStaffFrom and txtSessType the one with id txtToStaff,
        // so field names and ids differ.
        txtShift = (TextView) itemView.findViewById(R.id.txtStaffFrom);
        txtSessType = (TextView) itemView.findViewById(R.id.txtToStaff);
        txtRoom = (TextView) itemView.findViewById(R.id.txtRoom);
        txtTime = (TextView) itemView.findViewById(R.id.txtTime);

        llSessType = (LinearLayout) itemView.findViewById(R.id.llToSessType);
        card_view = (CardView) itemView.findViewById(R.id.card_view);


    }
}
