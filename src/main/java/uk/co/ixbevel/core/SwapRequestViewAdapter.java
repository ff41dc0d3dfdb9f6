/*
 * Shows a list of swap requests in a RecyclerView, mixing section headers, swap rows and an
 * optional trailing loading row. The list passed to the constructor is held and changed in place
 * by addItems, addLoading, removeLoading and clear, each of which notifies the view.
 * getItemViewType decides each row's kind, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Swap rows fetch both staff photos asynchronously, tagging each
 * ImageView with its own request, and a tap on a row opens that swap's detail screen by id.
 */
package uk.co.ixbevel.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.SwapRequestItem;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class SwapRequestViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final Context mContext;
    /**
     * Held by reference, not copied, so the caller's list is the adapter's data and any change
     * made to it outside these methods leaves the view out of step until something notifies it.
     */
    private final List<SwapRequestItem> mPostItems;
    private final boolean isSection = false;
    private OnItemClickListener listener;
    /**
     * True while the last list entry is the empty placeholder added by addLoading; getItemViewType
     * and onBindViewHolder both rely on it to treat the last position as the loader.
     */
    private boolean isLoaderVisible = false;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder, so each one
     * must stay distinct.
     */
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_SECTION = 2;
    private static final int VIEW_TYPE_LOADING = 0;

    public SwapRequestViewAdapter(Context context, List<SwapRequestItem> postItems) {
        mPostItems = postItems;
        this.listener = listener;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Section rows get their fixed background colour once, at inflation, so a recycled section
        // row keeps it without being set again on bind.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new SwapRequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_swap, parent, false));
            case VIEW_TYPE_SECTION:
                View renderer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
                renderer.setBackgroundColor(Color.parseColor("#6DA0AD"));
                return new SectionViewHolder(renderer);
            case VIEW_TYPE_LOADING:
                return new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The item is read before its kind is checked, so the placeholder at the end is fetched
        // too; only section rows and real swap rows are then bound.
        SwapRequestItem result = mPostItems.get(i);
        if (result.isSection()) {
            ((SectionViewHolder) holder).txtSecTitle.setText(result.getTime());
        } else if (!isLoaderVisible || i != mPostItems.size() - 1) {
            // the trailing loading placeholder has nothing to bind
            SwapRequestViewHolder swapViewHolder = (SwapRequestViewHolder) holder;
            loadStaffImage(swapViewHolder.imgFrom, result.getStaffIdFrom());
            swapViewHolder.txtFromStaff.setText(result.getFromName());
            swapViewHolder.txtFromST.setText(result.getASTFromName());
            // Badge colours are set on every bind from the item's own values, so a recycled row
            // never keeps the colours of the item it showed before.
            swapViewHolder.txtFromST.setBackgroundColor(Common.getColor(result.getFromBgColor()));
            swapViewHolder.txtFromST.setTextColor(Common.getColor(result.getFromForeColor()));
            swapViewHolder.txtShift.setText(result.getFromShiftName());

            loadStaffImage(swapViewHolder.imgTo, result.getStaffIdTo());
            swapViewHolder.txtToStaff.setText(result.getToName());
            swapViewHolder.txtToST.setText(result.getASTToName());
            swapViewHolder.txtToST.setBackgroundColor(Common.getColor(result.getToBgColor()));
            swapViewHolder.txtToST.setTextColor(Common.getColor(result.getToForeColor()));

            // The id is copied into a local so the listener opens the swap this row showed when it
            // was bound; each bind replaces the previous listener.
            int swapId = result.getId();
            swapViewHolder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSwap(swapId);
                }
            });
        }
    }

    /**
     * Passes the swap id under the "sid" extra, so any screen reading it must use that same key.
     */
    private void loadSwap(int id){
        Intent intent = new Intent(mContext, SwapDetailActivity.class);
        intent.putExtra("sid", id);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // With the loader shown and five entries, position 4 is the loading row and positions 0 to
        // 3 are section or swap rows according to isSection.
        if (isLoaderVisible) {
            return position == mPostItems.size() - 1 ? VIEW_TYPE_LOADING : (getItem(position).isSection() ? VIEW_TYPE_SECTION : VIEW_TYPE_NORMAL);
        } else {
            return getItem(position).isSection() ? VIEW_TYPE_SECTION : VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return mPostItems == null ? 0 : mPostItems.size();
    }

    /**
     * New items go after whatever is last, so while the placeholder is shown removeLoading has to
     * run first, or the last new item would be taken for the loader. notifyDataSetChanged rebinds
     * every visible row, which restarts their photo requests.
     */
    public void addItems(List<SwapRequestItem> postItems) {
        mPostItems.addAll(postItems);
        notifyDataSetChanged();
    }

    /**
     * Only the inserted position is notified, so rows already on screen are not rebound.
     */
    public void addLoading() {
        isLoaderVisible = true;
        mPostItems.add(new SwapRequestItem());
        notifyItemInserted(mPostItems.size() - 1);
    }

    /**
     * The flag is cleared first, then the last entry is dropped, whatever it is, as long as it is
     * not null; on an empty list getItem throws.
     */
    public void removeLoading() {
        isLoaderVisible = false;
        int position = mPostItems.size() - 1;
        SwapRequestItem item = getItem(position);
        if (item != null) {
            mPostItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Drops every item, the placeholder included, but leaves isLoaderVisible as it was.
     */
    public void clear() {
        mPostItems.clear();
        notifyDataSetChanged();
    }

    SwapRequestItem getItem(int position) {
        return mPostItems.get(position);
    }

    private void loadStaffImage(ImageView iv, int staffId){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaInstance(PrefManager.getInstance(mContext).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface api = retrofit.create(ApiInterface.class);
        String fullUrl = Common.getRotaInstance(PrefManager.getInstance(mContext).getPCode());
        fullUrl = fullUrl + "profilepic.ashx?sid=" + staffId;
        Call<ResponseBody> imageCall = api.fetchImage(fullUrl);
        // A recycled view drops the picture it showed and keeps only its latest request, so a late
        // reply to an earlier bind is not set on it.
        iv.setImageDrawable(null);
        iv.setTag(imageCall);
        imageCall
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        // Retrofit runs this callback on the Android main thread, so the view can
                        // be changed here; the tag check drops replies to requests replaced by a
                        // later bind, and a failed decode leaves the view empty.
                        if (response.isSuccessful() && iv.getTag() == call) {
                            try {
                                Bitmap bitmap =
                                        BitmapFactory.decodeStream(response.body().byteStream());
                                iv.setImageBitmap(bitmap);
                            } catch (Exception e) {}
                        }
                    }

                    // On failure the view stays cleared, with no picture.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    public interface OnItemClickListener {

    }
}
