/*
 * Shows the signed-in staff member's notifications as a paged list with pull-to-refresh and a
 * bottom navigation bar. onRefresh resets the paging counters and the adapter, then calls
 * doApiCall, which posts a request for 15 rows starting at actualRows and parses the reply's d
 * object. After a 1.5 second delay, the rows become NotificationItem values appended to the
 * adapter, with a trailing loading row while more remain. RotaScrollListener asks for later pages
 * through loadMoreItems, gated by isLoading and isLastPage. pageCall holds the latest request, so
 * replies to a request superseded by a refresh are dropped.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.NotificationItem;
import uk.co.ixbevel.model.params.ParamNotification;
import uk.co.ixbevel.serv.BottomMenuHelper;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

import static uk.co.ixbevel.core.RotaScrollListener.PAGE_START;

public class NotifyActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    BottomNavigationView nav_view;
    private TextView txtMsg;
    private ProgressDialog progressDialog;
    private LoggedStaff loggedStaff;

    NotificationViewAdapter recyclerViewAdapter;
    RecyclerView mRecyclerView;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Counts rows parsed since the last refresh; reset by onRefresh.
     */
    int itemCount = 0;
    /**
     * Rows received since the last refresh, sent as RowStart so each request continues where the
     * previous one ended.
     */
    int actualRows = 0;
    /**
     * Raised by loadMoreItems and reset by onRefresh; compared with totalPage to decide whether
     * another loading row is added.
     */
    private int currentPage = PAGE_START;

    /**
     * Set when no more rows are expected; the scroll listener reads it to stop asking for pages,
     * and onRefresh clears it.
     */
    private boolean isLastPage = false;
    private int totalPage = 20;

    /**
     * True while a page is requested or its rows are still waiting on the delay; the scroll
     * listener reads it so one scroll does not trigger a second request.
     */
    private boolean isLoading = false;
    /** The latest page request; replies to an earlier one (before a refresh) are ignored. */
    private Call<ResponseBody> pageCall;

    private String dteFrom;
    private String dteTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        // One dialog is built here and reused by showProgressDialog and hideProgressDialog; its
        // window background is replaced with a transparent one.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        nav_view = (BottomNavigationView)findViewById(R.id.nav_view);
        nav_view.setSelectedItemId(R.id.navigation_notifications);

        // The my-rota choice returns true and keeps this activity running; leave, profile and more
        // start their screen and reach the finish() below, and choosing notifications again does
        // nothing.
        nav_view.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Intent intent = null;
                        switch (item.getItemId()) {
                            case R.id.navigation_myrota:
                                intent = new Intent(NotifyActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                return true;
                            case R.id.navigation_leave:
                                intent = new Intent(NotifyActivity.this,
                                        LeaveActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.navigation_profile:
                                intent = new Intent(NotifyActivity.this,
                                        ProfileActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.navigation_notifications:
                                return true;
                            case R.id.navigation_more:
                                intent = new Intent(NotifyActivity.this, MoreActivity.class);
                                startActivity(intent);
                                break;
                        }
                        finish();
                        return false;
                    }
                });

        txtMsg = (TextView) findViewById(R.id.txtMsg);

        // Read once; doApiCall takes the user id from it for every page.
        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();

        mRecyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(this);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);


        // The adapter works on this new list, so clear, addItems and the loading row all change
        // it.
        recyclerViewAdapter = new NotificationViewAdapter(this, new ArrayList<NotificationItem>());
        mRecyclerView.setAdapter(recyclerViewAdapter);

        // on first time only, isLoading set to true to avoid calling twice because of onScrolled
        isLoading = true;
        // Shows the progress dialog, resets the paging state and requests the first page.
        onRefresh();


        // Added after the first request; loadMoreItems sets isLoading before raising the page and
        // calling doApiCall, so further scroll events see a load in progress.
        mRecyclerView.addOnScrollListener(new RotaScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage ++;

                doApiCall();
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

        getSupportActionBar().setTitle("OmniRota - Notifications");

        nav_view = (BottomNavigationView)findViewById(R.id.nav_view);
        BottomMenuHelper.removeBadge(nav_view);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is cancelled as the activity goes away.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private void doApiCall() {
        ParamNotification param = new ParamNotification();
        // Paging is by row offset, not page number: after two full pages actualRows is 30, so the
        // third request asks for 15 rows from 30.
        param.RowsPerPage = 15;
        param.RowStart = actualRows;
        param.userid = loggedStaff.getUserId();

        String strURL = Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode());

        // A Retrofit instance is built for every request, with the base URL derived from the
        // stored PCode.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(strURL)
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        ApiInterface interf = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = interf.getUserNotification(param);
        // Stored before enqueue, so the callbacks compare against the newest call; a refresh
        // during a pending load replaces it and the older reply is ignored.
        pageCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A superseded reply returns before touching the dialog, the list or the flags.
                if (call != pageCall) return;
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting notifications. Please try again later.");
                    return;
                }

                // Whatever happens in this block, the hideProgressDialog call after it runs for
                // every reply that is not superseded, including the one that schedules the delayed
                // runnable, so the dialog closes while the rows are still waiting.
                try {
                    // Expects an object with a d member holding error, Total and Rows; a missing
                    // key or bad JSON throws and ends in the catch below.
                    String result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    json = json.getJSONObject("d");

                    String error = json.getString("error");
                    if (error.isEmpty()) {
                        int count = json.getInt("Total");
                        // A Total of zero shows the empty-list text in the failure colour through
                        // setError.
                        if (count == 0) {
                            isLoading = false;
                            swipeRefresh.setRefreshing(false);
                            setError("Notifications list is empty.");
                        } else {
                            setMsg("");
                            final JSONArray rows = json.getJSONArray("Rows");
                            // If Total is non-zero but Rows is empty, loading just stops: no
                            // loading row is added and isLastPage is left unchanged.
                            if (rows.length() > 0) {
                                // below code to setRefhing to have loading screen and then below block will load the data after 1.5second
                                // this will ensure some screen on UI before showing data
                                if (currentPage == PAGE_START) {
                                    swipeRefresh.setRefreshing(true);
                                }

                                final ArrayList<NotificationItem> items = new ArrayList<>();

                                // Retrofit on Android runs this callback on the main thread, so
                                // this Handler posts the runnable to the main looper, where it may
                                // touch views.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again because a refresh, or the activity
                                        // finishing, can happen during the 1.5 second wait; a
                                        // stale runnable then adds nothing.
                                        if (call != pageCall || isFinishing()) return;
                                        try {
                                            for (int i = 0; i < rows.length(); i++) {
                                                JSONObject job = rows.getJSONObject(i);

                                                itemCount++;
                                                NotificationItem item = new NotificationItem();
                                                item.setNid(job.getInt("Id"));
                                                item.setNotificationmsg(job.getString("Msg"));
                                                item.setTime(Common.displayDateTime(Common.getDateFromJSON(job.getString("Notified"))));
                                                // For a JSON null, org.json's getString gives the
                                                // text "null", so the isNull checks replace it with
                                                // an empty string, which the adapter's isEmpty tests
                                                // rely on.
                                                item.setReadDate(job.getString("ReadDate"));
                                                if (job.isNull("ReadDate")) {
                                                    item.setReadDate("");
                                                }
                                                item.setClicked(job.getString("Clicked"));
                                                if (job.isNull("Clicked")) {
                                                    item.setClicked("");
                                                }
                                                item.setClickedColor(job.getString("ClickedColor"));
                                                item.setReadColor(job.getString("ReadColor"));
                                                item.setTypeId(job.getInt("TypeId"));
                                                item.setDetailId(job.getInt("DetailId"));
                                                // Counts each row taken, so the next RowStart
                                                // follows the last row received.
                                                actualRows++;
                                                items.add(item);
                                            }

                                            // totalPage starts at 20 and is replaced here after
                                            // every page from the server's Total.
                                            totalPage = Common.getTotalPage(count);

                                            // Later pages first remove the loading row the
                                            // previous page added; the first page has none, as
                                            // onRefresh emptied the list.
                                            if (currentPage != PAGE_START) recyclerViewAdapter.removeLoading();
                                            recyclerViewAdapter.addItems(items);

                                            swipeRefresh.setRefreshing(false);

                                            // More rows are expected only while both limits allow
                                            // it: with Total 40 and currentPage below totalPage,
                                            // actualRows is 15 after the first page, so a loading
                                            // row is added; once actualRows reaches 40, isLastPage
                                            // is set.
                                            if (currentPage < totalPage && actualRows < count) {
                                                recyclerViewAdapter.addLoading();
                                            } else {
                                                isLastPage = true;
                                                Toast.makeText(getApplicationContext(), "End of notifications", Toast.LENGTH_SHORT).show();
                                            }

                                            // Cleared last, after the list and loading row are
                                            // updated, so the scroll listener can then ask for the
                                            // next page.
                                            isLoading = false;
                                        } catch (Exception e) {
                                            setError("Error occurred while setting notification values:");
                                        }

                                    }
                                }, 1500);
                            } else {
                                isLoading = false;
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    } else {
                        setError("Error occurred while setting notifications.:" + error);
                    }
                } catch (Exception e) {
                    setError("Error occurred while getting notifications:" + e.getMessage());

                }

                // hide progress circle
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call != pageCall) return;
                // Network or conversion failure of the latest call, reported through setError.
                hideProgressDialog();
                setError("Error occurred while getting notifications.:" + t.getMessage());
            }
        });
    }

    /**
     * Counters are reset before doApiCall because it reads actualRows for RowStart; the adapter is
     * cleared so the first page starts an empty list with no loading row.
     */
    @Override
    public void onRefresh() {
        showProgressDialog("Getting notifications...");
        itemCount = 0;
        currentPage = PAGE_START;
        isLastPage = false;
        recyclerViewAdapter.clear();
        actualRows = 0;
        doApiCall();
    }

    private void incrementPage() {
    }

    /**
     * Shows the message in a dialog whose Ok button just closes it.
     */
    private void alertView( String message ) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("OmniRota")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .show();
    }

    /**
     * A non-cancelable indeterminate spinner, reused across refreshes.
     */
    private void showProgressDialog(String msg) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Every error path goes through here, so each one also dismisses the progress dialog, ends the
     * load and stops the refresh spinner.
     */
    private void setError(String msg) {
        hideProgressDialog();
        isLoading = false;
        swipeRefresh.setRefreshing(false);

        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    /**
     * Shown in the success colour; doApiCall passes an empty string to clear an earlier error.
     */
    private void setMsg(String msg) {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    /**
     * Dialog.dismiss has no effect on a dialog already hidden, which is the case when setError has
     * already dismissed it.
     */
    private void hideProgressDialog() {
        progressDialog.dismiss();
    }
}
