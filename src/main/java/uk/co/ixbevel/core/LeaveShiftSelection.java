/*
 * Lets the user pick leave sessions from the shift list and stores the choice as the leave shift
 * preference, a single name and value pair kept apart from the leave filter settings. onCreate
 * reads the ids chosen before and requests the shifts asynchronously. The rows become checkable
 * items, with earlier choices pre-checked. The up arrow saves the checked ids and closes the
 * screen; no other screen is started here.
 */
package uk.co.ixbevel.core;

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
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class LeaveShiftSelection extends AppCompatActivity {
    private RecyclerView recyclerView;
    private MultiselectionAdapter adapter;
    private TextView txtMsg;
    private ArrayList<CustListItem> CustListItems = new ArrayList<>();
    /**
     * Holds the label (name) and the comma-separated shift ids (val), read from PrefManager and
     * saved back whole.
     */
    private CustListItem leaveShift;
    /**
     * Ids chosen before: "2,4," splits to ["2","4"], and an empty value gives [""], which matches
     * no real id.
     */
    private ArrayList<String> lstSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_shift_selection);

        recyclerView = (RecyclerView) findViewById(R.id.rvShift);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        adapter = new MultiselectionAdapter(this, CustListItems);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle("Leave Session");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        leaveShift = PrefManager.getInstance(getApplicationContext()).getLeaveShift();
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        List<String> list = Arrays.asList(leaveShift.getVal().split(","));
        lstSelected = new ArrayList<>(list);
        createList();
    }

    private void createList() {
        // Rebuilt on each call, so loading again does not duplicate rows.
        CustListItems = new ArrayList<>();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = service.getSimpleShift();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-success status leaves the list empty, so nothing is saved on leaving.
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting shift. Please try again later.");
                    return;
                }
                try {
                    // Expects {"d":{"error":"","Rows":[{"Name":...,"ShiftId":...}]}}. A missing
                    // key or bad JSON is caught below and its message shown.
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
                            c.setVal(jsonobject.getString("ShiftId"));
                            if (lstSelected.contains(jsonobject.getString("ShiftId"))) {
                                c.setChecked(true);
                            }
                            CustListItems.add(c);
                        }
                        // Rows reach the adapter only once all of them have parsed.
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
                setError("Error occurred while getting shift.:" + t.getMessage());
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
        // Returns true for every item, but only the up arrow saves and closes.
        return true;
    }
    /**
     * Builds ids each followed by a comma, for example "2,4,". The label is "N selected", or "All"
     * when every row is checked: with 3 of 3 checked the label is "All" but the value is still
     * "2,4,6,". With none checked it stores "All" and an empty value.
     */
    private void saveSelection() {
        if (adapter.getSelected().size() > 0) {
            StringBuilder builder = new StringBuilder();
            int i=0;
            for (int j = 0; j < adapter.getSelected().size(); j++) {
                builder.append(adapter.getSelected().get(j).getVal());
                builder.append(",");
                // Ends equal to the number of checked rows.
                i=i+1;
            }
            leaveShift.setName(i+ " selected");
            if(adapter.getSelected().size()==adapter.getItemCount()){
                leaveShift.setName("All");
            }
            leaveShift.setVal(builder.toString().trim());
        } else {
            leaveShift.setName("All");
            leaveShift.setVal("");
        }
        PrefManager.getInstance(getApplicationContext()).saveLeaveShift(leaveShift);
    }
}
