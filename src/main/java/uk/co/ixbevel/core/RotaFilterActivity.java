/*
 * Edits the rota filter kept in preferences as a RotaFilterSetting: a start date, a number of
 * weeks, and session type, shift and status values chosen on separate screens. onCreate reads the
 * stored filter and fills the views from it. Each date or week change is saved back through
 * PrefManager straight away, so there is no separate save step. Tapping a row opens its selection
 * activity, while the bottom navigation and any action-bar item start other top-level activities.
 * The spinner listener counts its calls so that the selection made while loading is not treated as
 * a user change.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.ixbevel.R;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.RotaFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class RotaFilterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private LoggedStaff loggedStaff;
    private Button logOutButton;
    private RotaFilterSetting rfs;

    private ProgressDialog progressDialog;

    private TextView dateView;
    private DatePicker datePicker;
    private Calendar calendar;
    private int year, month, day;
    private SimpleDateFormat dateFormat;

    private TextView txtSess;
    private TextView txtShift;
    private TextView txtStatus;

    private TableRow trSessType;
    private TableRow trShift;
    private TableRow trStatus;
    private TextView txtMsg;
    private Spinner drpWeeks;

    /**
     * Lives for the activity instance, so a recreated activity starts counting from zero again.
     */
    private  int iCountAdapterCalls = 0;
    private int DefWeekVal = 1;
    /**
     * Spinner positions map one-to-one to these week counts, so position 6 means 12 weeks;
     * loadWeeks holds the reverse mapping.
     */
    String[] arrWeekVal = {"1", "2", "3", "4", "5", "6", "12"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rota_filter);
        // Built once and reused by showProgressDialog, with a transparent window background and no
        // cancelling by the user.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_myrota);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Only the My Rota item returns true, so it is the only item the bar shows as
            // selected; the other items open their activity while the bar keeps its current
            // highlight.
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_myrota:
                        Intent mainAct = new Intent(RotaFilterActivity.this, MainActivity.class);
                        startActivity(mainAct);
                        return true;
                    case R.id.navigation_leave:
                        Intent leaveAct = new Intent(RotaFilterActivity.this, LeaveActivity.class);
                        startActivity(leaveAct);
                        break;

                    case R.id.navigation_notifications:
                        Intent repAct = new Intent(RotaFilterActivity.this, NotifyActivity.class);
                        startActivity(repAct);
                        break;
                    case R.id.navigation_profile:
                        Intent ProfileAct = new Intent(RotaFilterActivity.this, ProfileActivity.class);
                        startActivity(ProfileAct);
                        break;
                    case R.id.navigation_more:
                        Intent settingAct = new Intent(RotaFilterActivity.this, MoreActivity.class);
                        startActivity(settingAct);
                        break;
                }
                return false;
            }
        });
        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        rfs = PrefManager.getInstance(getApplicationContext()).getRotaDetails();
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        drpWeeks = (Spinner) findViewById(R.id.drpWeeks);
        // The stored week count must be read before loadWeeks, which turns it into the spinner's
        // initial position; the listener is attached afterwards.
        DefWeekVal = rfs.getWeeks();
        this.loadWeeks();
        drpWeeks.setOnItemSelectedListener(this);

        getSupportActionBar().setTitle(PrefManager.getInstance(getApplicationContext()).getRotaTabTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dateView = findViewById(R.id.txtDate);
        dateView.setText(rfs.getFrmdatetxt());
        // The stored date value is parsed to seed year, month and day, which the date dialog later
        // opens on. Calendar months start at 0, so 1 is added for showDate: a March date has MONTH
        // 2 and is passed as 3.
        Calendar CC = Calendar.getInstance();
        CC.setTime(Common.getDate(rfs.getFrmdateval()));
        year = CC.get(Calendar.YEAR);
        month = CC.get(Calendar.MONTH);
        day = CC.get(Calendar.DAY_OF_MONTH);
        // This also rewrites the date text from the parsed value and saves the filter once each
        // time the screen opens.
        this.showDate(year, month+1, day);

        txtSess = (TextView) findViewById(R.id.txtSess);
        // The three row labels are filled only here in onCreate, from the stored filter.
        txtSess.setText(rfs.getSesstxt());
        txtShift = (TextView) findViewById(R.id.txtStaffFrom);
        txtShift.setText(rfs.getShifttxt());
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtStatus.setText(rfs.getStatustxt());
        trSessType = (TableRow)findViewById(R.id.trSessType);
        trSessType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSessionType(view);
            }
        });
        trShift = (TableRow)findViewById(R.id.trShift);
        trShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectShift(view);
            }
        });
        trStatus = (TableRow)findViewById(R.id.trStatus);
        trStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectStatus(view);
            }
        });
    }

    public void setDate(View view) {
        // 999 is the only id onCreateDialog answers; Activity's managed dialogs create the picker
        // once and show that same instance on later calls.
        showDialog(999);
    }

    /**
     * The three select methods only start their selection activity, and this activity stays on the
     * back stack underneath.
     */
    public void selectSessionType(View view) {
        Intent intent = new Intent(RotaFilterActivity.this, RotaSessTypeSelection.class);
        startActivity(intent);
    }

    public void selectShift(View view) {
        Intent intent = new Intent(RotaFilterActivity.this, RotaShiftSelection.class);
        startActivity(intent);
    }

    public void selectStatus(View view) {
        Intent intent = new Intent(RotaFilterActivity.this, RotaStatusSelection.class);
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Opens on the date read in onCreate; any other id gets null.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private final DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override

        public void onDateSet(

                android.widget.DatePicker picker,

                int selYear, int selMonth, int selDay) {

            // Converts the picker's zero-based month before saving, so picking 5 July (month 6)
            // passes month 7.
            showDate(selYear, selMonth+1, selDay);

        }

    };

    /**
     * Builds the date from year, one-based month and day, shows it in display format, stores both
     * the display text and the database form in the filter, and saves the filter to preferences at
     * once.
     */
    private void showDate(int year, int month, int day) {

        Date dDate = Common.getDate(year, month, day);
        Calendar CC = Calendar.getInstance();
        CC.setTime(dDate);
        String stdDate = Common.displayDate(dDate);
        dateView.setText(stdDate);
        rfs.setFrmdatetxt(stdDate);
        rfs.setFrmdateval(Common.getDateForDB(dDate));
        PrefManager.getInstance(getApplicationContext()).saveRotaDetails(rfs);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Every action-bar item, including the home arrow, starts MainActivity, and this activity
        // is not finished.
        Intent mainIntent = new Intent(RotaFilterActivity.this, MainActivity.class);
        startActivity(mainIntent);

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        iCountAdapterCalls = iCountAdapterCalls + 1;

        // The first call comes from the initial selection set in loadWeeks()
        if(iCountAdapterCalls > 1){
            // The position maps to a week count through arrWeekVal, so position 3 gives 4 weeks,
            // which updateSelection then saves.
            DefWeekVal = Integer.parseInt(arrWeekVal[pos]);
            updateSelection();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void updateSelection(){

        rfs.setWeeks(DefWeekVal);
        PrefManager.getInstance(getApplicationContext()).saveRotaDetails(rfs);
    }

    public void loadWeeks() {
        int sID = 0;
        // Turns the stored week count into a spinner position, so 12 gives 6; a value not in the
        // list falls back to position 0, which shows 1 week.
        switch (DefWeekVal)
        {
            case 1: sID=0;break;
            case 2: sID=1;break;
            case 3: sID=2;break;
            case 4: sID=3;break;
            case 5: sID=4;break;
            case 6: sID=5;break;
            case 12: sID=6;break;
        }
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, arrWeekVal);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drpWeeks.setAdapter(adapter);
        drpWeeks.setSelection(sID);
        adapter.notifyDataSetChanged();
    }

    private void showProgressDialog(String progressMsg) {
        progressDialog.setMessage(progressMsg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void setError(String MsgText)
    {
        // Hides any progress dialog before showing the message in the failure colour.
        hideProgressDialog();
        txtMsg.setText(MsgText);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    private void setMsg(String MsgText)
    {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(MsgText);
    }

    private void hideProgressDialog() {
        progressDialog.hide();
    }
}
