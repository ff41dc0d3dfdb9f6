/*
 * Shows the logged-in staff member's claimable open shifts as a paged list grouped under date
 * headers, loaded over the API. onRefresh resets the paging state and calls doApiCall, which sends
 * a request whose row offset is held in actualRows; a scroll listener calls doApiCall again for
 * each further page. Each reply is read from its "d" object, turned into header and shift items
 * after a 1.5 second delay, and appended to the adapter with a trailing loading row while more
 * rows remain. Replies to any call other than pageCall are ignored, and setError replaces the list
 * with a failure-coloured message.
 */
package uk.co.ixbevel.model;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import uk.co.ixbevel.core.OpenShiftViewAdapter;
import uk.co.ixbevel.core.RotaScrollListener;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.params.ParamOS;
import uk.co.ixbevel.model.params.RotaFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

import static uk.co.ixbevel.core.RotaScrollListener.PAGE_START;

/**
 * Also acts as its own swipe refresh listener, so a pull-to-refresh reloads everything from the
 * first page.
 */
public class FragmentOpenShift extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private String title;
    private View view, emptyView;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefresh;
    OpenShiftViewAdapter recyclerViewAdapter;
    private ProgressDialog progressDialog;
    private LoggedStaff loggedStaff;
    private String dteFrom, dteTo;
    int itemCount = 0;
    private RotaFilterSetting rfs;
    /**
     * Shift items received since the last refresh; sent as RowStart so the next request continues
     * after them, and compared with the server's Total to end paging.
     */
    int actualRows = 0;
    /**
     * PAGE_START for the first request after a refresh, bumped by the scroll listener before each
     * further request.
     */
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Starts at 20 and is recomputed from actualRows after every batch that has rows.
     */
    private int totalPage = 20;
    /**
     * True while a page is being fetched or waiting to be posted; the scroll listener reads it
     * through isLoading().
     */
    private boolean isLoading = false;
    private TextView txtMsg;
    /**
     * Dates already given a header since the last refresh; kept across pages so a date that spans
     * two pages gets only one header.
     */
    private Map<String, String> secMap = new HashMap<>();
    /** The latest page request. A reply to an earlier one (e.g. before a refresh) is dropped. */
    private Call<ResponseBody> pageCall;

    public FragmentOpenShift() {

    }

    public FragmentOpenShift(String title) {
        super();
        this.title = title;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_openshift, container, false);

        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loggedStaff = PrefManager.getInstance(getContext()).getStaffDetails();

        rfs = PrefManager.getInstance(getContext()).getRotaDetails();

        mRecyclerView =  view.findViewById(R.id.recyclerView);
        swipeRefresh =  view.findViewById(R.id.swipeRefresh);
        txtMsg =  view.findViewById(R.id.txtMsg);
        emptyView = view.findViewById(R.id.viewEmpty);

        swipeRefresh.setOnRefreshListener(this);

        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);

        ArrayList<OpenShiftItem> openShiftItems = new ArrayList<>();
        recyclerViewAdapter = new OpenShiftViewAdapter(getActivity(), openShiftItems);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        // Set before the listener is attached so isLoading() already reports true while the first
        // page from onRefresh is on its way.
        isLoading = true;
        mRecyclerView.addOnScrollListener(new RotaScrollListener(llm) {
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

            @Override
            protected void showNoItemsMsg() {
            }
        });

        // Must come after the adapter is set up, since onRefresh clears recyclerViewAdapter before
        // the first request.
        onRefresh();

        return view;
    }




    /**
     * Builds and queues one page request; Retrofit runs its callbacks on the main thread, where
     * they parse the reply and update the list, flags and spinners.
     */
    private void doApiCall() {


        ParamOS param = new ParamOS();
        // Date, session and shift filters go out empty; only the staff id and the row window
        // change between requests.
        param.dteFrom = "";
        param.dteTo = "";
        param.staffId = loggedStaff.getStaffId();
        param.SessType = "";
        param.Shift = "";
        // Asks for 15 rows starting at actualRows, e.g. RowStart 15 for the second page after the
        // first brought 15 shifts.
        param.RowsPerPage = 15;
        param.RowStart = actualRows;

        // A new Retrofit client for each request, pointed at the address Common builds from the
        // saved PCode.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = service.getOpenShifts(param);
        // Recorded before enqueue so both callbacks can tell whether this is still the latest
        // request.
        pageCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Identity test: a refresh since this call was made has replaced pageCall, so this
                // stale reply must not touch the reset list.
                if (call != pageCall) return;
                if (!response.isSuccessful()) {
                    setError("Error occurred while getting open shifts. Please try again later.");
                    return;
                }
                try {

                    // Reads the whole body as text; a missing body, bad JSON or a missing key
                    // below all land in the outer catch and show an error.
                    String responseData = response.body().string();
                    /* get main object */
                    JSONObject obj = new JSONObject(responseData);
                    // Replies are wrapped in a "d" object whose "error" string is empty on success
                    // and is otherwise shown as the message.
                    JSONObject d = obj.getJSONObject("d");
                    String error = d.getString("error");
                    if (error.isEmpty()) {
                        // Total is the server's row count, compared below with actualRows to
                        // decide whether another page is offered.
                        int totalRows = d.getInt("Total");
                        if (totalRows == 0) {
                            isLoading = false;
                            swipeRefresh.setRefreshing(false);
                            setError("You don't have any open shifts to claim.");
                        } else {
                            // Clears any earlier message and puts the text back in the success
                            // colour.
                            setMsg("");
                            final JSONArray rows = d.getJSONArray("Rows");
                            if (rows.length() > 0) {

                                emptyView.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);

                                // On the first page the swipe spinner covers the delay before the
                                // items appear; it is turned off once they are added.
                                if (currentPage == PAGE_START)
                                    swipeRefresh.setRefreshing(true);

                                // Filled inside the runnable, which a Handler on the main thread
                                // runs 1500 ms later.
                                final ArrayList<OpenShiftItem> items = new ArrayList<OpenShiftItem>();

                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A refresh during the 1.5 second delay replaces pageCall,
                                        // so this second check stops a stale batch landing in the
                                        // cleared list.
                                        if (call != pageCall) return;
                                        try {
                                            for (int i = 0; i < rows.length(); i++) {
                                                JSONObject jsonObjectInner = rows.getJSONObject(i);
                                                // The formatted day label is both the header text
                                                // and the secMap key.
                                                String date = Common.displayDateWithDay(Common.getDateFromJSON(jsonObjectInner.getString("ForDate")));
                                                // one section header per date

                                                if (!secMap.containsKey(date)) {
                                                    OpenShiftItem sectionItem = new OpenShiftItem();
                                                    sectionItem.setSection(true);
                                                    sectionItem.setTime(date);
                                                    itemCount++;
                                                    items.add(sectionItem);
                                                    secMap.put(date, "1");
                                                }
                                                JSONArray ja = jsonObjectInner.getJSONArray("lst");

                                                // Each entry of the row's "lst" array becomes one
                                                // shift item; actualRows counts only these, never
                                                // headers.
                                                for (int j = 0; j < ja.length(); j++) {
                                                    JSONObject jsonObjectSec = ja.getJSONObject(j);
                                                    itemCount++;
                                                    OpenShiftItem item = new OpenShiftItem();
                                                    item.setShiftName(jsonObjectSec.getString("ShiftName"));
                                                    // Time is shown as "from - to", each end formatted
                                                    // by Common.displayTime.
                                                    item.setTime(Common.displayTime(Common.getDateFromJSON(jsonObjectSec.getString("TimeFrom"))) + " - " + Common.displayTime(Common.getDateFromJSON(jsonObjectSec.getString("TimeTo"))));
                                                    item.setSessionTypeName(jsonObjectSec.getString("SessionTypeName"));
                                                    item.setBgColor(jsonObjectSec.getString("BgColor"));
                                                    item.setForeColor(jsonObjectSec.getString("ForeColor"));
                                                    item.setCurrSessTypeName(jsonObjectSec.getString("CurrSessTypeName"));
                                                    item.setStaffClaimed(jsonObjectSec.getInt("StaffClaimed"));
                                                    item.setStaffRequired(jsonObjectSec.getInt("StaffRequired"));
                                                    item.setOSID(jsonObjectSec.getInt("Id"));
                                                    actualRows++;
                                                    items.add(item);
                                                }


                                            }

                                            //remove scroll progress view if exists
                                            totalPage = Common.getTotalPage(actualRows);
                                            // Later pages take off the loading row that the
                                            // previous batch appended, before addItems, so it
                                            // never sits between old and new items.
                                            if (currentPage != PAGE_START) {
                                                recyclerViewAdapter.removeLoading();
                                            }
                                            recyclerViewAdapter.addItems(items);
                                            swipeRefresh.setRefreshing(false);
                                            Log.d("currentPage", String.valueOf(currentPage));
                                            Log.d("totalPage", String.valueOf(totalPage));
                                            Log.d("actualRows", String.valueOf(actualRows));
                                            Log.d("totalRows", String.valueOf(totalRows));
                                            // More pages only while both limits allow: with Total
                                            // 40 and 15 shifts a page, actualRows reaches 15 and
                                            // 30 with a loading row each time, then 40, which ends
                                            // paging unless totalPage stopped it sooner.
                                            if (currentPage < totalPage && actualRows < totalRows) {
                                                recyclerViewAdapter.addLoading();
                                            } else {
                                                isLastPage = true;
                                            }
                                            isLoading = false;
                                        } catch (Exception ex) {
                                            // Any JSON or format failure in this batch replaces
                                            // the list with the message and stops loading.
                                            setError("Error occurred while displaying open shifts:" + ex.getMessage());
                                        }
                                    }
                                }, 1500);


                            } else {
                                // A later page with no rows drops the loading row and ends the
                                // paging.
                                if (currentPage != PAGE_START) {
                                    recyclerViewAdapter.removeLoading();
                                }
                                isLastPage = true;
                                isLoading = false;
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    } else {
                        setError(error);
                    }

                } catch (Exception ex) {
                    // Covers unreadable bodies and missing keys anywhere in the reply.
                    setError("Error occurred while getting open shifts:" + ex.getMessage());


                }
                // Dismisses the dialog on every path that gets here; on the first page the swipe
                // spinner stays up until the delayed items are added.
                hideProgressDialog();
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures of superseded calls are ignored too, so they cannot overwrite the
                // result of a newer request.
                if (call != pageCall) return;
                hideProgressDialog();
                setError("Failed getting open shifts:" + t.getMessage());
            }
        });
    }

    /**
     * Shows a status line in the success colour; an empty string just clears it.
     */
    private void setMsg(String msg) {
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    /**
     * Hides the list, shows the message in the empty view in the failure colour, dismisses the
     * dialog and ends the load and its spinner. Does nothing once the fragment has left its
     * activity.
     */
    private void setError(String error) {
        // getResources() throws on a fragment that is not attached, and a reply can arrive after
        // the fragment has gone.
        if (!isAdded()) return;
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        mRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        hideProgressDialog();
        txtMsg.setText(error);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    @Override
    public void onRefresh() {

        showProgressDialog("Getting open shifts...");
        itemCount = 0;
        currentPage = PAGE_START;
        isLastPage = false;
        recyclerViewAdapter.clear();
        actualRows = 0;
        // Cleared with the list so the first date of the reload gets its header again.
        secMap.clear();
        doApiCall();

    }

    /**
     * Indeterminate spinner dialog that the back key cannot dismiss; it stays until
     * hideProgressDialog runs.
     */
    private void showProgressDialog(String message) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Called both inside setError and at the end of onResponse, so a single reply may dismiss it
     * twice.
     */
    private void hideProgressDialog() {
        progressDialog.dismiss();
    }


    private void updateDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, rfs.getWeeks() * 7 - 1);
        Date toDate = cal.getTime();
        dteFrom = Common.getDateForDB(date);
        dteTo = Common.getDateForDB(toDate);
    }
}
