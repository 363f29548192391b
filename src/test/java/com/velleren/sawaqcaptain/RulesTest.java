/*
 * Checks Validation.emailValidation, BaseActivity's preference helpers and its list and spinner
 * fillers on a built Login activity, with no server involved.
 */
package com.velleren.sawaqcaptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void emailValidationAcceptsOnlyWholeAddresses() {
        assertTrue(Validation.emailValidation("ali@example.com"));
        assertFalse(Validation.emailValidation("ali@"));
        assertFalse(Validation.emailValidation(""));
        // Null and empty strings are rejected rather than throwing.
        assertFalse(Validation.emailValidation(null));
    }

    @Test
    public void baseActivityKeepsPreferencesAndFillsListsAndSpinners() {
        BaseActivity activity = Robolectric.buildActivity(Login.class).setup().get();
        // A missing key reads as "", not null.
        assertEquals("", activity.getFromSharedPrefrence("NAME"));
        activity.putInSharedPrefrence("NAME", "Ali");
        assertEquals("Ali", activity.getFromSharedPrefrence("NAME"));

        LinearLayout views = new LinearLayout(activity);
        ListView list = new ListView(activity);
        list.setId(1);
        Spinner spinner = new Spinner(activity);
        spinner.setId(2);
        views.addView(list);
        views.addView(spinner);
        activity.setContentView(views);

        // A layout id of 0 leaves the list without an adapter.
        activity.setListView(Arrays.asList("a", "b"), 1, 0, false);
        assertNull(list.getAdapter());
        activity.setListView(Arrays.asList("a", "b"), 1, android.R.layout.simple_list_item_1, false);
        assertEquals(2, list.getAdapter().getCount());

        // An empty list returns false and sets no adapter.
        assertFalse(activity.setSpinner(new ArrayList<>(), 2, 0, "Choose", 1));
        assertNull(spinner.getAdapter());
        List<String> cities = new ArrayList<>(Arrays.asList("Manama", "Muharraq"));
        // The prompt is inserted at index 0 of the caller's own list, so 2 cities become 3 items.
        // The prompt row is disabled and the cities stay selectable.
        assertTrue(activity.setSpinner(cities, 2, 0, "Choose", 1));
        assertEquals("Choose", spinner.getAdapter().getItem(0));
        assertFalse(((android.widget.ArrayAdapter<?>) spinner.getAdapter()).isEnabled(0));
        assertTrue(((android.widget.ArrayAdapter<?>) spinner.getAdapter()).isEnabled(1));
        assertEquals(3, cities.size());
    }
}
