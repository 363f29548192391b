package com.velleren.sawaqcaptain;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The captain's home screen: the map, and a menu to the profile, past rides and about screens.
 */
public class MainActivity extends BaseActivity {
    MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_profile) {
            startNewActivity(this, Profile.class);
        } else if (item.getItemId() == R.id.menu_your_rides) {
            startNewActivity(this, YourRides.class);
        } else if (item.getItemId() == R.id.menu_about) {
            startNewActivity(this, About.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
