/*
 * Persists the logged-in staff member's profile and settings, the rota and leave filter choices,
 * several selected list items and three counters in one private SharedPreferences file, and
 * rebuilds model objects from it on request. One process-wide instance, made by getInstance from
 * the first Context it is given, reopens that file on every call instead of holding a handle. Each
 * save method opens an Editor, puts one group of keys and calls apply, and its matching get method
 * reads the same keys back with fixed defaults, so each save/get pair must use the same keys with
 * the same types. logout empties the whole file, after which every getter returns its defaults.
 */
package uk.co.ixbevel.serv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import uk.co.ixbevel.model.CustListItem;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.LeaveFilterSetting;
import uk.co.ixbevel.model.params.RotaFilterSetting;

/**
 * Holds no data of its own besides the shared Context: every value lives in the preferences file,
 * so whatever one caller saves is what every other caller reads.
 */
public class PrefManager {
    /**
     * Name of the single preferences file every method opens; changing it hides all values saved
     * under the old name from this class.
     */
    public static final String SHARED_PREF_NAME = "0mniR0ta";
    /**
     * These public keys may also be used by code outside this class against the same file;
     * KEY_SELECTED_ROTA_TAB holds an int and KEY_SELECTED_ROTA_TAB_TITLE a String, as written by
     * saveRotaTab and saveRotaTabTitle.
     */
    public static final String KEY_LOGGEDIN = "0mniR0taLoggedIn";
    public static final String KEY_UPDATE_AlERT = "0mniR0taUA";
    public static final String KEY_SELECTED_ROTA_TAB = "0mniR0taSELCTEDTAB";
    public static final String KEY_SELECTED_ROTA_TAB_TITLE = "0mniR0taSELCTEDTABTITLE";

    /**
     * Each key is stored with exactly one type; reading a key with a getter of another type, such
     * as getInt on a key saved with putString, makes SharedPreferences throw ClassCastException,
     * so keep each put and get call matched when editing.
     */
    private static final String KEY_PRACTICE_CODE = "0mniR0tapCODE";

    private static final String KEY_UserId = "0mniR0taUserId ";
    private static final String KEY_StaffId = "0mniR0taStaffId";
    private static final String KEY_StaffEmail = "0mniR0taStaffEmail";
    private static final String KEY_StaffName = "0mniR0taStaffName";
    private static final String KEY_StaffLeaveUnit = "0mniR0taStaffLeaveUnit";
    private static final String KEY_StaffWUnit = "0mniR0taStaffWUnit";
    private static final String KEY_AutoCalcLeaveUnit = "0mniR0taAutoCalcLeaveUnit";
    private static final String KEY_DisableLSForFullDay = "0mniR0taDisableLSForFullDay";
    private static final String KEY_StaffAllSId = "0mniR0taStaffAllSId";
    private static final String KEY_StaffAllSTxt = "0mniR0taStaffAllSTxt";
    private static final String KEY_StaffDefLeaveAmt = "0mniR0taStaffLeaveAmt";
    private static final String KEY_OSClaimAllow = "0mniR0taOSClaimAllow";
    private static final String KEY_OSSwapAllow = "0mniR0taOSSwapAllow";
    private static final String KEY_OSCancelAllow = "0mniR0taOSCancelAllow";
    private static final String KEY_OSSEnabled = "0mniR0taOSnabled";


    /**
     * Written only by updateStaffSetting and never by saveStaffDetails, so saving the staff
     * profile again keeps these account and notification settings.
     */
    private static final String KEY_DefAccId = "0mniR0taDefAccId";
    private static final String KEY_DefAccText = "0mniR0taDefAccText";
    private static final String KEY_Notifyleave = "0mniR0taNotifyleave";
    private static final String KEY_NotifyRota = "0mniR0taNotifyRota";
    private static final String KEY_NotifyOS = "0mniR0taNotifyOS";

