/*
 * Shows the logged-in staff member's rota in date windows, loaded page by page over the API with
 * the saved filter settings. onRefresh resets paging and sets the first window from the filter's
 * start date; doApiCall sends dteFrom, dteTo and the session, shift and status filters. Each reply
 * row becomes a date header plus one item per rota entry, added after a 1.5 second delay, and the
 * scroll listener moves the window to start the day after dteTo before asking for the next page.
 * Only replies to the current pageCall are used, and failures show a message in place of the list.
 */
package uk.co.ixbevel.model;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.core.RotaScrollListener;
import uk.co.ixbevel.core.RotaViewAdapter;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.params.ParamRD;
import uk.co.ixbevel.model.params.RotaFilterSetting;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

import static uk.co.ixbevel.core.RotaScrollListener.PAGE_START;

public class FragmentRota extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private String title;
    private View view, emptyView;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefresh;
    RotaViewAdapter recyclerViewAdapter;

    private ProgressDialog progressDialog;
    private LoggedStaff loggedStaff;
    private String dteFrom, dteTo;
    int itemCount = 0;
    private RotaFilterSetting rfs;
    /**
     * Rota entries received since the last refresh; Common.getTotalPage turns this into the page
     * limit.
     */
    int actualRows = 0;
    /**
     * PAGE_START after a refresh, one higher for each further window the scroll listener requests.
     */
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Starts at 20 and is recomputed from actualRows after every batch that has rows.
     */
    private int totalPage = 20;
    private boolean isLoading = false;
    private TextView txtMsg;
    /**
     * Set once any window since the last refresh had rows, so an empty later window keeps the list
     * instead of showing the no-rota message.
     */
    private boolean hasRows = false;
    private static RecyclerView recyclerView;
    // The latest page request. Replies to an earlier one, made before a refresh, are dropped.
    private Call<ResponseBody> pageCall;

    public FragmentRota() {

    }

    @SuppressLint("ValidFragment")
    public FragmentRota(String title) {
        super();
        this.title = title;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rota, container, false);

        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loggedStaff = PrefManager.getInstance(getContext()).getStaffDetails();

        rfs = PrefManager.getInstance(getContext()).getRotaDetails();

        mRecyclerView =  view.findViewById(R.id.recyclerView);

        swipeRefresh =  view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        txtMsg =  view.findViewById(R.id.txtMsg);


        mRecyclerView.setHasFixedSize(true);
        emptyView = view.findViewById(R.id.viewEmpty);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);


        ArrayList<RotaItem> rotaItems = new ArrayList<>();
        recyclerViewAdapter = new RotaViewAdapter(getActivity(), rotaItems);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        // Set before the listener is attached so it reports loading while the first window is
        // fetched.
        isLoading = true;
        mRecyclerView.addOnScrollListener(new RotaScrollListener(llm) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage++;
                incrementDate(Common.getDate(dteTo));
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

        // Must come after the adapter exists, since onRefresh clears it and sets the first date
        // window.
        onRefresh();

        return view;
    }


    /**
     * Sends the current window and filters; Retrofit runs the callbacks on the main thread, and
     * pageCall marks this as the latest request.
     */
    private void doApiCall() {


        ParamRD param = new ParamRD();
        // The window last set by updateDate, as Common.getDateForDB strings.
        param.dteFrom = dteFrom;
        param.dteTo = dteTo;
        param.staffId = loggedStaff.getStaffId();
        // Session, shift and status filters come from the saved RotaFilterSetting and stay the
        // same across pages.
        param.SessType = rfs.getSessval();
        param.Shift = rfs.getShiftval();
        param.rrstatus = rfs.getStatusval();

        // A new Retrofit client for each request, aimed at the address Common builds from the
        // saved PCode.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = service.getRotaWithStatus(param);
        pageCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply to a call made before the latest refresh fails this identity check and
                // is discarded.
                if (call != pageCall) return;
                if(!response.isSuccessful()){
                    setError("Error occurred while getting rota. Please try again later.");
                    return;
                }
                try {

                    String responseData = response.body().string();
                    /* get main object */
                    JSONObject obj = new JSONObject(responseData);
                    // The body's "d" object carries an "error" string, empty on success, and the
                    // "Rows" array.
                    JSONObject d = obj.getJSONObject("d");
                    String error = d.getString("error");
                    if (error.isEmpty()) {
                        final JSONArray rows = d.getJSONArray("Rows");
                        if (rows.length() > 0) {
                            // Records that this refresh has shown something, which suppresses the
                            // no-rota message for empty later windows.
                            hasRows = true;
                            emptyView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // On the first window the swipe spinner covers the 1.5 second delay
                            // and stops once the items are added.
                            if (currentPage == PAGE_START)
                                swipeRefresh.setRefreshing(true);
                            // Filled in the runnable that a main-thread Handler runs 1500 ms after
                            // the reply.
                            final ArrayList<RotaItem> items = new ArrayList<RotaItem>();
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because a refresh during the delay replaces
                                    // pageCall and clears the list.
                                    if (call != pageCall) return;
                                    try {
                                        for (int i = 0; i < rows.length(); i++) {

                                            JSONObject jsonObjectInner = rows.getJSONObject(i);
                                            // section header for the date
                                            RotaItem sectionItem = new RotaItem();
                                            sectionItem.setSection(true);
                                            sectionItem.setTime(Common.displayDateWithDay(Common.getDateFromJSON(jsonObjectInner.getString("ForDate"))));
                                            itemCount++;
                                            items.add(sectionItem);
                                            // Each "lstRD" entry becomes one rota item under that
                                            // header; only these count toward actualRows.
                                            JSONArray ja = jsonObjectInner.getJSONArray("lstRD");

                                            for (int j = 0; j < ja.length(); j++) {
                                                JSONObject jsonObjectSec = ja.getJSONObject(j);
                                                itemCount++;
                                                RotaItem item = new RotaItem();
                                                item.setShift(jsonObjectSec.getString("ShiftName"));
                                                item.setTime(Common.displayTime(Common.getDateFromJSON(jsonObjectSec.getString("TimeFrom"))) + " - " + Common.displayTime(Common.getDateFromJSON(jsonObjectSec.getString("TimeTo"))));
                                                // The session label comes from Displaytext, and the
                                                // status and rota detail ids are kept on the item.
                                                item.setSessiontype(jsonObjectSec.getString("Displaytext"));
                                                item.setBgcolor(jsonObjectSec.getString("BgColor"));
                                                item.setFgcolor(jsonObjectSec.getString("ForeColor"));
                                                item.setRoom(jsonObjectSec.getString("RoomName"));
                                                item.setStatusid(jsonObjectSec.getInt("RRStatusId"));
                                                item.setRdid(jsonObjectSec.getInt("RotaDetailId"));
                                                actualRows++;
                                                items.add(item);
                                            }


                                        }

                                        //remove scroll progress view if exists
                                        totalPage = Common.getTotalPage(actualRows);
                                        // Takes off the loading row the previous window appended,
                                        // so the new items follow the old ones directly.
                                        if (currentPage != PAGE_START) {
                                            recyclerViewAdapter.removeLoading();
                                        }
                                        recyclerViewAdapter.addItems(items);
                                        swipeRefresh.setRefreshing(false);
                                        // Another window is offered while currentPage is below
                                        // totalPage; otherwise paging ends and the dates move on
                                        // to the window after this one.
                                        if (currentPage < totalPage) {
                                            recyclerViewAdapter.addLoading();
                                        } else {
                                            isLastPage = true;
                                            incrementDate(Common.getDate(dteTo));
                                        }
                                        isLoading = false;
                                    } catch (Exception ex) {
                                        // Parse or format failures in the batch replace the list
                                        // with the exception message.
                                        setError(ex.getMessage());
                                    }
                                }
                            }, 1500);


                        } else {
                            // An empty window stops loading, the swipe spinner and the dialog.
                            isLoading = false;
                            swipeRefresh.setRefreshing(false);
                            hideProgressDialog();
                            // An empty later window ends paging and takes away its loading row.
                            if (currentPage != PAGE_START) {
                                recyclerViewAdapter.removeLoading();
                                isLastPage = true;
                            }
                            // Only when no window since the refresh had rows; the message names
                            // the window just tried, e.g. day 1 to day 14 for a two-week filter
                            // starting on day 1.
                            if(!hasRows){
                                emptyView.setVisibility(View.VISIBLE);
                                txtMsg.setText("Rota not available for dates from "+Common.displayDate(Common.getDate(dteFrom))+" - "+Common.displayDate(Common.getDate(dteTo))+". Please check filter for dates.");
                            }
                        }
                    } else {
                        setError(error);
                    }

                } catch (Exception ex) {
                    setError(ex.getMessage());

                }
                // Runs at the end of every path through onResponse, dismissing the dialog while
                // delayed items may still be pending.
                hideProgressDialog();
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures of superseded calls are ignored so they cannot overwrite a newer
                // result.
                if (call != pageCall) return;
                hideProgressDialog();
                setError("Error occurred while getting rota."+":" + t.getMessage());
            }
        });
    }


    /**
     * Starts the next window the day after the given date: with dteTo on day 14 and a two-week
     * filter, the new window runs from day 15 to day 28.
     */
    private void incrementDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);
        updateDate(cal.getTime());
    }


    /**
     * Resets paging, the list and hasRows, then sets the first window from the filter's saved
     * start date; updateDate must run before doApiCall, which reads dteFrom and dteTo.
     */
    @Override
    public void onRefresh() {

        showProgressDialog("Getting rota...");
        itemCount = 0;
        actualRows = 0;
        hasRows = false;
        currentPage = PAGE_START;
        isLastPage = false;
        recyclerViewAdapter.clear();
        updateDate(Common.getDate(rfs.getFrmdateval()));
        doApiCall();

    }

    /**
     * Indeterminate dialog that the back key cannot dismiss, shown until a reply or failure
     * dismisses it.
     */
    private void showProgressDialog(String message) {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }


    /**
     * Sets dteFrom to date and dteTo to date plus weeks × 7 − 1 days, an inclusive window: 2 weeks
     * adds 13 days, so day 1 runs to day 14.
     */
    private void updateDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, rfs.getWeeks() * 7 - 1);
        Date toDate = cal.getTime();
        dteFrom = Common.getDateForDB(date);
        dteTo = Common.getDateForDB(toDate);
    }

    /**
     * Hides the list, shows the message in the empty view in the failure colour, stops loading and
     * the swipe spinner, and dismisses the dialog. Does nothing once the fragment has left its
     * activity.
     */
    private void setError(String error) {
        // getResources() throws on a detached fragment, and a late reply can arrive after it has
        // left.
        if (!isAdded()) return;
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        mRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        hideProgressDialog();
        txtMsg.setText(error);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }
}
