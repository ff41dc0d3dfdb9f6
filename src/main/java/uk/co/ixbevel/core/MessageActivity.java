/*
 * Lets the logged-in staff member write a message and send it either to the rota admin or, when
 * the launching intent carries message type 2, to support. The button sends the text and the
 * stored user id as a Comment through Retrofit to a base URL derived from the saved code. The
 * reply is read as a JSON object "d". An empty "error" field means success: its "msg" is toasted
 * and MoreActivity is opened. Every other outcome writes a message into the status text in the
 * failure colour.
 */
package uk.co.ixbevel.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.ixbevel.R;
import uk.co.ixbevel.interfacee.ApiInterface;
import uk.co.ixbevel.model.LoggedStaff;
import uk.co.ixbevel.model.params.Comment;
import uk.co.ixbevel.serv.Common;
import uk.co.ixbevel.serv.PrefManager;

public class MessageActivity extends AppCompatActivity {
    private EditText txtComment;
    private Button btnSendMsg;
    private ProgressDialog progressDialog;
    private LoggedStaff loggedStaff;
    /**
     * Stays 0 unless the intent supplies it; only the value 2 changes anything, switching both the
     * title and the endpoint, and any other value targets the rota admin.
     */
    public Integer msgtypeid;
    private TextView txtMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Spinner dialog with a transparent window background that the user cannot cancel, so only
        // code can dismiss it.
        progressDialog = new ProgressDialog(this, R.style.AppTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loggedStaff = PrefManager.getInstance(getApplicationContext()).getStaffDetails();
        //read message type from intent
        msgtypeid = 0;
        // Without the extra the default of 0 set just above stays.
        if(getIntent().hasExtra("msgtypeid")) {
            msgtypeid = getIntent().getIntExtra("msgtypeid", 0);
        }

        //INIT UI
        txtComment = (EditText) findViewById(R.id.txtComment);
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
        btnSendMsg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                sendMsg(v);
            }
        });

        //Show Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Message Rota Admin");
        if(msgtypeid == 2){
            getSupportActionBar().setTitle("Message Support");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every menu item, including the up arrow enabled below, just closes this screen.
        finish();
        return true;
    }

    public void sendMsg(View v){
        // Only a zero-length text is rejected; a message made of spaces has length above zero and
        // is sent.
        if (TextUtils.isEmpty(txtComment.getText().toString())) {
            setError("Message required. Please specify your message.");
            return;
        }

        Comment comment = new Comment();
        comment.msg = txtComment.getText().toString();
        comment.by = loggedStaff.getUserId();

        //send comment to Message Rota Admin, or to support for type 2
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.getRotaURL(PrefManager.getInstance(getApplicationContext()).getPCode()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // The admin call is always built first and then replaced for type 2; only the call held in
        // the variable when enqueue runs is sent.
        Call<ResponseBody> call = api.messageRotaAdmin(comment);

        if(msgtypeid == 2) {
            call = api.messageSupport(comment);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressDialog();
                // A non-2xx status never reaches the JSON parsing below.
                if (!response.isSuccessful()) {
                    setError("Error occurred while sending message. Please try again later.");
                    return;
                }
                try {
                    // Expects a body like {"d":{"error":"","msg":"..."}}; a missing key or a body
                    // that is not JSON throws, and the catch shows the exception message.
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    //successfully retrieve
                    JSONObject lobj = jsonResponse.getJSONObject("d");
                    String errMsg = lobj.getString("error");
                    // An empty error string is the server's success signal; any other text is
                    // shown to the user as is.
                    if (errMsg.isEmpty()) {
                        Toast.makeText(getApplicationContext(), lobj.getString("msg"), Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                        //and redirect to more page
                        Intent intent = new Intent(MessageActivity.this,MoreActivity.class);
                        // This activity is not finished, so it stays on the back stack beneath
                        // MoreActivity.
                        startActivity(intent);
                    } else {
                        setError(errMsg);
                    }
                } catch (Exception e) {
                    setError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                // Reached on transport failures such as no connection, where there is no HTTP
                // response at all.
                setError("Error occurred while while sending message. :" + t.getMessage());
            }
        });
    }

    private void showProgressDialog(String msg){
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the dialog first, so each error path also clears any spinner before the message
     * appears.
     */
    private void setError(String err){
        hideProgressDialog();
        txtMsg.setText(err);
        txtMsg.setTextColor(getResources().getColor(R.color.colorFailed));
    }

    private void setMsg(String msg){
        txtMsg.setTextColor(getResources().getColor(R.color.colorSuccess));
        txtMsg.setText(msg);
    }

    private void hideProgressDialog(){
        progressDialog.dismiss();
    }
}
