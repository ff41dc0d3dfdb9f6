/*
 * Lists leave types in a RecyclerView and lets the user pick one, marked by a tick image on the
 * chosen row. The choice is the public index checkedPosition into the current list, with -1
 * meaning none. bind reads it to show or hide each tick, a row click moves it, and getSelected
 * returns the item at it. setCustListItems swaps the list and drops a selection the new list
 * cannot hold.
 */
package uk.co.ixbevel.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.serv.Common;

public class LeavetypeselectionAdapter extends RecyclerView.Adapter<LeavetypeselectionAdapter.SingleViewHolder> {

    private final Context context;
    private ArrayList<CustListItem> custListItems;
    /**
     * Public so callers can preselect a row or read the index; -1 means no row is selected.
     */
    public int checkedPosition = -1;

    public LeavetypeselectionAdapter(Context context,ArrayList<CustListItem> custListItems) {
        this.context = context;
        this.custListItems = custListItems;
    }

    public void setCustListItems(ArrayList<CustListItem> custListItems) {
        // The caller's list is kept as given. checkedPosition is kept too (the caller may set it
        // for this list beforehand), unless the new list has no row at that index.
        this.custListItems = custListItems;
        if (checkedPosition >= custListItems.size()) checkedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public SingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_leavetype, parent, false);
        return new SingleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleViewHolder holder, int position) {
        holder.bind(custListItems.get(position));
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list must be non-null.
        return custListItems.size();
    }

    /**
     * Example: with checkedPosition 2 the third item is returned; with -1 the result is null.
     */
    public CustListItem getSelected() {
        if (checkedPosition != -1) {
            return custListItems.get(checkedPosition);
        }
        return null;
    }

    class SingleViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtLeaveType;
        private final ImageView imgLT;
        private final TextView txtRemaining;
        private final ImageView imageView;

        SingleViewHolder(View itemView) {
            super(itemView);
            txtLeaveType = itemView.findViewById(R.id.txtLeaveType);
            txtRemaining = itemView.findViewById(R.id.txtRemaining);
            imgLT = itemView.findViewById(R.id.imgLT);
            imageView = itemView.findViewById(R.id.imageView);
        }

        void bind(CustListItem data) {
            // The tick is visible only on the row whose adapter position equals checkedPosition;
            // every other row gets GONE, so a recycled row loses a stale tick.
            if(checkedPosition==-1){
                imageView.setVisibility(View.GONE);
            }else
            {
                if(checkedPosition == getAdapterPosition()){
                    imageView.setVisibility(View.VISIBLE);
                }else{
                    imageView.setVisibility(View.GONE);
                }
            }
            Common.setLTImage(data.getMisc2(),imgLT);
            txtLeaveType.setText(data.getName());
            // The remaining count is shown only when misc is non-empty. Otherwise the text is
            // cleared, so a recycled row shows no other type's count.
            if(!TextUtils.isEmpty(data.getMisc())){
                // The value is shown after a fixed "Remaining :" label, with no space added after
                // the colon.
                txtRemaining.setText("Remaining :"+data.getMisc());
            } else txtRemaining.setText("");
            // Show the tick on this row and refresh the previously selected one
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped row shows its tick at once, without waiting for a rebind.
                    imageView.setVisibility(View.VISIBLE);
                    // Example: with row 1 ticked, tapping row 3 rebinds row 1, which then hides
                    // its tick, and sets checkedPosition to 3; tapping the row already ticked
                    // changes nothing.
                    if (checkedPosition != getAdapterPosition()){
                        notifyItemChanged(checkedPosition);
                        checkedPosition = getAdapterPosition();
                    }
                }
            });
        }
    }
}
