/*
 * Shows a count badge on the notifications item of a bottom navigation view. showBadge reads the
 * user id and pCode from PrefManager and builds a Retrofit client on Common.getRotaURL. It then
 * asks asynchronously for the notification count. The JSON answer, read as
 * {"d":{"error":null,"id":count}}, decides whether the inflated badge view is attached.
 * removeBadge takes a third child of the item view to be the badge, so showing and removing rely
 * on the item having exactly two children of its own.
 */
package uk.co.ixbevel.serv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.params.ParamUserId;

public class BottomMenuHelper {

    public static void showBadge(Context context,BottomNavigationView bottomNavigationView) {
        // Removing first clears a badge shown by an earlier call; a badge that another call adds
        // while this one is in flight is removed again in the callback below.
        removeBadge(bottomNavigationView);

        BottomNavigationItemView itemView = bottomNavigationView.findViewById(R.id.navigation_notifications);

        // Passing the parent but false for attachToRoot gives the badge proper layout params
        // without attaching it, so it appears only once a non-zero count arrives.
        View badge = LayoutInflater.from(context)
                .inflate(R.layout.layout_notify_badge, bottomNavigationView, false);

        TextView tv = (TextView) badge.findViewById(R.id.badge_text_view);

        ParamUserId paramUserId = new ParamUserId(PrefManager.getInstance(context.getApplicationContext()).getStaffDetails().getUserId());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(context.getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface endPoints = retrofit.create(ApiInterface.class);

        // enqueue runs the request off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread, so the view changes below need no extra posting.
        Call<ResponseBody> call = endPoints.getNotificationCount(paramUserId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    try{
                        // string() reads and closes the whole body, so it can be consumed only
                        // once; a JSON or read error jumps to the empty catch and leaves no badge.
                        String responseText = response.body().string();

                        JSONObject obj = new JSONObject(responseText);
                        JSONObject res = obj.getJSONObject("d");

                        // isNull is true both when error is absent and when it is JSON null; any
                        // other error value skips the badge.
                        if(res.isNull("error")){
                            String count = res.getString("id");
                            // A count of "0" adds nothing, and since the badge was already removed
                            // at the start, a zero count leaves the item bare.
                            if(!count.equals("0")){
                                tv.setText(count);
                                // A badge from another call answered first is replaced, not stacked.
                                removeBadge(bottomNavigationView);
                                itemView.addView(badge);
                            }
                        }
                    }catch (Exception ex){

                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public static void removeBadge(BottomNavigationView bottomNavigationView) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(R.id.navigation_notifications);
        // An item with any other child count is left untouched, and index 2 is the view that
        // addView appended last.
        if(itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }
}
