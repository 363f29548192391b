/*
 * Shows the about screen by inflating its layout; it holds no state and reacts to nothing.
 */
package com.velleren.sawaqcaptain;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

}
