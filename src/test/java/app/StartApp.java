package app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import app.remote.ui2.RemoteActivity;
import renlevia.android.smarttv.wifi.remote.tvremote.R;
import renlevia.android.smarttv.wifi.remote.tvremote._LogoScreen;
import tv.remote.core.ClientListenerService;
import tv.standin.StandInTv;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android does, under Robolectric (the application, the launcher, then
 * the remote screen it opens) with a stand-in TV on loopback and the discovery setting pointed at
 * it, and prints what the remote screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (StandInTv tv = new StandInTv("Living room TV", 0)) {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("discovery", Context.MODE_PRIVATE).edit()
                    .putString("address", "127.0.0.1").putInt("port", tv.getDiscoveryPort()).commit();
            Robolectric.buildActivity(_LogoScreen.class).setup();
            Intent next = shadowOf(app).getNextStartedActivity();
            RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, next).setup().get();
            // Binding is the system's part: the service is made and handed over here.
            ServiceController<ClientListenerService> service = Robolectric.buildService(ClientListenerService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ClientListenerService.class), service.get().onBind(null));
            ListView hubs = remote.findViewById(renlevia.android.smarttv.wifi.remote.tvremote.R.id.hubs);
            waitFor(() -> hubs.getCount() > 0);
            System.out.println("Remote screen shows the TVs found:");
            print(remote.findViewById(R.id.content), "  ");

            shadowOf(hubs).performItemClick(0);
            shadowOf(app).getNextStartedService();
            service.startCommand(0, 1);
            waitFor(() -> tv.pin() != null && remote.findViewById(R.id.pairing_pin) != null);
            System.out.println("The TV asks to pair; the remote screen shows:");
            print(remote.findViewById(R.id.content), "  ");
            ((TextView) remote.findViewById(R.id.pairing_pin)).setText(tv.pin());
            remote.findViewById(R.id.pairing_ok).performClick();
            waitFor(() -> remote.findViewById(R.id.fragmentandroid).getVisibility() == View.GONE);
            remote.findViewById(R.id.ok_android).performClick();
            waitFor(() -> tv.keys().size() == 2);
            System.out.println("Connected; the remote screen shows its controls:");
            print(remote.findViewById(R.id.content_parent), "  ");
            System.out.println("The TV received: " + tv.received());
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
