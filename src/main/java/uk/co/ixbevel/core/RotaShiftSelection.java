/*
 * Lets the user pick shifts for the rota filter. onCreate reads the stored filter through
 * PrefManager, splits its comma-separated shift ids into lstSelected and calls createList.
 * createList requests the shifts with Retrofit and loads them into the multi-selection adapter,
 * ticking saved ones. The home button stores the ticked ids back into that RotaFilterSetting and
 * persists it before going on to RotaFilterActivity.
 */
package uk.co.ixbevel.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.model.params.RotaFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class RotaShiftSelection extends AppCompatActivity {
    private MultiselectionAdapter adapter;
    /**
     * Begins empty so the adapter gets a list in onCreate; createList swaps in a new list that
     * reaches the adapter only via setCustListItems.
     */
    private ArrayList<CustListItem> CustListItems = new ArrayList<>();
    private RotaFilterSetting rfs;
    private TextView txtMsg;
    private RecyclerView recyclerView;
    private ArrayList<String> lstSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rota_shift_selection);
        recyclerView = (RecyclerView) findViewById(R.id.rvShift);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new MultiselectionAdapter(this, CustListItems);
        recyclerView.setAdapter(adapter);
        getSupportActionBar().setTitle("Filter Rota");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rfs = PrefManager.getInstance(getApplicationContext()).getRotaDetails();
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        // For a stored value like "2,5," the split yields ["2", "5"], because String.split
        // discards trailing empty strings.
        List<String> fixedLenghtList = Arrays.asList(rfs.getShiftval().split(","));
        lstSelected = new ArrayList<String>(fixedLenghtList);
        createList();
    }

    private void createList() {

        CustListItems = new ArrayList<>();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //creating the api interface
        ApiInterface apiService = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = apiService.getSimpleShift();
        // Retrofit on Android delivers these callbacks on the main thread, so they can change
        // txtMsg and the adapter without switching threads.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting shift. Please try again later.");
                    return;
                }
                try {
                    String sJson = response.body().string();
                    JSONObject json = new JSONObject(sJson);
                    // Expects {"d": {"error": ..., "Rows": [...]}}; rows are read only when error
                    // is an empty string, otherwise that text is displayed.
                    json = json.getJSONObject("d");
                    String error = json.getString("error");
                    if (error.isEmpty()) {
                        JSONArray jShift = json.getJSONArray("Rows");

                        for (int i = 0; i < jShift.length(); i++) {
                            JSONObject shft = jShift.getJSONObject(i);
                            CustListItem item = new CustListItem();
                            item.setName(shft.getString("Name"));
                            item.setVal(shft.getString("ShiftId"));
                            // Pre-ticks shifts saved in the filter; ids are compared as strings.
                            if (lstSelected.contains(shft.getString("ShiftId"))) {
                                item.setChecked(true);
                            }

                            CustListItems.add(item);
                        }
                        adapter.setCustListItems(CustListItems);
                    } else {
                        setError(error);
                    }
                } catch (Exception e) {
                    setError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while getting shift.:" + t.getMessage());
            }
        });
    }

    /**
     * Displays the message in the failure colour and leaves the adapter's current list untouched.
     */
    private void setError(String s) {
        txtMsg.setText(s);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving and finishing happen only for the home button, yet every menu item goes on to
        // start RotaFilterActivity and returns true.
        if (item.getItemId() == android.R.id.home) {
            saveSelection();
            finish();
        }
        Intent intent = new Intent(this, RotaFilterActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Builds a comma-terminated id list: shifts 2 and 5 give "2,5," and "2 selected". trim strips
     * only whitespace, so the trailing comma remains until onCreate's split drops it. With no
     * shift ticked, the filter goes back to "All" and an empty id string.
     */
    private void saveSelection() {
        if (adapter.getSelected().size() > 0) {
            StringBuilder s = new StringBuilder();
            int selected = 0;
            for (int i = 0; i < adapter.getSelected().size(); i++) {
                s.append(adapter.getSelected().get(i).getVal()).append(",");
                selected++;
            }
            rfs.setShifttxt(selected + " selected");
            rfs.setShiftval(s.toString().trim());
        } else {
            rfs.setShifttxt("All");
            rfs.setShiftval("");
        }
        PrefManager.getInstance(getApplicationContext()).saveRotaDetails(rfs);
    }
}
