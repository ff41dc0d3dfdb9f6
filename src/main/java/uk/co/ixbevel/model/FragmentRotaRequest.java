/*
 * Shows the logged-in staff member's rota requests as a paged list grouped under date headers,
 * with pull-to-refresh. onCreateView sets up the views, the adapter and a scroll listener, then
 * calls onRefresh, which resets the paging state and calls doApiCall for the first page. doApiCall
 * posts the staff id and a row offset through Retrofit. Its callback checks the JSON reply, then
 * after a delay builds header and detail items and appends them to the adapter. actualRows,
 * currentPage, isLoading, isLastPage and secMap are shared by the refresh, the scroll listener and
 * the callbacks, and pageCall decides which reply may still change them.
 */
package uk.co.ixbevel.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.core.RotaRequestViewAdapter;
import uk.co.ixbevel.core.RotaScrollListener;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.params.ParamRR;
import uk.co.ixbevel.model.params.RotaFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

import static uk.co.ixbevel.core.RotaScrollListener.PAGE_START;

/**
 * Implements OnRefreshListener so the swipe layout calls onRefresh when the user pulls down.
 */
public class FragmentRotaRequest extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View view;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefresh;
    private LoggedStaff loggedStaff;
    private View emptyView;
    private TextView txtMsg;
    /**
     * Counts header and detail items built since the last refresh.
     */
    int itemCount = 0;
    /**
     * Detail rows, not headers, added since the last refresh. It is sent as RowStart, so it is
     * also the offset of the next page: after two full pages of 15 it is 30.
     */
    int actualRows = 0;
    /**
     * Reset to PAGE_START by onRefresh and raised by one each time the scroll listener loads more.
     * Only PAGE_START counts as the first page for the spinner and loading-row steps.
     */
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Placeholder until the first page arrives. It is replaced after each page from the server's
     * Total.
     */
    private int totalPage = 20;
    /**
     * True from a request until its reply is handled or fails. The scroll listener reads it
     * through isLoading(), so no further page is asked for while one is pending.
     */
    private boolean isLoading = false;

    private String title;

    private ProgressDialog progressDialog;
    /**
     * Filter settings read from preferences; updateDate takes its week count from here.
     */
    private RotaFilterSetting rfs;
    // Dates for which a section header has already been added
    private Map<String, String> secMap = new HashMap<>();
    /**
     * Range ends set by updateDate, in the form Common.getDateForDB returns.
     */
    private String dteFrom;
    private String dteTo;

    RotaRequestViewAdapter recyclerViewAdapter;
    // The latest page request. Replies to an earlier one, made before a refresh, are dropped.
    private Call<ResponseBody> pageCall;

    /**
     * The framework recreates fragments through a public no-argument constructor; a fragment made
     * this way has a null title.
     */
    public FragmentRotaRequest() {
    }

    public FragmentRotaRequest(String title) {
        this.title = title;
    }


    /**
     * Views, the progress dialog, the adapter and loggedStaff must all exist before onRefresh
     * runs, because onRefresh clears the adapter and doApiCall reads the staff id.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rotarequest, container, false);
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The window is styled before show so the spinner appears on a transparent background.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loggedStaff = PrefManager.getInstance(getContext()).getStaffDetails();
        rfs = PrefManager.getInstance(getContext()).getRotaDetails();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        emptyView = view.findViewById(R.id.viewEmpty);
        swipeRefresh.setOnRefreshListener(this);

        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        recyclerViewAdapter = new RotaRequestViewAdapter(getActivity(), new ArrayList<RotaRequestItem>());
        mRecyclerView.setAdapter(recyclerViewAdapter);
        // Set before the listener is attached so scrolling cannot start a second page before the
        // first refresh's reply has been handled.
        isLoading = true;
        mRecyclerView.addOnScrollListener(new RotaScrollListener(mLayoutManager) {

            @Override
            protected void showNoItemsMsg() {
            }


            // Raises the page number before the call, but the request offset comes from
            // actualRows, not from currentPage.
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage++;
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
        });

        // Starts the first load; it opens the progress dialog, which the reply and failure paths
        // dismiss.
        onRefresh();

        return view;
    }


    /**
     * Requests 15 rows starting at actualRows, with empty date, session, shift and status filters.
     * A new Retrofit instance is built on each call from the stored code. The call is stored in
     * pageCall before enqueue so the callbacks can tell whether a newer request has replaced it.
     */
    private void doApiCall() {
        ParamRR pRR = new ParamRR();
        pRR.staffId = loggedStaff.getStaffId();
        pRR.dteFrom = "";
        pRR.dteTo = "";
        pRR.SessType = "";
        pRR.Shift = "";
        pRR.rrstatus = "";
        pRR.RowsPerPage = 15;
        pRR.RowStart = actualRows;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = api.getRotaRequests(pRR);
        pageCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply to a call that a later refresh or page request has replaced is ignored,
                // so it cannot change the newer request's state.
                if (call != pageCall) return;
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting rota requests. Please try again later.");
                } else {
                    try {
                        // Expected shape: an object d holding error, Total and Rows, with each row
                        // holding ForDate and a detail array lstRD. A missing key throws, and the
                        // catch below reports it.
                        JSONObject loObj = new JSONObject(response.body().string());

                        JSONObject result = loObj.getJSONObject("d");
                        String sError = result.getString("error");
                        // An empty error string means success; any other text is shown as the
                        // failure message.
                        if (sError.isEmpty()) {
                            final int total = result.getInt("Total");
                            if (total == 0) {
                                isLoading = false;
                                swipeRefresh.setRefreshing(false);
                                setError("Rota request list is empty.");
                            } else {
                                setMsg("");
                                final JSONArray rows = result.getJSONArray("Rows");
                                if (rows.length() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    // On the first page the swipe spinner stays on through the 1.5
                                    // second delay below; later pages show the loading row
                                    // instead.
                                    if (currentPage == PAGE_START) {
                                        swipeRefresh.setRefreshing(true);
                                    }
                                    final List<RotaRequestItem> items = new ArrayList<>();
                                    // Items are built in a Runnable that runs 1.5 seconds later on
                                    // the thread that created the Handler. For a Retrofit callback
                                    // on Android that is the main thread, so the adapter is
                                    // changed there.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again because a refresh may replace the call
                                            // during the delay; without this check, this page's
                                            // rows would be added to the list that was just
                                            // cleared.
                                            if (call != pageCall) return;
                                            try {
                                                for (int i = 0; i < rows.length(); i++) {
                                                    final JSONObject parent = rows.getJSONObject(i);

                                                    final String currentDateT = parent.getString("ForDate");
                                                    final String currentDate = Common.displayDateWithDay(Common.getDateFromJSON(currentDateT));

                                                    // secMap lasts across pages and only onRefresh
                                                    // clears it, so a date whose rows span two pages
                                                    // gets one header. If page one ends and page two
                                                    // begins on the same day, only one header is added.
                                                    if (!secMap.containsKey(currentDate)) {
                                                        RotaRequestItem group = new RotaRequestItem();
                                                        group.setSection(true);
                                                        group.setTime(currentDate);
                                                        itemCount++;
                                                        items.add(group);
                                                        secMap.put(currentDate, "1");
                                                    }

                                                    JSONArray detailRows = parent.getJSONArray("lstRD");

                                                    for (int j = 0; j < detailRows.length(); j++) {
                                                        JSONObject jsObj = detailRows.getJSONObject(j);
                                                        itemCount++;
                                                        RotaRequestItem rotaItem = new RotaRequestItem();

                                                        rotaItem.setShift(jsObj.getString("ShiftName"));
                                                        rotaItem.setTime(jsObj.getString("TimeDuration"));
                                                        rotaItem.setSessiontype(jsObj.getString("ReqSessType"));
                                                        rotaItem.setBgcolor(jsObj.getString("BgColor"));
                                                        rotaItem.setFgcolor(jsObj.getString("ForeColor"));
                                                        rotaItem.setCurrentsessiontype(jsObj.getString("CurrentSessType"));
                                                        rotaItem.setStatusid(jsObj.getInt("StatusId"));
                                                        rotaItem.setRdid(jsObj.getInt("RotaDetailId"));
                                                        // Only detail rows count toward actualRows, so
                                                        // headers do not shift the next RowStart.
                                                        actualRows = actualRows + 1;
                                                        items.add(rotaItem);

                                                    }
                                                }

                                                // Replaces the placeholder of 20 with the page count
                                                // Common.getTotalPage gives for the server's Total.
                                                totalPage = Common.getTotalPage(total);
                                                // A later page first removes the loading row that
                                                // addLoading added after the previous page, so the
                                                // new items follow the old ones directly.
                                                if (currentPage != PAGE_START)
                                                    recyclerViewAdapter.removeLoading();
                                                recyclerViewAdapter.addItems(items);
                                                swipeRefresh.setRefreshing(false);
                                                // Another page is offered only while both the page
                                                // count and the row count allow it. With Total 40,
                                                // actualRows is 15 after the first page, so a
                                                // loading row is added; once actualRows reaches 40,
                                                // isLastPage is set instead.
                                                if (currentPage < totalPage) {
                                                    if (actualRows < total)
                                                        recyclerViewAdapter.addLoading();
                                                    else
                                                        isLastPage = true;
                                                } else {
                                                    isLastPage = true;
                                                }
                                                // Cleared last so that actualRows is already current
                                                // when the scroll listener can next ask for a page.
                                                isLoading = false;

                                            } catch (Exception e) {
                                                setError("Error occurred while displaying rota request:" + e.getMessage());
                                            }


                                        }
                                    }, 1500);
                                } else {
                                    // Total was non-zero but no rows came back, so loading stops,
                                    // a later page's loading row goes and paging ends.
                                    isLoading = false;
                                    swipeRefresh.setRefreshing(false);
                                    if (currentPage != PAGE_START) {
                                        recyclerViewAdapter.removeLoading();
                                        isLastPage = true;
                                    }
                                }
                            }
                        } else {
                            setError(sError);
                        }
                    } catch (Exception e) {
                        setError("Error occurred while getting rota request:" + e.getMessage());
                    }
                }
                // Runs for every reply that was not dropped, before the delayed items appear, so
                // the dialog closes while the swipe spinner covers the wait.
                hideProgressDialog();
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call != pageCall) return;
                // Network and conversion errors reach here; setError also dismisses the dialog, so
                // the extra dismiss is harmless.
                hideProgressDialog();
                setError("Failed getting rota request:" + t.getMessage());
            }
        });

    }


    /**
     * Moves the date one day on, and updateDate then sets a new range from it.
     */
    private void incrementDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        updateDate(c.getTime());
    }

    @Override
    public void onRefresh() {
        // Every paging field and the header map are reset before doApiCall, so the request goes
        // out with RowStart 0 and headers are rebuilt. The new call also takes over pageCall, so
        // replies to older calls are dropped.
        showProgressDialog("Getting rota requests...");
        itemCount = 0;
        currentPage = PAGE_START;
        isLastPage = false;
        recyclerViewAdapter.clear();
        actualRows = 0;
        secMap.clear();
        doApiCall();
    }


    /**
     * The dialog is made non-cancelable, so only the code paths that call hideProgressDialog can
     * close it.
     */
    private void showProgressDialog(String msg) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Hides the list, shows the message view, stops loading and the swipe spinner and dismisses
     * the progress dialog, so any branch can end with this call alone. Does nothing once the
     * fragment has left its activity.
     */
    private void setError(String msg) {
        if (!isAdded()) return;
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        mRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        hideProgressDialog();
        txtMsg.setText(msg);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Changes only the text and its colour; which view is visible is left to the caller.
     */
    private void setMsg(String msg) {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    /**
     * Sets dteFrom to the given date and dteTo to the last day of a span of rfs weeks. With 2
     * weeks, days is 14 and the end is 13 days after the start, so the 14 days include both ends.
     */
    private void updateDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int days = rfs.getWeeks() * 7;
        c.add(Calendar.DATE, days - 1);
        Date toDate = c.getTime();
        dteFrom = Common.getDateForDB(date);
        dteTo = Common.getDateForDB(toDate);
    }

    /**
     * A dialog button dismisses the dialog by itself, so the Ok handler needs no body.
     */
    private void alertView(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("OmniRota")
                .setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
