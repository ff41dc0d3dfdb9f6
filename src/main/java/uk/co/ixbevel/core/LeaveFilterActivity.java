/*
 * Shows the leave filter screen and keeps the shared leave filter settings in step with what is on
 * screen. Settings are read from PrefManager in onCreate, and each change is written straight back
 * by saving the whole settings object: the sort switch, the date picked in the dialog, and the
 * date re-shown at start-up. Leave type and status are chosen on separate screens, which save to
 * the same preferences. The bottom bar and action bar start other activities.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.LeaveFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class LeaveFilterActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private TableRow  trLeaveType, trStatus;
    private TextView txtMsg, dateView,txtLT,txtStatus;
    private Switch chkSBA;
    private LoggedStaff loggedStaff;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * The stored start date split into Calendar fields, with a zero-based month. These seed the
     * date picker dialog.
     */
    private int year, month, day;
    /**
     * Settings object read once in onCreate and saved whole after each change made here, so other
     * screens that read PrefManager see the change.
     */
    private LeaveFilterSetting lfs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_filter);

        // A spinner that can't be cancelled, on a transparent window background so only the
        // spinner shows over the screen.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Selected before the listener is attached, so marking the current tab does not start
        // MainActivity.
        navView.setSelectedItemId(R.id.navigation_myrota);
        navView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Returning true marks the item as selected in the bar. Only
                        // navigation_myrota returns true; the other tabs break out to return false
                        // and still start their activity.
                        switch (item.getItemId()) {
                            case R.id.navigation_myrota:
                                Intent myRota = new Intent(LeaveFilterActivity.this, MainActivity.class);
                                startActivity(myRota);
                                return true;
                            case R.id.navigation_leave:
                                Intent leave = new Intent(LeaveFilterActivity.this, LeaveActivity.class);
                                startActivity(leave);
                                break;
                            case R.id.navigation_notifications:
                                Intent notifications = new Intent(LeaveFilterActivity.this, NotifyActivity.class);
                                startActivity(notifications);
                                break;
                            case R.id.navigation_more:
                                Intent more = new Intent(LeaveFilterActivity.this, MoreActivity.class);
                                startActivity(more);
                                break;
                            case R.id.navigation_profile:
                                Intent profile = new Intent(LeaveFilterActivity.this, ProfileActivity.class);
                                startActivity(profile);
                                break;
                        }
                        return false;
                    }
                });

        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        // The settings must not be null, since their getters are used below without a check.
        lfs = PrefManager.getInstance(getApplicationContext()).getLeaveDetails();
        txtMsg=findViewById(R.id.txtMsg);
        getSupportActionBar().setTitle("My Leave");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dateView = findViewById(R.id.txtDate);
        dateView.setText(lfs.getFrmdatetxt());
        calendar = Calendar.getInstance();
        // The stored date value is converted to a Date so its year, month and day can be read out.
        calendar.setTime(Common.getDate(lfs.getFrmdateval()));
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // showDate takes a one-based month, so 5 March (MONTH 2) is passed as 3. It also replaces
        // the text set above with a freshly formatted date and saves the settings again.
        showDate(year, month + 1, day);

        txtLT=findViewById(R.id.txtLT);
        txtLT.setText(lfs.getLttxt());

        txtStatus=findViewById(R.id.txtStatus);
        txtStatus.setText(lfs.getStatustxt());

        chkSBA=findViewById(R.id.chkSBA);
        // Set before the listener is attached, so restoring the saved state does not trigger a
        // save.
        chkSBA.setChecked(lfs.getSortbydteInBool());
        chkSBA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSelection();
            }
        });

        trLeaveType=findViewById(R.id.trLeaveType);
        trLeaveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLeaveType(v);
            }
        });

        trStatus=findViewById(R.id.trStatus);
        trStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLeaveStatus(v);
            }
        });
    }
    /**
     * Stores the switch as "1" or "0" and saves the settings at once.
     */
    public void updateSelection(){
        lfs.setSortbydte(chkSBA.isChecked() ? "1" : "0");
        PrefManager.getInstance(getApplicationContext()).saveLeaveDetails(lfs);
    }
    /**
     * Opens the managed dialog with id 999, which onCreateDialog turns into the date picker.
     */
    public void setDate(View view) {
        showDialog(999);
    }
    public void selectLeaveType(View view) {
        Intent ltsel = new Intent(this, LeaveFilterTypeSelection.class);
        startActivity(ltsel);
    }

    public void selectLeaveStatus(View view) {
        Intent statussel = new Intent(this, LeaveStatusSelection.class);
        startActivity(statussel);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int selYear, int selMonth, int selDay) {
            // the picker's month is zero-based
            showDate(selYear, selMonth + 1, selDay);
        }
    };

    /**
     * Expects a one-based month, as both callers add one. It formats the date for display, stores
     * both the display text and the database form in the settings, and saves them.
     */
    private void showDate(int year, int month, int day) {
        Date date = Common.getDate(year, month, day);
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);

        String txt=Common.displayDate(date);
        dateView.setText(txt);
        lfs.setFrmdatetxt(txt);
        lfs.setFrmdateval(Common.getDateForDB(date));
        PrefManager.getInstance(getApplicationContext()).saveLeaveDetails(lfs);
    }

    /**
     * Every menu item, including the up arrow, starts LeaveActivity. This activity is not finished
     * here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, LeaveActivity.class));
        return true;
    }

    private void showProgressDialog(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Hides the spinner first so the message can be seen, then shows it in the failure colour.
     */
    private void setError(final String msg) {
        hideProgressDialog();
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    private void setMsg(final String msg) {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    private void hideProgressDialog() {
        progressDialog.hide();
    }
}
