/*
 * Holds the views of one leave row, looked up once when the holder is created so LeaveViewAdapter
 * can fill them on each bind without searching the layout again.
 */
package uk.co.ixbevel.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

public class LeaveViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so LeaveViewAdapter sets their content directly.
     */
    TextView txtDuration;
    TextView txtLeaveType;
    ImageView imgLT;
    ImageView imgStatus;
    CardView card_view;
    LeaveViewHolder(View itemView) {
        super(itemView);
        this.txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
        this.txtLeaveType = (TextView) itemView.findViewById(R.id.txtLeaveType);
        this.imgLT = (ImageView) itemView.findViewById(R.id.imgLT);
        this.imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
        this.card_view = (CardView) itemView.findViewById(R.id.card_view);

    }


}
