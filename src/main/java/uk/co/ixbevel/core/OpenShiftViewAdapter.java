/*
 * RecyclerView adapter for a caller-owned list of OpenShiftItem that mixes section headers, shift
 * rows and an optional trailing loading placeholder. The list reference is kept and changed in
 * place. getItemViewType picks the row type from each item's isSection flag. While the loader is
 * visible, the last position is always the placeholder. Shift rows show names, time, session
 * colours and claimed/required counts, and a tap opens OpenShiftDetailActivity with the row's OSID
 * in the "osid" extra. addLoading and removeLoading append and drop the placeholder.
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
import uk.co.ixbevel.model.OpenShiftItem;
import uk.co.ixbevel.model.RotaItem;
import uk.co.ixbevel.serv.Common;

public class OpenShiftViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<OpenShiftItem> mPostItems;
    private Context context;
    private OpenShiftViewAdapter.OnItemClickListener listener;
    /**
     * This is true between addLoading and removeLoading. During that time the last list item is a
     * blank placeholder rather than real data.
     */
    private boolean isLoaderVisible = false;
    private final boolean isSection;

    private static final int VIEW_TYPE_NORMAL=1;
    private static final int VIEW_TYPE_SECTION=2;
    private static final int VIEW_TYPE_LOADING = 0;

    public OpenShiftViewAdapter(Context context, List<OpenShiftItem> postItems) {
        this.isSection = false;
        this.mPostItems = postItems;
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new OpenShiftViewHolder(
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_openshift, viewGroup, false));
            case VIEW_TYPE_SECTION:
                View viewsec = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_section, viewGroup, false);
                viewsec.setBackgroundColor(Color.parseColor("#5AC0DD"));
                return new SectionViewHolder(viewsec);
            case VIEW_TYPE_LOADING:
                return new ProgressHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // For a section, the header text is taken from getTime. The loader row binds nothing,
        // because its layout has no data fields.
        OpenShiftItem openShiftItem = mPostItems.get(position);
        if(openShiftItem.isSection())   // if current item is section, apply section to the holder view!
        {
            ((SectionViewHolder) viewHolder).txtSecTitle.setText(openShiftItem.getTime());

        }
        else{
            //check if it is the last row or not
            if (isLoaderVisible && (position == mPostItems.size() - 1)) {
            } else {
                OpenShiftViewHolder holder = ((OpenShiftViewHolder) viewHolder);
                holder.txtShift.setText(openShiftItem.getShiftName());
                holder.txtTime.setText(openShiftItem.getTime());
                holder.txtSessType.setText(openShiftItem.getSessionTypeName());
                holder.txtCurrentSessType.setText(openShiftItem.getCurrSessTypeName());
                // Strike-through is added to the flags the text already has.
                holder.txtCurrentSessType.setPaintFlags(holder.txtCurrentSessType.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.llSessType.setBackgroundColor(Common.getColor(openShiftItem.getBgColor()));
                holder.txtSessType.setTextColor(Common.getColor(openShiftItem.getForeColor()));
                // For example, 1 claimed of 3 required shows "1/3".
                holder.txtStaffCount.setText(openShiftItem.getStaffClaimed()+"/"+openShiftItem.getStaffRequired());
                // The id is copied into a final local, so each listener keeps the OSID of the item
                // bound at this moment even when the holder is recycled.
                final int osid = openShiftItem.getOSID();
                holder.card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOpenShift(osid);
                    }
                });
            }
        }

    }

    private void loadOpenShift(final int osid) {
        Intent inew = new Intent(mContext,OpenShiftDetailActivity.class);
        inew.putExtra("osid",osid);
        mContext.startActivity(inew);
    }

    @Override
    public int getItemViewType(int position) {
        // The loader check comes first, so the last position is shown as the spinner whenever
        // isLoaderVisible is set. Every other position falls back to the section flag.
        if (isLoaderVisible) {
            if (position == mPostItems.size() - 1) {
                return VIEW_TYPE_LOADING;
            }
            else if (getItem(position).isSection()) {   // check for section item
                return VIEW_TYPE_SECTION;
            }
            else {
                return VIEW_TYPE_NORMAL;
            }
        } else {
            if (getItem(position).isSection()) {   // check for section item
                return VIEW_TYPE_SECTION;
            }
            else {
                return VIEW_TYPE_NORMAL;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPostItems == null ? 0 : mPostItems.size();
    }

    public void addItems(List<OpenShiftItem> postItems) {
        mPostItems.addAll(postItems);
        notifyDataSetChanged();
    }

    public void addLoading() {
        isLoaderVisible = true;
        // The placeholder is a blank OpenShiftItem. Only its position, not its content, makes it
        // render as the spinner.
        mPostItems.add(new OpenShiftItem());
        notifyItemInserted(mPostItems.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;

        // This assumes the last item is the placeholder added by addLoading. On an empty list, the
        // index is -1 and getItem throws IndexOutOfBoundsException.
        int position = mPostItems.size() - 1;
        OpenShiftItem item = getItem(position);

        if (item != null) {
            mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        mPostItems.clear();
        notifyDataSetChanged();
    }

    OpenShiftItem getItem(int position) {
        return mPostItems.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(RotaItem item);
    }

}
