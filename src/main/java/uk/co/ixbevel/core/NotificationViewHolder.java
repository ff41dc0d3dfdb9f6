package uk.co.ixbevel.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

/**
 * Holds the views of one notification_row.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    TextView txtNotification;
    TextView txtDate;
    ImageView imgNT;
    CardView card_view;

    NotificationViewHolder(View itemView) {
        super(itemView);
        this.txtNotification = (TextView) itemView.findViewById(R.id.txtNotification);
        this.txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        this.imgNT = (ImageView) itemView.findViewById(R.id.imgNT);
        this.card_view = (CardView) itemView.findViewById(R.id.card_view);
    }
}
