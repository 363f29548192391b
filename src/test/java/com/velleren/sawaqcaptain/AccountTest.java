/*
 * Drives the login, sign-up and forgot-password screens under Robolectric against a server that
 * the Backend rule starts fresh for each test. Each test fills EditTexts by id and clicks a
 * button. It then runs the main looper until an activity starts or a toast appears, because
 * replies come back asynchronously. Afterwards it checks the started activity, the "USER"
 * preferences or the captain records on the server. Tests that fail validation need no looper
 * wait, because their toast appears during the click.
 */
package com.velleren.sawaqcaptain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A fresh server for each test, so a new captain or a changed password doesn't leak into the
     * next test.
     */
    @Rule
    public final Backend backend = new Backend();
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds Login from the manifest's launch intent and first asserts that the launcher really is
     * Login.
     */
    Login openLogin() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, launch).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that isn't an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logInStoresTheCaptainAndOpensMainActivity() throws Exception {
        Login login = openLogin();
        type(login, R.id.login_mobile_et, "33110002");
        type(login, R.id.login_password_et, "pass2");
        login.findViewById(R.id.login_btn).performClick();
        // peek leaves the started intent in place, so getNextStartedActivity below can still read
        // it.
        Backend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The app's private "USER" file, which the login reply is asserted to fill with the
        // captain's id, name and car number.
        SharedPreferences user = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        assertEquals("2", user.getString("CURRENT_ID", null));
        assertEquals("Sara Ahmed", user.getString("NAME", null));
        assertEquals("BH-7302", user.getString("car_num", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Login login = openLogin();
        type(login, R.id.login_mobile_et, "33110002");
        type(login, R.id.login_password_et, "pass1");
        // The server's refusal text is shown as it arrives, not a local string.
        assertEquals("Wrong phone number or password",
                Backend.nextToast(() -> login.findViewById(R.id.login_btn).performClick()));
        // A failed login starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void linksOpenSignUpAndForgetPassword() {
        Login login = openLogin();
        // These links start their screens without a server call, so no looper wait is needed.
        login.findViewById(R.id.forget_pin_tv).performClick();
        assertEquals(ForgetPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.become_captain_tv).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpSendsTheFormAndPhotoThenOpensLogin() throws Exception {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        // the gallery: the storage permission granted, and the picked photo's path behind its content uri
        final File photo = File.createTempFile("photo", ".png");
        // A real image file, so the uploaded bytes can be compared at the end.
        Files.copy(Paths.get("src/main/res/drawable/logo.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri picked = Uri.parse("content://gallery/images/7");
        // The cursor answers only the DATA column (index 0, otherwise -1) with the temp file's
        // path. moveToFirst always succeeds, and close does nothing.
        shadowOf(context.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return MediaStore.Images.Media.DATA.equals(columnName) ? 0 : -1;
            }

            @Override
            public String getString(int columnIndex) {
                return photo.getPath();
            }

            @Override
            public void close() {
            }
        });
        signUp.findViewById(R.id.signup_img).performClick();
        Intent gallery = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Feeds the picked uri back as if the gallery had returned it, which runs the activity's
        // result handling.
        shadowOf(signUp).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        signUp.findViewById(R.id.dob_et).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May. Formatted as month/day/year, this gives
        // "05/03/1990".
        picker.updateDate(1990, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive click posts, so the date field is filled before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("05/03/1990", ((EditText) signUp.findViewById(R.id.dob_et)).getText().toString());

        type(signUp, R.id.ar_name_et, "ليلى");
        type(signUp, R.id.en_name_et, "Laila");
        type(signUp, R.id.email_et, "laila@example.com");
        type(signUp, R.id.mobile_et, "33110009");
        type(signUp, R.id.address_ar_et, "المنامة");
        type(signUp, R.id.address_en_et, "Manama");
        type(signUp, R.id.qualifications_et, "Licence B");
        signUp.findViewById(R.id.signup_btn).performClick();
        Backend.idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);

        assertEquals(Login.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // The new captain is stored under id "4", so the test depends on the seed holding ids up
        // to 3.
        assertEquals("Laila", backend.server.captain("4").get("name_en").getAsString());
        assertEquals("05/03/1990", backend.server.captain("4").get("birthday").getAsString());
        // The image field holds a URL; downloading it and comparing bytes shows the photo was
        // uploaded intact.
        byte[] served = new URL(backend.server.captain("4").get("image").getAsString()).openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served);
    }

    @Test
    public void signUpWithAnEmptyFieldShowsCompleteFields() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.email_et, "laila@example.com");
        // With only the email filled, validation stops the request, and the toast is there without
        // idling.
        signUp.findViewById(R.id.signup_btn).performClick();
        assertEquals(context.getString(R.string.complete_fields), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordGetsANewPasswordAndGoesBackToLogin() throws Exception {
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.forgetpass_email_et, "sara@example.com");
        forget.findViewById(R.id.send_msg_btn).performClick();
        Backend.idleUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);

        assertEquals(Login.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context.getString(R.string.message_send), ShadowToast.getTextOfLatestToast());
        // The seeded password "pass2" no longer works after the reset.
        assertNotEquals("pass2", backend.server.captain("2").get("password").getAsString());
    }

    @Test
    public void forgotPasswordWithAnInvalidEmailShowsInvalidEmail() {
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.forgetpass_email_et, "sara@");
        forget.findViewById(R.id.send_msg_btn).performClick();
        // "sara@" has no domain, so validation fails before any request is sent.
        assertEquals(context.getString(R.string.invalid_emil), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHttpErrorShowsSomethingWrongOnLoginForgetPasswordAndSignUp() throws Exception {
        // Every reply becomes HTTP 500, which gives a null body and takes each screen's failure
        // toast.
        backend.server.errorStatus = 500;
        String somethingWrong = context.getString(R.string.something_wrong);
        Login login = openLogin();
        type(login, R.id.login_mobile_et, "33110002");
        type(login, R.id.login_password_et, "pass2");
        assertEquals(somethingWrong, Backend.nextToast(() -> login.findViewById(R.id.login_btn).performClick()));

        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.forgetpass_email_et, "sara@example.com");
        assertEquals(somethingWrong, Backend.nextToast(() -> forget.findViewById(R.id.send_msg_btn).performClick()));

        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        // Setting the picture path directly skips the gallery flow.
        signUp.picturePath = "src/main/res/drawable/logo.png";
        // Every required field gets a value, so validation passes and the request is actually
        // sent.
        for (int id : new int[]{R.id.ar_name_et, R.id.en_name_et, R.id.mobile_et, R.id.address_ar_et,
                R.id.address_en_et, R.id.qualifications_et, R.id.dob_et}) {
            type(signUp, id, "x");
        }
        type(signUp, R.id.email_et, "laila@example.com");
        assertEquals(somethingWrong, Backend.nextToast(() -> signUp.findViewById(R.id.signup_btn).performClick()));
    }
}
