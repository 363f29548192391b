/*
 * Password-recovery screen: the button reads the typed email and checks its format locally. Only a
 * valid address is sent to the recovery service, along with the stored language preference. A
 * progress dialog opens before the check and is dismissed on each outcome: invalid email, server
 * reply or network failure. A success reply shows a toast and returns to a fresh Login screen,
 * while any other reply shows the server's own message.
 */
package com.velleren.sawaqcaptain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ForgetPassword extends BaseActivity {

    Button btn_send_msg;
    EditText et_forgetpass_email;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password );

        getSupportActionBar().hide();

        btn_send_msg = findViewById(R.id.send_msg_btn);
        et_forgetpass_email = findViewById(R.id.forgetpass_email_et);

        btn_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPinRequest();
            }
        });
    }

    public void forgetPinRequest(){
        // The dialog opens before validation, so the invalid-email branch has to dismiss it too.
        dialog = ProgressDialog.show(ForgetPassword.this, "", getString(R.string.loading), true);
        dialog.show();
        String email = et_forgetpass_email.getText().toString();
        if (isValidEmail(email)) {
            // The language is read from shared preferences and is "" if it was never set.
            WebServiceFunctions.captinRecoverPass(email, getFromSharedPrefrence("current_language")).enqueue(new Callback<ResultModel>() {
                @Override
                public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                    dialog.dismiss();

                    ResultModel resultModel = response.body();
                    // A null body, such as from an HTTP error response, is handled as a failure.
                    if (resultModel == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    // The server sends success as the string "1".
                    if (resultModel.getSuccess().equals("1")) {
                                makeToast(R.string.message_send);
                                Intent intent=new Intent(ForgetPassword.this,Login.class);
                                // CLEAR_TOP removes any screens above an existing Login in the
                                // task. finish then closes this screen so back does not return to
                                // it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                    } else {
                        makeToast(resultModel.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResultModel> call, Throwable t) {
                    dialog.dismiss();
                    makeToast(R.string.something_wrong);
                    // The throwable's text goes only to the debug log; the user sees a generic
                    // message.
                    makeLog(t.toString());
                }
            });
        }else {
            dialog.dismiss();
            makeToast(R.string.invalid_emil);
        }

    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
