/*
 * Collects a new captain's details and a profile photo, then submits them as a multipart
 * registration and moves to Login on success. Tapping the photo asks for storage permission if it
 * is missing, or opens the gallery otherwise. The permission callback reopens the gallery when
 * access is granted. onActivityResult turns the chosen image into a file path stored in
 * picturePath, and signupRequest refuses to send until that path is set. Tapping the birth date
 * field opens a date picker that writes the date in MM/dd/yyyy form.
 */
package com.velleren.sawaqcaptain;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SignUp extends BaseActivity {

    CircleImageView img_signup;
    Button btn_signUp;
    EditText et_ar_name, et_en_name, et_email, et_mobile, et_address_ar, et_address_en, et_dob, et_qualifications;
    String s_name_ar, s_name_en, s_mobile, s_email, s_address_ar, s_address_en, s_qualification, s_birthday, picturePath;
    /**
     * Request code for the gallery pick; onActivityResult only acts when the result carries this
     * code.
     */
    int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the permission prompt. It is kept distinct from the gallery code so that
     * onRequestPermissionsResult can recognise its own result.
     */
    final int PICK_FROM_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().hide();

        et_ar_name = findViewById(R.id.ar_name_et);
        et_en_name = findViewById(R.id.en_name_et);
        et_email = findViewById(R.id.email_et);
        et_mobile = findViewById(R.id.mobile_et);
        et_address_ar = findViewById(R.id.address_ar_et);
        et_address_en = findViewById(R.id.address_en_et);
        et_qualifications = findViewById(R.id.qualifications_et);
        et_dob = findViewById(R.id.dob_et);

        img_signup = findViewById(R.id.signup_img);
        btn_signUp = findViewById(R.id.signup_btn);

        img_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission(SignUp.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both read and write access are requested, but only the first result, for
                    // read access, is checked when the answer arrives.
                    ActivityCompat.requestPermissions(SignUp.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_FROM_GALLERY);
                } else {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                }
            }
        });

        btn_signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupRequest();
            }
        });

        et_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerSetup();
            }
        });

    }

    public void datePickerSetup() {

        // The calendar starts at the current date, so the picker opens on today.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear and Calendar.MONTH are both zero-based, so they need no offset.
                // Locale.US keeps ASCII digits on any device; for example, 5 March 1990 becomes
                // "03/05/1990".
                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                et_dob.setText(sdf.format(myCalendar.getTime()));
            }

        };

        // The date is written only when the user confirms; cancelling leaves the field as it was.
        new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PICK_FROM_GALLERY) {
            // An empty grantResults array means the request was interrupted, and it is treated
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
            } else {
                makeToast("you need a permission");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the user backs out of the gallery, so nothing changes.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();

            // The DATA column holds a file-system path, which is needed because the upload takes a
            // File rather than a content Uri.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // picturePath is stored here and read only when the form is submitted.
            picturePath = cursor.getString(columnIndex);
            cursor.close();

            // The preview decodes the whole file into a bitmap from the same path that will be
            // uploaded.
            img_signup.setImageBitmap(BitmapFactory.decodeFile(picturePath));

        }
    }

    public void signupRequest() {
        // All fields are read at tap time, so edits made after a rejected attempt are picked up.
        s_name_ar = et_ar_name.getText().toString();
        s_name_en = et_en_name.getText().toString();
        s_mobile = et_mobile.getText().toString();
        s_email = et_email.getText().toString();
        s_address_ar = et_address_ar.getText().toString();
        s_address_en = et_address_en.getText().toString();
        s_qualification = et_qualifications.getText().toString();
        s_birthday = et_dob.getText().toString();

        // The form is sent only if the email matches the pattern, every text field is non-empty
        // and a photo has been chosen. Any failure shows the same single toast.
        if (!Validation.emailValidation(s_email) || s_birthday.isEmpty() || s_qualification.isEmpty()
                || s_name_en.isEmpty() || s_name_ar.isEmpty() || s_mobile.isEmpty() || s_address_en.isEmpty()
                || s_address_ar.isEmpty() || picturePath == null) {
            makeToast(R.string.complete_fields);
        } else {
            // The arguments are positional and must follow registration's order, which puts mobile
            // before the two names.
            WebServiceFunctions.registration(new File(picturePath), s_mobile, s_name_en, s_name_ar, s_email, s_address_ar, s_address_en, s_qualification, s_birthday)
                    .enqueue(new Callback<ResultModel>() {
                        @Override
                        public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                            ResultModel resultModel = response.body();
                            if (resultModel == null) {
                                onFailure(call, new HttpException(response));
                                return;
                            }
                            if (resultModel.getSuccess().equals("1")) {
                                makeLog(String.valueOf(resultModel.getMessage()));
                                makeLog(resultModel.getFile_path());
                                makeToast(resultModel.getMessage());
                                // finish removes the sign-up form from the back stack once Login
                                // is open.
                                startNewActivity(SignUp.this, Login.class);
                                finish();
                            } else {
                                makeToast(resultModel.getMessage());
                            }
                            // This runs after both branches, so on success the message is logged
                            // twice.
                            makeLog(String.valueOf(resultModel.getMessage()));

                        }

                        @Override
                        public void onFailure(Call<ResultModel> call, Throwable t) {
                            // Also reached for a null body, through the HttpException raised
                            // above.
                            makeToast(R.string.something_wrong);
                            makeLog(String.valueOf(t.getMessage()));
                        }
                    });
        }
    }
}
