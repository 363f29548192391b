/*
 * Covers the profile, past-rides and about screens, the location broadcast receiver and direct API
 * calls, all against the per-test server from the Backend rule. Each screen test writes CURRENT_ID
 * into the "USER" preferences before building the activity, so the id is there when the screen
 * loads. Async replies are awaited by running the main looper until a visible effect appears, such
 * as text, a list size or a server field. The API test instead calls execute, which blocks on the
 * test thread.
 */
package com.velleren.sawaqcaptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CaptainTest {
    @Rule
    public final Backend backend = new Backend();
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences user = context.getSharedPreferences("USER", Context.MODE_PRIVATE);

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsAndCachesTheCaptainFromTheServer() throws Exception {
        // Language "ar" makes the profile show the Arabic name, which is asserted below.
        user.edit().putString("CURRENT_ID", "1").putString("current_language", "ar").commit();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // An empty name field means the reply hasn't been applied yet.
        Backend.idleUntil(() -> !text(profile, R.id.name_profile_tv).isEmpty());

        assertEquals("علي حسن", text(profile, R.id.name_profile_tv));
        assertEquals("4.5", text(profile, R.id.profile_rate2_tv));
        assertEquals("BH-4411", text(profile, R.id.profile_car_num_tv));
        assertEquals("6", text(profile, R.id.profile_trips_num_tv));
        // The profile also caches the rating and the name in the preferences.
        assertEquals("4.5", user.getString("evaluate", null));
        assertEquals("علي حسن", user.getString("NAME", null));
    }

    /** A geocoder that names every point by its coordinates. */
    @Implements(Geocoder.class)
    public static class NamedPlaces {
        /**
         * Replaces Geocoder lookups, so each place name is "near " plus the coordinates as Java
         * prints doubles; 26.15, 50.61 becomes "near 26.15,50.61".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "near " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = NamedPlaces.class)
    public void yourRidesListsTripsPageByPageAndStopsAfterTheLast() throws Exception {
        user.edit().putString("CURRENT_ID", "1").commit();
        YourRides rides = Robolectric.buildActivity(YourRides.class).setup().get();
        ListView list = rides.findViewById(R.id.history_lv);
        // The first page holds two trips.
        Backend.idleUntil(() -> rides.tripsArray.size() == 2);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("near 26.2235,50.5876", ((TextView) row.findViewById(R.id.history_row_start_place)).getText().toString());
        assertEquals("near 26.15,50.61", ((TextView) row.findViewById(R.id.history_row_end_place)).getText().toString());
        assertEquals("3.500", ((TextView) row.findViewById(R.id.history_row_cost)).getText().toString());

        // ListView has no public getter for its scroll listener, so the field is read by
        // reflection.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Both calls report the same total of 2, yet page rises only to 2, so one total triggers
        // one load.
        scroll.onScroll(list, 0, 1, 2);
        scroll.onScroll(list, 0, 1, 2);
        assertEquals(2, rides.page);
        Backend.idleUntil(() -> rides.tripsArray.size() == 4);
        scroll.onScroll(list, 2, 1, 4);
        Backend.idleUntil(() -> rides.tripsArray.size() == 6);
        // Scrolling past the last of the six trips sets finish and asks for no further page,
        // leaving page at 3.
        scroll.onScroll(list, 4, 1, 6);
        assertTrue(rides.finish);
        assertEquals(3, rides.page);
    }

    @Test
    public void yourRidesShowsTheEmptyViewForACaptainWithNoTrips() throws Exception {
        // Captain "3" has no trips on the server.
        user.edit().putString("CURRENT_ID", "3").commit();
        YourRides rides = Robolectric.buildActivity(YourRides.class).setup().get();
        Backend.idleUntil(() -> rides.findViewById(R.id.empty_history).getVisibility() == View.VISIBLE);
        assertEquals(0, rides.tripsArray.size());
    }

    @Test
    public void aboutShowsItsLayout() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The about text is the second child of the layout's root view, so the test depends on
        // that order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.about_text), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void locationUpdateIsStoredWrittenToFirebaseAndSentToTheServer() throws Exception {
        user.edit().putString("CURRENT_ID", "2").commit();
        Location location = new Location("fused");
        location.setLatitude(26.2235);
        location.setLongitude(50.5876);
        // setPackage makes the broadcast reach the app's own receiver. The extra key is the one
        // the fused location library reads a LocationResult from.
        Intent update = new Intent(MyLocationService.ACTION_PROCESS_UPDATE).setPackage(context.getPackageName())
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location)));
        context.sendBroadcast(update);
        // The server write happens last, so waiting for it also covers the local stores.
        Backend.idleUntil(() -> backend.server.captain("2").has("loca_lat"));

        assertEquals("26.2235,50.5876", user.getString("CURRENT_LOCATION", null));
        // The location is written under the captain's id as "lat,long".
        assertEquals("26.2235,50.5876", FirebaseDatabase.getInstance().getValue("2"));
        assertEquals("26.2235", backend.server.captain("2").get("loca_lat").getAsString());
        assertEquals("50.5876", backend.server.captain("2").get("loca_long").getAsString());
    }

    @Test
    public void apiClientReachesAvailabilityTokenAndFollowTrip() throws Exception {
        ResultSubModel captain = new ResultSubModel();
        captain.setCaptin_id("3");
        // execute runs the call on the test thread, so no looper idling is needed.
        ResultModel availability = WebServiceFunctions.changeAvailability(captain).execute().body();
        assertEquals("available", availability.getMessage());
        assertEquals("1", backend.server.captain("3").get("available").getAsString());

        captain.setDevice_token("token-3");
        assertEquals("1", WebServiceFunctions.updateToken(captain).execute().body().getSuccess());
        assertEquals("token-3", backend.server.captain("3").get("device_token").getAsString());

        ResultSubModel trip = new ResultSubModel();
        trip.setTrip_id("7");
        ResultModel followed = WebServiceFunctions.followTrip(trip).execute().body();
        assertEquals("finished", followed.getMessage());
        // A finished trip's total comes back as text with three decimals.
        assertEquals("2.250", followed.getProduct().get(0).getTotal_price());
    }

    @Test
    public void anHttpErrorShowsSomethingWrongOnProfileAndYourRides() throws Exception {
        backend.server.errorStatus = 500;
        String somethingWrong = context.getString(R.string.something_wrong);
        user.edit().putString("CURRENT_ID", "1").commit();
        assertEquals(somethingWrong, Backend.nextToast(() -> Robolectric.buildActivity(Profile.class).setup()));

        YourRides rides = Robolectric.buildActivity(YourRides.class).setup().get();
        // A hidden progress bar means the failed request has been handled; the empty view then
        // shows instead of a list.
        Backend.idleUntil(() -> rides.findViewById(R.id.history_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, rides.findViewById(R.id.empty_history).getVisibility());
    }
}
