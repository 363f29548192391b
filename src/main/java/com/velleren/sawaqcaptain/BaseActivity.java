/*
 * Base class for the app's screens, with helpers for toasts, debug logging, the "USER" preferences
 * file, and filling list views and spinners from string lists. Subclasses call setContentView
 * again after super.onCreate, so the base layout set here is replaced. The location receiver and
 * the messaging service open the same preferences file by name, so values written here are visible
 * to them and theirs to this code.
 */
package com.velleren.sawaqcaptain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Tag that makeLog writes under.
     */
    String TAG = "TESTLOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle("");
    }

    public void startNewActivity(Context context, Class c) {
        Intent intent = new Intent(context, c);
        startActivity(intent);
    }

    /**
     * Every other overload ends up here. The lint suppression is needed because length arrives as
     * a plain int rather than one of the Toast duration constants.
     */
    @SuppressLint("WrongConstant")
    public void makeToast(String text, int length) {
        Toast.makeText(BaseActivity.this, text, length).show();
    }

    public void makeToast(int text, int length) {
        makeToast(getString(text), length);
    }

    public void makeToast(String text) {
        makeToast(text, Toast.LENGTH_LONG);
    }

    public void makeToast(int text) {
        makeToast(text, Toast.LENGTH_LONG);
    }

    public void makeLog(String text) {
        Log.d(TAG, text);
    }

    /**
     * Returns an empty string when the key was never stored, so callers compare against "" rather
     * than null.
     */
    public String getFromSharedPrefrence(String value) {
        SharedPreferences prefs = getSharedPreferences("USER", Context.MODE_PRIVATE);
        return prefs.getString(value, "");
    }

    public void putInSharedPrefrence(String key , String value) {
        SharedPreferences.Editor editor = getSharedPreferences("USER", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following read sees the new value.
        editor.apply();
    }

    public void setListView(List<String> stringList, int id, int layout, boolean noDefaultItem) {
        // A layout of 0 leaves the list view untouched.
        if (layout != 0) {
            ListView lst_view = findViewById(id);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, layout, stringList);
            lst_view.setAdapter(adapter);
        }
    }

    /**
     * Returns false and attaches no adapter when the list is empty. Otherwise it attaches an
     * adapter and returns true.
     */
    public boolean setSpinner(List<String> stringList, int resource, int layout, String defaultItem, int dropdownLayout) {
        Spinner spinner = findViewById(resource);
        if (stringList.isEmpty()) {
            return false;
        } else {
            if (layout == 0) {
                layout = android.R.layout.simple_spinner_item;
            }
            ArrayAdapter<String> adapter;
            if (defaultItem != null) {
                // The default item goes into the caller's own list, so the list grows by one. For
                // ["A","B"] with "Choose", it becomes ["Choose","A","B"] with "Choose" at position
                // 0.
                stringList.add(0, defaultItem);
                // The prepended default item acts as a non-selectable hint
                adapter = new ArrayAdapter<String>(this, layout, stringList) {
                    @Override
                    public boolean isEnabled(int position) {
                        return position != 0;
                    }

                };
            } else {
                adapter = new ArrayAdapter<>(this, layout, stringList);
            }
            // Only the value 1 switches to the platform dropdown layout. Any other value keeps the
            // item layout for the dropdown rows as well.
            if (dropdownLayout == 1) {
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
            spinner.setAdapter(adapter);
        }
        return true;
    }

}
