/*
 * Shows one rota entry loaded from the server and offers the actions the server allows for it:
 * requesting a session-type change, claiming or cancelling an open shift, and requesting or
 * viewing a swap. onCreate binds the views, hides the optional sections, reads the stored
 * selections and the logged-in staff from PrefManager, and then calls loadRotaDetails. That
 * method's callback fills the labels, decides which sections and buttons appear, and records the
 * ids and date that later actions need. Each action builds a request object from those fields and
 * the stored selections, posts it with Retrofit to the URL Common.getRotaURL builds from the
 * stored PCode, and reads the reply's "d" object. On success it shows the server message and opens
 * MainActivity; on failure it writes a red message into the section it belongs to.
 */
package uk.co.ixbevel.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.ClaimOS;
import uk.co.ixbevel.model.params.ParamRDId;
import uk.co.ixbevel.model.params.ParamReqSwap;
import uk.co.ixbevel.model.params.RotaRequest;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class RotaDetailActivity extends AppCompatActivity {

    /**
     * Read from PrefManager in onCreate; supplies the staff id and user id sent with the cancel,
     * swap and change requests.
     */
    private LoggedStaff loggedStaff;
    /**
     * Set only by a successful loadRotaDetails callback, already converted by Common.getDateForDB
     * for sending back to the server; stays null until then, and reqSwap and reqChange send
     * whatever it holds.
     */
    public String ForDate;
    /**
     * Set from the loaded entry's "ShiftId"; it is null before the load callback succeeds.
     */
    public Integer ShiftId;
    /**
     * The entry's current session type, taken from "SessionTypeId" on load; reqChange sends it
     * alongside the requested type.
     */
    private Integer CurrentSessTypeId;
    /**
     * RDId comes from the "rdid" intent extra. OSId and SwapId are set by the load callback and
     * stay 0 until then; the buttons that pass them on start hidden and are shown only when the
     * matching id is assigned.
     */
    private int RDId, OSId, SwapId;

    /**
     * Section containers. setError hides every one of them except llMsg, which only it makes
     * visible.
     */
    private LinearLayout llMsg, llDetails, llReqForm, llClaimForm, llSwapForm;
    private TableRow trRRMsgRow, trRRNotes, trSessType, trSwapStaff, trSwapNotes, trRRButton;
    private TextView txtMsg, txtForDate, txtShift, txtSessType, txtTime, txtAppts, txtHours,
            txtRoom, txtNotes, txtCreated, txtLM, txtOSMsg, txtSessSelected, txtStaffSelected,
            txtReqNotes, txtRRMsg, txtSwapMsg, txtSwapNotes;
    private Button btnClaim, btnCancelShift, btnViewSwap, btnSwapReq;

    private ProgressDialog progressDialog;
    /**
     * rds is the stored session-type choice and rdSS the stored staff choice. getName is shown as
     * the label, and an empty getVal means nothing has been chosen yet.
     */
    private CustListItem rds, rdSS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rota_detail);
        // One dialog instance is reused for every request; showProgressDialog only replaces its
        // message before showing it.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The transparent window background leaves only the spinner and message drawn over the
        // screen.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        //set title
        getSupportActionBar().setTitle(PrefManager.getInstance(getApplicationContext()).getRotaTabTitle());
        // Allow Action Bar Home Button to show
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //components
        txtMsg = findViewById(R.id.txtMsg);
        txtForDate = findViewById(R.id.txtForDate);
        txtShift = findViewById(R.id.txtStaffFrom);
        txtSessType = findViewById(R.id.txtToStaff);
        txtTime = findViewById(R.id.txtTime);
        txtAppts = findViewById(R.id.txtAppts);
        txtHours = findViewById(R.id.txtHours);
        txtRoom = findViewById(R.id.txtRoom);
        txtNotes = findViewById(R.id.txtNotes);
        txtSessSelected = findViewById(R.id.txtSessSelected);
        txtStaffSelected = findViewById(R.id.txtStaffSelected);
        txtCreated = findViewById(R.id.txtCreated);
        txtLM = findViewById(R.id.txtLM);
        //stored selections and logged in staff
        rds = PrefManager.getInstance(getApplicationContext()).getRDSessType();
        rdSS = PrefManager.getInstance(getApplicationContext()).getRDStaffSel();
        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        txtSessSelected.setText(rds.getName());
        txtStaffSelected.setText(rdSS.getName());
        //rota request form
        txtReqNotes = findViewById(R.id.txtReqNotes);
        llMsg = findViewById(R.id.llMsg);
        llDetails = findViewById(R.id.llDetails);
        llReqForm = findViewById(R.id.llReqForm);
        trRRMsgRow = findViewById(R.id.trRRMsgRow);
        trRRNotes = findViewById(R.id.trRRNotes);
        trRRButton = findViewById(R.id.trRRButton);
        trSessType = findViewById(R.id.trSessType);
        // The whole session-type row acts as a button that opens the session-type picker screen.
        trSessType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSessionType(view);
            }
        });
        llSwapForm = findViewById(R.id.llSwapForm);
        txtSwapMsg = findViewById(R.id.txtSwapMsg);
        trSwapStaff = findViewById(R.id.trSwapStaff);
        txtSwapNotes = findViewById(R.id.txtSwapNotes);
        btnViewSwap = findViewById(R.id.btnViewSwap);
        btnSwapReq = findViewById(R.id.btnSwapReq);
        btnCancelShift = findViewById(R.id.btnCancelShift);
        // The swap staff row likewise opens the staff picker, which receives this entry's RDId.
        trSwapStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectStaff(view);
            }
        });
        trSwapNotes = findViewById(R.id.trSwapNotes);
        llClaimForm = findViewById(R.id.llClaimForm);
        btnClaim = findViewById(R.id.btnClaim);
        txtOSMsg = findViewById(R.id.txtOSMsg);
        txtRRMsg = findViewById(R.id.txtRRMsg);
        //default
        llMsg.setVisibility(View.GONE);
        llClaimForm.setVisibility(View.GONE);
        btnClaim.setVisibility(View.GONE);
        btnCancelShift.setVisibility(View.GONE);
        llSwapForm.setVisibility(View.GONE);
        btnViewSwap.setVisibility(View.GONE);
        btnSwapReq.setVisibility(View.GONE);
        trSwapStaff.setVisibility(View.GONE);
        trSwapNotes.setVisibility(View.GONE);

        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOSDetails(view);
            }
        });
        btnCancelShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelShift(view);
            }
        });
        btnSwapReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reqSwap(view);
            }
        });
        btnViewSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewSwapDetails(view);
            }
        });
        //load rota details
        loadRotaDetails();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // reload stored selections
        rds = PrefManager.getInstance(getApplicationContext()).getRDSessType();
        txtSessSelected.setText(rds.getName());
        rdSS = PrefManager.getInstance(getApplicationContext()).getRDStaffSel();
        txtStaffSelected.setText(rdSS.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Close progressDialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Fetches the entry named by the "rdid" intent extra and builds the screen from the reply. The
     * call is asynchronous, so the fields it sets are only available after onResponse has run.
     */
    public void loadRotaDetails() {
        showProgressDialog("Getting rota details...");
        // Without the extra no request is made and the screen keeps its default layout.
        if (getIntent().hasExtra("rdid")) {
            RDId = getIntent().getIntExtra("rdid", 0);
            ParamRDId params = new ParamRDId(RDId);
            // A new Retrofit client is built for each request from the stored PCode.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiInterface service = retrofit.create(ApiInterface.class);
            Call<ResponseBody> call = service.getRD(params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-2xx reply goes to setError, which hides every section and the spinner.
                    // The appended text is the string form of the error body object, not its
                    // parsed content.
                    if (!response.isSuccessful()) {
                        setError("Error occurred while getting rota details. Please try again later." + response.errorBody());
                    } else {
                        try {
                            // The spinner is hidden before parsing. Every error branch below also
                            // goes through setError, which hides it again.
                            hideProgressDialog();
                            String strResponse = response.body().string();
                            Log.d("omnirota", strResponse);
                            //parse values into variables
                            JSONObject responseObj = new JSONObject(strResponse);
                            // "d" is read before "error" is checked. A reply without "d" throws a
                            // JSONException, which the catch below turns into setError with the
                            // exception message.
                            JSONObject jObjData = responseObj.getJSONObject("d");
                            // The error flag is looked up on the outer object, unlike the action
                            // callbacks, which look for it inside "d".
                            if (responseObj.has("error")) {
                                setError(responseObj.getString("error"));
                            } else {
                                // Date and time values arrive in the server's JSON form and are
                                // converted by Common.getDateFromJSON before they are formatted
                                // for display.
                                txtForDate.setText(Common.displayDateWithDay(Common.getDateFromJSON(jObjData.getString("ForDate"))));
                                txtTime.setText(Common.displayTime(Common.getDateFromJSON(jObjData.getString("TimeFrom"))) + " - " + Common.displayTime(Common.getDateFromJSON(jObjData.getString("TimeTo"))));
                                txtShift.setText(Common.displayString(jObjData.getString("ShiftName")));
                                txtSessType.setText(Common.displayString(jObjData.getString("SessionTypeName")));
                                txtAppts.setText(Common.displayString(jObjData.getString("Appts")));
                                txtHours.setText(Common.displayString(jObjData.getString("Hours")));
                                txtRoom.setText(Common.displayString(jObjData.getString("RoomName")));
                                txtNotes.setText(Common.displayString(jObjData.getString("Notes")));
                                txtCreated.setText(jObjData.getString("CreatedBy") + ", " + Common.displayDateTime(Common.getDateFromJSON(jObjData.getString("Created"))));
                                txtLM.setText(jObjData.getString("LMBBy") + ", " + Common.displayDateTime(Common.getDateFromJSON(jObjData.getString("LastModified"))));
                                //rota request info
                                int intReqStatus = new Integer(jObjData.getString("RRStatusId"));
                                // Status 1 hides the session-type row, notes and button, so a
                                // pending request cannot be submitted twice, and reports the
                                // status name. Statuses 2 and 3 leave the form visible and report
                                // the outcome. Any other value changes nothing.
                                switch (intReqStatus) {
                                    case 1:
                                        trSessType.setVisibility(View.GONE);
                                        trRRNotes.setVisibility(View.GONE);
                                        trRRButton.setVisibility(View.GONE);
                                        txtRRMsg.setText("Your change request for session type " + jObjData.getString("RRSessType") +
                                                " on date " + Common.displayDate(Common.getDateFromJSON(jObjData.getString("RRApplied"))) +
                                                " is in status '" + jObjData.getString("RRStatus") + "'.");
                                        break;
                                    case 2:
                                    case 3:
                                        txtRRMsg.setText("Your change request for session type " + jObjData.getString("RRSessType") +
                                                " on date " + Common.displayDate(Common.getDateFromJSON(jObjData.getString("RRApplied"))) +
                                                " has been '" + jObjData.getString("RRStatus") + "'.");
                                        break;
                                }

                                // These ids decide the open-shift section: both 0 hides it, a
                                // non-zero cancel id offers cancellation, and otherwise the claim
                                // is offered.
                                int intOSClaimId = jObjData.getInt("OSClaimId");
                                int intOSCancelId = jObjData.getInt("OSCancelId");
                                if (intOSClaimId == 0 && intOSCancelId == 0) {
                                    llClaimForm.setVisibility(View.GONE);
                                } else {
                                    llClaimForm.setVisibility(View.VISIBLE);
                                    // The cancel id takes priority. For example, OSClaimId 7 with
                                    // OSCancelId 0 shows the claim text and btnClaim with OSId =
                                    // 7, while OSClaimId 7 with OSCancelId 9 shows the cancel text
                                    // and btnCancelShift with OSId = 9.
                                    if (intOSCancelId == 0) {
                                        txtOSMsg.setText("An open shift of '" + jObjData.getString("OSSessType") + "' is available to claim for this shift. Click on 'View' to see the details and claim.");
                                        btnClaim.setVisibility(View.VISIBLE);
                                        OSId = intOSClaimId;
                                    } else {
                                        txtOSMsg.setText("You claimed this open shift on " + Common.displayDateTime(Common.getDateFromJSON(jObjData.getString("Claimed"))));
                                        btnCancelShift.setVisibility(View.VISIBLE);
                                        OSId = intOSCancelId;
                                    }
                                }

                                // Swaps appear only when AllowSwap is exactly 1. When both swap
                                // ids are 0 the staff picker, notes and request button are shown;
                                // otherwise the existing swap can only be viewed.
                                if (jObjData.getInt("AllowSwap") == 1) {
                                    llSwapForm.setVisibility(View.VISIBLE);
                                    if (jObjData.getInt("OSSwapFromId") == 0 && jObjData.getInt("OSSwapToId") == 0) {
                                        trSwapStaff.setVisibility(View.VISIBLE);
                                        trSwapNotes.setVisibility(View.VISIBLE);
                                        btnSwapReq.setVisibility(View.VISIBLE);
                                    } else {
                                        // SwapId is read only when a swap already exists, so
                                        // viewSwapDetails passes 0 if it is somehow reached
                                        // without one.
                                        SwapId = jObjData.getInt("SwapId");
                                        btnViewSwap.setVisibility(View.VISIBLE);
                                        // A zero OSSwapFromId with a non-zero OSSwapToId is worded
                                        // as a swap received by this staff member; a non-zero
                                        // OSSwapFromId is worded as one they requested.
                                        if (jObjData.getInt("OSSwapFromId") == 0) {
                                            txtSwapMsg.setText("Click on 'View' button to see the received  swap details.");
                                        } else {
                                            txtSwapMsg.setText("Click on 'View' button to see the requested swap details.");
                                        }
                                    }
                                } else {
                                    llSwapForm.setVisibility(View.GONE);
                                }
                                // These are assigned last, so an exception anywhere above leaves
                                // them unset and later requests send null values.
                                CurrentSessTypeId = jObjData.getInt("SessionTypeId");
                                ShiftId = jObjData.getInt("ShiftId");
                                // ForDate is kept in the database format, not the display format
                                // used for txtForDate.
                                ForDate = Common.getDateForDB(Common.getDateFromJSON(jObjData.getString("ForDate")));
                            }
                        } catch (Exception e) {
                            setError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network or conversion failure the spinner is hidden here as well as in
                    // setError, and the whole screen is replaced by the error message.
                    hideProgressDialog();
                    setError("Error occurred while getting rota details:" + t.getMessage());
                }
            });
        }

    }

    /**
     * Opens the open-shift screen with OSId as "osid". That is the claim id here, because btnClaim
     * is only shown in the claim branch.
     */
    public void viewOSDetails(View v) {
        Intent intent = new Intent(this, OpenShiftDetailActivity.class);
        intent.putExtra("osid", OSId);
        this.startActivity(intent);
    }

    /**
     * Opens the swap screen with the SwapId captured during load, passed as "sid".
     */
    public void viewSwapDetails(View v) {
        Intent intent = new Intent(this, SwapDetailActivity.class);
        intent.putExtra("sid", SwapId);
        this.startActivity(intent);
    }

    /**
     * Nothing is sent until the user confirms in the dialog built below.
     */
    public void cancelShift(View v) {
        confirmCancelShift().show();
    }

    /**
     * Builds the confirmation dialog. "Yes" posts a cancel for OSId on behalf of the logged-in
     * staff, and "No" only dismisses the dialog.
     */
    private AlertDialog confirmCancelShift() {
        return new AlertDialog.Builder(this)
                .setTitle("Cancel")
                .setMessage("Are you sure you want to cancel this shift and all related swap information if any?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog("Cancelling shift...");
                        // The request carries the open-shift id, the staff and user ids, and a
                        // notify flag set to true.
                        ClaimOS objCOS = new ClaimOS();
                        objCOS.setOsId(OSId);
                        objCOS.setStaffId(loggedStaff.getStaffId());
                        objCOS.setUserId(loggedStaff.getUserId());
                        objCOS.setNotify(true);
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        ApiInterface service = retrofit.create(ApiInterface.class);
                        Call<ResponseBody> call = service.cancelOpenShift(objCOS);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Errors here go to setOSError, which hides the spinner and writes
                                // the message into the open-shift section, leaving the rest of the
                                // screen as it was.
                                if (!response.isSuccessful()) {
                                    setOSError("Error occurred while cancelling open shift. Please try again later." + response.errorBody());
                                } else {
                                    try {
                                        String strResponse = response.body().string();
                                        JSONObject responseObj = new JSONObject(strResponse);
                                        JSONObject jObjData = responseObj.getJSONObject("d");
                                        // JSONObject.isNull is true both when "error" is absent
                                        // and when it is JSON null, so either one counts as
                                        // success.
                                        if (jObjData.isNull("error")) {
                                            Toast.makeText(getApplicationContext(), jObjData.getString("msg"), Toast.LENGTH_SHORT).show();
                                            hideProgressDialog();
                                            // On success the server's "msg" is shown as a toast
                                            // and MainActivity is started with no extra flags.
                                            // This activity is not finished here.
                                            Intent intent = new Intent(RotaDetailActivity.this, MainActivity.class);
                                            startActivity(intent);
                                        } else {
                                            setOSError(jObjData.getString("error"));
                                        }
                                    } catch (Exception e) {
                                        setOSError(e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                hideProgressDialog();
                                setOSError("Error occurred while cancelling open shift:" + t.getMessage());
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * The staff picker gets this entry's RDId under "rdid"; the choice made there is read back
     * from PrefManager in onRestart.
     */
    public void selectStaff(View v) {
        Intent intent = new Intent(this, RotaDetailStaffSelection.class);
        intent.putExtra("rdid", RDId);
        this.startActivity(intent);
    }

    /**
     * Sends a swap request for this entry to the staff member stored in rdSS. An empty stored
     * value stops it with an inline message and no request.
     */
    public void reqSwap(View v) {
        if (TextUtils.isEmpty(rdSS.getVal())) {
            setSWAPError("Staff required : Please select the staff with whom you want to swap the shift with.");
        } else {
            // Clears the swap section message so that any later error text is the only one shown.
            txtSwapMsg.setText("");
            ParamReqSwap objRS = new ParamReqSwap();
            objRS.dteFor = ForDate;
            objRS.ShiftId = ShiftId;
            objRS.RDIdFrom = RDId;
            // The stored selection value is parsed into the target staff integer, so it must hold
            // digits.
            objRS.StaffTo = new Integer(rdSS.getVal());
            objRS.UserId = loggedStaff.getUserId();
            // The note text is sent as typed, and may be empty.
            objRS.Note = txtSwapNotes.getText().toString();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiInterface service = retrofit.create(ApiInterface.class);
            Call<ResponseBody> call = service.RequestSwap(objRS);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Swap errors are written in red into the swap section; the other sections
                    // stay visible.
                    if (!response.isSuccessful()) {
                        setSWAPError("Error occurred while requesting swap. Please try again later." + response.errorBody());
                    } else {
                        try {
                            String strResponse = response.body().string();
                            JSONObject responseObj = new JSONObject(strResponse);
                            JSONObject jObjData = responseObj.getJSONObject("d");
                            // As in the cancel flow, success means "error" inside "d" is missing
                            // or null. The toast shows the server's "msg" before MainActivity
                            // opens.
                            if (jObjData.isNull("error")) {
                                Toast.makeText(getApplicationContext(), jObjData.getString("msg"), Toast.LENGTH_SHORT).show();
                                hideProgressDialog();
                                Intent intent = new Intent(RotaDetailActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                setSWAPError(jObjData.getString("error"));
                            }
                        } catch (Exception e) {
                            setSWAPError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressDialog();
                    setSWAPError("Error occurred while requesting swap:" + t.getMessage());
                }
            });
        }
    }

    /**
     * The session-type picker takes no extras; its choice comes back through PrefManager and
     * onRestart.
     */
    public void selectSessionType(View v) {
        startActivity(new Intent(this, RotaDetailSessTypeSelection.class));
    }

    /**
     * Sends a session-type change request using the type stored in rds. An empty value stops it
     * with an inline message, before anything is sent.
     */
    public void reqChange(View v) {
        if (TextUtils.isEmpty(rds.getVal())) {
            setRRError("Session type required : Please select the session type you want to change to.");
        } else {
            txtRRMsg.setText("");
            RotaRequest objRReq = new RotaRequest();
            // The current type comes from the last load, and the requested type is the stored
            // selection parsed as an integer.
            objRReq.currentSessTypeId = CurrentSessTypeId;
            objRReq.reqSessTypeId = new Integer(rds.getVal());
            objRReq.forDate = ForDate;
            objRReq.shiftId = ShiftId;
            // Staff id and user id both come from the logged-in staff read in onCreate.
            objRReq.staffId = loggedStaff.getStaffId();
            objRReq.userId = loggedStaff.getUserId();
            objRReq.notes = txtReqNotes.getText().toString();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiInterface service = retrofit.create(ApiInterface.class);
            Call<ResponseBody> call = service.addRotaRequest(objRReq);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        setRRError("Error occurred while adding rota request. Please try again later." + response.errorBody());
                    } else {
                        try {
                            String strResponse = response.body().string();
                            JSONObject responseObj = new JSONObject(strResponse);
                            JSONObject jObjData = responseObj.getJSONObject("d");
                            // Success follows the same pattern as the other actions: a server
                            // toast, then MainActivity; otherwise the server's error text appears
                            // in the request section.
                            if (jObjData.isNull("error")) {
                                Toast.makeText(getApplicationContext(), jObjData.getString("msg"), Toast.LENGTH_SHORT).show();
                                hideProgressDialog();
                                Intent intent = new Intent(RotaDetailActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                setRRError(jObjData.getString("error"));
                            }
                        } catch (Exception e) {
                            setRRError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressDialog();
                    setRRError("Error occurred while rota request:" + t.getMessage());
                }
            });
        }
    }

    /**
     * Re-applies non-cancellable on every call, so the user cannot dismiss the spinner while a
     * request is running.
     */
    private void showProgressDialog(String progressMsg) {
        progressDialog.setMessage(progressMsg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Used for failures while loading. It hides the details and every action form and shows only
     * the message block, so nothing half-filled stays on screen. It also hides the spinner.
     */
    private void setError(String msg) {
        //hide all forms
        llMsg.setVisibility(View.VISIBLE);
        llReqForm.setVisibility(View.GONE);
        llClaimForm.setVisibility(View.GONE);
        llSwapForm.setVisibility(View.GONE);
        llDetails.setVisibility(View.GONE);
        hideProgressDialog();
        //show error message
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Writes the message in the failure colour into the change-request row, where the request
     * status text normally goes.
     */
    private void setRRError(String msg) {
        txtRRMsg.setText(msg);
        txtRRMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Unlike the swap and change-request variants, this one also hides the spinner, which the
     * cancel flow showed before posting.
     */
    private void setOSError(String msg) {
        hideProgressDialog();
        txtOSMsg.setText(msg);
        txtOSMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Reuses the swap hint text view, replacing the 'View' instructions with the error in the
     * failure colour.
     */
    private void setSWAPError(String msg) {
        txtSwapMsg.setText(msg);
        txtSwapMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Hides and then dismisses the shared dialog, so it can safely be called again after it has
     * already been closed.
     */
    private void hideProgressDialog() {
        progressDialog.hide();
        progressDialog.dismiss();
    }

}
