/*
 * Shows a list of strings in a RecyclerView. Each row is inflated from R.layout.dummy_row, and its
 * title is set to the string at that row's position. The list reference is kept as given, so
 * changes made to it elsewhere show up only after the adapter is notified.
 */
package uk.co.ixbevel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbevel.R;

public class RecyclerView_Adapter extends RecyclerView.Adapter<DemoViewHolder> {

    private Context context;
    private ArrayList<String> arrayList;

    public RecyclerView_Adapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 items, so onBindViewHolder is never called and its get call cannot
        // meet the null list.
        return (arrayList != null ? arrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(DemoViewHolder holder, final int position) {

        holder.title.setText(arrayList.get(position));

    }




    @Override
    public DemoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false for attachToRoot leaves attaching the row to RecyclerView. The cast
        // requires the layout's root element to be a ViewGroup.
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.dummy_row, parent, false);

        return new DemoViewHolder(v) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }
}
