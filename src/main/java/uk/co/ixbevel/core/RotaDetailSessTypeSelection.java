/*
 * Lets the user pick one session type for a rota detail change request from a list fetched from
 * the rota server. onCreate attaches an empty list to SingleselectionAdapter and reads the stored
 * choice from PrefManager. createList then sends getSimpleSessType asynchronously, and its
 * callback builds the items, marks the stored choice as checked and hands the list to the adapter.
 * Any kind of failure ends up as red text in txtMsg. Pressing the home arrow writes the adapter's
 * selection back to preferences and closes the screen.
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
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class RotaDetailSessTypeSelection extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * createList replaces this with a fresh list, so the adapter only sees the loaded rows once
     * setCustListItems is called.
     */
    private ArrayList<CustListItem> CustListItems = new ArrayList<>();
    private SingleselectionAdapter adapter;
    /**
     * The stored session-type choice: each loaded SessionTypeId is compared with its value, and
     * saveSelection overwrites it and saves it again.
     */
    private CustListItem rds;
    private TextView txtMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotadetail_sesstype_selection);

        recyclerView = (RecyclerView) findViewById(R.id.rvSessType);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new SingleselectionAdapter(this, CustListItems);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setTitle("Request change");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both the stored choice and txtMsg must be set before createList, because the response
        // callback reads rds and setError writes to txtMsg.
        rds = PrefManager.getInstance(getApplicationContext()).getRDSessType();
        txtMsg = (TextView) findViewById(R.id.txtMsg);

          this.createList();
    }

    private void createList()
    {
        CustListItems = new ArrayList<>();
        // A new Retrofit client is built on every call, with its base URL derived from the stored
        // PCode.
        String API_BASE_URL = Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode());
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(API_BASE_URL).addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = api.getSimpleSessType();

        // Retrofit on Android runs these callbacks on the main thread, so they can update the
        // adapter and txtMsg directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!response.isSuccessful())
                {
                    setError("Error occurred while getting session type. Please try again later.");
                    return;
                }

                try {
                    final String responseData = response.body().string();
                    JSONObject dataObject = new JSONObject(responseData);
                    // The body is expected as an object whose "d" member holds an "error" string
                    // and, when that string is empty, a "Rows" array; a missing key or malformed
                    // JSON throws and is shown through the catch below.
                    JSONObject jsonRes = dataObject.getJSONObject("d");

                    String strError = jsonRes.getString("error");
                    if(!strError.isEmpty())
                    {
                        setError(strError);
                    }
                    else
                    {
                        JSONArray jSessionTypes = jsonRes.getJSONArray("Rows");
                        for(int i=0;i < jSessionTypes.length();i++)
                        {
                            JSONObject sessTypeObj = jSessionTypes.getJSONObject(i);
                            CustListItem aItem = new CustListItem();
                            aItem.setName(sessTypeObj.getString("SessionTypeName"));
                            aItem.setVal(sessTypeObj.getString("SessionTypeId"));
                            // The checked index is set while rows are added: for rows A, B, C
                            // where the stored id equals B's id, checkedPosition becomes 1, and
                            // with no match it keeps the adapter's own value.
                            if(sessTypeObj.getString("SessionTypeId").equals(rds.getVal()))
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
                setError("Error occurred while getting session type." + ":" + t.getMessage());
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
                // Saves before finishing so the calling screen can read the new choice from
                // preferences. A list that has not loaded (or failed) keeps the stored choice.
                if (adapter.getItemCount() > 0)
                    saveSelection();
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * With nothing selected, the stored choice is reset to the placeholder name "Select" with an
     * empty value rather than kept.
     */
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
        PrefManager.getInstance(getApplicationContext()).saveRDSessType(rds);
    }
}
