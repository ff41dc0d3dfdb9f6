/*
 * Shows the settings screen for the logged-in staff member: three notification switches, an
 * accrual period dropdown, links to messaging, the store listing and logout, plus the bottom
 * navigation bar. The staff details saved in PrefManager set up the controls in onCreate.
 * loadAccPeriod then fills the dropdown from the server. Any later switch change or dropdown pick
 * calls updateSelection, which posts all three flags and the chosen period together. Only when the
 * server reports no error does it copy them into the saved staff details. Both network calls run
 * asynchronously through Retrofit and report their outcome in txtMsg.
 */
package uk.co.ixbevel.core;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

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
import uk.co.ixbevel.model.Constants;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.ParamStaffId;
import uk.co.ixbevel.model.params.UserSetting;
import uk.co.ixbevel.serv.BottomMenuHelper;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class MoreActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Staff details read from preferences in onCreate. updateSelection changes and saves this same
     * object again once the server accepts a change.
     */
    private LoggedStaff loggedStaff;

    private Spinner drpAccPeriod;
    private Button logOutButton;
    private Switch chkLeave;
    private Switch chkRota;
    private Switch chkOS;
    private TextView txtMsg;
    private TextView txtVNo;
    private TableRow trAdmin;
    private TableRow trSupport;
    private TableRow trVNo;
    private ImageButton imgMA;
    private ImageButton imgMS;

    /**
     * Parallel lists filled by loadAccPeriod: index i holds the Id and Name of the i-th period, so
     * one spinner position indexes both lists.
     */
    private final ArrayList<String> arrAccId = new ArrayList<String>();
    private final ArrayList<String> arrAccText = new ArrayList<String>();
    /**
     * The period currently chosen on screen. It starts from the stored default and is changed by
     * onItemSelected. It is written to loggedStaff only after a successful update.
     */
    private int DefAccId = 0;
    private String DefACCText = "";

    private ProgressDialog progressDialog;
    BottomNavigationView nav_view;
    /**
     * Counts spinner selection callbacks so onItemSelected can ignore the first one. Android
     * delivers that callback for the initial selection once the adapter is set, not for a user
     * pick.
     */
    private int iCountAdapterCalls = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        nav_view = findViewById(R.id.nav_view);
        BottomMenuHelper.showBadge(MoreActivity.this, nav_view);

        // Every request in this screen reuses this one dialog; showProgressDialog and
        // hideProgressDialog only change its message and visibility.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        logOutButton = findViewById(R.id.btnLogOut);
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });

        trAdmin = findViewById(R.id.trAdmin);
        trAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgAdmin();
            }
        });

        trSupport = findViewById(R.id.trSupport);
        trSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgSupport();
            }
        });

        trVNo = findViewById(R.id.trVNo);
        trVNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_more);
        // The leave, profile and notifications branches break out to finish(), so this screen
        // closes behind the newly started one. The myrota branch returns true before finish(), so
        // this screen stays open underneath the rota screen. Selecting more again does nothing.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.navigation_myrota:
                        intent = new Intent(MoreActivity.this, MainActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.navigation_leave:
                        intent = new Intent(MoreActivity.this, LeaveActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.navigation_profile:
                        intent = new Intent(MoreActivity.this, ProfileActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.navigation_notifications:
                        intent = new Intent(MoreActivity.this, NotifyActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.navigation_more:
                        return true;
                }
                finish();
                return false;
            }
        });

        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();

        drpAccPeriod = findViewById(R.id.drpAccPeriod);

        chkLeave = findViewById(R.id.chkLeave);
        chkRota = findViewById(R.id.chkRota);
        txtMsg = findViewById(R.id.txtMsg);
        txtVNo = findViewById(R.id.txtVNo);

        // The switches are set before their listeners are attached below, so loading the stored
        // values does not trigger updateSelection.
        chkLeave.setChecked(loggedStaff.isNotifyleave());
        chkRota.setChecked(loggedStaff.isNotifyRota());

        chkOS = findViewById(R.id.chkOS);
        chkOS.setChecked(loggedStaff.isNotifyOpenShift());

        chkLeave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSelection();
            }
        });

        chkRota.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSelection();
            }
        });

        chkOS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSelection();
            }
        });

        DefAccId = loggedStaff.getDefAccId();
        DefACCText = loggedStaff.getDefAccText();

        txtVNo.setText(Constants.VERSION_NO);

        // Runs asynchronously; the spinner stays empty until the response arrives.
        loadAccPeriod();

        drpAccPeriod.setOnItemSelectedListener(this);

        getSupportActionBar().setTitle("OmniRota - More");
    }

    /**
     * The first callback leaves iCountAdapterCalls at 1 and is skipped; from 2 onward the position
     * is mapped back through the parallel lists. Example: with period Ids "4","7","9", picking the
     * third entry gives position 2, so DefAccId becomes 9 with its matching name, and
     * updateSelection sends it with the current switch states.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        iCountAdapterCalls++;
        // Do not allow changes on app load
        if (iCountAdapterCalls > 1) {
            DefAccId = Integer.parseInt(arrAccId.get(position));
            DefACCText = arrAccText.get(position);
            updateSelection();
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }

    /**
     * Clears the stored login through PrefManager and opens the login screen.
     */
    public void logOut() {
        PrefManager.getInstance(getApplicationContext()).logout();
        Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Both messaging rows open MessageActivity and differ only in the msgtypeid extra: 1 here, 2
     * in msgSupport.
     */
    public void msgAdmin() {
        Intent intent = new Intent(MoreActivity.this, MessageActivity.class);
        intent.putExtra("msgtypeid", 1);
        startActivity(intent);

    }

    public void msgSupport() {
        Intent intent = new Intent(MoreActivity.this, MessageActivity.class);
        intent.putExtra("msgtypeid", 2);
        startActivity(intent);
    }

    /**
     * Tries the market: URI first, which only a store app can handle. When no activity accepts it,
     * startActivity throws ActivityNotFoundException and the same listing opens as a web page
     * instead.
     */
    public void checkVersion() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Sends the complete settings state, not just the control that changed: the three switch flags
     * as "1"/"0" strings plus DefAccId. The Retrofit client is rebuilt on each call, using the
     * base URL that Common.getRotaURL derives from the stored PCode.
     */
    public void updateSelection() {
        showProgressDialog("Updating settings...");

        UserSetting usObject = new UserSetting();
        usObject.userid = loggedStaff.getUserId();
        usObject.DefAccId = DefAccId;
        usObject.NotifyLeave = chkLeave.isChecked() ? "1" : "0";
        usObject.NotifyRota = chkRota.isChecked() ? "1" : "0";
        usObject.NotifyOpenShift = chkOS.isChecked() ? "1" : "0";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = apiService.updateUserSetting(usObject);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed first so that every branch below, including the early
                // return, leaves the screen usable.
                hideProgressDialog();
                if (!response.isSuccessful()) {
                    setError("Error occurred while updating settings. Please try again later.");
                    return;
                }

                try {
                    // The reply wraps its payload in "d". getString throws when "error" or "msg"
                    // is missing, and that exception is handled by the catch below.
                    JSONObject jObj = new JSONObject(response.body().string()).getJSONObject("d");

                    String strMsg = jObj.getString("error");

                    // An empty error string means success. Only then are the on-screen values
                    // copied into loggedStaff and saved. On a server error the switches keep the
                    // user's positions, but the stored settings remain as before.
                    if (strMsg.isEmpty()) {
                        loggedStaff.setNotifyleave(chkLeave.isChecked());
                        loggedStaff.setNotifyRota(chkRota.isChecked());
                        loggedStaff.setNotifyOpenShift(chkOS.isChecked());
                        loggedStaff.setDefAccId(DefAccId);
                        loggedStaff.setDefAccText(DefACCText);
                        PrefManager.getInstance(getApplicationContext()).updateStaffSetting(loggedStaff);
                        setMsg(jObj.getString("msg"));
                    } else {
                        setError(strMsg);
                    }
                } catch (Exception e) {
                    // Handles a null body, malformed JSON and missing keys the same way, by
                    // showing the exception message.
                    setError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while while updating settings. :" + t.getMessage());
            }
        });
    }

    /**
     * Fetches the staff member's accrual periods and fills the spinner, preselecting the period
     * whose Id equals DefAccId.
     */
    public void loadAccPeriod() {
        showProgressDialog("Getting accrual period...");

        ParamStaffId pObject = new ParamStaffId(loggedStaff.getStaffId());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = apiService.getStaffAccrualPeriod(pObject);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressDialog();
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting accrual period. Please try again later.");
                    return;
                }

                try {
                    JSONObject jObj = new JSONObject(response.body().string()).getJSONObject("d");

                    String strMsg = jObj.getString("error");

                    if (strMsg.isEmpty()) {
                        JSONArray jArray = jObj.getJSONArray("Rows");

                        // Stays 0 when no Id matches DefAccId, so the first period is shown.
                        // Example: Ids "4","7","9" with DefAccId 7 give SelpIndex 1.
                        int SelpIndex = 0;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jPObj = jArray.getJSONObject(i);
                            arrAccId.add(jPObj.getString("Id"));
                            arrAccText.add(jPObj.getString("Name"));
                            if (DefAccId == Integer.parseInt(jPObj.getString("Id"))) {
                                SelpIndex = i;
                            }
                        }

                        // The adapter is built on arrAccText itself, so spinner positions line up
                        // with the entries in arrAccId.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                getApplicationContext(), android.R.layout.simple_spinner_item, arrAccText);

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        drpAccPeriod.setAdapter(dataAdapter);

                        // The selection callback that follows setting the adapter is the first one
                        // onItemSelected receives, and it ignores it.
                        drpAccPeriod.setSelection(SelpIndex);
                    } else {
                        setError(strMsg);
                    }
                } catch (Exception e) {
                    setError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                setError("Error occurred while getting accrual period.:" + t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Called at the start of each request; every response and failure path in this class dismisses
     * the dialog again, directly or through setError.
     */
    private void showProgressDialog(String msg) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Also dismisses the progress dialog, so error paths show the message with the screen
     * unblocked.
     */
    private void setError(String msg){
        hideProgressDialog();
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Unlike setError, this leaves the dialog alone, because its only caller has already dismissed
     * it.
     */
    private void setMsg(String msg) {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }

}
