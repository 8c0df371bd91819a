package app.remote.ui2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;
import java.util.List;

import app.RemoteHarness;
import renlevia.android.smarttv.wifi.remote.tvremote.R;
import tv.remote.core.ClientListenerService;
import tv.remote.core.ImeInterceptView;
import tv.standin.StandInTv;

import static app.RemoteHarness.idleFor;
import static app.RemoteHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first version's remote screen: the editor that mirrors the TV's text field, and
 * voice search from the mic button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardVoiceTest.CompletionsShadow.class)
public class KeyboardVoiceTest {
    private StandInTv tv;
    private RemoteHarness<RemoteActivity> remote;

    /** Keeps the completions that reach the keyboard (the stock shadow drops them). */
    @Implements(InputMethodManager.class)
    public static class CompletionsShadow extends ShadowInputMethodManager {
        /**
         * Static, so it outlives a test; close() sets it back to null after each one.
         */
        static CompletionInfo[] shown;

        @Implementation
        protected void displayCompletions(View view, CompletionInfo[] completions) {
            shown = completions;
        }
    }

    /** A mic that hears a loud voice: a 20 ms read of a square wave at 3/4 of full scale. */
    private static final ShadowAudioRecord.AudioRecordSource LOUD = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                // Each read takes about 20 ms. An interrupt returns 0 bytes rather than filling
                // the buffer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return 0;
            }
            // Writes only the high byte of each 16-bit sample. Samples at i % 4 == 0 get 0x60,
            // which is 96 of 128, or 3/4 of full scale. The rest get 0xa0, the same size negative,
            // so the wave swings between plus and minus 3/4.
            for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                audioData[i + 1] = (byte) (i % 4 == 0 ? 0x60 : 0xa0);
            }
            return sizeInBytes;
        }
    };

    @Before
    public void connect() throws Exception {
        tv = new StandInTv("TV", 0);
        remote = new RemoteHarness<RemoteActivity>(tv).open(null, RemoteActivity.class, ClientListenerService.class).connect();
    }

    @After
    public void close() throws Exception {
        // Input is finished before the TV closes, and the shared audio source and completions are
        // reset so no later test inherits them.
        remote.activity.finishInput();
        ShadowAudioRecord.clearSource();
        CompletionsShadow.shown = null;
        tv.close();
    }

    private ImeInterceptView openEditor(String text, String hint) {
        tv.focusField(text, hint);
        // Waits until the editor shows and holds the TV's text, then requires the soft keyboard to
        // be up.
        waitFor(() -> remote.shows(R.id.ime_intercept) && remote.text(R.id.ime_intercept).equals(text));
        assertTrue(softInput().isSoftInputVisible());
        return remote.view(R.id.ime_intercept);
    }

    private ShadowInputMethodManager softInput() {
        return shadowOf(remote.app.getSystemService(InputMethodManager.class));
    }

    private void waitForField(String text) {
        waitFor(() -> tv.fieldText().equals(text));
    }

    private void closesEditor(Runnable action) {
        action.run();
        // Idles 10 ms on each poll until the editor view is gone, then requires the soft keyboard
        // to be hidden.
        waitFor(() -> {
            idleFor(Duration.ofMillis(10));
            return remote.view(R.id.ime_intercept) == null;
        });
        assertFalse(softInput().isSoftInputVisible());
    }

    @Test
    public void editsTheTvFieldFromTheEditor() {
        ImeInterceptView editor = openEditor("abc", "Search");
        // The cursor starts at the end of the text: position 3 for "abc".
        assertEquals(3, editor.getSelectionStart());
        assertEquals("Search", remote.text(R.id.hint));
        InputConnection input = editor.onCreateInputConnection(new EditorInfo());
        input.commitText("d", 1);
        waitForField("abcd");
        // Deleting 2 characters before the cursor turns "abcd" into "ab". The composing "xy" then
        // shows on the TV at once as "abxy".
        input.deleteSurroundingText(2, 0);
        waitForField("ab");
        input.setComposingText("xy", 1);
        waitForField("abxy");
        input.finishComposingText();
        input.commitText("!", 1);
        waitForField("abxy!");
        // The Done action must reach the TV as "ACTION 6", carrying the action's value.
        input.performEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> tv.received().contains("ACTION 6"));

        // Pasting "zz" at the end gives "abxy!zz". Cutting the selection 0 to 2 then leaves
        // "xy!zz".
        remote.app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "zz"));
        editor.onTextContextMenuItem(android.R.id.paste);
        waitForField("abxy!zz");
        editor.setSelection(0, 2);
        editor.onTextContextMenuItem(android.R.id.cut);
        waitForField("xy!zz");

        tv.sendCompletions("one", "two");
        waitFor(() -> CompletionsShadow.shown != null);
        assertEquals("two", CompletionsShadow.shown[1].getText().toString());

        // Three ways to close the editor are checked: the TV closing its field, a tap on the
        // editor's grandparent view, and the keyboard button again. Reopening shows the TV's last
        // text, "xy!zz".
        closesEditor(tv::closeField);
        remote.view(R.id.keyboard_android).performClick();
        assertEquals("xy!zz", remote.text(R.id.ime_intercept));
        closesEditor(() -> ((View) remote.view(R.id.ime_intercept).getParent().getParent()).performClick());
        remote.view(R.id.keyboard_android).performClick();
        closesEditor(() -> remote.view(R.id.keyboard_android).performClick());
    }

    @Test
    public void sendsTheVoiceWithTheMicButton() {
        View mic = remote.view(R.id.mic_btn_android);
        mic.performClick();
        // The first tap asks for RECORD_AUDIO. A denial (-1) must bring up an explanation, and its
        // positive button must ask again, seen as a new request object.
        ShadowActivity.PermissionsRequest asked = shadowOf(remote.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        remote.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(remote.activity).getLastRequestedPermission() != asked);

        shadowOf(remote.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(LOUD);
        // Once the permission is granted and the loud source is in place, a tap must send "VOICE
        // START", send audio bytes and enlarge the mic.
        mic.performClick();
        waitFor(() -> tv.audioBytes() > 0 && mic.getScaleX() > 1);
        assertTrue(tv.received().contains("VOICE START"));
        mic.performClick();
        waitFor(() -> tv.received().contains("VOICE END"));
        // After "VOICE END" and 300 ms, the mic must be back to scale 1 and nothing may follow
        // "VOICE END".
        idleFor(Duration.ofMillis(300));
        assertEquals(1, mic.getScaleX(), 0);
        List<String> received = tv.received();
        assertEquals("VOICE END", received.get(received.size() - 1));
    }

    @Test
    public void showsTheHintOnlyForAnEmptyField() {
        ImeInterceptView editor = openEditor("", "Name");
        View hint = remote.view(R.id.hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // For an empty field the hint is shown and moved down. Typing moves it back to 0 within
        // 100 ms. A new field with an empty hint hides it and moves it down again.
        assertTrue(hint.getTranslationY() > 0);
        editor.onCreateInputConnection(new EditorInfo()).commitText("x", 1);
        idleFor(Duration.ofMillis(100));
        assertEquals(0, hint.getTranslationY(), 0);
        tv.focusField("", "");
        waitFor(() -> hint.getVisibility() == View.GONE);
        idleFor(Duration.ofMillis(100));
        assertTrue(hint.getTranslationY() > 0);
    }

    @Test
    public void sendsKeysOnceButNotBackFromTheEditor() {
        InputConnection input = openEditor("", "").onCreateInputConnection(new EditorInfo());
        // Back sent from the editor must not reach the TV. The volume key comes through as "24 0",
        // "24 1", and A down must arrive once as "29 0".
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        remote.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        remote.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        waitFor(() -> tv.keys().contains("29 0"));
        assertEquals(List.of("24 0", "24 1", "29 0"), tv.keys());
    }

    @Test
    public void asksForTheMicOnlyAgainFromTheExplanation() {
        remote.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the explanation without asking for the permission again.
        explanation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(Duration.ofMillis(10));
        assertFalse(explanation.isShowing());
        assertNull(shadowOf(remote.activity).getLastRequestedPermission());

        shadowOf(remote.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(LOUD);
        // A granted result (0) with the permission in place must start voice straight away.
        remote.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        waitFor(() -> tv.received().contains("VOICE START"));
    }
}
