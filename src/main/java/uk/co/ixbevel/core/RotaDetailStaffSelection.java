/*
 * Lets the user pick a staff member to swap a rota detail with, from a list the rota server
 * returns for that detail. onCreate prepares an empty StaffSelectionAdapter and loads the stored
 * staff choice. createList then posts GetStaffForSwap with the rota detail id from the intent, and
 * the asynchronous callback builds one item per row, marks the stored staff member as checked and
 * passes the list to the adapter. Any failure is written in red to txtMsg. The home arrow saves
 * the adapter's selection to preferences before finishing.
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
import uk.co.ixbevel.model.params.ParamId;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class RotaDetailStaffSelection extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ArrayList<CustListItem> CustListItems = new ArrayList<>();
    private StaffSelectionAdapter adapter;
    /**
     * The stored staff choice; saveSelection overwrites its name and value and writes it back with
     * saveRDStaffSel.
     */
    private CustListItem rds;
    private TextView txtMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotadetail_staff_selection);

        // The layout reuses the rvSessType id for its staff list.
        recyclerView = (RecyclerView) findViewById(R.id.rvSessType);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new StaffSelectionAdapter(this, CustListItems);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle("Swap with staff");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loaded before createList because the response callback compares each StaffId with
        // rds.getVal().
        rds = PrefManager.getInstance(getApplicationContext()).getRDStaffSel();
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        this.createList();
    }

    private void createList()
    {
        CustListItems = new ArrayList<>();
        // Defaults to 0 when the caller passes no "rdid" int extra, and that 0 is still sent in
        // the request.
        Integer rdid = 0;
        if(getIntent().hasExtra("rdid"))
        {
            rdid = getIntent().getIntExtra("rdid", 0);
        }
        String API_BASE_URL = Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode());
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(API_BASE_URL).addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The id is wrapped in ParamId as the call's argument; the response has the same "d"
        // object with "error" and "Rows" as the session-type list.
        Call<ResponseBody> call = api.GetStaffForSwap(new ParamId(rdid));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!response.isSuccessful())
                {
                    setError("Error occurred while getting staff for swap. Please try again later.");
                    return;
                }


                try {
                    final String responseData = response.body().string();
                    JSONObject dataObject = new JSONObject(responseData);
                    JSONObject jsonRes = dataObject.getJSONObject("d");

                    String strError = jsonRes.getString("error");
                    if(!strError.isEmpty())
                    {
                        setError(strError);
                    }
                    else
                    {
                        JSONArray jstaff = jsonRes.getJSONArray("Rows");
                        for(int i=0;i < jstaff.length();i++)
                        {
                            JSONObject staffObj = jstaff.getJSONObject(i);
                            CustListItem aItem = new CustListItem();
                            aItem.setName(staffObj.getString("Name"));
                            aItem.setVal(staffObj.getString("StaffId"));
                            // Misc carries the row's SessionTypeName alongside the name and
                            // StaffId.
                            aItem.setMisc(staffObj.getString("SessionTypeName"));
                            // For rows with StaffId 7, 9, 4 and a stored value of "9",
                            // checkedPosition is set to 1; the ids are compared as strings, so
                            // "09" would not match "9".
                            if(staffObj.getString("StaffId").equals(rds.getVal()))
                                adapter.checkedPosition = i;
                            CustListItems.add(aItem);
                        }
                        adapter.setCustListItems(CustListItems);
                    }
                } catch (Exception ex) {
                    setError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while getting staff for swap" + ":" + t.getMessage());
            }
        });
    }

    private void setError(String MsgText)
    {
        txtMsg.setText(MsgText);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Saves on every home press, whether or not the list loaded; when the adapter
                // reports no selection, saveSelection stores the "Select" placeholder with an
                // empty value.
                saveSelection();
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    private void saveSelection(){
        if(adapter.getSelected() != null) {
            rds.setName(adapter.getSelected().getName());
            rds.setVal(adapter.getSelected().getVal());
        }
        else
        {
            rds.setName("Select");
            rds.setVal("");
        }
        PrefManager.getInstance(getApplicationContext()).saveRDStaffSel(rds);
    }
}
