package app.remote.ui2;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.RemoteHarness;
import prefs.HubStore;
import renlevia.android.smarttv.wifi.remote.tvremote.R;
import tv.remote.core.ClientListenerService;
import tv.standin.StandInTv;

import static app.RemoteHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Finding a TV, pairing with it and sending it keys from the remote screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPairKeysTest {
    private StandInTv tv;
    private RemoteHarness<RemoteActivity> remote;

    @Before
    public void setUp() throws Exception {
        tv = new StandInTv("Living room", 0);
        remote = new RemoteHarness<>(tv);
    }

    @After
    public void tearDown() throws Exception {
        tv.close();
    }

    /**
     * Opens the activity with the listener service and returns the harness, so callers can chain
     * .activity or .connect().
     */
    private RemoteHarness<RemoteActivity> open() {
        return remote.open(null, RemoteActivity.class, ClientListenerService.class);
    }

    /**
     * Reads the hub list's adapter items in display order, using each item's toString as the TV
     * name.
     */
    private List<String> listed() {
        ListView hubs = remote.view(R.id.hubs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < hubs.getCount(); i++) {
            names.add(hubs.getItemAtPosition(i).toString());
        }
        return names;
    }

    @Test
    public void hubListFollowsTheTvsThatAnswer() throws Exception {
        // The second TV shares the first TV's discovery port, so one search finds both.
        // Try-with-resources closes it at the end of the block, and the last wait checks that it
        // then drops off the list.
        try (StandInTv bedroom = new StandInTv("Bedroom", tv.getDiscoveryPort())) {
            open();
            // The list comes in name order: "Bedroom" before "Living room". After the rename it
            // reads "Attic", "Bedroom".
            waitFor(() -> listed().equals(Arrays.asList("Bedroom", "Living room")));
            assertTrue(remote.shows(R.id.hubs));
            tv.rename("Attic");
            waitFor(() -> listed().equals(Arrays.asList("Attic", "Bedroom")));
        }
        waitFor(() -> listed().equals(Arrays.asList("Attic")));
    }

    @Test
    public void noNetworkAndNoTvViews() throws Exception {
        tv.close();
        // With the TV closed and the network set to -1, the screen must show the no-Wi-Fi overlay
        // and its connect button.
        remote.setNetwork(-1);
        open();
        waitFor(() -> remote.shows(R.id.no_wifi_error_overlay));
        assertEquals(remote.app.getString(R.string.action_connect_wifi), remote.text(R.id.no_wifi_error_button));

        // Both the refresh click and a pause/resume cycle come after Wi-Fi returns and before the
        // wait for the no-devices overlay.
        remote.setNetwork(ConnectivityManager.TYPE_WIFI);
        remote.activity.findViewById(R.id.devices_refresh).performClick();
        remote.controller.pause().resume();
        waitFor(() -> remote.shows(R.id.no_devices_error_overlay));
        assertEquals("Searching for devices on Home", remote.text(R.id.no_devices_error_status));
        remote.controller.pause().stop().destroy();
    }

    @Test
    public void pairsWithThePinTheTvShows() {
        RemoteActivity activity = open().activity;
        // The state number is checked after opening, after a cancelled pairing, after a wrong PIN
        // and after a right PIN, so each step pins down one value.
        assertEquals(7, activity.getConnectionState());
        remote.selectTv();
        remote.view(R.id.pairing_cancel).performClick();
        waitFor(() -> remote.shows(R.id.hubs));
        assertEquals(3, activity.getConnectionState());
        assertNull(HubStore.getHub(activity));

        remote.selectTv();
        String shown = tv.pin();
        // Sends a PIN that cannot match. If the TV shows "0000" the test types "1111", otherwise
        // "0000".
        remote.enterPin(shown.equals("0000") ? "1111" : "0000");
        assertTrue(remote.shows(R.id.connection_host_name));
        assertEquals("Living room", remote.text(R.id.connection_host_name));
        assertEquals(2, activity.getConnectionState());
        // A wrong PIN must make the TV show a new PIN and bring the empty PIN view back, with OK
        // enabled and the keyboard button still disabled.
        waitFor(() -> tv.pin() != null && !tv.pin().equals(shown) && remote.shows(R.id.pairing_pin));
        assertEquals("", remote.text(R.id.pairing_pin));
        assertTrue(remote.view(R.id.pairing_ok).isEnabled());
        assertFalse(remote.view(R.id.keyboard_android).isEnabled());

        remote.enterPin(tv.pin());
        waitFor(() -> remote.view(R.id.fragmentandroid).getVisibility() == View.GONE);
        assertEquals(1, activity.getConnectionState());
        assertTrue(remote.view(R.id.keyboard_android).isEnabled());
        assertEquals("Connection Successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingThePinViewOrAPairingAskedWhileAwayCancelsIt() {
        RemoteActivity activity = open().activity;
        remote.selectTv();
        // Pausing while the PIN view is up must clear the stored hub and return to the hub list on
        // resume. The second half checks the same after a wrong PIN.
        remote.controller.pause();
        waitFor(() -> HubStore.getHub(activity) == null);
        remote.controller.resume();
        assertTrue(remote.shows(R.id.hubs));

        remote.selectTv();
        remote.enterPin(tv.pin().equals("0000") ? "1111" : "0000");
        remote.controller.pause();
        waitFor(() -> HubStore.getHub(activity) == null);
        assertEquals(3, activity.getConnectionState());
        remote.controller.resume();
        assertTrue(remote.shows(R.id.hubs));
    }

    @Test
    public void everyControlReachesTheTv() {
        RemoteActivity activity = open().connect().activity;
        // Each button is clicked once in order, except the play button, which is clicked twice.
        // The codes array below lists one code per click in the same order, so the two play clicks
        // expect 127 and then 126.
        int[] buttons = {R.id.ok_up_android, R.id.ok_down_android, R.id.Ok_left_android, R.id.ok_right_android,
                R.id.ok_android, R.id.back_button_android, R.id.buttonHome_android, R.id.buttonInput_android, R.id.tv,
                R.id.powerOff_android, R.id.volume_up_android, R.id.volume_down_android, R.id.mute,
                R.id.channel_up_android, R.id.channel_down_android, R.id.play_button_android, R.id.play_button_android,
                R.id.nxt_android, R.id.previous_android, R.id.freverse_android, R.id.fforward_android,
                R.id.button0_android, R.id.button1_android, R.id.button2_android, R.id.button3_android,
                R.id.button4_android, R.id.button5_android, R.id.button6_android, R.id.button7_android,
                R.id.button8_android, R.id.button9_android};
        for (int id : buttons) {
            remote.view(id).performClick();
        }
        // The hardware volume key must also reach the TV; it adds the "24 0", "24 1" pair.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        remote.view(R.id.btn_mouse_android).performClick();
        View trackpad = remote.view(R.id.trackpad_android);
        // A 2 px by 1 px drag counts as a tap and sends the OK code 23. A 100 px drag to the right
        // sends 22, the code listed for the right button.
        touch(trackpad, 100, 100, 102, 101);
        touch(trackpad, 100, 100, 200, 110);
        int[] codes = {19, 20, 21, 22, 23, 4, 3, 178, 170, 177, 24, 25, 164, 166, 167, 127, 126, 87, 88, 89, 90,
                7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        List<String> expected = new ArrayList<>();
        for (int code : codes) {
            // Each click is expected as a "code 0" entry followed by a "code 1" entry, in that
            // order.
            expected.addAll(Arrays.asList(code + " 0", code + " 1"));
        }
        expected.addAll(Arrays.asList("24 0", "24 1", "23 0", "23 1", "22 0", "22 1"));
        // Waits for at least as many keys as expected, then compares the whole list, so extra or
        // reordered keys fail.
        waitFor(() -> tv.keys().size() >= expected.size());
        assertEquals(expected, tv.keys());
    }

    /**
     * Sends a down at one point and an up 50 ms later at another, both with no meta state, so the
     * trackpad sees a short gesture.
     */
    private static void touch(View view, float downX, float downY, float upX, float upY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    @Test
    public void aHeldFingerHoldsSelect() {
        open().connect();
        remote.view(R.id.btn_mouse_android).performClick();
        View trackpad = remote.view(R.id.trackpad_android);
        long now = SystemClock.uptimeMillis();
        trackpad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Holding the finger sends only "23 0". The 500 ms idle checks that nothing else is sent
        // while it is held.
        waitFor(() -> tv.keys().contains("23 0"));
        RemoteHarness.idleFor(Duration.ofMillis(500));
        assertEquals(List.of("23 0"), tv.keys());
        // The up comes 2000 ms after the down and only 1 px away, and it must add exactly "23 1".
        trackpad.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 101, 100, 0));
        waitFor(() -> tv.keys().size() > 1);
        assertEquals(List.of("23 0", "23 1"), tv.keys());
    }

    @Test
    public void aTvThatIsGoneLeavesNoThreadBehind() throws Exception {
        RemoteActivity activity = open().activity;
        waitFor(() -> listed().size() > 0);
        tv.close();
        // Notes the threads alive before the tap on the closed TV. The wait then needs every new
        // thread whose name starts with "pool-" to end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        remote.tapTv();
        waitFor(() -> HubStore.getHub(activity) == null);
        assertEquals(4, activity.getConnectionState());
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }

    @Test
    public void aTvThatStopsAnsweringIsLost() {
        RemoteActivity activity = open().connect().activity;
        // Four PINGs show the keep-alive is running before the TV stops answering.
        waitFor(() -> tv.received().stream().filter("PING"::equals).count() >= 4);
        assertEquals(1, activity.getConnectionState());
        tv.setAnswering(false);
        waitFor(() -> remote.shows(R.id.hubs));
        assertEquals(4, activity.getConnectionState());
    }

    @Test
    public void aTvThatClosesIsLost() throws Exception {
        RemoteActivity activity = open().connect().activity;
        tv.close();
        // Either screen is accepted once the TV closes; only the state number is checked exactly.
        waitFor(() -> remote.shows(R.id.no_devices_error_overlay) || remote.shows(R.id.hubs));
        assertEquals(4, activity.getConnectionState());
    }

    @Test
    public void disconnectButtonAndPanels() {
        RemoteActivity activity = open().connect().activity;
        // A focused TV field gives the activity editor info, so the disconnect can be seen to
        // clear it, the extracted text and the service's extracted text.
        tv.focusField("abc", "Search");
        waitFor(() -> activity.getEditorInfo() != null);
        remote.view(R.id.connection_button).performClick();
        assertNull(activity.getEditorInfo());
        assertNull(activity.getExtractedText());
        assertNull(remote.service.get().getExtractedText(null, 0));

        // Each second click undoes the first: numpad swaps the dial pad with the OK circle, and
        // the mouse button swaps the trackpad with the channel panel.
        remote.view(R.id.numpad).performClick();
        assertTrue(remote.shows(R.id.ll_dialpad_android));
        assertFalse(remote.shows(R.id.ll_circle_ok_android));
        remote.view(R.id.numpad).performClick();
        assertFalse(remote.shows(R.id.ll_dialpad_android));
        assertTrue(remote.shows(R.id.ll_circle_ok_android));
        remote.view(R.id.btn_mouse_android).performClick();
        assertTrue(remote.shows(R.id.ll_mouse_android));
        assertFalse(remote.shows(R.id.rl_channel));
        remote.view(R.id.btn_mouse_android).performClick();
        assertFalse(remote.shows(R.id.ll_mouse_android));
        assertTrue(remote.shows(R.id.rl_channel));
    }
}
