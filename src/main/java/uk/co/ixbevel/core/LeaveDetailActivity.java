/*
 * Shows one leave request, named by the "lid" int extra, and lets the user comment on it, edit it
 * or delete it. onCreate wires the views and the custom action bar, then loadLeaveDetails fetches
 * the request, fills the views, sets the status-driven actions and chains loadNotes for the same
 * id. commentLeave and the delete dialog post to the server and open LeaveActivity on success. All
 * requests share one progressDialog: showProgressDialog swaps its message, while
 * hideProgressDialog and setError close it, so each failure path also clears the spinner.
 */
package uk.co.ixbevel.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import uk.co.ixbevel.model.Constants;
import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.LeaveComment;
import uk.co.ixbevel.model.params.ParamDL;
import uk.co.ixbevel.model.params.ParamId;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class LeaveDetailActivity extends AppCompatActivity {

    private TextView txtMsg;
    /**
     * Leave id from the intent, reused by the notes load, the edit screen, the comment and the
     * delete request.
     */
    public Integer lid;
    private TextView txtFD, txtTD, txtLT, txtSess,txtLU,txtUnitLabel,txtStatus,txtNotes,txtComment;
    private ImageView imgLT,imgStatus;
    public String ForDate;
    /**
     * Zero until the detail response supplies its "Id" value, which picks the status icon and the
     * actions offered.
     */
    public Integer statusId;
    private LoggedStaff loggedStaff;
    private Button btnDel,btnComment;
    private CustListItem rds;
    private ProgressDialog progressDialog;
    private TextView txtHalfDay,txtCreated,txtLM;
    /**
     * Custom action bar view holding the title text and the edit icon.
     */
    private View actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail);

        // One dialog reused for every request; setCancelable(false) keeps Back from closing it
        // while a call runs.
        progressDialog = new ProgressDialog(LeaveDetailActivity.this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtLT = (TextView) findViewById(R.id.txtLT);
        txtFD = (TextView) findViewById(R.id.txtFD);
        txtTD = (TextView) findViewById(R.id.txtTD);
        txtSess = (TextView) findViewById(R.id.txtSess);
        txtUnitLabel = (TextView) findViewById(R.id.txtUnitLabel);
        txtLU = (TextView) findViewById(R.id.txtLU);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtNotes = (TextView) findViewById(R.id.txtNotes);
        txtComment = (TextView) findViewById(R.id.txtComment);
        txtHalfDay = (TextView) findViewById(R.id.txtHalfDay);
        txtCreated = (TextView) findViewById(R.id.txtCreated);
        txtLM = (TextView) findViewById(R.id.txtLM);
        // Lets long notes scroll inside the text view.
        txtNotes.setMovementMethod(new ScrollingMovementMethod());
        imgLT = (ImageView) findViewById(R.id.imgLT);
        imgStatus = (ImageView) findViewById(R.id.imgStatus);
        loggedStaff= PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        btnDel = (Button) findViewById(R.id.btnDel);
        btnComment = (Button) findViewById(R.id.btnComment);

        btnDel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                delLeave();
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                commentLeave();
            }
        });

        statusId=0;
        // DISPLAY_SHOW_CUSTOM alone clears the other display flags, so the two calls after it turn
        // Up and the custom view back on.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.leave_detail_action_bar);
        // actionBarView must be set before loading, because the details callback looks up the edit
        // icon inside this custom view.
        actionBarView = getSupportActionBar().getCustomView();
        loadLeaveDetails(actionBarView);

        TextView txtTitle=(TextView) actionBarView.findViewById(R.id.txtTitle);
        txtTitle.setText("Leave details");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a spinner that is still showing so it is not left attached to a destroyed
        // window.
        if(progressDialog !=null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including Up, just closes the screen.
        finish();
        return true;
    }


    /**
     * Loads the request for the "lid" extra; without that extra no request is made.
     */
    public void loadLeaveDetails(View view) {
        showProgressDialog("Getting leave details...");

        if(getIntent().hasExtra("lid") ){
            lid = getIntent().getIntExtra("lid",0);

            ParamId pid= new ParamId(lid);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ApiInterface apiInterface = retrofit.create(ApiInterface.class);

            Call<ResponseBody> call = apiInterface.getLeave(pid);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A screen destroyed meanwhile must not show the notes' progress dialog.
                    if (isDestroyed()) return;
                    if(!response.isSuccessful())
                        setError("Error occurred while getting leave details. Please try again later." + response.errorBody());
                    else {
                        try {
                            // Hidden before parsing, so a success leaves no spinner; a parse
                            // failure reaches setError, which hides it as well.
                            hideProgressDialog();
                            String sResponse = response.body().string();
                            JSONObject jso = new JSONObject(sResponse);
                            JSONObject jsoJSON = jso.getJSONObject("d");
                            // Checks for "error" on the top-level object, not inside "d", and
                            // shows that text instead of the details.
                            if (jso.has("error"))
                                setError(jso.getString("error"));
                            else {
                                Common.setLTImage(jsoJSON.getString("DispIcon"), imgLT);
                                txtLT.setText(jsoJSON.getString("Name"));
                                txtFD.setText(Common.displayDate(Common.getDateFromJSON(jsoJSON.getString("FromDate"))));
                                txtTD.setText(Common.displayDate(Common.getDateFromJSON(jsoJSON.getString("ToDate"))));
                                txtSess.setText(jsoJSON.getString("SessList"));

                                // The Sessions value is shown next to a label built from the staff
                                // member's leave unit.
                                txtLU.setText(jsoJSON.getString("Sessions"));
                                String leaveUnit=loggedStaff.getStaffLeaveUnit();
                                // Capitalises only the first letter, so "DAYS" becomes "Days"; an
                                // empty unit throws here and the catch shows the exception text.
                                txtUnitLabel.setText(leaveUnit.substring(0, 1).toUpperCase() + leaveUnit.substring(1).toLowerCase());

                                txtStatus.setText(Common.displayString(jsoJSON.getString("Status")));

                                // Defaults to the "no" text and switches only when IsHalfDay is
                                // true.
                                txtHalfDay.setText(Constants.HALF_DAY_NO);
                                if(jsoJSON.getBoolean("IsHalfDay"))
                                    txtHalfDay.setText(Constants.HALF_DAY_YES);

                                // Both lines read "name, date-time", from the creator fields and
                                // the last-modifier fields.
                                txtCreated.setText(jsoJSON.getString("CreatedBy")+", "+Common.displayDateTime(Common.getDateFromJSON(jsoJSON.getString("Created"))));
                                txtLM.setText(jsoJSON.getString("LMBBy")+", "+Common.displayDateTime(Common.getDateFromJSON(jsoJSON.getString("LastModified"))));

                                // A non-numeric "Id" throws here and goes to the catch, leaving
                                // the views filled above as they are.
                                statusId= new Integer(jsoJSON.getString("Id"));

                                ImageButton imgEdit= (ImageButton) actionBarView.findViewById(R.id.imgEdit);

                                // Status 1 shows a blue tick, the delete button and an edit icon
                                // that opens LeaveAddActivity for lid; status 2 shows a green tick
                                // and hides both actions; other values leave the layout's
                                // defaults.
                                switch (statusId)
                                {
                                    case 1:
                                        imgStatus.setImageResource(R.drawable.ic_blue_tick);
                                        btnDel.setVisibility(View.VISIBLE);
                                        imgEdit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(LeaveDetailActivity.this, LeaveAddActivity.class);
                                                intent.putExtra("lid", lid);
                                                startActivity(intent);
                                            }
                                        });

                                        break;

                                    case 2:
                                        imgStatus.setImageResource(R.drawable.ic_green_tick);
                                        btnDel.setVisibility(View.GONE);
                                        imgEdit.setVisibility(View.GONE);
                                        break;
                                }
                                // Notes load only after the details succeed, with the same id.
                                loadNotes(lid);
                            }
                        } catch (Exception e) {
                            setError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressDialog();
                    setError("Error occurred while getting leave details" + ":" + t.getMessage());
                }
            });
        }

    }

    /**
     * Fetches the request's notes and writes them as one block of text into txtNotes.
     */
    public void loadNotes(int Id) {
        showProgressDialog("Getting leave notes...");

        ParamId pid= new ParamId(Id);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = apiInterface.getLeaveNotes(pid);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!response.isSuccessful())
                    setError("Error occurred while getting leave notes. Please try again later." + response.errorBody());
                else {
                    try {
                        // Hidden before parsing, as in the details callback, so setError or
                        // success both end with no spinner.
                        hideProgressDialog();
                        String sResponse = response.body().string();
                        JSONObject jso = new JSONObject(sResponse);
                        JSONObject jsonD = jso.getJSONObject("d");
                        // Success here is an empty "error" string, and the key must be present or
                        // the catch runs; the comment and delete calls test for null instead.
                        String error=jsonD.getString("error");
                        if(error.isEmpty()) {
                            JSONArray ja = jsonD.getJSONArray("Rows");
                            StringBuilder sb= new StringBuilder();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsoItem = ja.getJSONObject(i);
                                // Each note becomes a "Created, Name" line, then its Notes text,
                                // then a blank line, so two rows give two such blocks.
                                sb.append(String.format("%1$s, %2$s\r\n%3$s\r\n\n",jsoItem.getString("Created"),jsoItem.getString("Name"),jsoItem.getString("Notes")));
                            }
                            // Replaces any earlier text; an empty Rows array leaves the view
                            // blank.
                            txtNotes.setText(sb.toString());
                        }
                        else
                        {
                            setError(error);
                        }
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while getting notes" + ":" + t.getMessage());
            }
        });

    }
    /**
     * Only shows the confirmation; the delete request is sent from its Delete button.
     */
    public void delLeave() {
        AlertDialog dialog = confirmDelLeave();
        dialog.show();
    }

    public void commentLeave() {
        // An empty comment is rejected before any request is built.
        if(TextUtils.isEmpty(txtComment.getText().toString())){
            setError("Comment required. Please specify your comments.");
            return;
        }

        LeaveComment lc= new LeaveComment();
        // The comment is filed against lid under the logged user's id.
        lc.id=lid;
        lc.userId=loggedStaff.getUserId();
        lc.notes= txtComment.getText().toString();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = apiInterface.commentLeaveInfoByStaff(lc);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!response.isSuccessful())
                    setError("Error occurred while saving leave comment. Please try again later." + response.errorBody());
                else {
                    try {
                        String sResponse = response.body().string();
                        JSONObject jso = new JSONObject(sResponse);
                        JSONObject soJSON = jso.getJSONObject("d");
                        // JSONObject.isNull is true when "error" is absent or JSON null, and
                        // either case counts as success and opens LeaveActivity.
                        if(soJSON.isNull("error"))
                        {
                            hideProgressDialog();
                            Intent intent = new Intent(LeaveDetailActivity.this, LeaveActivity.class);
                            startActivity(intent);
                        }
                        else {
                            setError(soJSON.getString("error"));
                        }
                    }
                    catch (Exception e)
                    {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while saving leave comment" + ":" + t.getMessage());
            }
        });

    }

    /**
     * Builds the confirmation dialog without showing it; Delete sends lid and the user id, and
     * Cancel only dismisses.
     */
    private AlertDialog confirmDelLeave() {
        return new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete this leave request?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // The spinner covers the delete call until its callback runs.
                        showProgressDialog("Deleting leave...");

                        ParamDL pdl = new ParamDL();
                        pdl.id= lid;
                        pdl.userId= loggedStaff.getUserId();


                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

                        Call<ResponseBody> call = apiInterface.deleteLeaveInfo(pdl);

                        call.enqueue(new Callback<ResponseBody>() {

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // The spinner is hidden before the result is checked. An
                                // unsuccessful response stops at its message.
                                hideProgressDialog();

                                if(!response.isSuccessful()) {
                                    setError("Error occurred while deleting leave. Please try again later.");
                                    return;
                                }
                                try {
                                    String sResponse = response.body().string();
                                    JSONObject jso = new JSONObject(sResponse);
                                    JSONObject soJSON = jso.getJSONObject("d");
                                    // Same success rule as the comment call: "error" absent or
                                    // null.
                                    if(soJSON.isNull("error"))
                                    {
                                        hideProgressDialog();
                                        Intent intent = new Intent(LeaveDetailActivity.this, LeaveActivity.class);
                                        startActivity(intent);
                                    }
                                    else {
                                        setError(soJSON.getString("error"));
                                    }
                                }
                                catch (Exception e)
                                {
                                    setError(e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                hideProgressDialog();
                                setError("Error occurred while while deleting leave. :" + t.getMessage());
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Reuses the single dialog, so the notes message replaces the details message once the first
     * call chains into the second.
     */
    private void showProgressDialog(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Hides the spinner first so every failure path ends with it closed, then shows the message in
     * failure colour.
     */
    private void setError(String errorMessage) {
        hideProgressDialog();
        txtMsg.setText(errorMessage);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Success-colour counterpart of setError; it leaves the dialog as it is.
     */
    private void setMsg(String msg) {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    /**
     * Hides and then dismisses the shared dialog; showProgressDialog can show it again afterwards.
     */
    private void hideProgressDialog() {
        progressDialog.hide();
        progressDialog.dismiss();

    }
}
