/*
 * Feeds a list of NotificationItem to a RecyclerView as message cards, with an optional
 * placeholder row at the end that shows a progress layout. A paging caller appends a page with
 * addItems, appends the placeholder with addLoading while more rows may come, and takes it off
 * with removeLoading before the next page. The isLoaderVisible flag tells getItemViewType and
 * onBindViewHolder that the last element is that placeholder. Each card's icon follows the item's
 * type id, its background follows its clicked and read state, and a tap opens
 * NotificationDetailActivity with the item's ids.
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
import uk.co.ixbevel.model.NotificationItem;

public class NotificationViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder to pick the
     * progress layout or the card layout.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;

    /**
     * True from addLoading until removeLoading or hideLoading; while true, the last list element
     * is treated as the placeholder.
     */
    private boolean isLoaderVisible = false;
    private final boolean isSection;
    private final List<NotificationItem> mPostItems;

    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(NotificationItem item);
    }

    private final Context mContext;


    public NotificationViewAdapter(Context context, List<NotificationItem> items) {
        isSection = false;
        mPostItems = items;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false));
            case VIEW_TYPE_LOADING:
                return new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            default:
                return null;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read before the loader check; for the trailing placeholder this is the empty
        // NotificationItem that addLoading appended.
        final NotificationItem item = mPostItems.get(position);

        // The trailing loading row has nothing to bind
        if (isLoaderVisible) {
            if (position == mPostItems.size() - 1) return;
        }

        // The cast holds because every position that reaches this line was typed VIEW_TYPE_NORMAL
        // by getItemViewType.
        final NotificationViewHolder h = (NotificationViewHolder)holder;

        h.txtNotification.setText(item.getNotificationmsg());
        h.txtDate.setText(item.getTime());
        final int typeId = item.getTypeId();

        // Type ids map to icons in groups; an id not listed, such as 9, falls to the same rota
        // icon as 2 and 4.
        switch (typeId) {
            case 1:
            case 3:
                h.imgNT.setImageResource(R.drawable.notify_leave);
                break;
            case 2:
            case 4:
                h.imgNT.setImageResource(R.drawable.notify_rota);
                break;
            case 5:
            case 6:
                h.imgNT.setImageResource(R.drawable.notify_room);
                break;
            case 7:
            case 8:
                h.imgNT.setImageResource(R.drawable.notify_os);
                break;
            case 15:
            case 16:
            case 17:
            case 20:
                h.imgNT.setImageResource(R.drawable.swap);
                break;
            default:
                h.imgNT.setImageResource(R.drawable.notify_rota);
        }

        // Colours arrive without a leading '#', so "FFEEDD" becomes "#FFEEDD". Color.parseColor
        // throws IllegalArgumentException for text that is not a valid hex colour. A clicked card
        // is set white, as a recycled holder would keep the colour of the row it showed before.
        if (item.getClicked().isEmpty()) {
            // An unclicked item takes ReadColor while its read date is empty and ClickedColor once
            // it has one.
            if (item.getReadDate().isEmpty())
                h.card_view.setCardBackgroundColor(Color.parseColor("#" + item.getReadColor()));
            else
                h.card_view.setCardBackgroundColor(Color.parseColor("#" + item.getClickedColor()));
        } else
            h.card_view.setCardBackgroundColor(Color.parseColor("#FFFFFF"));

        // A new listener is set on each bind, so a recycled holder opens the item it now shows; it
        // whitens the card at once and then starts the detail screen with the NId, TypeId and
        // DetailId extras.
        h.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h.card_view.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                Intent intent = new Intent(mContext, NotificationDetailActivity.class);
                intent.putExtra("NId", item.getNid());
                intent.putExtra("TypeId", typeId);
                intent.putExtra("DetailId", item.getDetailId());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // With the loader shown, only the last position is the placeholder: for 16 elements,
        // position 15 is VIEW_TYPE_LOADING and positions 0 to 14 are normal.
        if (isLoaderVisible) {
            return position == mPostItems.size() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_NORMAL;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return mPostItems == null ? 0 : mPostItems.size();
    }

    public void addItems(List<NotificationItem> postItems) {
        mPostItems.addAll(postItems);
        notifyDataSetChanged();
    }

    public void addLoading() {
        isLoaderVisible = true;
        // The placeholder is an empty NotificationItem, and only its index is announced as
        // inserted.
        mPostItems.add(new NotificationItem());
        notifyItemInserted(mPostItems.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;
        // Expects the placeholder to be last, so call it after addLoading; on an empty list the
        // position is -1 and get throws IndexOutOfBoundsException.
        int position = mPostItems.size() - 1;
        NotificationItem item = getItem(position);
        if (item != null) {
            mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears only the flag; a placeholder still in the list is then typed and bound as a normal
     * row.
     */
    public void hideLoading() {
        isLoaderVisible = false;
    }

    public void clear() {
        mPostItems.clear();
        notifyDataSetChanged();
    }

    NotificationItem getItem(int position) {
        return mPostItems.get(position);
    }

}
