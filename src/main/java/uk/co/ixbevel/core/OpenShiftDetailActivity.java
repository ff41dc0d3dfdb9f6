/*
 * Shows one open shift, lets the signed-in staff member claim it, and lists who already holds it.
 * onCreate binds the views, builds one non-cancelable spinner dialog and calls loadDetails.
 * loadDetails reads the "osid" Intent extra and posts it to the rota service. If the reply holds
 * no error, it fills the detail fields, stores the shift id and date, decides whether the claim
 * button may show, and chains loadStaffList for the same id. claimShift posts the claim and opens
 * MainActivity on success. All callbacks share the one dialog and send any failure to setError,
 * which replaces the detail panels with the error panel.
 */
package uk.co.ixbevel.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import uk.co.ixbevel.model.params.ClaimOS;
import uk.co.ixbevel.model.params.ParamId;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class OpenShiftDetailActivity extends AppCompatActivity {
    private TextView txtForDate,txtShift,txtSessType,txtTime,txtAppts,txtHours,txtRoom,txtNotes,txtAssigned,txtMsg,txtStaffReq,txtCantClaimReason;
    private Button btnClaim;
    private LoggedStaff loggedStaff;
    private ProgressDialog progressDialog;
    private LinearLayout llStaff,llError,llDetails,llStaffGallery;
    private LayoutInflater mInflater;
    /**
     * OSId is copied from the launching Intent. ShiftId and ForDate stay null until a details
     * reply has been parsed without error, so code that reads them must run after that reply.
     */
    public Integer ShiftId,OSId;
    public String ForDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openshift_detail);
        mInflater = LayoutInflater.from(this);
        // One dialog is built here and reused by every request on this screen. The transparent
        // window background leaves only the spinner and its message visible over the content.
        progressDialog = new ProgressDialog(this,R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The title comes from the value PrefManager has stored, not from the layout. The up arrow
        // is handled by onOptionsItemSelected.
        getSupportActionBar().setTitle(PrefManager.getInstance(getApplicationContext()).getRotaTabTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtStaffReq = (TextView) findViewById(R.id.txtStaffReq);
        txtForDate = (TextView)findViewById(R.id.txtForDate);
        // These two views use the ids txtStaffFrom and txtToStaff. They receive the shift name and
        // the session type, the same ids OpenShiftViewHolder uses for those values.
        txtShift = (TextView) findViewById(R.id.txtStaffFrom);
        txtSessType = (TextView) findViewById(R.id.txtToStaff);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtAppts = (TextView) findViewById(R.id.txtAppts);
        txtHours = (TextView) findViewById(R.id.txtHours);
        txtRoom = (TextView) findViewById(R.id.txtRoom);
        txtNotes = (TextView) findViewById(R.id.txtNotes);
        txtAssigned = (TextView) findViewById(R.id.txtAssigned);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        btnClaim = (Button) findViewById(R.id.btnClaim);
        // Read once. The claim checks in loadDetails and the staff and user ids sent by claimShift
        // both come from this object.
        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        llStaff = (LinearLayout) findViewById(R.id.llStaff);
        llStaffGallery = (LinearLayout) findViewById(R.id.llStaffGallery);
        llError = (LinearLayout) findViewById(R.id.llError);
        llDetails = (LinearLayout) findViewById(R.id.llDetails);
        // The button starts hidden and is shown only by loadDetails, after every claim check
        // passes. claimShift can therefore only be reached once OSId is set.
        btnClaim.setVisibility(View.GONE);
        txtCantClaimReason = (TextView) findViewById(R.id.txtCantClaimReason);
        loadDetails();
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // cancelled here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, just closes this screen and returns to whatever
        // started it.
        finish();
        return true;
    }

    public void loadDetails(){
        showProgressDialog("Getting open shift details...");
        if (getIntent().hasExtra("osid")) {
            // The default of 0 is never used, because the hasExtra check above has already passed.
            OSId = getIntent().getIntExtra("osid",0);
            final ParamId p = new ParamId(OSId);
            // A new Retrofit client is built for each request. The base URL comes from
            // Common.getRotaURL applied to the code stored by PrefManager.getPCode, so each of the
            // three requests targets the same server.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiInterface client = retrofit.create(ApiInterface.class);
            Call<ResponseBody> call = client.getOpenShiftDetails(p);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A reply after the screen is gone (e.g. rotated) would open the staff-list
                    // dialog on it.
                    if (isDestroyed()) return;
                    if (!response.isSuccessful()) {
                        setError("Error occurred while getting open shift details. Please try again later." + response.errorBody());
                    } else {
                        try {
                            // The dialog is hidden before parsing. loadStaffList shows it again
                            // with its own message a few lines further down.
                            hideProgressDialog();
                            String jsonData = response.body().string();
                            Log.d("omnirota", jsonData);
                            JSONObject JsonRoot = new JSONObject(jsonData);
                            // The payload sits under "d", but the error flag is checked on the
                            // root object. Both keys are read from the same reply.
                            JSONObject JsonObject = JsonRoot.getJSONObject("d");
                            if (JsonRoot.has("error")) {
                                setError(JsonRoot.getString("error"));
                            }else{
                                // Dates arrive as JSON date strings. Common.getDateFromJSON turns
                                // each into a date before the display helpers format it. TimeFrom
                                // and TimeTo are joined as "from - to".
                                txtForDate.setText(Common.displayDateWithDay(Common.getDateFromJSON(JsonObject.getString("ForDate"))));
                                txtTime.setText(Common.displayTime(Common.getDateFromJSON(JsonObject.getString("TimeFrom"))) + " - " + Common.displayTime(Common.getDateFromJSON(JsonObject.getString("TimeTo"))));
                                txtShift.setText(Common.displayString(JsonObject.getString("ShiftName")));
                                txtSessType.setText(Common.displayString(JsonObject.getString("SessionTypeName")));
                                txtAppts.setText(Common.displayString(JsonObject.getString("Appts")));
                                txtHours.setText(Common.displayString(JsonObject.getString("Hours")));
                                txtRoom.setText(Common.displayString(JsonObject.getString("RoomName")));
                                txtNotes.setText(Common.displayString(JsonObject.getString("Notes")));
                                txtStaffReq.setText(Common.displayString(JsonObject.getString("StaffRequired")));
                                ShiftId = JsonObject.getInt("ShiftId");
                                // The same ForDate value is kept here in the format
                                // Common.getDateForDB produces, separate from the text shown on
                                // screen.
                                ForDate = Common.getDateForDB(Common.getDateFromJSON(JsonObject.getString("ForDate")));
                                llDetails.setVisibility(View.VISIBLE);
                                llStaff.setVisibility(View.VISIBLE);
                                llError.setVisibility(View.GONE);
                                // The staff list is fetched only after the details reply has
                                // succeeded, and it uses the same id that was sent for the
                                // details.
                                loadStaffList(p.id);
                                // The checks run in this order: permission, then capacity, then
                                // cut-off. Only the first one that fails sets a reason. For
                                // example, StaffClaimed 1 and StaffRequired 2 with
                                // CutoffDatePassed false shows the button. Claimed 2 of 2 shows
                                // "Shifts claimed already."
                                if(loggedStaff.isOSClaimAllow() ){
                                    if(JsonObject.getInt("StaffClaimed")<JsonObject.getInt("StaffRequired")){
                                        if(JsonObject.getBoolean("CutoffDatePassed")){
                                            txtCantClaimReason.setText("Shift cannot be claimed past cut-off date(" + Common.displayDateTime(Common.getDateFromJSON(JsonObject.getString("CutoffDate"))) + ").");
                                        }else{
                                            btnClaim.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        txtCantClaimReason.setText("Shifts claimed already.");
                                    }
                                }else{
                                    txtCantClaimReason.setText("Claim disabled. Please contact rota administrator.");
                                }
                            }
                        } catch (Exception e) {
                            setError(e.getMessage());
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This path runs when no HTTP reply arrived at all, for example on a network
                    // error. A non-2xx reply goes through onResponse instead.
                    hideProgressDialog();
                    setError("Error occurred while getting open shift details:" + t.getMessage());
                }
            });
        }
    }

    /**
     * The View parameter gives this method the signature of a click handler. The claim carries
     * OSId from loadDetails and the logged-in staff and user ids, with notify set to true.
     */
    public void claimShift(View v){
        ClaimOS c = new ClaimOS();
        c.setOsId(OSId);
        c.setStaffId(loggedStaff.getStaffId());
        c.setUserId(loggedStaff.getUserId());
        c.setNotify(true);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface client = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = client.claimOpenShift(c);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while claiming open shift. Please try again later." + response.errorBody());
                } else {
                    try {
                        String jsonData = response.body().string();
                        JSONObject JsonRoot = new JSONObject(jsonData);
                        JSONObject JsonObject = JsonRoot.getJSONObject("d");
                        // Unlike the details reply, the error key is read inside "d". isNull is
                        // true both when the key is absent and when it holds JSON null, and either
                        // case counts as success.
                        if (JsonObject.isNull("error") ){
                            Toast.makeText(OpenShiftDetailActivity.this.getApplicationContext(),JsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            // MainActivity is started on top of this screen. This activity is not
                            // finished, so it stays in the back stack.
                            Intent inew = new Intent(OpenShiftDetailActivity.this,MainActivity.class);
                            startActivity(inew);
                        } else {
                            setError(JsonObject.getString("error"));
                        }
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while claiming open shift:" + t.getMessage());
            }
        });

    }

    /**
     * Fetches the staff already on the open shift, then adds one picture card per row to
     * llStaffGallery.
     */
    public void loadStaffList(int osid){
        showProgressDialog("Getting staff list...");
        final ParamId p = new ParamId(osid);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface client = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = client.getOpenShiftStaff(p);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting staff list. Please try again later." + response.errorBody());
                } else {
                    try {
                        hideProgressDialog();
                        String jsonData = response.body().string();
                        Log.d("omnirota", jsonData);
                        JSONObject JsonRoot = new JSONObject(jsonData);
                        JSONObject JsonObject = JsonRoot.getJSONObject("d");
                        if (JsonRoot.has("error")) {
                            setError(JsonRoot.getString("error"));
                        }else{
                            JSONArray jsonArray = JsonObject.getJSONArray("Rows");
                            // The count is the number of rows returned. For example, 3 rows shows
                            // "Staff Assigned/Claimed - 3".
                            txtAssigned.setText("Staff Assigned/Claimed - " + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The card is inflated against the gallery so it takes that
                                // parent's layout params. Because attachToRoot is false, it is
                                // added explicitly at the end of the loop. The gallery is never
                                // cleared here, so each call appends to what is already there.
                                View view = mInflater.inflate(R.layout.item_staff_image, llStaffGallery, false);
                                ImageView imgStaff = (ImageView)view.findViewById(R.id.imgStaff);
                                // Each row starts its own image request. Replies may come back in
                                // any order, but each one sets only its own ImageView; a picture
                                // that fails leaves only its own view empty.
                                Common.showStaffPicture(getApplicationContext(), imgStaff, jsonObject.getInt("StaffId"));
                                TextView txtStaffName = (TextView)view.findViewById(R.id.txtStaffName);
                                TextView txtDesc = (TextView)view.findViewById(R.id.txtDesc);
                                txtStaffName.setText(jsonObject.getString("FullName"));
                                // A null "Claimed" value marks a staff member who was assigned
                                // rather than someone who claimed. That row shows LMB and the
                                // LastModified time; otherwise the claim time is shown.
                                if(jsonObject.isNull("Claimed")){
                                    String assignedBy = "Assigned by " + " " + jsonObject.getString("LMB");
                                    txtDesc.setText(assignedBy + ", " + Common.displayDateTime(Common.getDateFromJSON(jsonObject.getString("LastModified"))));
                                }else{
                                    txtDesc.setText("Claimed" + ", " + Common.displayDateTime(Common.getDateFromJSON(jsonObject.getString("Claimed"))));
                                }
                                llStaffGallery.addView(view);
                            }
                        }
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while getting staff list:" + t.getMessage());
            }
        });
    }

    /**
     * Cancelable is set again on each show, so the dialog can never be dismissed by back or by an
     * outside touch.
     */
    private void showProgressDialog(final String message) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Shared by the details, staff-list and claim callbacks. It hides the dialog and swaps the
     * details and staff panels for the error panel.
     */
    private void setError(String message) {
        hideProgressDialog();
        txtMsg.setText(message);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
        llDetails.setVisibility(View.GONE);
        llStaff.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    /**
     * Dismiss removes the dialog window after hiding it. The same dialog object is shown again by
     * the next showProgressDialog call.
     */
    private void hideProgressDialog() {
        progressDialog.hide();
        progressDialog.dismiss();
    }
}
