/*
 * Shows a vertical list of twenty placeholder strings, each built from the fragment's title,
 * through RecyclerView_Adapter. The title travels in the arguments bundle and is read back each
 * time the view is created, so the labels still carry it after the fragment is recreated.
 */
package uk.co.ixbevel.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbevel.R;

public class DummyFragment extends Fragment {

    private String title;
    private RecyclerView recyclerView;
    private View view;

    public DummyFragment() {

    }

    /**
     * The title is also kept in the arguments, which the framework restores when it recreates the
     * fragment through the no-arg constructor.
     */
    public DummyFragment(String title) {
        super();
        this.title = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        setArguments(args);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.dummy_fragment, container, false);
        if (getArguments() != null)
            title = getArguments().getString("title");
        // Must follow the inflate and the title read, because setRecyclerView finds the list
        // inside view and builds every label from title.
        setRecyclerView();
        return view;
    }

    private void setRecyclerView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            // Labels run from title + " Items 0" to title + " Items 19", so a title of "News"
            // gives "News Items 3" for i = 3.
            items.add(title + " Items " + i);
        }

        RecyclerView_Adapter adapter = new RecyclerView_Adapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

    }
}
