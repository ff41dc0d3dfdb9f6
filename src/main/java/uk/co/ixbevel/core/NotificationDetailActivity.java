/*
 * Shows one notification, its text and the time it was sent, fetched from the server using the NId
 * passed in the launching intent. DetailId and TypeId from the same intent decide whether a View
 * Details button appears and which screen it opens with the related record's id. The up arrow, or
 * any options item, closes the screen. Request errors appear in txtMsg.
 */
package uk.co.ixbevel.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.ParamId;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class NotificationDetailActivity extends AppCompatActivity {

    private TextView txtComment;
    private TextView txtH1;
    private TextView txtMsg;
    private Button btnViewDetails;

    /**
     * Read from intent extras in onCreate; each stays 0 when its extra is absent. NId names the
     * notification to load, TypeId chooses the detail screen and DetailId is the record passed to
     * it.
     */
    public Integer TypeId;
    public Integer DetailId;
    public Integer NId;

    private ProgressDialog progressDialog;
    private LoggedStaff loggedStaff;

    /**
     * Every options item, including the up arrow enabled in onCreate, simply closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationdetail);

        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();

        TypeId = 0;
        DetailId = 0;
        NId = 0;

        if (getIntent().hasExtra("NId")) {
            NId = getIntent().getIntExtra("NId", 0);
        }
        if (getIntent().hasExtra("DetailId")) {
            DetailId = getIntent().getIntExtra("DetailId", 0);
        }
        if (getIntent().hasExtra("TypeId")) {
            TypeId = getIntent().getIntExtra("TypeId", 0);
        }

        txtComment = (TextView) findViewById(R.id.txtComment);
        txtH1 = (TextView) findViewById(R.id.txtH1);
        txtMsg = findViewById(R.id.txtMsg);

        getSupportActionBar().setTitle("Notification Details");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnViewDetails = findViewById(R.id.btnViewDetails);

        // A DetailId of 0, whether the extra was absent or explicitly 0, leaves nothing to link
        // to, so the button is hidden.
        if (DetailId == 0) {
            btnViewDetails.setVisibility(View.GONE);
        } else {
            btnViewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewDetails(v);
                }
            });
        }
        loadData();
    }

    /**
     * Posts NId and fills the comment and timestamp views from the reply.
     */
    public void loadData() {
        ParamId pObject = new ParamId(NId);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getUserNotificationDetail(pObject);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressDialog();
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting notification detail. Please try again later.");
                    return;
                }

                try {
                    JSONObject jObj = new JSONObject(response.body().string()).getJSONObject("d");

                    // Success here is a null or missing "error" key, not an empty string. Any
                    // present value, even an empty one, is shown as an error.
                    if (jObj.isNull("error")) {
                        txtComment.setText(jObj.getString("Msg"));
                        // The Notified value is parsed by Common.getDateFromJSON and then
                        // formatted by Common.displayDateTime for display.
                        txtH1.setText(Common.displayDateTime(Common.getDateFromJSON(jObj.getString("Notified"))));
                    } else {
                        setError(jObj.getString("error"));
                    }
                } catch (Exception e) {
                    setError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while while notification detail. :" + t.getMessage());
            }
        });
    }

    /**
     * Maps TypeId to a detail screen and the extra key that screen reads. Types 1 and 3 open leave
     * details under lid, 2 opens a rota detail under rdid, 7 and 8 open an open shift under osid,
     * and 15, 16, 17 and 20 open a swap under sid. Example: TypeId 16 with DetailId 42 starts
     * SwapDetailActivity with sid 42. Any other TypeId makes the button do nothing.
     */
    public void viewDetails(View v) {
        Intent intent;
        // TypeId is unboxed here; onCreate always assigns it before the button can be tapped, so
        // it is not null.
        switch (TypeId) {
            case (1):
            case (3):
                intent = new Intent(this, LeaveDetailActivity.class);
                intent.putExtra("lid", DetailId);
                startActivity(intent);
                break;
            case (2): //Rota notifications
                intent = new Intent(this, RotaDetailActivity.class);
                intent.putExtra("rdid", DetailId);
                startActivity(intent);
                break;
            case (7): //Open shifts
            case (8):
                intent = new Intent(this, OpenShiftDetailActivity.class);
                intent.putExtra("osid", DetailId);
                startActivity(intent);
                break;
            case (15): //Swap shifts
            case (16):
            case (17):
            case (20):
                intent = new Intent(this, SwapDetailActivity.class);
                intent.putExtra("sid", DetailId);
                startActivity(intent);
                break;
        }
    }

    private void showProgressDialog(String msg) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Also dismisses the progress dialog before showing msg in the failure colour.
     */
    private void setError(String msg) {
        hideProgressDialog();
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    private void setMsg(String msg) {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }

}
