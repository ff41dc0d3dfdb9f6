/*
 * Shows the logged-in staff member's leave as a paged list with pull-to-refresh, and links to the
 * other main screens, the leave filter and the add-leave screen. onCreate builds the list and its
 * scroll listener, then calls onRefresh, which resets the paging state, takes the start date from
 * the saved filter and calls doApiCall. doApiCall posts a filter-driven request for the next 10
 * rows; a successful reply fills the adapter after a 1.5 second delay and appends a loading row
 * while pages remain. The scroll listener, the callbacks and onRefresh share currentPage,
 * itemCount, isLastPage and isLoading, and pageCall marks the one request whose reply may still be
 * applied.
 */
package uk.co.ixbevel.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.model.LeaveItem;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.LeaveFilterSetting;
import uk.co.ixbevel.model.params.ParamLL;
import uk.co.ixbevel.serv.BottomMenuHelper;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

import static uk.co.ixbevel.core.RotaScrollListener.PAGE_START;

public class LeaveActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefresh;
    LeaveViewAdapter recyclerViewAdapter;
    private String dteFrom,dteTo;
    private TextView txtMsg;
    private ProgressDialog progressDialog;
    /**
     * Pages loaded since the last refresh. PAGE_START marks the first page, for which no loading
     * row is removed and the refresh spinner covers the delay before rows appear.
     */
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Page count taken from the server's Total through Common.getTotalPage; the first non-empty
     * reply replaces this starting value, and paging ends once currentPage reaches it.
     */
    private int totalPage =20;
    /**
     * Reported to the scroll listener through isLoading(). It is set before each request and
     * cleared when rows are applied, when a reply has no rows, or in setError.
     */
    private boolean isLoading = false;
    /**
     * Rows appended since the last refresh, sent as RowStart of the next request; for example,
     * after two full pages of 10 rows the third request starts at row 20.
     */
    int itemCount = 0;
    private LoggedStaff loggedStaff;
    private LeaveFilterSetting lfs;
    private CustListItem lt,ls;
    private Call<ResponseBody> pageCall;

    BottomNavigationView nav_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        nav_view = (BottomNavigationView) findViewById(R.id.nav_view);
        BottomMenuHelper.showBadge(LeaveActivity.this, nav_view);

        // Spinner dialog with a transparent window background that the user cannot dismiss;
        // showProgressDialog and hideProgressDialog show and hide it.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.navigation_leave);

        // Choosing the leave item returns true and keeps this screen. Any other id starts its
        // screen if it is known, then finishes this activity and returns false.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.navigation_myrota:
                        Intent myRota = new Intent(LeaveActivity.this, MainActivity.class);
                        startActivity(myRota);
                        break;
                    case R.id.navigation_leave:
                        return true;
                    case R.id.navigation_profile:
                        Intent uProfile = new Intent(LeaveActivity.this, ProfileActivity.class);
                        startActivity(uProfile);
                        break;
                    case R.id.navigation_notifications:
                        Intent uNotification = new Intent(LeaveActivity.this, NotifyActivity.class);
                        startActivity(uNotification);
                        break;
                    case R.id.navigation_more:
                        Intent uMore = new Intent(LeaveActivity.this, MoreActivity.class);
                        startActivity(uMore);
                        break;
                }
                finish();
                return false;
            }
        });

        // doApiCall reads the staff id and the filter values from these objects, so they must be
        // loaded before onRefresh runs. lfs is read only here, so requests use the filter saved
        // when this screen was created.
        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        lfs = PrefManager.getInstance(getApplicationContext()).getLeaveDetails();
        txtMsg = findViewById(R.id.txtMsg);

        mRecyclerView = findViewById(R.id.recyclerView); //Get the id of your RecyclerView from the layout file
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty; onRefresh clears it again before each first page.
        recyclerViewAdapter = new LeaveViewAdapter(LeaveActivity.this, new ArrayList<LeaveItem>());
        mRecyclerView.setAdapter(recyclerViewAdapter);  //Finally set the constructed Adapter to RecyclerView

        // Marks the first request as in flight before the scroll listener is attached.
        isLoading=true;
        onRefresh();

        // loadMoreItems moves to the next page and requests it; isLastPage() and isLoading()
        // expose the shared flags to the listener.
        mRecyclerView.addOnScrollListener(new RotaScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage += 1;
                doApiCall();
                // Page loads after the first turn the pull-to-refresh spinner off; the adapter's
                // loading row is their only indicator.
                swipeRefresh.setRefreshing(false);
            }
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            protected void showNoItemsMsg() {
            }
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.leave_action_bar);
        View view =getSupportActionBar().getCustomView();

        ImageButton imgButton = (ImageButton) view.findViewById(R.id.imgFilter);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open filter activity
                Intent filterIntent = new Intent(LeaveActivity.this, LeaveFilterActivity.class);
                startActivity(filterIntent);
            }
        });

        ImageButton imgAdd = (ImageButton) view.findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open ADD activity
                Intent my_leave_add_act = new Intent(LeaveActivity.this, LeaveAddActivity.class);
                my_leave_add_act.putExtra("lid", 0);
                startActivity(my_leave_add_act);
            }
        });

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText("My Leave");
        // Overwrites the saved leave type with value "0" named "Select", and the saved leave shift
        // with the staff's all-shift id named "All". This runs each time the screen is created.
        lt = PrefManager.getInstance(getApplicationContext()).getLeaveType();
        lt.setVal("0");
        lt.setName("Select");
        PrefManager.getInstance(getApplicationContext()).saveLeaveType(lt);

        ls = PrefManager.getInstance(getApplicationContext()).getLeaveShift();
        ls.setVal(loggedStaff.getAllShiftId());
        ls.setName("All");
        PrefManager.getInstance(getApplicationContext()).saveLeaveShift(ls);
    }

    /**
     * Stores the date in database format via Common.getDateForDB as dteFrom, the From date for
     * every request until it is set again.
     */
    private void updateDate(Date newDate){
        Calendar from = Calendar.getInstance();
        from.setTime(newDate);// during initial load
        dteFrom =Common.getDateForDB(from.getTime());
    }

    /**
     * Adds one calendar day before storing it, so 31 January becomes 1 February because
     * Calendar.add rolls the month over.
     */
    private void incrementDate(Date newDate){
        Calendar from = Calendar.getInstance();
        from.setTime(newDate);
        from.add(Calendar.DATE, 1);
        updateDate(from.getTime());
    }

    /**
     * Builds a new Retrofit client for each call, with the base URL from Common.getRotaURL for the
     * saved PCode. The reply is read as raw JSON, not through the Gson converter.
     */
    private void doApiCall(){
        final ParamLL pObj =new ParamLL();
        pObj.dteFrom=dteFrom;
        pObj.staffId=loggedStaff.getStaffId();
        pObj.ltId=lfs.getLtval();
        pObj.oBD=lfs.getSortbydte();
        pObj.statusid=lfs.getStatusval();
        // Pages of 10 rows, as Common.getTotalPage counts them, starting after the rows listed so far.
        pObj.RowsPerPage=10;
        pObj.RowStart=itemCount;

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        ApiInterface client = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = client.getLeaveList(pObj);
        // Only the latest request may fill the list: a pull-to-refresh makes any earlier one stale.
        pageCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply to an older request is ignored, including one that arrives after a
                // refresh has started a new request.
                if (call != pageCall) return;
                if (response.isSuccessful()) {
                    try {
                        // The body must hold an object "d" with an "error" string; an empty string
                        // means success and "Rows" and "Total" are read. Any other string goes to
                        // setError.
                        final String res = response.body().string();
                        JSONObject jsb = new JSONObject(res).getJSONObject("d");
                        String rs =jsb.getString("error");
                        if(rs.isEmpty()){
                            final JSONArray rows =jsb.getJSONArray("Rows");
                            if(rows.length() > 0) {
                                // On the first page the spinner stays on through the 1.5 second
                                // delay and is turned off once the items are added.
                                if(currentPage==PAGE_START){
                                    swipeRefresh.setRefreshing(true);
                                }
                                //Save loaded page details
                                totalPage=jsb.getInt("Total");
                                totalPage = Common.getTotalPage(totalPage);
                                final List<LeaveItem> items = new ArrayList<>();
                                // Rows are applied 1500 ms later on the main thread. The runnable
                                // checks pageCall again, because a refresh may start during the
                                // delay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() {
                                        if (call != pageCall) return;
                                        try {
                                            for (int i = 0; i < rows.length(); i++) {
                                                JSONObject k = rows.getJSONObject(i);
                                                // Each row read is counted so the next RowStart
                                                // follows it, even though the page's items are added
                                                // to the adapter together after the loop.
                                                itemCount++;

                                                LeaveItem item = new LeaveItem();
                                                item.setDispicon(k.getString("DispIcon"));
                                                item.setDuration(Common.displayDate(Common.getDateFromJSON(k.getString("FromDate"))) + " - " +
                                                                Common.displayDate(Common.getDateFromJSON(k.getString("ToDate"))));
                                                // Builds the type line as the name, then the
                                                // sessions formatted by Common.displayDecimal, then
                                                // the staff's leave unit.
                                                item.setLeavetype(k.getString("Name") + ", " + Common.displayDecimal(k.getString("Sessions")) + " " + loggedStaff.getStaffLeaveUnit());
                                                item.setStatusId(k.getInt("Id"));
                                                item.setLid(k.getInt("LeaveId"));
                                                item.setLtid(k.getInt("LeaveTypeId"));
                                                items.add(item);
                                            }
                                            // A later page first removes the loading row that the
                                            // previous page appended, so only one loading row sits
                                            // at the end of the list.
                                            if(currentPage != PAGE_START) recyclerViewAdapter.removeLoading();
                                            recyclerViewAdapter.addItems(items);
                                            //First hide,then show
                                            swipeRefresh.setRefreshing(false);
                                            //Add loading after adding items
                                            if(currentPage < totalPage) {
                                                // When currentPage is below totalPage, a loading row
                                                // signals that more pages remain; otherwise
                                                // isLastPage stops further loads.
                                                recyclerViewAdapter.addLoading();
                                            } else isLastPage = true;
                                            isLoading = false;
                                        } catch (Exception ex) {
                                            // Any parse failure while building rows clears the
                                            // loading state and shows the exception message.
                                            setError(ex.getMessage());
                                        }
                                    }
                                }, 1500);
                            }else{
                                // This path is also taken when a later page returns no rows. The
                                // message then replaces the status text, while the rows already
                                // listed stay as they are; the loading row goes and paging ends.
                                if(currentPage != PAGE_START) recyclerViewAdapter.removeLoading();
                                isLastPage = true;
                                isLoading = false;
                                swipeRefresh.setRefreshing(false);
                                String msg= "Leave not available for dates from " + Common.displayDate(Common.getDate(dteFrom)) + ".";
                                msg += " Please check filter settings for any filter applied.";
                                setMsg(msg);
                            }
                        }else{  setError(rs); }
                    } catch (Exception e) { setError(e.getMessage()); }
                    // The dialog closes once the reply is parsed, before the delayed rows appear;
                    // the swipe spinner covers that gap on the first page.
                    hideProgressDialog();
                } else {
                    // A non-success HTTP status shows a fixed message; setError also closes the
                    // dialog and stops the spinner.
                    setError("Error occurred while getting leave. Please try again later.");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call != pageCall) return;
                hideProgressDialog();
                // The failure message includes the Throwable's message after the fixed text.
                setError("Error occurred while getting leave.:" + t.getMessage());
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets all paging state and empties the list before requesting the first page again.
        // onCreate calls this for the first load and swipeRefresh calls it on pull.
        showProgressDialog("Getting leave...");
        itemCount = 0;
        currentPage = PAGE_START;
        isLastPage = false;
        recyclerViewAdapter.clear();
        // The start date comes from the from-date value of the filter loaded in onCreate.
        updateDate(Common.getDate(lfs.getFrmdateval()));
        doApiCall();
    }

    private void alertView(String msg) {
        // Shows msg in a dialog titled "OmniRota" whose OK button only closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(LeaveActivity.this)
                .setTitle("OmniRota")
                .setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                });
        dialog.show();
    }

    private void showProgressDialog(String msg) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Stops the dialog, the spinner and the loading flag so another load can begin, then shows msg
     * in the failure colour.
     */
    private void setError(String msg) {
        hideProgressDialog();
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        // An empty or missing message is replaced, so the status text is never left blank after an error.
        if(msg == null || msg.isEmpty()) msg ="Unknown error";
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    private void setMsg(String msg) {
        // Shows msg in the success colour without changing paging or loading state.
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Does not call super, so Back is ignored and the user leaves this screen through the bottom
     * navigation.
     */
    public void onBackPressed() {
        //do nothing
    }
}
