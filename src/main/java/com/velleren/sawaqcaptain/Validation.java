/*
 * Returns false for a null or empty email, or for any text that does not match Android's
 * Patterns.EMAIL_ADDRESS, and true otherwise.
 */
package com.velleren.sawaqcaptain;

import android.text.TextUtils;
import android.util.Patterns;

public class Validation {


    public static boolean emailValidation(String email)
    {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {  return false; }
            else
            return true;


    }
}
