package uk.co.ixbevel.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.model.FragmentOpenShift;
import uk.co.ixbevel.model.FragmentRota;
import uk.co.ixbevel.model.FragmentRotaRequest;
import uk.co.ixbevel.model.FragmentSwap;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.ViewPagerAdapter;
import uk.co.ixbevel.model.params.ParamStaffIdB;
import uk.co.ixbevel.serv.BottomMenuHelper;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

/***
 * This will hold all "MyRota" sub fragments like Open Shifts and Shift Swaps etc in page Viewer
 */

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LoggedStaff loggedStaff;
    BottomNavigationView nav_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();

        //instantiate notification menu item
        nav_view = findViewById(R.id.nav_view);

        // The counts request is asynchronous. The tabs are built only in its success callback (see
        // setTab()), so the pager and tab bar stay empty if the call fails or the server returns an
        // error.
        getCountForStaff();
        BottomMenuHelper.showBadge(MainActivity.this,nav_view);

        //START BottomNavigationView setup
        final BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.nav_view);

        //set MyRota Page as default selected
        navigation.setSelectedItemId(R.id.navigation_myrota);

        //set listener
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener(){
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item){
                        Intent intent;
                        switch (item.getItemId()) {
                            // This returns true without finishing, keeping this item selected.
                            case R.id.navigation_myrota:
                                //already on this page
                                return true;
                            case R.id.navigation_more:
                                intent = new Intent(MainActivity.this, MoreActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.navigation_leave:
                                intent = new Intent(MainActivity.this, LeaveActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.navigation_notifications:
                                intent = new Intent(MainActivity.this, NotifyActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.navigation_profile:
                                intent = new Intent(MainActivity.this, ProfileActivity.class);
                                startActivity(intent);
                                break;
                            }

                            // Every item other than MyRota ends up here, so opening another
                            // section always closes this activity. Returning false leaves the
                            // bottom selection unchanged.
                            finish();

                            return false;

                        }
                });
        //END NotificationMenu setup

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //DEMONSTRATE TEXT AT THE CENTER OF TOOLBAR
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom view must be set before getCustomView is used below to find the filter
        // button.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.rota_action_bar);
        // The title is the one saved by the tab listener in setTab on the previous visit; the
        // custom view keeps its "My Rota" until one has been saved.
        String savedTitle = PrefManager.getInstance(getApplicationContext()).getRotaTabTitle();
        if (!savedTitle.isEmpty())
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle)).setText(savedTitle);

        ImageButton imgBtn = (ImageButton)getSupportActionBar().getCustomView().findViewById(R.id.imgFilter);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //GO to Filter Activity
                Intent intent = new Intent(MainActivity.this, RotaFilterActivity.class);
                startActivity(intent);
            }
        });


        //add check for live version of app linked with server
        //flag set once the user has been alerted about an update
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PrefManager.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Stored in a private preferences file; the default of false means a fresh install always
        // asks the server once.
        Boolean uFlag = prefs.getBoolean(PrefManager.KEY_UPDATE_AlERT, false);;

        //check with server only if not alerted yet
        if (!uFlag){
            // This is a fixed address, unlike the per-code rota URL used in getCountForStaff.
            // Retrofit requires the base URL to end with "/".
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.staffportal.example/admin/ajaxmobfunctions.aspx/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiInterface api = retrofit.create(ApiInterface.class);
            //check for android version from server and compare with current one
            Call<ResponseBody> call = api.getLiveVersionNumber();

            call.enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            String jsonData;
                            jsonData = response.body().string();
                            JSONObject jsonResponse = new JSONObject(jsonData);
                            JSONObject jsonObject = jsonResponse.getJSONObject("d");
                            String errMsg = jsonObject.getString("error");
                            if (errMsg.isEmpty()) {
                                //obtain current android version code
                                int localVersionCode = 0;
                                PackageInfo pInfo = null;
                                try {
                                    pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // PackageInfoCompat returns a long, and the cast keeps only the
                                // low 32 bits. If the package lookup failed, pInfo stays null and
                                // the outer catch ends the check silently.
                                localVersionCode = (int) PackageInfoCompat.getLongVersionCode(pInfo);
                                int liveVersionCode = jsonObject.getInt("AndroidVersion");
                                Boolean androidForceUpdateFlag = jsonObject.getBoolean("ForceAndroidUpdate");
                                String androidMNotice = jsonObject.getString("UpdateMessage");
                                // The prompt appears only when the server's version is strictly
                                // higher than the installed one. The flag is saved right after the
                                // dialog is shown, so on later launches the uFlag check skips the
                                // server call entirely, including for a forced update.
                                if (liveVersionCode>localVersionCode) {
                                    //On click yes then go to play store
                                    AlertDialog diag = confirmUpdate(androidMNotice, androidForceUpdateFlag);
                                    // Retrofit on Android delivers callbacks on the main thread,
                                    // so showing the dialog here is allowed.
                                    diag.show();
                                    //change flag
                                    prefs.edit().putBoolean(PrefManager.KEY_UPDATE_AlERT, true).apply();
                                }
                            }
                        } catch (Exception e) {
                            //update check failure must not stop the app
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    //if failure then allow to work without update
                }
            });
        }

    }

    /**
     * When forceUpdate is true, the dialog offers only "Update Now" and has no way to postpone.
     * Otherwise, "Update Later" just dismisses it.
     */
    private AlertDialog confirmUpdate(String notice, Boolean forceUpdate){
        //forced update: only an "Update Now" button
        if (forceUpdate){
            return new AlertDialog.Builder(this)
                    .setTitle("Update OmniRota")
                    .setMessage(notice)
                    .setCancelable(false)
                    .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName();

                            try {
                                // The market scheme opens the store app. The https link below is
                                // used when no app handles that scheme.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .create();
        } else {
            return new AlertDialog.Builder(this)
                    .setTitle("Update OmniRota")
                    .setMessage(notice)
                    .setPositiveButton("Update Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Update Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Redirect to PLAY STORE AND DO UPDATE
                            final String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        }
                    })
                    .create();
        }
    }

    private void setTab(){
        View view = getSupportActionBar().getCustomView();
        final ImageButton imgBtn = (ImageButton)view.findViewById(R.id.imgFilter);
        final TextView title = (TextView)view.findViewById(R.id.txtTitle);
        title.setGravity(Gravity.CENTER);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);


        //attach tab selection listener
        TabLayout.Tab savedTab = tabLayout.getTabAt(PrefManager.getInstance(getApplicationContext()).getRotaTab());
        if (savedTab != null) savedTab.select();
        else title.setText("My Rota");
        // The saved tab is selected before this listener is attached, so restoring it on start
        // does not re-save the index or the title. A saved index beyond the tabs added in
        // setupViewPager (after a permission change) keeps the first tab, titled "My Rota".
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The filter button is hidden on every selection and shown again only for position
                // 0.
                imgBtn.setVisibility(View.INVISIBLE);
                //set selected tab index
                viewPager.setCurrentItem(tab.getPosition());
                //set selected tab on preference
                PrefManager.getInstance(getApplicationContext()).saveRotaTab(tab.getPosition());
                // Titles follow tab position. Positions come from the order tabs are added in
                // setupViewPager, where Open Shifts and Swaps are each optional, so position 2 is
                // Swaps when Open Shifts is disabled.
                switch (tab.getPosition()){
                    case 0:
                        //"My Rota"
                        title.setText("My Rota");
                        imgBtn.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        //"Rota Requests"
                        title.setText("Rota Request");
                        break;
                    case 2:
                        //"Open Shift", or "Swaps" without Open Shifts
                        title.setText(loggedStaff.isOSEnabled() ? "Open Shifts" : "Swaps");
                        break;
                    case 3:
                        //"Swaps"
                        title.setText("Swaps");
                        break;
                }


                //STORE TITLE INTO PREF
                PrefManager.getInstance(getApplicationContext()).saveRotaTabTitle(title.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Tabs are added in the fixed order Rota, Requests, Open Shifts (only if enabled) and Swaps
     * (only if allowed). A positive count is appended to the label, so a request count of 3 shows
     * "Requests-3"; a count of 0 shows plain "Requests".
     */
    private void setupViewPager(ViewPager vpager) {
        int rCount = 0;
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentRota("Rota"), "Rota");

        //check request count
        rCount = PrefManager.getInstance(getApplicationContext()).getRREQCount();
        if(rCount>0) {
            adapter.addFrag(new FragmentRotaRequest("Requests"), "Requests-" + PrefManager.getInstance(getApplicationContext()).getRREQCount());
        } else {
            adapter.addFrag(new FragmentRotaRequest("Requests"), "Requests");
        }

        if(loggedStaff.isOSEnabled()) {
            //check count
            rCount = PrefManager.getInstance(getApplicationContext()).getOSCount();
            if(rCount>0) {
                adapter.addFrag(new FragmentOpenShift("Open Shifts"), "Open Shifts-" + PrefManager.getInstance(getApplicationContext()).getOSCount());
            } else {
                adapter.addFrag(new FragmentOpenShift("Open Shifts"), "Open Shifts");
            }
        };
        if(loggedStaff.isOSSwapAllow()) {
            //check count
            rCount = PrefManager.getInstance(getApplicationContext()).getSwapCount();
            if(rCount>0){
                adapter.addFrag(new FragmentSwap("Swaps"), "Swaps-" + PrefManager.getInstance(getApplicationContext()).getSwapCount());
            } else {
                adapter.addFrag(new FragmentSwap("Swaps"), "Swaps");
            }
        }
        vpager.setAdapter(adapter);
    }

    @Override
    public void onRestart(){
        //reset following preference objects
        super.onRestart();

        //reset RD Session object
        CustListItem ndSessType = PrefManager.getInstance(getApplicationContext()).getRDSessType();
        ndSessType.setName("Select");
        ndSessType.setVal("");
        PrefManager.getInstance(getApplicationContext()).saveRDSessType(ndSessType);

        //reset RD Staff object
        CustListItem ndStaffSel = PrefManager.getInstance(getApplicationContext()).getRDStaffSel();
        ndStaffSel.setName("Select");
        ndStaffSel.setVal("");
        PrefManager.getInstance(getApplicationContext()).saveRDStaffSel(ndStaffSel);
    }

    @Override
    public void onBackPressed() {
        //back is disabled on this screen
    }

    //get request, open shift and swap counts for the staff, then set up the tabs
    public void getCountForStaff(){
        // Counts depend on the logged staff read in onCreate, which must run before this method.
        ParamStaffIdB param = new ParamStaffIdB(loggedStaff.getStaffId());
        //getSD ajax call
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<ResponseBody> call = api.getSD(param);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    try {
                        String jsonData;
                        jsonData = response.body().string();
                        JSONObject jsonResponse = new JSONObject(jsonData);
                        JSONObject jsonObject = jsonResponse.getJSONObject("d");
                        String errMsg = jsonObject.getString("error");
                        if (errMsg.isEmpty()) {
                            //successfully got counts
                            PrefManager.getInstance(getApplicationContext()).saveOSCount(jsonObject.getInt("ClaimCount"));
                            // Both swap directions are summed, so 2 requested plus 1 received
                            // gives a count of 3 and a tab label of "Swaps-3".
                            PrefManager.getInstance(getApplicationContext()).saveSwapCount(jsonObject.getInt("SwapRequestedCount") + jsonObject.getInt("SwapReceivedCount"));
                            PrefManager.getInstance(getApplicationContext()).saveRREQCount(jsonObject.getInt("RRApplied"));
                            // Runs after the three counts are saved, so setupViewPager reads fresh
                            // values for the tab labels. Any exception thrown inside setTab is
                            // only printed by the catch below.
                            setTab();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

}
