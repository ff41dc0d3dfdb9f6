/*
 * Static helpers shared across the app. They build the per-pCode service URLs used as Retrofit
 * base addresses, and they turn the service's "/Date(ms)/" strings and dd/MM/yyyy text into Date
 * objects. They also format dates and tidy strings and numbers for display, map leave-type image
 * names to drawables, count pages of ten, and load a staff picture asynchronously. None of the
 * methods keeps state between calls.
 */
package uk.co.ixbevel.serv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;

public class Common {

    /**
     * Process-wide mutable static that starts empty; any class may reassign it, and all readers
     * see the same value.
     */
    public static String NC = "";

    /**
     * Inserts pCode verbatim between host and path; the trailing slash matters because Retrofit
     * rejects a base URL that does not end in one.
     */
    public static String getRotaURL(String pCode){
        return "https://www.rota-service.example/" + pCode + "/ajaxmobfunctions.aspx/";
    }

    /**
     * Root of the same per-pCode instance, also ending in a slash; showStaffPicture uses it as the
     * Retrofit base and to build the picture address.
     */
    public static String getRotaInstance(String pCode){
        return "https://www.rota-service.example/" + pCode + "/";
    }

    /**
     * Expects the "/Date(<milliseconds>)/" form: removing both markers from "/Date(1500)/" leaves
     * "1500", read as milliseconds since the epoch. Any other leftover text makes Long.parseLong
     * throw NumberFormatException.
     */
    public static Date getDateFromJSON(String dte){
        dte = dte.replace("/Date(","");
        dte = dte.replace(")/","");

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("London")); // creates calendar
        cal.setTimeInMillis(Long.parseLong(dte)); // sets calendar time/date
        return cal.getTime();
    }

    /**
     * Null or empty input gives 0, a fully transparent colour int; other text goes to
     * Color.parseColor, which accepts forms such as "#RRGGBB" and throws IllegalArgumentException
     * otherwise.
     */
    public static int getColor(String colorcode){
        if(TextUtils.isEmpty(colorcode)){
            return 0;
        }

        return Color.parseColor(colorcode);
    }

    public static String displayDateTime(Date dte){

        // Each display method builds a new SimpleDateFormat per call in the default locale and
        // time zone, so no formatter is shared between threads; hh is the 12-hour clock, paired
        // with a.
        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
        return format1.format(dte);
    }

    public static String displayDate(Date dte){

        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy");
        return format1.format(dte);
    }

    public static String displayTime(Date dte){

        SimpleDateFormat format1 = new SimpleDateFormat("hh:mm a");
        return format1.format(dte);
    }

    public static String displayDateWithDay(Date dte){
        SimpleDateFormat format1 = new SimpleDateFormat("EEEE, dd MMM, yyyy");
        return format1.format(dte);
    }

    public static String getDateForDB(Date dte){
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        return format1.format(dte);
    }

    /**
     * month is 1-based here because the text is parsed with MM; lenient parsing rolls an
     * out-of-range day or month over instead of failing, and a ParseException yields null.
     */
    public static Date getDate(int year, int month, int day){

        String date = day + "/" + month + "/" + year;
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = format1.parse(date);
        } catch (ParseException e) {
        }
        return d;
    }

    /**
     * Returns null when the text does not begin with a dd/MM/yyyy date, so callers must check for
     * null.
     */
    public static Date getDate(String strDate){

        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = format1.parse(strDate);
        } catch (ParseException e) {
        }
        return d;
    }

    /**
     * Null, empty and the literal text "null" all become the empty string.
     */
    public static String displayString(String txt){
        if(TextUtils.isEmpty(txt)){
            return "";
        }

        if("null".equals(txt)){
            return "";
        }

        return txt;
    }

    /**
     * Drops the fraction only when it is zero: "7.0" becomes "7", while "7.5" and "7.50" return
     * exactly as given. Non-numeric text makes Float.valueOf throw NumberFormatException.
     */
    public static String displayDecimal(String val){
        String result = val;

        Float amt = Float.valueOf(val);

        if(amt % 1 == 0){
            int i = (int)Float.parseFloat(val);
            result = String.valueOf(i);
        }

        return result;
    }

    /**
     * A null imgName throws NullPointerException at the String switch; matching is exact and
     * case-sensitive, and any unmatched name falls back to ltvacation.
     */
    public static void setLTImage(String imgName, ImageView img){
        switch (imgName){
            case "ltsick.png" :
                img.setImageResource(R.drawable.ltsick);
                break;
            case "ltbusiness.png" :
                img.setImageResource(R.drawable.ltbusiness);
                break;
            case "ltmaternity.png" :
                img.setImageResource(R.drawable.ltmaternity);
                break;
            case "ltoff.png" :
                img.setImageResource(R.drawable.ltoff);
                break;
            case "ltrecreation.png" :
                img.setImageResource(R.drawable.ltrecreation);
                break;
            case "ltdisabled.png" :
                img.setImageResource(R.drawable.ltdisabled);
                break;
            case "ltstudy.png" :
                img.setImageResource(R.drawable.ltstudy);
                break;
            case "ltvacation.png" :
                img.setImageResource(R.drawable.ltvacation);
                break;
            case "ltstargreen.png" :
                img.setImageResource(R.drawable.ltstargreen);
                break;
            case "ltstaryellow.png" :
                img.setImageResource(R.drawable.ltstaryellow);
                break;
            case "ltsemired.png" :
                img.setImageResource(R.drawable.ltsemired);
                break;
            case "ltfamily.png" :
                img.setImageResource(R.drawable.ltfamily);
                break;
            case "ltunpaid.png" :
                img.setImageResource(R.drawable.ltunpaid);
                break;
            case "lthometown.png" :
                img.setImageResource(R.drawable.lthometown);
                break;
            case "lttravel.png" :
                img.setImageResource(R.drawable.lttravel);
                break;
            case "lieuworked.png" :
                img.setImageResource(R.drawable.lieuworked);
                break;
            case "lieutaken.png" :
                img.setImageResource(R.drawable.lieutaken);
                break;
            case "ltotherspurple.png" :
                img.setImageResource(R.drawable.ltotherspurple);
                break;
            case "ltothersred.png" :
                img.setImageResource(R.drawable.ltothersred);
                break;
            case "ltothersgreen.png" :
                img.setImageResource(R.drawable.ltothersgreen);
                break;
            case "ltsemipurple.png" :
                img.setImageResource(R.drawable.ltsemipurple);
                break;
            case "ltsemigreen.png" :
                img.setImageResource(R.drawable.ltsemigreen);
                break;
            default:
                img.setImageResource(R.drawable.ltvacation);
        }
    }

    // Pages of 10 records each, rounding up
    public static int getTotalPage(int totalrec){
        int totalPage = totalrec / 10;
        int remainder = (totalrec % 10);
        // Adds one page only for a partial last page: 25 records give 2 + 1 = 3 pages, 20 give 2,
        // and 0 give 0.
        totalPage = totalPage + (remainder > 0 ? 1 : remainder);
        return totalPage;
    }

    /**
     * Loads a staff member's picture into the view. The server returns the default picture for a
     * staff member who has none; a failed request leaves the view as it is.
     */
    public static void showStaffPicture(Context context, final ImageView iv, int staffId) {
        String pCode = PrefManager.getInstance(context).getPCode();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaInstance(pCode))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The address is the instance root plus profilepic.ashx, with staffId as the sid query
        // value.
        api.fetchImage(Common.getRotaInstance(pCode) + "profilepic.ashx?sid=" + staffId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                // BitmapFactory returns null for a body it cannot decode, and that
                                // null clears the view; any exception is swallowed.
                                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                iv.setImageBitmap(bitmap);
                            } catch (Exception e) {}
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }
}
