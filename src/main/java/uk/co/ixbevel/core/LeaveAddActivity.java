/*
 * Lets a staff member apply for a new leave or edit an existing one, and sends it to the rota
 * server. onCreate reads the logged staff, leave type and shift from PrefManager, and the "lid"
 * extra picks the mode: zero starts from today's date with the default shift and amount, while any
 * other value fetches that leave and then its notes. Leave type and shift are chosen on other
 * screens that write to PrefManager, and onRestart reads them back. Date pickers and the
 * full/half-day radio buttons feed showFromDate, showToDate and autofillHours, and reqLeave checks
 * the form and posts it, all sharing the fields dteFrom, dteTo, lt and ls.
 */
package uk.co.ixbevel.core;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;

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
import uk.co.ixbevel.model.params.LeaveRequest;
import uk.co.ixbevel.model.params.ParamId;
import uk.co.ixbevel.model.params.ParamLH;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

/**
 * One screen covers both adding and updating; only lid tells them apart, and the same server call
 * saves both.
 */
public class LeaveAddActivity extends AppCompatActivity {

    /**
     * txtSess holds the leave amount that is sent as Sessions, and txtMsg shows errors in the
     * failed colour.
     */
    private TextView txtMsg,txtLTSelected,txtFromDate,txtToDate,txtSession,txtSess,txtLeaveUnit,txtNotes,txtNotesHistory;
    private Button btnLeaveReq;
    private RadioButton radFullday, radHalfday;
    private TableRow trLeaveType,trShift,trNotes;
    private ImageButton imgToDatePick,imgFrmDatePick,imgLSPick,imgLTPick;
    private ProgressDialog progressDialog;
    private LoggedStaff loggedStaff;
    /**
     * dteFrom stays null until a from-date is shown, and reqLeave refuses to send without it.
     * dteTo may stay null, in which case the from-date is also sent as the to-date.
     */
    private Date dteFrom,dteTo;
    /**
     * These seed the two date pickers and keep Calendar's 0-based month.
     */
    int from_year, from_month, from_day, to_year, to_month, to_day;
    /**
     * The selected leave type and shift, shared with the selection screens through PrefManager. A
     * leave type value of "0" means no type is chosen.
     */
    private CustListItem lt, ls;
    /**
     * Zero for a new leave; otherwise the id of the leave being edited, sent as LeaveId.
     */
    public Integer lid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_add);

        // One non-cancellable spinner with a transparent background is reused by every request
        // through showProgressDialog.
        progressDialog = new ProgressDialog(LeaveAddActivity.this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        lt = PrefManager.getInstance(getApplicationContext()).getLeaveType();
        ls = PrefManager.getInstance(getApplicationContext()).getLeaveShift();

        txtMsg = findViewById(R.id.txtMsg);
        txtLTSelected = findViewById(R.id.txtLTSelected);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtSession = findViewById(R.id.txtSession);
        txtLeaveUnit = findViewById(R.id.txtLeaveUnit);
        txtSess = findViewById(R.id.txtSess);
        txtNotes = findViewById(R.id.txtNotes);
        btnLeaveReq = findViewById(R.id.btnLeaveReq);
        imgToDatePick = findViewById(R.id.imgToDatePick);
        imgLSPick = findViewById(R.id.imgLSPick);
        txtNotesHistory = findViewById(R.id.txtNotesHistory);
        trNotes = findViewById(R.id.trNotes);
        radFullday = findViewById(R.id.radFullday);
        radHalfday = findViewById(R.id.radHalfday);
        // The full-day button carries the HALF_DAY_NO label and the half-day button carries
        // HALF_DAY_YES.
        radFullday.setText(Constants.HALF_DAY_NO);
        radHalfday.setText(Constants.HALF_DAY_YES);

        String lu = loggedStaff.getStaffLeaveUnit();
        // Capitalises only the first letter, so "HOURS" shows as "Hours". The unit string needs at
        // least one character for substring(0, 1).
        txtLeaveUnit.setText(lu.substring(0, 1).toUpperCase() + lu.substring(1).toLowerCase());

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the server works out the amount, the field is disabled and autofillHours fills it
        // instead.
        if(loggedStaff.isAutoCalcLeaveUnit()) txtSess.setEnabled(false);

        lid=0;
        // A missing extra keeps lid at 0, so the screen opens in add mode.
        if(getIntent().hasExtra("lid")) lid=getIntent().getIntExtra("lid",0);

        // Both pickers start at today, but dteFrom stays null, so no hours request is made until a
        // from-date is picked.
        if(lid==0){
            Calendar cal = Calendar.getInstance();
            from_year = to_year = cal.get(Calendar.YEAR);
            from_month =to_month = cal.get(Calendar.MONTH);
            from_day = to_day = cal.get(Calendar.DAY_OF_MONTH);
            txtLTSelected.setText(lt.getName());
            this.getSupportActionBar().setTitle("Apply leave");
            checkShiftSelection();
            setDefLeaveVal();
            trNotes.setVisibility(View.GONE);
        }
        else{
            this.getSupportActionBar().setTitle("Update leave");
            btnLeaveReq.setText("Update leave");
            trNotes.setVisibility(View.VISIBLE);
            loadLeaveDetails();
        }

        // Tapping either row opens a selection screen, whose choice returns through PrefManager
        // and onRestart.
        trLeaveType = findViewById(R.id.trLeaveType);
        trLeaveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLeaveType(view);
            }
        });
        trShift = findViewById(R.id.trShift);
        trShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLeaveShift(view);
            }
        });
    }
    /**
     * Puts in the all-shifts item from the staff record and the staff's default amount. Saving it
     * to PrefManager lets onRestart and the shift screen start from it.
     */
    private void setDefLeaveVal() {
        CustListItem cls=new CustListItem();
        cls.setName(loggedStaff.getAllShiftTxt());
        cls.setVal(loggedStaff.getAllShiftId());
        PrefManager.getInstance(getApplicationContext()).saveLeaveShift(cls);
        ls = cls;
        txtSession.setText(cls.getName());
        txtSess.setText(loggedStaff.getDefLeaveAmt());
    }
    /**
     * Fetches the leave with id lid; on success it fills the type, half-day state, dates, shift
     * and amount, and then calls loadNotes. An "error" key at the top level of the reply is
     * treated as a failure.
     */
    public void loadLeaveDetails(){
        showProgressDialog("Getting leave details...");
        ParamId pm=new ParamId(lid);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = api.getLeave(pm);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A screen destroyed meanwhile must not show the notes' progress dialog.
                if (isDestroyed()) return;
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting leave details. Please try again later."+response.errorBody());
                } else {
                    try {
                        // The spinner is hidden before parsing; setError hides it again on any
                        // later failure.
                        hideProgressDialog();
                        String json = response.body().string();
                        JSONObject obj = new JSONObject(json);
                        // "d" is read before the error check, so a reply without "d" ends in the
                        // catch block and shows the JSON exception's message.
                        JSONObject o = obj.getJSONObject("d");
                        if(obj.has("error"))  setError(obj.getString("error"));
                        else{
                            // lt is changed in place and saved back, so the type screen and
                            // onRestart see the edited leave's type.
                            lt.setName(o.getString("Name"));
                            lt.setVal(o.getString("LeaveTypeId"));
                            txtLTSelected.setText(lt.getName());
                            PrefManager.getInstance(getApplicationContext()).saveLeaveType(lt);
                            // The form defaults to full day and switches to half day, with the
                            // to-date picker locked, when IsHalfDay is true.
                            radHalfday.setChecked(false);
                            radFullday.setChecked(true);
                            if(o.getBoolean("IsHalfDay")) {
                                radHalfday.setChecked(true);
                                radFullday.setChecked(false);
                                imgToDatePick.setAlpha(75);  //0 is fully transparent and 255(the default) is totally opaque
                                imgToDatePick.setEnabled(false);
                            }
                            // Runs after the radio buttons are set so the shift picker's state
                            // matches the loaded leave.
                            checkShiftSelection();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(Common.getDateFromJSON(o.getString("FromDate")));
                            from_year = cal.get(Calendar.YEAR);
                            from_month =cal.get(Calendar.MONTH);
                            from_day = cal.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH is 0-based. The fields above keep it 0-based for the
                            // DatePickerDialog, and the display call gets month+1. A from-date of
                            // 14 July stores from_month=6 and passes 7.
                            // The to-date is set first, so the from-date's hours look-up also asks
                            // for the leave's own dates.
                            dteTo = Common.getDateFromJSON(o.getString("ToDate"));
                            // showFromDate also calls autofillHours, so with auto-calculation on a
                            // leave-hours request goes out here and its reply later replaces the
                            // Sessions text set below.
                            showFromDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH));

                            cal = Calendar.getInstance();
                            cal.setTime(Common.getDateFromJSON(o.getString("ToDate")));
                            to_year = cal.get(Calendar.YEAR);
                            to_month =cal.get(Calendar.MONTH);
                            to_day = cal.get(Calendar.DAY_OF_MONTH);
                            // showToDate calls autofillHours too, so a second hours request may
                            // follow.
                            showToDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH));

                            // The shift item is built from the leave's SessList names and
                            // SessIdList ids and saved the same way setDefLeaveVal does.
                            CustListItem cls=new CustListItem();
                            cls.setName(o.getString("SessList"));
                            cls.setVal(o.getString("SessIdList"));
                            txtSession.setText(cls.getName());
                            PrefManager.getInstance(getApplicationContext()).saveLeaveShift(cls);
                            ls = cls;
                            txtSess.setText(o.getString("Sessions"));
                            // Notes are asked for only after the details have loaded.
                            loadNotes(lid);
                        }
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure hides the spinner and shows the throwable's message.
                hideProgressDialog();
                setError("Error occurred while getting leave details:"+t.getMessage());
            }
        });
    }
    /**
     * Runs when the user comes back from a selection screen. It reloads lt and ls from
     * PrefManager, where those screens save the choice, and refreshes both labels without asking
     * again for hours.
     */
    @Override
    public void onRestart()
    {
        lt = PrefManager.getInstance(getApplicationContext()).getLeaveType();
        ls = PrefManager.getInstance(getApplicationContext()).getLeaveShift();
        super.onRestart();
        txtLTSelected.setText(lt.getName());
        txtSession.setText(ls.getName());
    }
    /**
     * Full day unlocks the to-date picker and half day locks it. dteTo keeps its value here; it is
     * only copied from the from-date the next time showFromDate runs. The shift picker state and
     * the hours are then refreshed.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radFullday:
                if (checked){
                    imgToDatePick.setAlpha(255);  //0 is fully transparent and 255(the default) is totally opaque
                    imgToDatePick.setEnabled(true);
                }
                break;
            case R.id.radHalfday:
                if (checked){
                    imgToDatePick.setAlpha(75);  //0 is fully transparent and 255(the default) is totally opaque
                    imgToDatePick.setEnabled(false);
                }
                break;
        }
        checkShiftSelection();
        autofillHours();
    }
    /**
     * The shift picker is locked only when full day is checked and the staff record has
     * isDisableLSForFullDay set; in every other case it is enabled.
     */
    private void checkShiftSelection(){
        if(radFullday.isChecked()) {
            if(loggedStaff.isDisableLSForFullDay()) {
                imgLSPick.setAlpha(75);  //0 is fully transparent and 255(the default) is totally opaque
                imgLSPick.setEnabled(false);
            } else{
                imgLSPick.setAlpha(255);
                imgLSPick.setEnabled(true);
            }
        }
        else{
            imgLSPick.setAlpha(255);
            imgLSPick.setEnabled(true);
        }
    }
    /**
     * Does nothing unless the staff has auto-calculation and a from-date exists. It sends the
     * staff id, both dates in database form (the to-date falls back to the from-date, so a lone 5
     * March sends 5 March twice) and HalfDay "1" or "0", then puts the formatted d.idDec into
     * txtSess.
     */
    public void autofillHours(){
        if(loggedStaff.isAutoCalcLeaveUnit() && dteFrom!=null) {
            showProgressDialog("Getting leave hours...");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                    .addConverterFactory(GsonConverterFactory.create()).build();
            ParamLH pm = new ParamLH();
            pm.staffId = loggedStaff.getStaffId();
            pm.frmDate = Common.getDateForDB(dteFrom);
            pm.toDate = pm.frmDate;
            if(dteTo!=null) pm.toDate = Common.getDateForDB(dteTo);
            pm.HalfDay = "0";
            if(radHalfday.isChecked()) pm.HalfDay = "1";
            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<ResponseBody> call = api.getLeaveHour(pm);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        setError("Error occurred while getting leave hours. Please try again later." + response.errorBody());
                    } else {
                        try {
                            hideProgressDialog();
                            String json = response.body().string();
                            JSONObject obj = new JSONObject(json);
                            JSONObject o = obj.getJSONObject("d");
                            // The error key is looked for at the top level of the reply, not
                            // inside "d".
                            if (obj.has("error")) setError(obj.getString("error"));
                            else txtSess.setText(Common.displayDecimal(o.getString("idDec")));
                        } catch (Exception e) {
                            setError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressDialog();
                    setError("Error occurred while getting leave hours:" + t.getMessage());
                }
            });
        }
    }
    /**
     * Checks that a leave type and a from-date are set, then builds one LeaveRequest. LeaveId 0
     * adds a leave and any other id updates one, using the same endpoint.
     */
    public void reqLeave(View view){
        if("0".equals(lt.getVal())){setError("Leave type required. Please select a leave type."); return;}
        if(dteFrom==null){setError("From date required. Please select a date to apply leave."); return;}
        LeaveRequest leave=new LeaveRequest();
        leave.LeaveId=lid;
        leave.staffId=loggedStaff.getStaffId();
        // lt's value has to be numeric text here.
        leave.leavetypeid=Integer.parseInt(lt.getVal());
        leave.frmDate = Common.getDateForDB(dteFrom);
        leave.toDate = leave.frmDate;
        if(dteTo!=null) leave.toDate = Common.getDateForDB(dteTo);
        // Sends whatever the amount field holds, whether it was typed, a default, or filled by
        // autofillHours.
        leave.Sessions=txtSess.getText().toString();
        // The shift ids come from ls, the item last saved by setDefLeaveVal, loadLeaveDetails or
        // the shift screen.
        leave.SessList = ls.getVal();
        leave.createdBy = loggedStaff.getUserId();
        leave.Notes = txtNotes.getText().toString();
        leave.HalfDay = "0";
        if(radHalfday.isChecked()) leave.HalfDay = "1";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create()).build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = api.addUpdLeaveInfoWithHalfDay(leave);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while saving leave request. Please try again later."+response.errorBody());
                } else {
                    try {
                        String json = response.body().string();
                        JSONObject obj = new JSONObject(json);
                        JSONObject o = obj.getJSONObject("d");
                        // Here the error sits inside "d"; isNull is true both for a JSON null and
                        // for a missing key, and either one counts as success.
                        if (o.isNull("error")) {
                            Toast.makeText(getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            // On success the server's msg is shown as a toast and the leave list
                            // opens.
                            Intent intent = new Intent(LeaveAddActivity.this, LeaveActivity.class);
                            startActivity(intent);
                        }
                        else setError(o.getString("error"));
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while saving leave request:"+t.getMessage());
            }
        });
    }

    /**
     * The chosen type is saved to PrefManager by the opened screen and read back in onRestart.
     */
    public void selectLeaveType(View view){
        startActivity(new Intent(this, LeaveBalanceSelection.class));
    }
    /**
     * The chosen shift comes back the same way, through PrefManager and onRestart.
     */
    public void selectLeaveShift(View view){
        startActivity(new Intent(this, LeaveShiftSelection.class));
    }
    /**
     * Fetches the notes for one leave and shows them, oldest format first as the server orders
     * them, in txtNotesHistory. An empty "error" string means success; if the key is missing,
     * getString throws and the catch shows the message.
     */
    public void loadNotes(int lid){
        showProgressDialog("Getting leave notes...");
        ParamId pm=new ParamId(lid);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = api.getLeaveNotes(pm);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting leave notes. Please try again later."+response.errorBody());
                } else {
                    try {
                        hideProgressDialog();
                        String json = response.body().string();
                        JSONObject obj = new JSONObject(json);
                        JSONObject o = obj.getJSONObject("d");
                        String error = o.getString("error");
                        if(error.isEmpty()){
                            JSONArray r=o.getJSONArray("Rows");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < r.length(); i++) {
                                JSONObject sro = r.getJSONObject(i);
                                // Each row becomes its Created and Name values on one line, then
                                // its Notes, then a blank line; row values A, B and C give "A,
                                // B\r\nC\r\n\n".
                                sb.append(String.format("%1$s, %2$s\r\n%3$s\r\n\n",
                                        sro.getString("Created"),
                                        sro.getString("Name"),
                                        sro.getString("Notes")
                                ));
                            }
                            txtNotesHistory.setText(sb.toString());
                        }
                        else setError(error);
                    } catch (Exception e) {
                        setError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while getting notes:"+t.getMessage());
            }
        });
    }
    /////////////date picker start///////////////////////////////////////////////
    public void setFromDate(View v) {
        // Dialog id 1 is the from-date picker and any other id is the to-date picker.
        // Activity.showDialog calls onCreateDialog only the first time for an id and reuses that
        // dialog afterwards.
        showDialog(1);
    }
    public void setToDate(View v) {
        showDialog(2);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // The pickers open at the stored year, 0-based month and day.
        if(id==1) return new DatePickerDialog(this, from_dateListener, from_year, from_month, from_day);
        else return new DatePickerDialog(this, to_DateSetListener, to_year, to_month, to_day);
    }
    private DatePickerDialog.OnDateSetListener from_dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selYear, int selMonth, int selDay) {
            // DatePicker months are 0-based, so one is added before calling showFromDate. Picking
            // 5 March gives selMonth=2, and showFromDate receives 3.
            showFromDate(selYear, selMonth+1, selDay);
        }
    };
    private DatePickerDialog.OnDateSetListener to_DateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selYear, int selMonth, int selDay) {
            // The same +1 month shift as the from-date listener.
            showToDate(selYear, selMonth+1, selDay);
        }
    };
    /**
     * Takes a 1-based month from both callers, stores the date in dteFrom, shows it, and refreshes
     * the hours.
     */
    private void showFromDate(int year, int month, int day) {
        dteFrom=Common.getDate(year, month, day);
        Calendar now = Calendar.getInstance();
        now.setTime(dteFrom);
        String s=Common.displayDate(dteFrom);
        txtFromDate.setText(s);
        // For half day the to-date mirrors the from-date, in the label and in dteTo.
        if(radHalfday.isChecked()) { txtToDate.setText(s); dteTo=dteFrom; }
        autofillHours();
    }
    /**
     * Takes a 1-based month, stores the date in dteTo, shows it, and refreshes the hours; the date
     * is used as given.
     */
    private void showToDate(int year, int month, int day) {
        dteTo=Common.getDate(year, month, day);
        Calendar now = Calendar.getInstance();
        now.setTime(dteTo);
        String s=Common.displayDate(dteTo);
        txtToDate.setText(s);
        autofillHours();
    }
    ///////////////date picker end///////////////////////////////////////
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this,LeaveActivity.class));
        return true;
    }
    /**
     * Each call replaces the message on the one shared dialog, so the newest request's text is
     * shown.
     */
    private void showProgressDialog(String msg){
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Hides the spinner first, so every error path also ends the progress dialog, then shows the
     * message in the failed colour.
     */
    private void setError(String msg){
        hideProgressDialog();
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }
    /**
     * Shows a message in the success colour, without touching the spinner.
     */
    private void setMsg(String msg){
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }
    /**
     * Used by both success and error paths, so it may run when the dialog is already hidden.
     */
    private void hideProgressDialog() {
        progressDialog.dismiss();
    }
}
