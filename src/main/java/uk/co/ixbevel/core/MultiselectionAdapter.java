/*
 * Lists CustListItem entries in a RecyclerView and lets the user tick any number of them. Each row
 * shows the item's name and a check image that is visible only while the item is checked. Tapping
 * a row flips the flag on the item object itself. The adapter keeps the caller's list rather than
 * a copy, so getAll and getSelected see the states the user has toggled.
 */
package uk.co.ixbevel.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.CustListItem;

public class MultiselectionAdapter extends RecyclerView.Adapter<MultiselectionAdapter.MultiViewHolder> {
    private final Context context;
    private ArrayList<CustListItem> CustListItems;

    public MultiselectionAdapter(final Context context, final ArrayList<CustListItem> CustListItems) {
        this.context = context;
        this.CustListItems = CustListItems;
    }

    /**
     * Swaps in a new list and redraws every row. The adapter keeps this reference, so the caller's
     * later changes to the list appear when rows are next bound.
     */
    public void setCustListItems(final ArrayList<CustListItem> listItems) {
        this.CustListItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public MultiViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_custlistitem, parent, false);
        return new MultiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MultiViewHolder holder, int position) {
        holder.bind(CustListItems.get(position));
    }

    @Override
    public int getItemCount() {
        return CustListItems.size();
    }

    /**
     * Returns the backing list itself, with each item's current checked state.
     */
    public ArrayList<CustListItem> getAll() {
        return CustListItems;
    }

    /**
     * Builds a new list of the checked items in display order; it is empty when nothing is ticked.
     */
    public ArrayList<CustListItem> getSelected() {
        final ArrayList<CustListItem> selected = new ArrayList<>();
        for (int i = 0; i < CustListItems.size(); i++) {
            if (CustListItems.get(i).isChecked()) {
                selected.add(CustListItems.get(i));
            }
        }
        return selected;
    }

    class MultiViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView imageView;

        MultiViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        /**
         * Runs again each time a holder is reused, so the click listener is replaced and always
         * refers to the row's current item. A tap updates only this row's image directly, without
         * notifying the adapter.
         */
        void bind(final CustListItem data) {
            imageView.setVisibility(data.isChecked() ? View.VISIBLE : View.GONE);
            textView.setText(data.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.setChecked(!data.isChecked());
                    imageView.setVisibility(data.isChecked() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
