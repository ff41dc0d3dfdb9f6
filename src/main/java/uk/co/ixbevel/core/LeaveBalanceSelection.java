/*
 * Lets the user pick a leave type from a server list that also shows each type's remaining
 * balance, and stores the pick in preferences on Up. onCreate binds the adapter to an empty list,
 * reads the stored type and the staff details, then calls createList to request the types. Its
 * callback builds the rows, marks the stored type checked and calls getLeaveBalance. That callback
 * writes each Remaining value into the matching row and hands the list to the adapter. Failures
 * from either request show as red text through setError, and onOptionsItemSelected saves the
 * adapter's selection through saveSelection.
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
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.ParamLB;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class LeaveBalanceSelection extends AppCompatActivity {

    /**
     * Replaced by a new list in createList, so the adapter only sees the loaded rows once
     * getLeaveBalance passes this list to it.
     */
    private ArrayList<CustListItem> CustListItems = new ArrayList<>();
    private LeavetypeselectionAdapter adapter;
    /**
     * Stored leave type read in onCreate; its value picks the checked row, and saveSelection
     * overwrites this same object before saving it.
     */
    private CustListItem lts;
    private TextView txtMsg;
    private RecyclerView recyclerView;
    /**
     * Supplies the account id and staff id sent with the balance request.
     */
    private LoggedStaff loggedStaff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_balance_selection);

        recyclerView = (RecyclerView) findViewById(R.id.rvLeaveType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new LeavetypeselectionAdapter(LeaveBalanceSelection.this, CustListItems);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle("Leave Type");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The saved type decides which row starts checked, and it is overwritten and saved again
        // on leaving once the list has rows.
        lts = PrefManager.getInstance(getApplicationContext()).getLeaveType();

        txtMsg = (TextView) findViewById(R.id.txtMsg);
        loggedStaff= PrefManager.getInstance(getApplicationContext()).getStaffDetails();

        createList();
    }

    /**
     * Builds a fresh list and a fresh client on each call; the list is filled inside the callback,
     * after this method has returned.
     */
    private void createList(){
        CustListItems = new ArrayList<>();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = apiInterface.getLeaveType();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status stops here with a fixed message and no rows added.
                if(!response.isSuccessful()) {
                    setError("Error occurred while getting leave type. Please try again later.");
                    return;
                }
                try {
                    String sResponse = response.body().string();
                    JSONObject jso = new JSONObject(sResponse);
                    JSONObject jsodJson = jso.getJSONObject("d");
                    String error=jsodJson.getString("error");
                    // An empty "error" string inside "d" means success; any other text is shown as
                    // it is.
                    if(error.isEmpty()) {
                        JSONArray ja = jsodJson.getJSONArray("Rows");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsoItem = ja.getJSONObject(i);
                            CustListItem lt = new CustListItem();
                            lt.setName(jsoItem.getString("Name"));
                            lt.setVal(jsoItem.getString("LeaveTypeId"));
                            lt.setMisc2(jsoItem.getString("DispIcon"));
                            // The row whose LeaveTypeId equals the stored value starts checked,
                            // and its index becomes adapter.checkedPosition; for example, stored
                            // value "3" against rows with ids "1" and "3" checks index 1.
                            if(jsoItem.getString("LeaveTypeId").equals(lts.getVal())) {
                                lt.setChecked(true);
                                adapter.checkedPosition=i;
                            }
                            CustListItems.add(lt);
                            // A balance request goes out for each row added, and each one reads
                            // CustListItems as it stands when its own response arrives.
                            getLeaveBalance();
                        }
                    }
                    else
                    {
                        setError(error);
                    }
                }
                catch (Exception e)
                {
                    // Missing keys or unparsable JSON land here, and the exception message is
                    // shown in failure colour.
                    setError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while getting leave type." + ":" +t.getMessage());
            }
        });
    }

    /**
     * Fetches remaining balances for the logged staff member and merges them into the rows already
     * in CustListItems, matching on LeaveTypeId.
     */
    private void getLeaveBalance(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        ParamLB pm = new ParamLB();

        pm.apId= loggedStaff.getDefAccId();
        pm.staffId=String.valueOf(loggedStaff.getStaffId());

        Call<ResponseBody> call = apiInterface.getLeaveBalance(pm);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!response.isSuccessful()) {
                    setError("Error occurred while getting leave balance. Please try again later.");
                    return;
                }
                try {
                    String sResponse = response.body().string();
                    JSONObject jso = new JSONObject(sResponse);
                    JSONObject jsoDJson = jso.getJSONObject("d");
                    String error=jsoDJson.getString("error");
                    if(error.isEmpty()) {
                        JSONArray ja = jsoDJson.getJSONArray("Rows");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsoItem = ja.getJSONObject(i);
                            String id = jsoItem.getString("LeaveTypeId");

                            // The row with LeaveTypeId "0" carries the overall total, shown in the
                            // action bar title; Remaining "12" gives "Overall remaining :12".
                            if(id.equals("0"))
                            {
                                getSupportActionBar().setTitle("Overall remaining :" + jsoItem.getString("Remaining"));
                            }

                            // Every list row whose value equals this id gets the Remaining text as
                            // its misc field; an id with no matching row changes nothing.
                            for(int n=0;n<CustListItems.size();n++) {
                                CustListItem lt = CustListItems.get(n);
                                if (id.equals(lt.getVal())) {
                                    lt.setMisc(jsoItem.getString("Remaining"));
                                }
                            }
                        }
                        // Hands over the list object that createList created, since the adapter
                        // was built with the earlier, empty one.
                        adapter.setCustListItems(CustListItems);
                    }
                    else
                    {
                        setError(error);
                    }
                }
                catch (Exception e)
                {
                    setError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while getting leave balance." + ":" +t.getMessage());
            }
        });
    }

    /**
     * Shows the message in failure colour and leaves the list and title as they were.
     */
    private void setError(String errorMessage) {
        txtMsg.setText(errorMessage);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the return true below and is consumed without action.
        if (item.getItemId() == android.R.id.home) {
            // Saved only once the list has rows, so an unloaded or failed list keeps the earlier choice.
            if (adapter.getItemCount() > 0) saveSelection();
            finish();
        }
        return true;
    }

    /**
     * Copies the adapter's chosen row into the stored type object and writes it back through
     * PrefManager.
     */
    private void saveSelection(){
        if(adapter.getSelected() !=null) {
            lts.setName(adapter.getSelected().getName());
            lts.setVal(adapter.getSelected().getVal());
        }
        else
        {
            // With nothing selected, the stored type falls back to "Select" with the value "0"
            // that LeaveAddActivity treats as no type chosen.
            lts.setName("Select");
            lts.setVal("0");
        }
        PrefManager.getInstance(getApplicationContext()).saveLeaveType(lts);
    }
}
