/*
 * Base RecyclerView row holder that finds the card's title text view once, when the row is built,
 * so subclasses and adapters can set its text directly.
 */
package uk.co.ixbevel.model;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbevel.R;

public abstract class DemoViewHolder extends RecyclerView.ViewHolder{
    public TextView title;
    public DemoViewHolder(View v) {
        super(v);
        title = (TextView) v.findViewById(R.id.cardTitle);
    }
}
