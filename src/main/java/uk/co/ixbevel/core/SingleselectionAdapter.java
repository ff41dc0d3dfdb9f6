package uk.co.ixbevel.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.CustListItem;

/**
 * Single-choice list of named items, each with a tick. checkedPosition is the selected row, or -1
 * when nothing is selected.
 */
public class SingleselectionAdapter extends RecyclerView.Adapter<SingleselectionAdapter.SingleViewHolder> {

    private final Context context;
    private ArrayList<CustListItem> custListItems;
    public int checkedPosition = -1;

    public SingleselectionAdapter(Context context, ArrayList<CustListItem> custListItems) {
        this.context = context;
        this.custListItems = custListItems;
    }

    public void setCustListItems(ArrayList<CustListItem> custListItems) {
        this.custListItems = custListItems;
        notifyDataSetChanged();
    }

    @Override
    public SingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_custlistitem, parent, false);
        return new SingleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleViewHolder holder, int position) {
        holder.bind(custListItems.get(position));
    }

    @Override
    public int getItemCount() {
        return custListItems.size();
    }

    public CustListItem getSelected() {
        if (checkedPosition != -1) {
            return custListItems.get(checkedPosition);
        }
        return null;
    }

    /**
     * The text shown for a row. Subclasses may add to the name.
     */
    String getText(CustListItem data) {
        return data.getName();
    }

    class SingleViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView imageView;

        SingleViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        void bind(CustListItem data) {
            // Set on every bind because holders are recycled: the tick shows only on the checked
            // row.
            if (checkedPosition == getAdapterPosition()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            textView.setText(getText(data));
            // Show the tick on this row and refresh the previously selected one
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageView.setVisibility(View.VISIBLE);
                    if (checkedPosition != getAdapterPosition()) {
                        notifyItemChanged(checkedPosition);
                        checkedPosition = getAdapterPosition();
                    }
                }
            });
        }
    }
}
