/*
 * Lets the user pick which leave statuses the leave filter uses and stores the choice in the
 * shared leave filter settings. onCreate reads the status ids chosen before and starts an
 * asynchronous request; each returned row becomes a checkable item, with earlier choices
 * pre-checked. When the up arrow is pressed, the checked ids are saved as comma-separated text
 * with a count label. LeaveFilterActivity is then restarted to show the new status text.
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

public class LeaveStatusSelection extends AppCompatActivity {
    private RecyclerView recyclerView;
    private MultiselectionAdapter adapter;
    private TextView txtMsg;
    /**
     * Starts empty for the adapter; createList swaps in a filled list once the response has
     * parsed.
     */
    private ArrayList<CustListItem> CustListItems = new ArrayList<>();
    private LeaveFilterSetting lfs;
    /**
     * Status ids chosen before: "1,3," splits to ["1","3"] because trailing empty strings are
     * dropped, and "" gives [""], which matches no id.
     */
    private ArrayList<String> lstSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status_selection);

        recyclerView = (RecyclerView) findViewById(R.id.rvStatus);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        adapter = new MultiselectionAdapter(this, CustListItems);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle("Filter Leave");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lfs = PrefManager.getInstance(getApplicationContext()).getLeaveDetails();
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        List<String> list = Arrays.asList(lfs.getStatusval().split(","));
        lstSelected = new ArrayList<>(list);
        createList();
    }

    private void createList() {
        // A new list on each call so rows are never added twice.
        CustListItems = new ArrayList<>();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = service.getLeaveStatus();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On a non-success status the list stays empty and leaving the screen keeps the
                // earlier choice.
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting leave status. Please try again later.");
                    return;
                }
                try {
                    // Expects {"d":{"error":"","Rows":[{"Status":...,"Id":...}]}}. A row's label
                    // comes from Status and its value from Id. Missing keys throw and the message
                    // is shown.
                    String dataCompleteJSON = response.body().string();
                    JSONObject objectCompleteJSON = new JSONObject(dataCompleteJSON);
                    final JSONObject objectD = objectCompleteJSON.getJSONObject("d");
                    final String error = objectD.getString("error");
                    if (error.isEmpty()) {
                        JSONArray jsonArrayRows = objectD.getJSONArray("Rows");
                        for (int i = 0; i < jsonArrayRows.length(); i++) {
                            JSONObject jsonobject = jsonArrayRows.getJSONObject(i);
                            CustListItem c = new CustListItem();
                            c.setName(jsonobject.getString("Status"));
                            c.setVal(jsonobject.getString("Id"));
                            // Exact string match against the stored ids decides which rows start
                            // checked.
                            if (lstSelected.contains(jsonobject.getString("Id"))) {
                                c.setChecked(true);
                            }
                            CustListItems.add(c);
                        }
                        // Handed over only after every row has parsed, so a failure partway
                        // through shows no rows.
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
                setError("Error occurred while getting leave status.:" + t.getMessage());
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
        // Runs for every item, after the save and finish too, so a new LeaveFilterActivity shows
        // the updated status text. CLEAR_TOP closes the earlier one, whose settings copy is stale.
        startActivity(new Intent(this, LeaveFilterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        return true;
    }
    /**
     * Joins the checked ids, each followed by a comma: ids 1 and 3 give "1,3," with the label "2
     * selected", and trim keeps the trailing comma. With none checked it stores "All" and an empty
     * value. The whole settings object is then saved.
     */
    private void saveSelection() {
        if (adapter.getSelected().size() > 0) {
            StringBuilder builder = new StringBuilder();
            int i=0;
            for (int j = 0; j < adapter.getSelected().size(); j++) {
                builder.append(adapter.getSelected().get(j).getVal());
                builder.append(",");
                // Counts the checked rows, ending equal to the selection size.
                i=i+1;
            }
            lfs.setStatustxt(i+ " selected");
            lfs.setStatusval(builder.toString().trim());
        } else {
            lfs.setStatustxt("All");
            lfs.setStatusval("");
        }
        PrefManager.getInstance(getApplicationContext()).saveLeaveDetails(lfs);
    }
}
