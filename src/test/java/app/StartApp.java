/*
 * Drives one full run through RemoteHarness: the launcher's started intent opens the remote
 * screen, the waits let the network threads find the loopback TV, pair with it and deliver the OK
 * press, and print dumps the visible text at each stage.
 */
package app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.remote.ui2.RemoteActivity;
import renlevia.android.smarttv.wifi.remote.tvremote.R;
import renlevia.android.smarttv.wifi.remote.tvremote._LogoScreen;
import tv.remote.core.ClientListenerService;
import tv.standin.StandInTv;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android does, under Robolectric (the application, the launcher, then
 * the remote screen it opens) with a stand-in TV on loopback and the discovery setting pointed at
 * it, pairs, presses OK and prints what the remote screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (StandInTv tv = new StandInTv("Living room TV", 0)) {
            RemoteHarness<RemoteActivity> remote = new RemoteHarness<>(tv);
            Robolectric.buildActivity(_LogoScreen.class).setup();
            // The launcher only starts the next screen; its intent is taken from the shadow
            // application and reused to open the remote screen with the same extras.
            Intent next = shadowOf(remote.app).getNextStartedActivity();
            remote.open(next, RemoteActivity.class, ClientListenerService.class);
            RemoteHarness.waitFor(() -> remote.shows(R.id.list_item_hub));
            System.out.println("The remote screen shows the TVs found:");
            print(remote.view(R.id.content), "  ");
            remote.selectTv();
            System.out.println("The TV asks to pair; the remote screen shows:");
            print(remote.view(R.id.content), "  ");
            remote.enterPin(tv.pin());
            // The pairing panel goes away once pairing has finished and the controls can be used.
            RemoteHarness.waitFor(() -> remote.view(R.id.fragmentandroid).getVisibility() == View.GONE);
            remote.view(R.id.ok_android).performClick();
            // Waits until the TV has recorded two keys from the single OK click.
            RemoteHarness.waitFor(() -> tv.keys().size() == 2);
            System.out.println("Connected; the remote screen shows its controls:");
            print(remote.view(R.id.content_parent), "  ");
            System.out.println("The TV received: " + tv.received());
        }
    }

    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children, so only what the screen
        // shows is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty labels print nothing but their children are still visited; every line gets the
        // same indent whatever its depth.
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
