package app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import renlevia.android.smarttv.wifi.remote.tvremote.R;
import tv.remote.core.ClientListenerService;
import tv.standin.StandInTv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a remote screen as the app does, on Wi-Fi "Home" with a stand-in TV on loopback, and plays
 * the system's part in starting and binding the listener service.
 */
public class RemoteHarness<A extends Activity> {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInTv tv;
    public ActivityController<A> controller;
    public A activity;
    public ServiceController<? extends ClientListenerService> service;

    public RemoteHarness(StandInTv tv) {
        this.tv = tv;
        app.getSharedPreferences("discovery", Context.MODE_PRIVATE).edit()
                .putString("address", "127.0.0.1").putInt("port", tv.getDiscoveryPort()).commit();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * The given network type as the active one; -1 for none.
     */
    public void setNetwork(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Opens the screen and readies the service that it binds.
     */
    public RemoteHarness<A> open(Intent intent, Class<A> screen, Class<? extends ClientListenerService> serviceClass) {
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = controller.get();
        service = Robolectric.buildService(serviceClass).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), service.get().onBind(null));
        return this;
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public boolean shows(int id) {
        View view = view(id);
        return view != null && view.isShown();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds, its clock passing as the network threads
     * take their time.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waited too long", condition.getAsBoolean());
    }

    /**
     * Runs the main looper's clock forward, as time passes on the phone.
     */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Taps the first TV in the list; the system starts the service that the screen asked for.
     */
    public void tapTv() {
        ListView hubs = view(R.id.hubs);
        waitFor(() -> hubs.getCount() > 0);
        shadowOf(hubs).performItemClick(0);
        shadowOf(app).getNextStartedService();
        service.startCommand(0, 1);
    }

    /**
     * Taps the first TV until it asks for its PIN.
     */
    public void selectTv() {
        tapTv();
        waitFor(() -> tv.pin() != null && shows(R.id.pairing_pin));
    }

    public void enterPin(String pin) {
        ((TextView) view(R.id.pairing_pin)).setText(pin);
        view(R.id.pairing_ok).performClick();
    }

    /**
     * Selects the TV and pairs with the PIN that it shows, until the controls show.
     */
    public RemoteHarness<A> connect() {
        selectTv();
        enterPin(tv.pin());
        waitFor(() -> view(R.id.fragmentandroid).getVisibility() == View.GONE);
        return this;
    }
}