    /**
     * Rota filter keys, written together by saveRotaDetails and read together by getRotaDetails.
     */
    private static final String KEY_weeks = "0mniR0taweeks";
    private static final String KEY_frmdatetxt = "0mniR0tafrmdatetxt";
    private static final String KEY_frmdateval = "0mniR0tafrmdateval";
    private static final String KEY_sesstxt = "0mniR0tasesstxt";
    private static final String KEY_sessval = "0mniR0tasessval";
    private static final String KEY_shifttxt = "0mniR0tashifttxt";
    private static final String KEY_shiftval = "0mniR0tashiftval";
    private static final String KEY_RFStatusTxt = "0mniR0taRFStatusTxt";
    private static final String KEY_RFStatusVal = "0mniR0taRFStatusVal";

    /**
     * Text and value of two single-choice selections, each pair written and read together.
     */
    private static final String KEY_RDSessTypetxt = "0mniR0tardsesstxt";
    private static final String KEY_RDSessTypeVal = "0mniR0tardsessval";
    private static final String KEY_RDStaffSeltxt = "0mniR0tastaffseltxt";
    private static final String KEY_RDStaffSelVal = "0mniR0tastaffselval";

    /**
     * Leave filter keys, handled as one group by saveLeaveDetails and getLeaveDetails.
     */
    private static final String KEY_leavefrmdatetxt = "0mniR0taleavefrmdatetxt";
    private static final String KEY_leavefrmdateval = "0mniR0taleavefrmdateval";
    private static final String KEY_lttxt = "0mniR0talttxt";
    private static final String KEY_ltval = "0mniR0taltval";
    private static final String KEY_sbyadtxt = "0mniR0tasbyadtxt";

    private static final String KEY_LFStatusTxt = "0mniR0taLFStatusTxt";
    private static final String KEY_LFStatusVal = "0mniR0taLFStatusVal";



    /**
     * Name and value of the selected leave type and leave shift, each kept as a pair.
     */
    private static final String KEY_SelLTtxt = "0mniR0tasellttxt";
    private static final String KEY_SelLTVal = "0mniR0taselltval";
    private static final String KEY_SelLStxt = "0mniR0tasellstxt";
    private static final String KEY_SelLSVal = "0mniR0tasellsval";

    /**
     * Three int counters, each with its own save and get method and a default of 0.
     */
    private static final String KEY_OSCOUNT = "0mniR0taOSCOUNT";
    private static final String KEY_SWAPCOUNT = "0mniR0taSWAPCOUNT";
    private static final String KEY_RREQCOUNT = "0mniR0taRREQCOUNT";

    /**
     * Static and assigned only by the private constructor, which runs just once, on the first
     * getInstance call.
     */
    private static Context mCtx;
    private static PrefManager mInstance;

