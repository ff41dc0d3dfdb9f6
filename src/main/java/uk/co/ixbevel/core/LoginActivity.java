/*
 * Handles staff sign-in through a chain of asynchronous Retrofit calls, each started from the
 * previous call's callback. If a stored logged-in flag is set, onCreate forwards straight to the
 * notification screen. Otherwise the practice code is checked against the admin API, and the value
 * the server returns is saved. That saved value builds the base URL for every later call:
 * authentication (sent with a Firebase instance token), then the user's settings, after which
 * default filters are stored and the main screen opens. The forgot-details link reuses the
 * practice-code step and then asks the server to email the login details. Failures end in
 * setError, which hides the spinner and re-enables the login button that each chain disables.
 */
package uk.co.ixbevel.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.AjaxOutput;
import uk.co.ixbevel.model.Constants;
import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.LeaveFilterSetting;
import uk.co.ixbevel.model.params.ParamAD;
import uk.co.ixbevel.model.params.ParamEP;
import uk.co.ixbevel.model.params.ParamPD;
import uk.co.ixbevel.model.params.ParamUserId;
import uk.co.ixbevel.model.params.RotaFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "OmniRota";
    private EditText usernameEditText;
    private EditText pCodeEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView txtErr;
    private TextView txtFP;
    /**
     * A single dialog is shared by every step of both chains; each step only swaps its message
     * through showProgressDialog, so one spinner stays up across consecutive requests.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled asynchronously by login(). checkLoginDetails runs only once the token request has
     * completed, so it sends an empty value only when that request failed.
     */
    private String deviceId = "";
    private TextView lbVNo;
    private TextView txtMailTo;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // KEY_LOGGEDIN is written true only at the end of setLoginDetails, so a returning user who
        // completed the whole chain skips this form and goes to NotifyActivity.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PrefManager.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean(PrefManager.KEY_LOGGEDIN, false)) {
            startActivity(new Intent(this, NotifyActivity.class));
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pCodeEditText = (EditText) findViewById(R.id.txtPCode);
        usernameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        txtErr = (TextView) findViewById(R.id.txtError);

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        txtFP = (TextView) findViewById(R.id.txtFP);
        txtFP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        // The dialog is created once here and reused, never recreated, by showProgressDialog and
        // hideProgressDialog.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        // Not cancelable, so the user cannot dismiss the spinner while a request is in flight;
        // showProgressDialog sets this again on each call.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The transparent window background leaves only the spinner and its message visible over
        // the form.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loginButton.requestFocus();

        lbVNo = (TextView) findViewById(R.id.lbVNo);
        lbVNo.setText(Constants.VERSION_NO);

        txtMailTo = (TextView) findViewById(R.id.txtMailTo);
        txtMailTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail();
            }
        });
    }

    private void sendSupportEmail () {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@hrportal.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OmniRota login details");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    /**
     * Back is swallowed, so the user cannot leave this screen with the back button.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    /**
     * Entry point for the login button. The token request starts before validation, so it is
     * issued even when validation fails and the method returns early.
     */
    public void login() {

        // Runs in parallel with validation and the practice-code check. Authentication waits for it.
        final Task<InstanceIdResult> tokenTask = FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    deviceId = task.getResult().getToken();
                }
            });

        if (!validateLogin(true)) {
            setError("Please enter valid details");
            return;
        }

        // Disabled here to block a second chain from starting; each outcome re-enables it through
        // setError, or leaves this screen on success.
        loginButton.setEnabled(false);

        showProgressDialog("Checking practice code...");

        ParamPD paramPD = new ParamPD();
        paramPD.pCode = pCodeEditText.getText().toString();

        // Built against the fixed admin URL because the practice-specific URL used by later calls
        // depends on the value saved below, which does not exist yet.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.API_ADMIN_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<AjaxOutput> call = api.getpracticeDetails(paramPD);
        call.enqueue(new Callback<AjaxOutput>() {
            @Override
            public void onResponse(Call<AjaxOutput> call, Response<AjaxOutput> response) {
                // Hidden before any branch so an error path leaves no spinner; the accepted branch
                // shows it again with a new message.
                hideProgressDialog();
                if (!response.isSuccessful()) {
                    setError("Error while validating practice code");
                    return;
                }

                AjaxOutput resp = response.body();
                // An id of 0 marks a rejected practice code, and the server's error text is shown.
                // Any other id means accepted, and msg carries the value that savePCode stores for
                // Common.getRotaURL.
                if (resp.getD().getId() == 0) {
                    setError(resp.getD().getError());
                } else {
                    showProgressDialog("Practice code valid. Checking login details...");
                    // Must be saved before checkLoginDetails runs, since that method builds its
                    // base URL from getPCode.
                    PrefManager.getInstance(getApplicationContext()).savePCode(resp.getD().getMsg());
                    // Listeners run in the order they were added, so deviceId is set by then.
                    tokenTask.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            checkLoginDetails();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<AjaxOutput> call, Throwable t) {
                hideProgressDialog();
                setError("Error while validating practice code :" + t.getMessage());
            }
        });
    }

    /**
     * Handler for the forgot-details link. It mirrors login's practice-code step but validates
     * without the password and ends in emailLoginDetails instead of authentication.
     */
    public void sendEmail() {

        if (!validateLogin(false)) {
            setError("Please enter valid details");
            return;
        }

        loginButton.setEnabled(false);

        showProgressDialog("Checking practice code...");

        ParamPD paramPD = new ParamPD();
        paramPD.pCode = pCodeEditText.getText().toString();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.API_ADMIN_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<AjaxOutput> call = api.getpracticeDetails(paramPD);
        call.enqueue(new Callback<AjaxOutput>() {
            @Override
            public void onResponse(Call<AjaxOutput> call, Response<AjaxOutput> response) {
                hideProgressDialog();
                if (!response.isSuccessful()) {
                    setError("Error while validating practice code");
                    return;
                }

                AjaxOutput resp = response.body();
                if (resp.getD().getId() == 0) {
                    setError(resp.getD().getError());
                } else {
                    showProgressDialog("Practice code valid. Checking email...");
                    // Saved before emailLoginDetails, which reads it back to build its base URL.
                    PrefManager.getInstance(getApplicationContext()).savePCode(resp.getD().getMsg());
                    emailLoginDetails();
                }
            }

            @Override
            public void onFailure(Call<AjaxOutput> call, Throwable t) {
                hideProgressDialog();
                setError("Error while validating practice code :" + t.getMessage());
            }
        });
    }

    /**
     * Asks the practice's server to email the login details to the entered address.
     */
    public void emailLoginDetails() {

        showProgressDialog("Getting login details...");
        ParamEP paramEP = new ParamEP();
        paramEP.email = usernameEditText.getText().toString();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<AjaxOutput> call = api.emailPassword(paramEP);
        call.enqueue(new Callback<AjaxOutput>() {
            @Override
            public void onResponse(Call<AjaxOutput> call, Response<AjaxOutput> response) {
                hideProgressDialog();
                if (!response.isSuccessful()) {
                    setError("Error occurred while emailing login details. Please try again later.");
                    return;
                }

                AjaxOutput resp = response.body();
                // Success here is signalled by an empty error string rather than by the id check
                // used for the practice code; the server's msg is then shown in the success
                // colour.
                if (resp.getD().getError().isEmpty()) {
                    setMsg(resp.getD().getMsg());
                } else {
                    setError(resp.getD().getError());
                }
            }

            @Override
            public void onFailure(Call<AjaxOutput> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while emailing login details. :" + t.getMessage());
            }
        });
    }

    /**
     * Authenticates with the entered email and password, the token captured in deviceId, and
     * device type "A". The reply is read as raw JSON instead of AjaxOutput so that the many staff
     * fields inside "d" can be picked out directly.
     */
    public void checkLoginDetails() {

        showProgressDialog("Authenticating...");
        ParamAD paramAD = new ParamAD();
        paramAD.email = usernameEditText.getText().toString();
        paramAD.pwd = passwordEditText.getText().toString();
        paramAD.deviceid = deviceId;
        paramAD.devicetype = "A";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = api.authUser(paramAD);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // An unparsable body of a successful reply lands in the catch below.
                if (!response.isSuccessful()) {
                    // setError also hides the spinner shown above, so no separate hide is needed
                    // on this path.
                    setError("Error while calling login details. " + response.errorBody());
                    return;
                }

                try {
                    // The body stream can be read only once, so it is turned into a string a
                    // single time and then parsed.
                    String responseStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    jsonObject = jsonObject.getJSONObject("d");
                    String errStr = jsonObject.getString("error");
                    // An empty error string means the credentials were accepted. Any of the
                    // getInt, getString or getBoolean calls below throws if its key is absent or
                    // has the wrong type, which lands in the catch.
                    if (errStr.isEmpty()) {
                        // The email comes from the request parameters, not from the reply; every
                        // other field is read from the "d" object.
                        LoggedStaff staffDet = new LoggedStaff(jsonObject.getInt("StaffId"), jsonObject.getInt("UserId"),
                                paramAD.email,jsonObject.getString("Name"),
                                jsonObject.getInt("LeaveUnit"), jsonObject.getString("WorkingUnit"),
                                jsonObject.getBoolean("AutoCalcLeaveUnit"), jsonObject.getBoolean("DisableLSForFullDay"),
                                jsonObject.getString("AllShiftId"), jsonObject.getString("AllShiftTxt"),
                                jsonObject.getString("DefLeaveAmt"), jsonObject.getBoolean("OSClaimAllow"),
                                jsonObject.getBoolean("OSCancelAllow"), jsonObject.getBoolean("OSSwapAllow"),
                                jsonObject.getBoolean("OSEnabled"));

                        // The staff details are stored now, and updateStaffSetting in
                        // setLoginDetails later adds the per-user settings to the same stored
                        // record.
                        PrefManager.getInstance(getApplicationContext())
                                .saveStaffDetails(staffDet);

                        setLoginDetails(staffDet);
                    } else {
                        setError(errStr);
                    }

                } catch (Exception e) {
                    setError("Error while setting login details:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error while getting login details:" + t.getMessage());
            }
        });
    }

    /**
     * Last step of the chain. It fetches the user's settings by user id, stores them with fresh
     * default filters, marks the session logged in, and opens MainActivity. The dialog stays up
     * through the call because only the failure paths and the success branch remove it.
     */
    public void setLoginDetails(LoggedStaff staffDet) {

        showProgressDialog("Preparing user settings...");
        ParamUserId paramUserId = new ParamUserId(staffDet.getUserId());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = api.getUserSetting(paramUserId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!response.isSuccessful()) {
                    setError("Error while setting login details. " + response.errorBody());
                    return;
                }

                try {
                    String responseStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    jsonObject = jsonObject.getJSONObject("d");
                    String errStr = jsonObject.getString("error");
                    if (errStr.isEmpty()) {
                        // Dismissed rather than hidden because this activity finishes on this
                        // branch and the dialog is not shown again.
                        progressDialog.dismiss();

                        // The default account text is taken from the reply's msg field, which here
                        // carries that text rather than a status message.
                        staffDet.setDefAccId(jsonObject.getInt("DefAccId"));
                        staffDet.setDefAccText(jsonObject.getString("msg"));
                        staffDet.setNotifyRota(jsonObject.getBoolean("NotifyRota"));
                        staffDet.setNotifyleave(jsonObject.getBoolean("NotifyLeave"));
                        staffDet.setNotifyOpenShift(jsonObject.getBoolean("NotifyOpenShift"));

                        PrefManager.getInstance(getApplicationContext())
                            .updateStaffSetting(staffDet);

                        //DefaultFilter for RotaDetails
                        RotaFilterSetting rotaFilterSetting = PrefManager.getInstance(getApplicationContext()).getRotaDetails();
                        rotaFilterSetting.setWeeks(2);
                        // Today's date is stored twice, once formatted for display and once in the
                        // form sent to the server; the two come from separate Calendar calls.
                        rotaFilterSetting.setFrmdatetxt(Common.displayDate(Calendar.getInstance().getTime()));
                        rotaFilterSetting.setFrmdateval(Common.getDateForDB(Calendar.getInstance().getTime()));
                        rotaFilterSetting.setSesstxt("All");
                        rotaFilterSetting.setSessval("");
                        rotaFilterSetting.setShifttxt("All");
                        rotaFilterSetting.setShiftval("");
                        PrefManager.getInstance(getApplicationContext()).saveRotaDetails(rotaFilterSetting);

                        //DefaultFilter for ReportDetails
                        CustListItem rdPeriod = PrefManager.getInstance(getApplicationContext()).getRDSessType();
                        rdPeriod.setName("Select");
                        rdPeriod.setVal("");
                        PrefManager.getInstance(getApplicationContext()).saveRDSessType(rdPeriod);
                        CustListItem rdStafSel = PrefManager.getInstance(getApplicationContext()).getRDStaffSel();
                        rdStafSel.setName("Select");
                        rdStafSel.setVal("");
                        PrefManager.getInstance(getApplicationContext()).saveRDStaffSel(rdStafSel);

                        //DefaultFilter for LeaveDetails
                        LeaveFilterSetting leaveFilterSetting = PrefManager.getInstance(getApplicationContext()).getLeaveDetails();
                        leaveFilterSetting.setFrmdatetxt(Common.displayDate(Calendar.getInstance().getTime()));
                        leaveFilterSetting.setFrmdateval(Common.getDateForDB(Calendar.getInstance().getTime()));
                        leaveFilterSetting.setLttxt("All");
                        leaveFilterSetting.setLtval("");
                        leaveFilterSetting.setSortbydte("0");
                        PrefManager.getInstance(getApplicationContext()).saveLeaveDetails(leaveFilterSetting);

                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PrefManager.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                        // The flag is set only once the settings and default filters are stored,
                        // so a failed step leaves the next launch on this screen.
                        sharedPreferences.edit().putBoolean(PrefManager.KEY_LOGGEDIN, true).apply();

                        // A completed login opens MainActivity, while a later launch with the
                        // stored flag opens NotifyActivity from onCreate.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        setError(errStr);
                    }
                } catch (Exception e) {
                    setError("Error while setting login details:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error while settting login details:" + t.getMessage());
            }
        });
    }


    /**
     * Checks every field even after one fails, so all field errors show at once. Example with
     * checkPassword false, an empty practice code and email "abc": the practice code is flagged as
     * empty, "abc" fails the email pattern and is flagged, the password is not checked, and the
     * method returns false. A passing field has its earlier error cleared with null.
     */
    public boolean validateLogin(boolean checkPassword) {

        boolean valid = true;

        String pCode = pCodeEditText.getText().toString();
        String email = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        //Check for practice code
        if (pCode.isEmpty()) {
            pCodeEditText.setError("Enter practice code");
            valid = false;
        } else {
            pCodeEditText.setError(null);
        }

        //Check for Username
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            usernameEditText.setError(null);
        } else {
            usernameEditText.setError("Enter a valid email address");
            valid = false;
        }

        //Check for Pwd
        if (checkPassword) {
            if (password.isEmpty()) {
                passwordEditText.setError("Enter password");
                valid = false;
            } else {
                passwordEditText.setError(null);
            }
        }

        return valid;
    }

    /**
     * Reuses the single dialog; calling it again while the dialog is already showing just replaces
     * the message, which is how steps report progress.
     */
    private void showProgressDialog(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Error paths rely on this to hide the spinner and re-enable the login button, so callers only
     * need to call it.
     */
    private void setError(String msg) {
        hideProgressDialog();
        loginButton.setEnabled(true);
        txtErr.setText(msg);
        txtErr.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Unlike setError, this leaves the dialog as it is, so its caller hides it first; the text is
     * shown in the success colour.
     */
    private void setMsg(String msg) {
        loginButton.setEnabled(true);
        txtErr.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtErr.setText(msg);
    }

    /**
     * hide keeps the dialog object for reuse by showProgressDialog, where dismiss would tear it
     * down.
     */
    private void hideProgressDialog() {
        progressDialog.hide();
    }
}
