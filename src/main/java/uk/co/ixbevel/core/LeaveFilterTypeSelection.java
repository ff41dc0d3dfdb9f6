/*
 * Lets the user pick which leave types the leave filter uses and stores the choice in the shared
 * leave filter settings. onCreate reads the ids chosen before and starts an asynchronous request;
 * the response rows become checkable items, with earlier choices pre-checked. When the up arrow is
 * pressed, the checked ids are written back as comma-separated text with a count label.
 * LeaveFilterActivity is then restarted so it reads the saved settings.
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
import uk.co.ixbevel.model.params.LeaveFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class LeaveFilterTypeSelection extends AppCompatActivity {
    private RecyclerView recyclerView;
    private MultiselectionAdapter adapter;
    private TextView txtMsg;
    /**
     * The adapter is given this empty list at construction; createList builds a new list and hands
     * that over once it is filled.
     */
    private ArrayList<CustListItem> CustListItems = new ArrayList<>();
    private LeaveFilterSetting lfs;
    /**
     * Ids chosen before, split from the stored text: "3,5," gives ["3","5"] because split drops
     * trailing empty strings, and "" gives [""], which matches no real id.
     */
    private ArrayList<String> lstSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_filter_leavetype_selection);

        recyclerView = (RecyclerView) findViewById(R.id.rvLeaveType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        adapter = new MultiselectionAdapter(this, CustListItems);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle("Filter Leave");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lfs = PrefManager.getInstance(getApplicationContext()).getLeaveDetails();
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        List<String> list = Arrays.asList(lfs.getLtval().split(","));
        lstSelected = new ArrayList<>(list);
        createList();
    }

    private void createList() {
        // A fresh list on each call, so a reload does not add rows twice.
        CustListItems = new ArrayList<>();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = service.getLeaveType();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On a non-success status the list stays empty, so the up arrow then skips saving.
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting leave type. Please try again later.");
                    return;
                }
                try {
                    // The body must have the shape
                    // {"d":{"error":"","Rows":[{"Name":...,"LeaveTypeId":...}]}}. A missing key
                    // throws and is caught below, and its message is shown.
                    String dataCompleteJSON = response.body().string();
                    JSONObject objectCompleteJSON = new JSONObject(dataCompleteJSON);
                    final JSONObject objectD = objectCompleteJSON.getJSONObject("d");
                    final String error = objectD.getString("error");
                    if (error.isEmpty()) {
                        JSONArray jsonArrayRows = objectD.getJSONArray("Rows");
                        for (int i = 0; i < jsonArrayRows.length(); i++) {
                            JSONObject jsonobject = jsonArrayRows.getJSONObject(i);
                            CustListItem c = new CustListItem();
                            c.setName(jsonobject.getString("Name"));
                            c.setVal(jsonobject.getString("LeaveTypeId"));
                            // Pre-checks by exact string match against the stored ids.
                            if (lstSelected.contains(jsonobject.getString("LeaveTypeId"))) {
                                c.setChecked(true);
                            }
                            CustListItems.add(c);
                        }
                        // The adapter receives rows only after every row has parsed, so a failure
                        // partway through leaves the list empty.
                        adapter.setCustListItems(CustListItems);
                    } else {
                        setError(error);
                    }
                } catch (Exception ex) {
                    setError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while getting leave type.:" + t.getMessage());
            }
        });
    }

    private void setError(final String msg) {
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Saved only once the list has rows, so an unloaded or failed list keeps the earlier choice.
            if (adapter.getItemCount() > 0) saveSelection();
            finish();
        }
        // Runs for every item, after the up arrow's save and finish as well, so a new
        // LeaveFilterActivity reads the settings just saved. CLEAR_TOP closes the earlier one,
        // whose settings copy is stale.
        startActivity(new Intent(this, LeaveFilterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        return true;
    }
    /**
     * Joins the checked ids, each followed by a comma, so ids 3 and 5 give "3,5," and the label "2
     * selected". trim removes only whitespace, so the trailing comma stays. With nothing checked
     * it stores "All" and an empty value. The settings are saved either way.
     */
    private void saveSelection() {
        if (adapter.getSelected().size() > 0) {
            StringBuilder builder = new StringBuilder();
            int i=0;
            for (int j = 0; j < adapter.getSelected().size(); j++) {
                builder.append(adapter.getSelected().get(j).getVal());
                builder.append(",");
                // Counts the checked rows, so it ends equal to the selection size.
                i=i+1;
            }
            lfs.setLttxt(i+ " selected");
            lfs.setLtval(builder.toString().trim());
        } else {
            lfs.setLttxt("All");
            lfs.setLtval("");
        }
        PrefManager.getInstance(getApplicationContext()).saveLeaveDetails(lfs);
    }
}
