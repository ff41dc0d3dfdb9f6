package uk.co.ixbevel.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.ParamId;
import uk.co.ixbevel.model.params.ParamSwap;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

/**
 * Shows one swap, picked by the "sid" intent extra, with its notes. While the swap is pending, the
 * staff asked can accept or decline it and the staff who asked can cancel it, each with an
 * optional note.
 */
public class SwapDetailActivity extends AppCompatActivity {
    private TextView txtMsg, txtForDate, txtShift, txtFromStaff, txtFromST, txtToStaff, txtToST, txtStatus, txtNotes, txtNote;
    private ImageView imgFrom, imgTo;
    private LinearLayout llActions;
    private Button btnAccept, btnDecline, btnCancel;
    private LoggedStaff loggedStaff;
    private ProgressDialog progressDialog;
    private int sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_detail);
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getSupportActionBar().setTitle("Swap details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtMsg = findViewById(R.id.txtMsg);
        txtForDate = findViewById(R.id.txtForDate);
        txtShift = findViewById(R.id.txtShift);
        txtFromStaff = findViewById(R.id.txtFromStaff);
        txtFromST = findViewById(R.id.txtFromST);
        txtToStaff = findViewById(R.id.txtToStaff);
        txtToST = findViewById(R.id.txtToST);
        txtStatus = findViewById(R.id.txtStatus);
        txtNotes = findViewById(R.id.txtNotes);
        txtNote = findViewById(R.id.txtNote);
        imgFrom = findViewById(R.id.imgFrom);
        imgTo = findViewById(R.id.imgTo);
        llActions = findViewById(R.id.llActions);
        btnAccept = findViewById(R.id.btnAccept);
        btnDecline = findViewById(R.id.btnDecline);
        btnCancel = findViewById(R.id.btnCancel);
        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwap("Accepting swap...", getClient().AcceptSwap(getParamSwap()));
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwap("Declining swap...", getClient().DeclineSwap(getParamSwap()));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwap("Cancelling swap...", getClient().CancelSwap(getParamSwap()));
            }
        });

        sid = getIntent().getIntExtra("sid", 0);
        loadDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, in practice the home/up arrow, closes this screen.
        finish();
        return true;
    }

    /**
     * A new client on the rota base URL for the stored practice code.
     */
    private ApiInterface getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiInterface.class);
    }

    private ParamSwap getParamSwap() {
        ParamSwap p = new ParamSwap();
        p.setSwapId(sid);
        p.setNote(txtNote.getText().toString());
        p.setUserId(loggedStaff.getUserId());
        return p;
    }

    public void loadDetails() {
        showProgressDialog("Getting swap details...");
        Call<ResponseBody> call = getClient().getSwapDetails(new ParamId(sid));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting swap details. Please try again later." + response.errorBody());
                } else {
                    try {
                        hideProgressDialog();
                        JSONObject d = new JSONObject(response.body().string()).getJSONObject("d");
                        String error = d.getString("error");
                        if (error.isEmpty()) {
                            txtForDate.setText(Common.displayDateWithDay(Common.getDateFromJSON(d.getString("ForDate"))));
                            txtShift.setText(Common.displayString(d.getString("ShiftName")));
                            txtFromStaff.setText(d.getString("FromName"));
                            txtFromST.setText(Common.displayString(d.getString("ASTFromName")));
                            txtToStaff.setText(d.getString("ToName"));
                            txtToST.setText(Common.displayString(d.getString("ASTToName")));
                            txtStatus.setText(d.getString("Status"));
                            Common.showStaffPicture(getApplicationContext(), imgFrom, d.getInt("StaffIdFrom"));
                            Common.showStaffPicture(getApplicationContext(), imgTo, d.getInt("StaffIdTo"));
                            // Only a pending swap can change: the staff asked may accept or
                            // decline it, and the staff who asked may cancel it.
                            if (d.getInt("StatusId") == 1) {
                                if (d.getInt("StaffIdTo") == loggedStaff.getStaffId()) {
                                    llActions.setVisibility(View.VISIBLE);
                                    btnAccept.setVisibility(View.VISIBLE);
                                    btnDecline.setVisibility(View.VISIBLE);
                                } else if (d.getInt("StaffIdFrom") == loggedStaff.getStaffId()) {
                                    llActions.setVisibility(View.VISIBLE);
                                    btnCancel.setVisibility(View.VISIBLE);
                                }
                            }
                            loadNotes();
                        } else {
                            setError(error);
                        }
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while getting swap details:" + t.getMessage());
            }
        });
    }

    public void loadNotes() {
        showProgressDialog("Getting swap notes...");
        Call<ResponseBody> call = getClient().getSwapNotes(new ParamId(sid));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting swap notes. Please try again later." + response.errorBody());
                } else {
                    try {
                        hideProgressDialog();
                        JSONObject d = new JSONObject(response.body().string()).getJSONObject("d");
                        String error = d.getString("error");
                        if (error.isEmpty()) {
                            JSONArray ja = d.getJSONArray("Rows");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsoItem = ja.getJSONObject(i);
                                sb.append(String.format("%1$s, %2$s\r\n%3$s\r\n\n", jsoItem.getString("Created"), jsoItem.getString("Name"), jsoItem.getString("Notes")));
                            }
                            txtNotes.setText(sb.toString());
                        } else {
                            setError(error);
                        }
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while getting swap notes:" + t.getMessage());
            }
        });
    }

    /**
     * Sends an accept, decline or cancel. On success the server's message is toasted and My Rota
     * is opened; this activity is not finished.
     */
    private void updateSwap(String progressMsg, Call<ResponseBody> call) {
        showProgressDialog(progressMsg);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while updating swap. Please try again later." + response.errorBody());
                } else {
                    try {
                        JSONObject d = new JSONObject(response.body().string()).getJSONObject("d");
                        // isNull is true both when "error" is absent and when it is JSON null.
                        if (d.isNull("error")) {
                            Toast.makeText(getApplicationContext(), d.getString("msg"), Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            Intent intent = new Intent(SwapDetailActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            setError(d.getString("error"));
                        }
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setError("Error occurred while updating swap:" + t.getMessage());
            }
        });
    }

    private void showProgressDialog(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Also hides the progress dialog, so every error path clears it.
     */
    private void setError(String msg) {
        hideProgressDialog();
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }
}
