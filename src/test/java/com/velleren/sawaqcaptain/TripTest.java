/*
 * Robolectric tests that walk a captain through one trip. A push message stores the trip and posts
 * a notification that opens its details. Accepting the trip assigns it on the server and in
 * FirebaseDatabase, MainActivity draws its route, completing it opens the receipt, and rating the
 * customer saves the rate on the trip. Each test seeds the USER shared preferences, builds the
 * service or activity, acts on its views and, where the app makes a request, calls
 * Backend.idleUntil before checking started intents, preferences and the server's trip records.
 * The last tests cover the location permission, a missing rating and an HTTP error status.
 */
package com.velleren.sawaqcaptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    @Rule
    public final Backend backend = new Backend();
    /**
     * The app's own USER preferences file; tests write to it with commit() before building an
     * activity, so the values are already stored when its setup runs.
     */
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences user = context.getSharedPreferences("USER", Context.MODE_PRIVATE);

    /**
     * Trip 8 as string extras: start (26.2280, 50.5860) lies north-west of end (26.1580, 50.6070),
     * so each corner of the route's bounds takes one value from each end.
     */
    static Intent withTrip8(Intent intent) {
        return intent.putExtra("start_lat", "26.2280").putExtra("start_long", "50.5860")
                .putExtra("end_lat", "26.1580").putExtra("end_long", "50.6070");
    }

    /**
     * The coordinates travel as four-decimal strings and come back as parsed doubles, so they are
     * compared within 1e-5 rather than exactly.
     */
    static void assertNear(double expected, double actual) {
        assertEquals(expected, actual, 1e-5);
    }

    @Test
    public void tripRequestPushStoresTheTripAndNotifiesWithItsCoordinates() {
        NotificationsService service = Robolectric.buildService(NotificationsService.class).create().get();
        // The push payload is a Bundle of strings: the trip coordinates plus type "3", which marks
        // a trip request.
        Bundle request = withTrip8(new Intent()).getExtras();
        request.putString("type", "3");
        request.putString("trip_id", "8");
        request.putString("message", "A new trip near you");
        service.onMessageReceived(new RemoteMessage(request));

        assertEquals("8", user.getString("TRIP_ID", null));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the id the service gives the trip-request notification.
        Notification notification = shadowOf(manager).getNotification(1);
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent of the content PendingIntent is the activity that opens; any
        // intents before it form its back stack.
        Intent details = opens[opens.length - 1];
        assertEquals(NotificationDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("8", details.getStringExtra("TRIP_ID"));
        assertEquals("26.2280", details.getStringExtra("start_lat"));
        assertEquals("50.6070", details.getStringExtra("end_long"));

        // A second push of type "2" carries a rating, which the service keeps as the string under
        // RATE.
        Bundle rating = new Bundle();
        rating.putString("type", "2");
        rating.putString("evaluate", "4.5");
        service.onMessageReceived(new RemoteMessage(rating));
        assertEquals("4.5", user.getString("RATE", null));
    }

    @Test
    public void acceptingATripAssignsItAndOpensMainActivityWithItsCoordinates() throws Exception {
        // CURRENT_ID is the captain sent with the accept request, and TRIP_ID is the trip being
        // accepted.
        user.edit().putString("CURRENT_ID", "2").putString("TRIP_ID", "8").commit();
        NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class,
                withTrip8(new Intent(context, NotificationDetails.class))).setup().get();
        details.findViewById(R.id.accept_request_btn).performClick();
        // Accepting goes through an HTTP request, so the test waits until an activity has started
        // instead of checking right after the click.
        Backend.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);

        Intent main = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("26.2280", main.getStringExtra("start_lat"));
        assertEquals("50.6070", main.getStringExtra("end_long"));
        // The server's record for trip 8 now names captain 2 as its captain and is marked
        // accepted, which shows the request reached it.
        assertEquals("2", backend.server.trip("8").get("captin_id").getAsString());
        assertEquals("accepted", backend.server.trip("8").get("status").getAsString());
        // The app also writes to FirebaseDatabase under keys built from the trip id, and the
        // values are read back here.
        assertEquals("0", FirebaseDatabase.getInstance().getValue("start_8"));
        assertEquals("2", FirebaseDatabase.getInstance().getValue("trip_8"));
        // STATUS "2" is the value that later makes MainActivity show the complete-trip button.
        assertEquals("2", user.getString("STATUS", null));
    }

    MainActivity openMainWithTrip8() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                withTrip8(new Intent(context, MainActivity.class))).setup().get();
        // The map arrives through a callback posted on the main looper and the route needs a
        // Directions request, so the wait lasts until markers exist.
        Backend.idleUntil(() -> main.mapFragment.getMap() != null && !main.mapFragment.getMap().markers.isEmpty());
        return main;
    }

    @Test
    public void mainActivityDrawsTheAcceptedTripsRouteAndOpensItsMenu() throws Exception {
        MainActivity main = openMainWithTrip8();

        GoogleMap map = main.mapFragment.getMap();
        assertEquals(2, map.markers.size());
        assertNear(26.2280, map.markers.get(0).getPosition().latitude);
        assertNear(26.1580, map.markers.get(1).getPosition().latitude);
        // The Directions answer encodes only origin and destination, so the route has exactly two
        // points.
        List<LatLng> route = map.polylines.get(0).getPoints();
        assertEquals(2, route.size());
        assertNear(50.5860, route.get(0).longitude);
        assertNear(50.6070, route.get(1).longitude);
        // Southwest takes the smaller latitude (end, 26.1580) and the smaller longitude (start,
        // 50.5860). Northeast takes start 26.2280 and end 50.6070.
        assertNear(26.1580, map.lastCameraUpdate.bounds.southwest.latitude);
        assertNear(50.5860, map.lastCameraUpdate.bounds.southwest.longitude);
        assertNear(26.2280, map.lastCameraUpdate.bounds.northeast.latitude);
        assertNear(50.6070, map.lastCameraUpdate.bounds.northeast.longitude);
        // With no STATUS stored, the complete-trip button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.complete_trip_btn).getVisibility());

        shadowOf(main).clickMenuItem(R.id.menu_profile);
        assertEquals(Profile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_your_rides);
        assertEquals(YourRides.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_about);
        assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completingTheTripClearsTheMapAndOpensTheReceiptWithItsCost() throws Exception {
        // TRIP_ID 10 differs from the 8 in the extras: completion uses the stored id. The server
        // only finishes a trip that is accepted and whose captin_id matches, so trip 10 must be
        // captain 2's accepted trip.
        user.edit().putString("CURRENT_ID", "2").putString("TRIP_ID", "10").putString("STATUS", "2").commit();
        // Permission is granted before setup so MainActivity starts with location access; the test
        // below shows that it asks for it otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = openMainWithTrip8();
        View complete = main.findViewById(R.id.complete_trip_btn);
        assertEquals(View.VISIBLE, complete.getVisibility());
        complete.performClick();
        Backend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent receipt = shadowOf(main).getNextStartedActivity();
        assertEquals(Receipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("4.000", receipt.getStringExtra("COST"));
        assertEquals("finished", backend.server.trip("10").get("status").getAsString());
        assertTrue(main.mapFragment.getMap().markers.isEmpty());
        assertTrue(main.mapFragment.getMap().polylines.isEmpty());
        // After completion STATUS no longer holds "2", which is why the button is hidden again.
        assertNotEquals("2", user.getString("STATUS", null));
        assertEquals(View.GONE, complete.getVisibility());
    }

    @Test
    public void mainActivityAsksForLocationThenRequestsUpdatesForMyLocationService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup without the permission makes MainActivity request ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Intent updates = new Intent(context, MyLocationService.class).setAction(MyLocationService.ACTION_PROCESS_UPDATE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so location updates
        // have not yet been requested.
        assertNull(PendingIntent.getBroadcast(context, 0, updates, PendingIntent.FLAG_NO_CREATE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric shows no permission dialog, so the grant is delivered by calling the result
        // callback directly.
        main.onRequestPermissionsResult(main.LOCATION_PERMISSION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(PendingIntent.getBroadcast(context, 0, updates, PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void receiptShowsTheCostAndOpensRateCustomer() {
        Receipt receipt = Robolectric.buildActivity(Receipt.class,
                new Intent(context, Receipt.class).putExtra("COST", "3.750")).setup().get();
        assertEquals("3.750", ((TextView) receipt.findViewById(R.id.cost_tv)).getText().toString());
        receipt.findViewById(R.id.collect_amount_btn).performClick();
        assertEquals(RateCustomer.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingTheCustomerStoresTheRateAndCommentOnTheTrip() throws Exception {
        // The server saves a rate only on a trip whose captin_id matches the request, so trip 7
        // must belong to captain 2.
        user.edit().putString("CURRENT_ID", "2").putString("TRIP_ID", "7").commit();
        RateCustomer rate = Robolectric.buildActivity(RateCustomer.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.rate_customer_rbar)).setRating(4);
        ((RadioGroup) rate.findViewById(R.id.rate_rdgr)).check(R.id.comment_on_time);
        rate.findViewById(R.id.rate_customer_btn).performClick();
        Backend.idleUntil(() -> shadowOf(rate).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        // RatingBar gives a float, so a rating of 4 reaches the server as "4.0".
        assertEquals("4.0", backend.server.trip("7").get("rate").getAsString());
        assertEquals("Was on time", backend.server.trip("7").get("comment").getAsString());
    }

    @Test
    public void noRatingShowsRateCustomerError() {
        RateCustomer rate = Robolectric.buildActivity(RateCustomer.class).setup().get();
        rate.findViewById(R.id.rate_customer_btn).performClick();
        // The toast is checked right after the click with no wait, so the missing rating is caught
        // before any request is made.
        assertEquals(context.getString(R.string.rate_customer_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHttpErrorShowsSomethingWrongWhenAcceptingCompletingAndRating() throws Exception {
        // A non-zero errorStatus makes the server answer every request with that status and no
        // body, Directions included.
        backend.server.errorStatus = 500;
        String somethingWrong = context.getString(R.string.something_wrong);
        user.edit().putString("CURRENT_ID", "2").putString("TRIP_ID", "10").putString("STATUS", "2").commit();
        // NotificationDetails is built without trip extras; only the failing accept request
        // matters here.
        NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class).setup().get();
        // Backend.nextToast is handed the click, and its result is compared with the
        // something_wrong text.
        assertEquals(somethingWrong, Backend.nextToast(() -> details.findViewById(R.id.accept_request_btn).performClick()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(somethingWrong, Backend.nextToast(() -> main.findViewById(R.id.complete_trip_btn).performClick()));

        RateCustomer rate = Robolectric.buildActivity(RateCustomer.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.rate_customer_rbar)).setRating(4);
        assertEquals(somethingWrong, Backend.nextToast(() -> rate.findViewById(R.id.rate_customer_btn).performClick()));
    }
}
