/*
 * Shows rota entries in a RecyclerView as three kinds of row: section headers, normal rota rows
 * and a loading footer. getItemViewType picks the kind for each position from the item's isSection
 * flag and from isLoaderVisible, which marks the last entry as the blank placeholder added by
 * addLoading. Tapping a normal row opens RotaDetailActivity for that row's rdid.
 */
package uk.co.ixbevel.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.RotaItem;
import uk.co.ixbevel.serv.Common;

public class RotaViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_SECTION = 2;
    /**
     * The same list object the caller passed in, so addItems, addLoading, removeLoading and clear
     * change the caller's list too.
     */
    private final List<RotaItem> mPostItems;
    private final Context mContext;
    private final boolean isSection = false;
    private OnItemClickListener listener;
    private Context context;
    private boolean isLoaderVisible = false;

    public RotaViewAdapter(Context mContext, List<RotaItem> postItems) {
        mPostItems = postItems;
        this.listener=listener;
        this.mContext=mContext;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                View viewL = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ProgressHolder(viewL);
            case VIEW_TYPE_NORMAL:
                View viewN = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
                return new RotaViewHolder(viewN);
            case VIEW_TYPE_SECTION:
                View viewS = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section,parent,false);
                viewS.setBackgroundColor(Color.parseColor("#6DA0AD"));
                return new SectionViewHolder(viewS);
            default:
                return null;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RotaItem mItem = mPostItems.get(position);
        if (mItem.isSection()) {
            SectionViewHolder sh = (SectionViewHolder) holder;
            sh.txtSecTitle.setText(mItem.getTime());
        } else {
            // The loading footer has no fields to fill, so nothing is bound for it.
            if (isLoaderVisible && position == mPostItems.size() - 1) {
            } else {
                RotaViewHolder rh = (RotaViewHolder) holder;

                rh.txtShift.setText(mItem.getShift());
                rh.txtTime.setText(mItem.getTime());
                rh.txtSessType.setText(mItem.getSessiontype());
                rh.txtRoom.setText(mItem.getRoom());
                rh.llSessType.setBackgroundColor(Common.getColor(mItem.getBgcolor()));
                rh.txtSessType.setTextColor(Common.getColor(mItem.getFgcolor()));
                rh.txtRoom.setTextColor(Common.getColor(mItem.getFgcolor()));
                // Copied into a final local because the anonymous click listener below can only
                // read final or effectively final locals.
                final int rdid=mItem.getRdid();
                rh.card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadRD(rdid);
                    }
                });
            }
        }
    }

    private void loadRD(int rdid) {
        Intent intent = new Intent(mContext, RotaDetailActivity.class);
        intent.putExtra("rdid", rdid);
        mContext.startActivity(intent);
    }


    @Override
    public int getItemViewType(int position) {
        if (isLoaderVisible) {
            // Example: 5 rota items plus the placeholder give size 6, so position 5 is the loading
            // row and positions 0 to 4 are section or normal rows.
            return position == mPostItems.size() - 1 ? VIEW_TYPE_LOADING : ((getItem(position).isSection()) ? VIEW_TYPE_SECTION : VIEW_TYPE_NORMAL);
        } else {
            return (getItem(position).isSection()) ? VIEW_TYPE_SECTION : VIEW_TYPE_NORMAL;
        }
    }


    @Override
    public int getItemCount() {
        return mPostItems == null ? 0 : mPostItems.size();
    }

    public void addItems(List<RotaItem> postItems) {
        // Appends after whatever is last, so removeLoading must run first while the placeholder is
        // shown, or it would end up mid-list and be bound as a normal row.
        mPostItems.addAll(postItems);
        notifyDataSetChanged();
    }

    public void addLoading() {
        // Set before notifying so getItemViewType already treats the new last entry as the loading
        // row.
        isLoaderVisible = true;
        mPostItems.add(new RotaItem());
        notifyItemInserted(mPostItems.size() - 1);
    }

    /**
     * Removes the last entry whatever it is, so call it only after addLoading; on an empty list
     * getItem(-1) throws.
     */
    public void removeLoading() {
        isLoaderVisible = false;
        int position = mPostItems.size() - 1;
        RotaItem item = getItem(position);
        if (item != null) {
            mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Resets the flag too, so the next list does not treat its last item as a loader.
        isLoaderVisible = false;
        mPostItems.clear();
        notifyDataSetChanged();
    }

    RotaItem getItem(int position) {
        return mPostItems.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(RotaItem item);
    }



}
