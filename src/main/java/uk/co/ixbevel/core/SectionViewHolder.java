/*
 * Holds the title view of a section header row, which RotaViewAdapter fills with the item's time.
 */
package uk.co.ixbevel.core;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

public class SectionViewHolder extends RecyclerView.ViewHolder {

    TextView txtSecTitle;

    public SectionViewHolder(View itemView) {
        super(itemView);
        txtSecTitle = (TextView) itemView.findViewById(R.id.txtSecTitle);
    }
}
