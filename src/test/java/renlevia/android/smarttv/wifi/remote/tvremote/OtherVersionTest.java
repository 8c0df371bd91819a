/*
 * Robolectric tests that drive the app's screens and services through the Android lifecycle calls,
 * checking what a user or a connected TV would see. RemoteHarness opens RemoteActivity_Android
 * together with ClientListenerService against a StandInTv, and the tests then read views, click
 * them and inspect the keys that reach the TV. back() writes the rate and ad-removal preferences
 * first, then reads which buttons the back-press dialog offers. The wifi test feeds
 * OnWifiChangedService shadowed network states and checks which start or stop of the listener
 * service follows. Static fields on _LogoScreen and ServiceState are shared by every test, so
 * resetStatics clears them after each one.
 */
package renlevia.android.smarttv.wifi.remote.tvremote;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import app.RemoteHarness;
import renlevia.android.smarttv.wifi.remote.tvremote.activities.RemoteActivity_Android;
import renlevia.android.smarttv.wifi.remote.tvremote.androidauth.ClientListenerService;
import renlevia.android.smarttv.wifi.remote.tvremote.androidauth.OnWifiChangedService;
import renlevia.android.smarttv.wifi.remote.tvremote.state.ServiceState;
import tv.standin.StandInTv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's screens and handler, started as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {
    /**
     * Robolectric's application for the running test, used for string resources, shared
     * preferences and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These statics outlive a test's activities, so a value one test sets, such as the
     * interstitial built by _LogoScreen, would otherwise carry into the next test.
     */
    @After
    public void resetStatics() {
        _LogoScreen.removeNativeAds = false;
        _LogoScreen.removeInterstitialAds = false;
        _LogoScreen.interstitialAd = null;
        ServiceState.serviceRunning = false;
    }

    @Test
    public void remoteScreenConnectsPairsAndSendsAKey() throws Exception {
        // Try-with-resources closes the TV even when an assertion fails, so it never carries over
        // into the next test.
        try (StandInTv tv = new StandInTv("Living room TV", 0)) {
            RemoteHarness<RemoteActivity_Android> remote = new RemoteHarness<RemoteActivity_Android>(tv)
                    .open(null, RemoteActivity_Android.class, ClientListenerService.class).connect();
            // The connection view, hosted by this screen, shows the TV connected.
            assertEquals("Living room TV", remote.text(R.id.connection_host_name));
            // The button offering "disconnect" is how the screen shows that the connection is up.
            assertEquals(app.getString(R.string.connection_manager_action_disconnect), remote.text(R.id.connection_button));
            remote.view(R.id.ok_android).performClick();
            // Keys reach the TV asynchronously; one click yields two entries, and the next line
            // checks their order.
            RemoteHarness.waitFor(() -> tv.keys().size() == 2);
            assertEquals(List.of("23 0", "23 1"), tv.keys());
            // The activity is taken down before the service, and both are destroyed so neither
            // keeps running into later tests.
            remote.controller.pause().stop().destroy();
            remote.service.destroy();
        }
    }

    @Test
    public void aPairingAskedWhileAwayIsRefused() throws Exception {
        try (StandInTv tv = new StandInTv("Living room TV", 0)) {
            RemoteHarness<RemoteActivity_Android> remote = new RemoteHarness<RemoteActivity_Android>(tv)
                    .open(null, RemoteActivity_Android.class, ClientListenerService.class);
            remote.selectTv();
            // The PIN is picked so that it always differs from the TV's: a TV PIN of "0000" gets
            // "1111", and any other PIN gets "0000", so pairing can never succeed.
            remote.enterPin(tv.pin().equals("0000") ? "1111" : "0000");
            // Pausing leaves the screen while the pairing request is still open; the wait lasts
            // until the hub has been dropped.
            remote.controller.pause();
            RemoteHarness.waitFor(() -> ServiceState.getHub(remote.activity) == null);
            assertEquals(3, remote.activity.getConnectionState());
            remote.controller.resume();
            // After resuming, a refresh has to bring the list of hubs back.
            remote.view(R.id.devices_refresh).performClick();
            assertTrue(remote.shows(R.id.hubs));
        }
    }

    @Test
    public void backPressShowsTheSplashAdAndTheDialogForTheRateStatus() throws Exception {
        try (StandInTv tv = new StandInTv("Living room TV", 0)) {
            // This has to run before _LogoScreen is built, since the later wasShown checks read
            // the interstitial that the screen sets up.
            InterstitialAd.serveNext(app.getString(R.string.interstitial_splash));
            Robolectric.buildActivity(_LogoScreen.class).setup();
            // Running the main looper's pending work lets the splash screen finish what it posted
            // during setup.
            shadowOf(getMainLooper()).idle();
            // Rate status 2 with both ad kinds removed gives only Quit and Rate the App, and the
            // interstitial stays unshown.
            assertEquals(List.of("Quit", "Rate the App"), back(tv, 2, true, true));
            assertFalse(_LogoScreen.interstitialAd.wasShown());
            // Same rate status with ads kept: a Remove Ads button is added, and the back press now
            // shows the interstitial.
            assertEquals(List.of("Remove Ads", "Quit", "Rate the App"), back(tv, 2, false, false));
            assertTrue(_LogoScreen.interstitialAd.wasShown());
            // Rate status 0 with ads kept swaps Rate the App for More Apps.
            assertEquals(List.of("More Apps", "Quit"), back(tv, 0, false, false));
        }
    }

    /**
     * Opens the screen with the rate status and ad-removal settings, presses back, checks that
     * Quit finishes and returns the dialog's buttons.
     */
    private List<String> back(StandInTv tv, int rateStatus, boolean nativeRemoved, boolean interstitialRemoved) {
        // commit() writes synchronously, so all three values are stored before the screen opens
        // and reads them.
        app.getSharedPreferences("android_rate_us", Context.MODE_PRIVATE).edit().putInt("android_rate_us_id", rateStatus).commit();
        app.getSharedPreferences("android_remove_native_ads", Context.MODE_PRIVATE).edit().putBoolean("android_remove_native_ads_id", nativeRemoved).commit();
        app.getSharedPreferences("android_remove_interstitial_ads", Context.MODE_PRIVATE).edit().putBoolean("android_remove_interstitial_ads_id", interstitialRemoved).commit();
        RemoteHarness<RemoteActivity_Android> remote = new RemoteHarness<RemoteActivity_Android>(tv)
                .open(null, RemoteActivity_Android.class, ClientListenerService.class);
        remote.activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<String> buttons = new ArrayList<>();
        Button quit = null;
        // Buttons are visited in positive, neutral, negative order, so the returned list follows
        // that order and skips hidden buttons.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button.isShown()) {
                buttons.add(button.getText().toString());
                quit = "Quit".equals(button.getText().toString()) ? button : quit;
            }
        }
        // If no shown button reads "Quit", quit is still null here and the call throws
        // NullPointerException.
        quit.performClick();
        // Running the main looper lets the click's work finish before isFinishing is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(remote.activity.isFinishing());
        remote.controller.pause().stop().destroy();
        remote.service.destroy();
        return buttons;
    }

    @Test
    public void wifiChangeStartsAndStopsTheListenerService() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With wifi connected, handling the intent has to start ClientListenerService.
        setWifi(connectivity, NetworkInfo.State.CONNECTED);
        Robolectric.buildIntentService(OnWifiChangedService.class).create().handleIntent();
        assertEquals(ClientListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Disconnected while the listener service does not run: nothing to stop.
        setWifi(connectivity, NetworkInfo.State.DISCONNECTED);
        Robolectric.buildIntentService(OnWifiChangedService.class).create().handleIntent();
        assertNull(shadowOf(app).getNextStoppedService());

        // Running and listening for KILL_SERVICE: the broadcast stops it.
        ServiceController<ClientListenerService> listener = Robolectric.buildService(ClientListenerService.class).create();
        // Listing the service in the ActivityManager shadow is what makes OnWifiChangedService
        // treat it as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ClientListenerService.class);
        shadowOf(activities).setServices(List.of(running));
        Robolectric.buildIntentService(OnWifiChangedService.class).create().handleIntent();
        // Running the main looper delivers the broadcast to the live listener service.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(listener.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStoppedService());

        // Running without the flag: stopped by stopService.
        listener.destroy();
        // ActivityManager still lists the service after listener.destroy(), so it is still treated
        // as running, and this time a stopService call is expected.
        Robolectric.buildIntentService(OnWifiChangedService.class).create().handleIntent();
        assertEquals(ClientListenerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Replaces the shadow's wifi NetworkInfo with one of type wifi, subtype 0, available, in the
     * given state.
     */
    private static void setWifi(ConnectivityManager connectivity, NetworkInfo.State state) {
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void mainScreenOpensOnTheRemoteLayout() {
        // setup() runs create, start and resume, so the views are attached and visible, which
        // isShown requires.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.ok_android).isShown());
        assertTrue(activity.findViewById(R.id.mic_btn_android).isShown());
    }
}