    private PrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so two threads making the first call cannot both build an instance; on every
     * later call the context argument is ignored and all reads and writes keep using the first
     * caller's Context.
     */
    public static synchronized PrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PrefManager(context);
        }
        return mInstance;
    }

    /**
     * Passing null removes the key, because putString with a null value acts as remove, so
     * getPCode then returns null just as it does before any save.
     */
    public void savePCode(String PCODE) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PRACTICE_CODE, PCODE );
        editor.apply();
    }

    /**
     * Returns null when no code has been saved or after logout.
     */
    public String getPCode() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PRACTICE_CODE, null);
    }

    public void saveRotaTabTitle(String title) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SELECTED_ROTA_TAB_TITLE,title );
        editor.apply();
    }
    /**
     * Falls back to an empty string rather than null when no title is stored.
     */
    public String getRotaTabTitle() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SELECTED_ROTA_TAB_TITLE,"");
    }

    public void saveRotaTab(int item) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_SELECTED_ROTA_TAB,item );
        editor.apply();
    }

    /**
     * Returns 0 until saveRotaTab has been called, and again after logout.
     */
    public int getRotaTab() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SELECTED_ROTA_TAB,0);
    }


    /**
     * Writes all fifteen profile fields through one Editor, so a single apply commits them
     * together; obj must not be null, and any null String field deletes its key, which
     * getStaffDetails then reads back as null.
     */
    public void saveStaffDetails(LoggedStaff obj) {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_StaffId, obj.getStaffId() );
        editor.putInt(KEY_UserId, obj.getUserId());
        editor.putString(KEY_StaffEmail, obj.getStaffEmail());
        editor.putString(KEY_StaffName, obj.getStaffName());
        editor.putInt(KEY_StaffLeaveUnit, obj.getLeaveUnitId());
        editor.putString(KEY_StaffWUnit, obj.getWorkingUnit());
        editor.putBoolean(KEY_AutoCalcLeaveUnit, obj.isAutoCalcLeaveUnit());
        editor.putBoolean(KEY_DisableLSForFullDay, obj.isDisableLSForFullDay());
        editor.putString(KEY_StaffAllSId, obj.getAllShiftId());
        editor.putString(KEY_StaffAllSTxt, obj.getAllShiftTxt());
        editor.putString(KEY_StaffDefLeaveAmt, obj.getDefLeaveAmt());
        editor.putBoolean(KEY_OSClaimAllow,obj.isOSClaimAllow());
        editor.putBoolean(KEY_OSSwapAllow,obj.isOSSwapAllow());
        editor.putBoolean(KEY_OSCancelAllow,obj.isOSCancelAllow());
        editor.putBoolean(KEY_OSSEnabled,obj.isOSEnabled());

        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called straight after sees the new values before the disk write ends.
        editor.apply();
    }

    /**
     * Rebuilds a LoggedStaff from two key groups: the profile from saveStaffDetails goes into the
     * constructor, and the settings from updateStaffSetting are set afterwards. With nothing
     * saved, the ids and leave unit come back as 0, the Strings as null and the open-shift and
     * leave flags as false.
     */
    public LoggedStaff getStaffDetails() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        LoggedStaff obj = new LoggedStaff(sharedPreferences.getInt(KEY_StaffId, 0),
                sharedPreferences.getInt(KEY_UserId, 0),
                sharedPreferences.getString(KEY_StaffEmail, null),
                sharedPreferences.getString(KEY_StaffName, null),
                sharedPreferences.getInt(KEY_StaffLeaveUnit, 0),
                sharedPreferences.getString(KEY_StaffWUnit, null),
                sharedPreferences.getBoolean(KEY_AutoCalcLeaveUnit, false),
                sharedPreferences.getBoolean(KEY_DisableLSForFullDay, false),
                sharedPreferences.getString(KEY_StaffAllSId, null),
                sharedPreferences.getString(KEY_StaffAllSTxt, null),
                sharedPreferences.getString(KEY_StaffDefLeaveAmt, null),
                sharedPreferences.getBoolean(KEY_OSClaimAllow, false),
                sharedPreferences.getBoolean(KEY_OSCancelAllow, false),
                sharedPreferences.getBoolean(KEY_OSSwapAllow, false),
                sharedPreferences.getBoolean(KEY_OSSEnabled, false)
        );

        // Without an earlier updateStaffSetting call, the default account is id 0 with null text.
        obj.setDefAccId(sharedPreferences.getInt(KEY_DefAccId,0));
        obj.setDefAccText(sharedPreferences.getString(KEY_DefAccText,null));
        obj.setNotifyleave(sharedPreferences.getBoolean(KEY_Notifyleave,true));
        obj.setNotifyRota(sharedPreferences.getBoolean(KEY_NotifyRota,true));
        obj.setNotifyOpenShift(sharedPreferences.getBoolean(KEY_NotifyOS,true));
        // by default notifications are enabled

        return obj;
    }

    /**
     * Writes only the five settings keys and leaves the profile keys as they are; to persist both
     * groups, a caller needs this method and saveStaffDetails.
     */
    public void updateStaffSetting(LoggedStaff obj) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_DefAccId,obj.getDefAccId());
        editor.putString(KEY_DefAccText, obj.getDefAccText());
        editor.putBoolean(KEY_Notifyleave, obj.isNotifyleave());
        editor.putBoolean(KEY_NotifyRota, obj.isNotifyRota());
        editor.putBoolean(KEY_NotifyOS, obj.isNotifyOpenShift());

        editor.apply();
    }



    /**
     * Stores the week count plus text and value pairs for date, session, shift and status; a null
     * String removes its key, so getRotaDetails then uses that field's default.
     */
    public void saveRotaDetails(RotaFilterSetting obj) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(KEY_weeks, obj.getWeeks());
        editor.putString(KEY_frmdatetxt, obj.getFrmdatetxt());
        editor.putString(KEY_frmdateval, obj.getFrmdateval());
        editor.putString(KEY_sesstxt, obj.getSesstxt());
        editor.putString(KEY_sessval, obj.getSessval());
        editor.putString(KEY_shifttxt, obj.getShifttxt());
        editor.putString(KEY_shiftval, obj.getShiftval());
        editor.putString(KEY_RFStatusTxt, obj.getStatustxt());
        editor.putString(KEY_RFStatusVal, obj.getStatusval());
        editor.apply();
    }

    /**
     * With nothing saved this gives a one-week filter whose from-date comes from the current Date,
     * with empty session, shift and status. Both date defaults build a new Date and call the
     * Common helpers on every call, even when a saved value exists, because Java evaluates the
     * default argument before getString runs.
     */
    public RotaFilterSetting getRotaDetails() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        RotaFilterSetting obj = new RotaFilterSetting();
        obj.setWeeks( sharedPreferences.getInt(KEY_weeks, 1));
        obj.setFrmdatetxt( sharedPreferences.getString(KEY_frmdatetxt, Common.displayDate(new Date())));
        obj.setFrmdateval( sharedPreferences.getString(KEY_frmdateval, Common.getDateForDB(new Date())));
        obj.setSesstxt( sharedPreferences.getString(KEY_sesstxt, ""));
        obj.setSessval( sharedPreferences.getString(KEY_sessval, ""));
        obj.setShifttxt( sharedPreferences.getString(KEY_shifttxt, ""));
        obj.setShiftval( sharedPreferences.getString(KEY_shiftval, ""));
        obj.setStatustxt( sharedPreferences.getString(KEY_RFStatusTxt, ""));
        obj.setStatusval( sharedPreferences.getString(KEY_RFStatusVal, ""));
        return obj;
    }


    /**
     * Saves the name and value of the chosen item under two keys; obj must not be null.
     */
    public void saveRDSessType(CustListItem obj) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_RDSessTypetxt, obj.getName() );
        editor.putString(KEY_RDSessTypeVal, obj.getVal());
        editor.apply();
    }

    /**
     * Always returns a new CustListItem, never null; with nothing saved, both name and value are
     * empty strings.
     */
    public CustListItem getRDSessType() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        CustListItem obj = new CustListItem();
        obj.setName(sharedPreferences.getString(KEY_RDSessTypetxt, ""));
        obj.setVal(sharedPreferences.getString(KEY_RDSessTypeVal,""));

        return obj;
    }

    /**
     * Same pattern as saveRDSessType, under its own pair of keys.
     */
    public void saveRDStaffSel(CustListItem obj) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_RDStaffSeltxt, obj.getName() );
        editor.putString(KEY_RDStaffSelVal, obj.getVal());
        editor.apply();
    }

    public CustListItem getRDStaffSel() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        CustListItem obj = new CustListItem();
        obj.setName(sharedPreferences.getString(KEY_RDStaffSeltxt, ""));
        obj.setVal(sharedPreferences.getString(KEY_RDStaffSelVal,""));

        return obj;
    }


    /**
     * Saves the leave filter as one batch of seven Strings; a null field removes its key, so the
     * next getLeaveDetails falls back to that field's default.
     */
    public void saveLeaveDetails(LeaveFilterSetting obj) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_leavefrmdatetxt, obj.getFrmdatetxt() );
        editor.putString(KEY_leavefrmdateval, obj.getFrmdateval());
        editor.putString(KEY_lttxt, obj.getLttxt());
        editor.putString(KEY_ltval, obj.getLtval());
        editor.putString(KEY_sbyadtxt, obj.getSortbydte());
        editor.putString(KEY_LFStatusVal, obj.getStatusval());
        editor.putString(KEY_LFStatusTxt, obj.getStatustxt());

        editor.apply();
    }

    /**
     * Dates default as in getRotaDetails, from a new Date on every call. Unlike the rota filter,
     * the sort and status values default to "0" rather than empty while the status text stays
     * empty, so an unsaved filter has a status value but no label.
     */
    public LeaveFilterSetting getLeaveDetails() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        LeaveFilterSetting obj = new LeaveFilterSetting();
        obj.setFrmdatetxt( sharedPreferences.getString(KEY_leavefrmdatetxt,Common.displayDate(new Date())));
        obj.setFrmdateval( sharedPreferences.getString(KEY_leavefrmdateval,Common.getDateForDB(new Date())));

        obj.setLttxt( sharedPreferences.getString(KEY_lttxt, ""));
        obj.setLtval( sharedPreferences.getString(KEY_ltval, ""));

        obj.setSortbydte( sharedPreferences.getString(KEY_sbyadtxt,"0"));
        obj.setStatusval(sharedPreferences.getString(KEY_LFStatusVal,"0"));
        obj.setStatustxt(sharedPreferences.getString(KEY_LFStatusTxt,""));


        return obj;
    }


    /**
     * Saves the chosen leave type's name and value; a null name or value deletes just that key.
     */
    public void saveLeaveType(CustListItem obj) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_SelLTtxt, obj.getName() );
        editor.putString(KEY_SelLTVal, obj.getVal());
        editor.apply();
    }

    /**
     * Returns a new item with empty name and value when nothing is saved.
     */
    public CustListItem getLeaveType() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        CustListItem obj = new CustListItem();
        obj.setName( sharedPreferences.getString(KEY_SelLTtxt, ""));
        obj.setVal( sharedPreferences.getString(KEY_SelLTVal, ""));
        return obj;
    }

    /**
     * Same pattern as saveLeaveType, under the leave-shift keys.
     */
    public void saveLeaveShift(CustListItem obj) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_SelLStxt, obj.getName() );
        editor.putString(KEY_SelLSVal, obj.getVal());
        editor.apply();
    }

    public CustListItem getLeaveShift() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        CustListItem obj = new CustListItem();
        obj.setName(sharedPreferences.getString(KEY_SelLStxt, ""));
        obj.setVal(sharedPreferences.getString(KEY_SelLSVal, ""));
        return obj;
    }


    /**
     * Stores the count exactly as given, with no range check, so zero or negative values are kept
     * as they are.
     */
    public void saveOSCount( int oscount) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_OSCOUNT, oscount);
        editor.apply();
    }

    public int getOSCount() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_OSCOUNT,0);
    }

    /**
     * Overwrites the previous swap count; getSwapCount returns 0 until the first save.
     */
    public void saveSwapCount( int count) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_SWAPCOUNT, count);
        editor.apply();
    }

    public int getSwapCount() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SWAPCOUNT,0);
    }

    /**
     * Overwrites the previous count under its own key; getRREQCount returns 0 until the first
     * save.
     */
    public void saveRREQCount( int count) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_RREQCOUNT, count);
        editor.apply();
    }

    public int getRREQCount() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_RREQCOUNT,0);
    }

    /**
     * Clears every key in the file, not just the login fields, so the practice code, filters,
     * selections, rota tab and counters are lost as well; afterwards getPCode returns null,
     * getRotaTab 0 and getStaffDetails a profile of zeros and nulls with notifications on. Always
     * returns true, because apply reports no result.
     */
    public boolean logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        return true;
    }
}
