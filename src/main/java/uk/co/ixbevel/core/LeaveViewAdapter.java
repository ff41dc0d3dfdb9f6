/*
 * Displays leave entries in a RecyclerView, mixing section header rows, leave rows and one
 * trailing loading row. The caller's list is held as given and changed in place by addItems,
 * addLoading, removeLoading and clear, each of which notifies the view. addLoading appends a
 * placeholder item and sets isLoaderVisible, so getItemViewType and onBindViewHolder treat the
 * last position as the loading row until removeLoading takes it off the end. addItems appends
 * after whatever is last, so removeLoading must run first or the placeholder ends up mid-list.
 * Tapping a leave row opens LeaveDetailActivity for that row's lid.
 */
package uk.co.ixbevel.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.LeaveItem;
import uk.co.ixbevel.serv.Common;

public class LeaveViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These constants are returned by getItemViewType and switched on in onCreateViewHolder to
     * choose each row's layout.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_SECTION = 2;
    /**
     * Set only between addLoading and removeLoading; while it is true, the last list position is
     * the loading placeholder, not a real leave.
     */
    private boolean isLoaderVisible = false;
    /**
     * The caller's list is stored directly and mutated by addAll, add, remove and clear, so it
     * must be a mutable list.
     */
    private final List<LeaveItem> mPostItems;
    private OnItemClickListener listener;
    private final Context mContext;
    private final boolean isSection = false;

    public LeaveViewAdapter(Context context,
                             List<LeaveItem> postItems) {
        this.mPostItems = postItems;
        this.listener = listener;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each viewType comes from getItemViewType for the same position; section rows also get a
        // fixed background color here, set once per created view.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new LeaveViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_row, parent, false));
            case VIEW_TYPE_SECTION:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent,false);
                view.setBackgroundColor(Color.parseColor("#6DA0AD"));
                return new SectionViewHolder(view);
            case VIEW_TYPE_LOADING:
                return new ProgressHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            default:
                return null;
        }
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The item is read before any type check, so the position must exist in the list, which
        // includes the placeholder while loading.
        final LeaveItem leaveItem = mPostItems.get(position);

        // Section rows show only a title, taken from the item's duration text.
        if(leaveItem.isSection()){
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.txtSecTitle.setText(leaveItem.getDuration());
        }else {
            // The last row is the loading placeholder while the loader is visible
            if (!isLoaderVisible || position != mPostItems.size() - 1) {
                // This cast holds because getItemViewType returned VIEW_TYPE_NORMAL for this
                // position.
                LeaveViewHolder leaveViewHolder = (LeaveViewHolder) holder;
                Common.setLTImage(leaveItem.getDispicon(), leaveViewHolder.imgLT);
                leaveViewHolder.txtDuration.setText(leaveItem.getDuration());
                leaveViewHolder.txtLeaveType.setText(leaveItem.getLeavetype());
                // Hidden first so a recycled row keeps no icon from its last item; only status ids
                // 1, 2 and 3 show it again, and any other id leaves it hidden.
                leaveViewHolder.imgStatus.setVisibility(View.INVISIBLE);
                switch (leaveItem.getStatusId()) {
                    case 1:
                        leaveViewHolder.imgStatus.setImageResource(R.drawable.ic_blue_tick);
                        leaveViewHolder.imgStatus.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        leaveViewHolder.imgStatus.setImageResource(R.drawable.ic_green_tick);
                        leaveViewHolder.imgStatus.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        leaveViewHolder.imgStatus.setImageResource(R.drawable.ic_rejected);
                        leaveViewHolder.imgStatus.setVisibility(View.VISIBLE);
                        break;
                }
                // The listener is set again on every bind with this row's id, so a recycled card
                // opens the item it now shows.
                final int lid = leaveItem.getLid();

                leaveViewHolder.card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadLD(lid);
                    }
                });
            }
        }
    }

    private void loadLD(int lid) {
        // The id is passed to the detail screen as an int extra under the key "lid".
        Intent leavedetailintent = new Intent(mContext, LeaveDetailActivity.class);
        leavedetailintent.putExtra("lid",lid);
        mContext.startActivity(leavedetailintent);
    }

    public int getItemViewType(int position) {
        if (isLoaderVisible) {
            // Example: with five entries and the loader visible, position 4 is VIEW_TYPE_LOADING,
            // and positions 0 to 3 are SECTION or NORMAL by isSection.
            return position == mPostItems.size() - 1 ? VIEW_TYPE_LOADING : getItem(position).isSection() ? VIEW_TYPE_SECTION : VIEW_TYPE_NORMAL;
        } else {
            if (getItem(position).isSection()) return VIEW_TYPE_SECTION;
            return VIEW_TYPE_NORMAL;
        }
    }

    public int getItemCount() {
        // A null list reports zero rows.
        return mPostItems != null ? mPostItems.size() : 0;
    }

    public void addItems(List<LeaveItem> postItems) {
        this.mPostItems.addAll(postItems);
        // A full refresh, so every visible row is bound again.
        notifyDataSetChanged();
    }

    public void addLoading() {
        this.isLoaderVisible = true;
        // The placeholder takes a real list slot so positions match the list; with four rows, it
        // becomes index 4 and that index is announced as inserted.
        this.mPostItems.add(new LeaveItem());
        notifyItemInserted(this.mPostItems.size() - 1);
    }

    public void removeLoading() {
        this.isLoaderVisible = false;
        // The last entry is taken to be the placeholder from addLoading; on an empty list this
        // index is -1 and getItem throws IndexOutOfBoundsException.
        final int position = this.mPostItems.size() - 1;
        if (getItem(position) != null) {
            this.mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        this.mPostItems.clear();
        notifyDataSetChanged();
    }

    LeaveItem getItem(int position) {
        return this.mPostItems.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(LeaveItem postItem);
    }
}
