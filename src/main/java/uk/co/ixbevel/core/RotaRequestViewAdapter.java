/*
 * Feeds a RecyclerView of rota change requests that mixes section headers, request cards and a
 * trailing loading row. Each RotaRequestItem tells through isSection whether it is a header. While
 * isLoaderVisible is true, the last position is the placeholder added by addLoading and gets the
 * loading layout. Binding fills each request card with shift, time, requested and current session
 * type and colours, and tapping a card opens RotaDetailActivity for that row's rdid. addItems,
 * addLoading, removeLoading and clear change the list and notify the view.
 */
package uk.co.ixbevel.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.RotaItem;
import uk.co.ixbevel.model.RotaRequestItem;
import uk.co.ixbevel.serv.Common;

public class RotaRequestViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_SECTION = 2;

    private boolean isLoaderVisible = false;
    private final boolean isSection = false;
    private Context context;
    private final Context mContext;
    private OnItemClickListener listener;

    /**
     * The list passed to the constructor is held as is, so addItems, addLoading, removeLoading and
     * clear also change the caller's list.
     */
    private final List<RotaRequestItem> mPostItems;

    public RotaRequestViewAdapter(Context context, List<RotaRequestItem> posts) {
        mPostItems = posts;
        this.listener = listener;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new RotaRequestViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rotarequest, parent, false));
            case VIEW_TYPE_SECTION:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
                // Every header gets the same fixed background colour, set once when the view is
                // created rather than on each bind.
                itemView.setBackgroundColor(Color.parseColor("#6DA0AD"));
                return new SectionViewHolder(itemView);
            case VIEW_TYPE_LOADING:
                return new ProgressHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RotaRequestItem post = mPostItems.get(position);


        // The header check comes first. After it, the loader slot (the last position while
        // isLoaderVisible) is skipped, so its ProgressHolder is never cast to
        // RotaRequestViewHolder.
        if(post.isSection())
        {
            final SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.txtSecTitle.setText(post.getTime());
        }
        else if (!isLoaderVisible || position != mPostItems.size() - 1)
        {
            final RotaRequestViewHolder RVHolder = (RotaRequestViewHolder) holder;
            RVHolder.txtShift.setText(post.getShift());
            RVHolder.txtTime.setText(post.getTime());
            RVHolder.txtSessType.setText(post.getSessiontype());
            RVHolder.txtCurrentSessType.setText(post.getCurrentsessiontype());
            // Strike-through is added to the view's other paint flags, and it is reapplied on every
            // bind because holders are recycled.
            RVHolder.txtCurrentSessType.setPaintFlags(RVHolder.txtCurrentSessType.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            RVHolder.llSessType.setBackgroundColor(Common.getColor(post.getBgcolor()));
            RVHolder.txtSessType.setTextColor(Common.getColor(post.getFgcolor()));
            // Copied into a final local so the click listener opens the rdid of the item bound
            // now; each rebind replaces the listener on a recycled card.
            final int rdid = post.getRdid();
            RVHolder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRD(rdid);
                }
            });
        }

    }



    private void loadRD(int rdid)
    {
        Intent intent = new Intent(mContext, RotaDetailActivity.class);
        intent.putExtra("rdid", rdid);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // For 5 items with the loader shown, position 4 is the loading row, and positions 0 to 3
        // are a header or a request depending on isSection.
        if (isLoaderVisible)
        {
            if(position == mPostItems.size() - 1)
                return VIEW_TYPE_LOADING;
            else
            {
                RotaRequestItem post = getItem(position);
                if(post.isSection())
                    return VIEW_TYPE_SECTION;
                else
                    return VIEW_TYPE_NORMAL;
            }

        }
        else {
            RotaRequestItem post = getItem(position);
            if(post.isSection())
                return VIEW_TYPE_SECTION;
            else
                return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return mPostItems == null ? 0 : mPostItems.size();
    }


    public void addItems(List<RotaRequestItem> postItems) {
        mPostItems.addAll(postItems);
        notifyDataSetChanged();
    }
    /**
     * Appends an empty RotaRequestItem as the loader's slot; it should be taken out with
     * removeLoading before real items are added, or addItems would place them after it.
     */
    public void addLoading() {
        isLoaderVisible = true;
        mPostItems.add(new RotaRequestItem());
        notifyItemInserted(mPostItems.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;
        // Removes whatever item is last, after the flag has been cleared.
        int position = mPostItems.size() - 1;
        RotaRequestItem item = getItem(position);
        if (item != null) {
            mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoaderVisible = false;
        mPostItems.clear();
        notifyDataSetChanged();
    }

    RotaRequestItem getItem(int position) {
        return mPostItems.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(RotaItem item);
    }
}
