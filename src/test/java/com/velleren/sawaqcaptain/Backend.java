package com.velleren.sawaqcaptain;

import captainapi.CaptainApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Joins the app to the stand-in server for the tests and the start: starts it and points
 * WebServiceFunctions.BASE_URL and MapFragment.DIRECTIONS_BASE_URL at it. As a test rule, each test
 * gets a fresh server with the seed's state.
 */
final class Backend extends ExternalResource {
    CaptainApiServer server;

    @Override
    protected void before() throws Exception {
        // A new server per test keeps each test on the seed's state. after() stops it.
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    static CaptainApiServer start() throws Exception {
        // Retrofit picks the thread of its callbacks by the VM's name: the main thread on Android's,
        // OkHttp's threads on any other. Robolectric runs on a plain JVM, so Retrofit's platform is
        // first set up under Android's name, as on a phone.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initialising Platform here runs its static setup while the name reads "Dalvik", and
            // later uses keep that result.
            Class.forName("retrofit2.Platform", true, Backend.class.getClassLoader());
        } finally {
            // Restores the real name even if loading fails, so nothing else sees "Dalvik".
            System.setProperty("java.vm.name", vmName);
        }
        CaptainApiServer server = CaptainApiServer.start();
        WebServiceFunctions.BASE_URL = server.baseUrl();
        MapFragment.DIRECTIONS_BASE_URL = server.rootUrl();
        return server;
    }

    /** Runs the main looper until done holds, as a phone's does while a reply is on its way. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // The 10 ms pause lets the network threads progress between looper passes.
            Thread.sleep(10);
        }
    }

    /** Runs the action, then waits for the toast that the app shows next and returns its text. */
    static String nextToast(Runnable action) throws InterruptedException {
        // Clears earlier toasts so only one shown after the action counts.
        ShadowToast.reset();
        action.run();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
