/*
 * Keeps one RemoteClient session with the TV stored in HubStore and turns its lines into Callback
 * events. RemoteClient reports from its own threads; post moves each report onto the main looper
 * and drops it unless that session is still the current client. As a result, every field here is
 * used on the main thread, except recorder, which the voice thread also reads. The session starts
 * in onStartCommand, becomes CONNECTED on READY in handleLine, and closeSession is where the
 * session, the ping loop and the field mirror are torn down. Each InputController method sends one
 * text line, and the getters answer from the mirrored field.
 */
package tv.remote.core;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import client.RemoteClient;
import control.InputController;
import control.RemoteStatus;
import devices.HubDevice;
import prefs.HubStore;

/**
 * Keeps the session with the chosen TV: it connects when started, pairs with the PIN
 * that the user types, keeps the session alive while asked to, mirrors the TV's text field and
 * sends keys, edits and voice. Every callback runs on the main thread.
 */
public class ClientListenerService extends Service implements InputController, RemoteClient.Listener {
    /**
     * Trace with no PONG: keep-alive starts at t=0 with count 0, and runs at 0, 1000 and 2000 ms
     * raise it to 3. The run at 3000 ms closes the session, so the TV is dropped three intervals
     * after the last PONG.
     */
    static final int PING_INTERVAL = 1000;
    static final int MISSED_PINGS = 3;
    /**
     * Mono 16-bit PCM at this rate is 32000 bytes a second, so the 3200-byte floor on the record
     * buffer holds 100 ms of audio.
     */
    static final int SAMPLE_RATE = 16000;
    public static final int ERROR_CONNECT = 1;

    /**
     * CONNECTING lasts from connect until READY, even across onOpened. DISCONNECTED is set only by
     * cancelPairing, and every other ending gives NO_CONNECTION.
     */
    public enum ConnectionStatus {
        NO_CONNECTION, CONNECTING, CONNECTED, DISCONNECTED
    }

    /**
     * Both the post hops and pingTask run on this main-looper handler, which keeps client, status
     * and field on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();
    private Callback callback;
    private RemoteClient client;
    private ConnectionStatus status = ConnectionStatus.NO_CONNECTION;
    private int missedPings;
    private EditorInfo editorInfo;
    private ExtractedText field;
    /**
     * Volatile because the voice thread polls it in its loop while stopVoiceSearch clears it on
     * the main thread.
     */
    private volatile AudioRecord recorder;

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            // With no session it returns without rescheduling, so a run still queued after
            // closeSession ends the loop.
            if (client == null) {
                return;
            }
            if (missedPings >= MISSED_PINGS) {
                // Closing does not clear the session here; RemoteClient then calls onClosed, which
                // tears the session down and reports onConnectionLost.
                client.close();
                return;
            }
            // The count goes up before each PING and a PONG in handleLine resets it to 0.
            missedPings++;
            client.send("PING");
            handler.postDelayed(this, PING_INTERVAL);
        }
    };

    public class LocalBinder extends Binder {
        /**
         * The unchecked cast lets the caller get its own subclass type without a cast; because of
         * erasure, a wrong T fails with ClassCastException where the caller assigns the result.
         */
        @SuppressWarnings("unchecked")
        public <T extends ClientListenerService> T getService() {
            return (T) ClientListenerService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands are harmless, since connect returns early while a session
        // exists.
        connect();
        // Not sticky: if the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Voice stops first so that VOICE END still goes out while client is set; closeSession
        // clears it next.
        stopVoiceSearch();
        closeSession(ConnectionStatus.NO_CONNECTION);
        super.onDestroy();
    }

    /**
     * Connects to the stored TV unless a session is open. With no TV stored there is nothing to
     * do, and the service stops.
     */
    private void connect() {
        // A non-null client means a session that is either connecting or open.
        if (client != null) {
            return;
        }
        HubDevice hub = HubStore.getHub(this);
        if (hub == null) {
            stop();
            return;
        }
        // Status is set before the callback so that a screen reading getConnectionStatus from
        // onStateChanged sees CONNECTING. RemoteClient.connect returns at once, and the socket
        // work runs on its worker thread.
        status = ConnectionStatus.CONNECTING;
        client = new RemoteClient(hub, this);
        client.connect(Build.MODEL);
        final RemoteClient session = client;
        notifyCallback(c -> c.onStateChanged(session));
    }

    /**
     * Ends the session and the service, telling the screen first.
     */
    protected void stop() {
        // The screen hears onServiceStopped before stopSelf is called.
        closeSession(ConnectionStatus.NO_CONNECTION);
        notifyCallback(c -> c.onServiceStopped());
        stopSelf();
    }

    /**
     * client is cleared before session.close, so the onClosed that close triggers reaches post
     * with a stale session and is dropped. The caller reports the ending itself, and removing
     * pingTask stops the keep-alive loop.
     */
    private void closeSession(ConnectionStatus newStatus) {
        status = newStatus;
        handler.removeCallbacks(pingTask);
        RemoteClient session = client;
        client = null;
        resetInput();
        if (session != null) {
            session.close();
        }
    }

    private void notifyCallback(Consumer<Callback> event) {
        if (callback != null) {
            event.accept(callback);
        }
    }

    /**
     * Runs the event on the main thread, unless it comes from a session already closed.
     */
    private void post(final RemoteClient session, final Runnable event) {
        // Example: if a new session starts before the old one's late onConnectFailed arrives, that
        // report no longer matches client and is ignored.
        handler.post(() -> {
            if (session == client) {
                event.run();
            }
        });
    }

    @Override
    public void onOpened(RemoteClient session) {
        // The status stays CONNECTING here; only READY sets CONNECTED.
        post(session, () -> notifyCallback(c -> c.onConnected(session)));
    }

    @Override
    public void onConnectFailed(RemoteClient session, IOException error) {
        post(session, () -> {
            // RemoteClient has already marked itself closed and released its socket, so the close
            // inside closeSession returns at once and no onClosed follows.
            closeSession(ConnectionStatus.NO_CONNECTION);
            notifyCallback(c -> c.onConnectionFailed(session, ERROR_CONNECT));
        });
    }

    @Override
    public void onClosed(RemoteClient session) {
        // Reached when the TV ends the stream, a write fails, or pingTask closes the session.
        post(session, () -> {
            stopVoiceSearch();
            closeSession(ConnectionStatus.NO_CONNECTION);
            notifyCallback(c -> c.onConnectionLost(session));
        });
    }

    @Override
    public void onLine(RemoteClient session, String line) {
        // A limit of -1 keeps trailing empty fields, so an IME line whose text is empty still has
        // a seventh field. An empty line gives one empty field, which matches no case.
        post(session, () -> handleLine(session, line.split(" ", -1)));
    }

    private void handleLine(RemoteClient session, String[] fields) {
        // Lines with any other first word are ignored.
        switch (fields[0]) {
            case "PAIR":
                // The screen is expected to answer with sendPin.
                notifyCallback(c -> c.onPairingRequired(session));
                break;
            case "BADPIN":
                // The session stays open, so another PIN can be sent.
                notifyCallback(c -> c.onException(session, new RemoteClient.PairingException("Wrong PIN")));
                break;
            case "READY":
                status = ConnectionStatus.CONNECTED;
                notifyCallback(c -> c.onReady(session));
                break;
            case "PONG":
                missedPings = 0;
                break;
            case "IME":
                // IME layout: inputType, imeOptions, selection start, selection end, then hint and
                // text, both URL-encoded. This replaces the whole mirror.
                editorInfo = new EditorInfo();
                editorInfo.inputType = Integer.parseInt(fields[1]);
                editorInfo.imeOptions = Integer.parseInt(fields[2]);
                editorInfo.hintText = RemoteClient.decode(fields[5]);
                field = new ExtractedText();
                field.selectionStart = Integer.parseInt(fields[3]);
                field.selectionEnd = Integer.parseInt(fields[4]);
                field.text = RemoteClient.decode(fields[6]);
                final EditorInfo info = editorInfo;
                // A fresh ExtractedText with the mirror's values, so the screen cannot move the
                // mirror's selection through it.
                final ExtractedText text = getExtractedText(null, 0);
                notifyCallback(c -> c.onShowIme(session, info, false, text));
                break;
            case "NOIME":
                resetInput();
                notifyCallback(c -> c.onHideIme(session));
                break;
            case "COMPLETIONS":
                // Each word after the verb is one decoded completion whose id and position are its
                // index: "COMPLETIONS a b" gives ids 0 and 1. A bare COMPLETIONS gives an empty
                // array.
                final CompletionInfo[] completions = new CompletionInfo[fields.length - 1];
                for (int i = 1; i < fields.length; i++) {
                    completions[i - 1] = new CompletionInfo(i - 1, i - 1, RemoteClient.decode(fields[i]));
                }
                notifyCallback(c -> c.onCompletionsReceived(session, completions));
                break;
            case "STATUS":
                // Only "1" means active; "0" or any other value means inactive.
                final RemoteStatus remoteStatus = new RemoteStatus("1".equals(fields[1]));
                notifyCallback(c -> c.onStatusReceived(session, remoteStatus));
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ConnectionStatus getConnectionStatus() {
        return status;
    }

    /**
     * While on, the TV is pinged every PING_INTERVAL ms; MISSED_PINGS pings left unanswered end the
     * session as lost.
     */
    public void setKeepAlive(boolean on) {
        // Removing first means turning keep-alive on twice still runs only one loop; turning it on
        // pings at once with a zeroed count.
        handler.removeCallbacks(pingTask);
        if (on) {
            missedPings = 0;
            pingTask.run();
        }
    }

    /**
     * Forgets the mirror of the TV's text field.
     */
    public void resetInput() {
        editorInfo = null;
        field = null;
    }

    public void sendPin(String pin) {
        // The PIN is URL-encoded so that it stays one field of the line.
        send("PIN " + RemoteClient.encode(pin));
    }

    /**
     * Walks away from a pairing or a session: the session ends as disconnected.
     */
    public void cancelPairing() {
        final RemoteClient session = client;
        // Without a session there is nothing to cancel and no callback fires.
        if (session == null) {
            return;
        }
        stopVoiceSearch();
        closeSession(ConnectionStatus.DISCONNECTED);
        // Reported here because the session's own onClosed is dropped once client is cleared.
        notifyCallback(c -> c.onDisconnected(session));
    }

    private void send(String line) {
        // With no session, lines are dropped silently.
        if (client != null) {
            client.send(line);
        }
    }

    @Override
    public void sendKey(int keyCode, int action) {
        send("KEY " + keyCode + " " + action);
    }

    @Override
    public void beginBatchEdit() {
        send("BATCH 1");
    }

    @Override
    public void endBatchEdit() {
        send("BATCH 0");
    }

    @Override
    public void commitCompletion(CompletionInfo completion) {
        // Sent as plain COMMIT text with the cursor placed after it.
        commitText(completion.getText(), 1);
    }

    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        // URL encoding turns spaces into '+', so the text cannot add fields, and it goes last.
        send("COMMIT " + newCursorPosition + " " + RemoteClient.encode(text));
    }

    @Override
    public void deleteSurroundingText(int beforeLength, int afterLength) {
        send("DELETE " + beforeLength + " " + afterLength);
    }

    @Override
    public void finishComposingText() {
        send("FINISH");
    }

    @Override
    public void performEditorAction(int editorAction) {
        send("ACTION " + editorAction);
    }

    @Override
    public void requestCursorUpdates(int cursorUpdateMode) {
        // The TV sends its field only when it focuses one.
    }

    @Override
    public void setComposingRegion(int start, int end) {
        send("REGION " + start + " " + end);
    }

    @Override
    public void setComposingText(CharSequence text, int newCursorPosition) {
        send("COMPOSE " + newCursorPosition + " " + RemoteClient.encode(text));
    }

    @Override
    public void setSelection(int start, int end) {
        send("SELECT " + start + " " + end);
    }

    private CharSequence fieldText() {
        return field == null ? "" : field.text;
    }

    private int selectionStart() {
        // Clamped to the text length: with text "abc" and selectionStart 5, this gives 3.
        return field == null ? 0 : Math.min(field.selectionStart, fieldText().length());
    }

    private int selectionEnd() {
        return field == null ? 0 : Math.min(field.selectionEnd, fieldText().length());
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        // Caps mode is worked out from the mirrored text at the selection start; with no field
        // focused, an empty text at 0 is used.
        return TextUtils.getCapsMode(fieldText(), selectionStart(), reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        if (field == null) {
            // Null tells the editor that no TV field is focused.
            return null;
        }
        ExtractedText copy = new ExtractedText();
        copy.text = field.text;
        copy.selectionStart = field.selectionStart;
        copy.selectionEnd = field.selectionEnd;
        return copy;
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        // Empty when the selection is collapsed, for example start and end both 2.
        return fieldText().subSequence(selectionStart(), selectionEnd());
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        CharSequence text = fieldText();
        // Example: text "hello", cursor at 2, length 10: end is min(5, 12) = 5, giving "llo".
        return text.subSequence(selectionEnd(), Math.min(text.length(), selectionEnd() + length));
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        // Example: text "hello", cursor at 2, length 10: start is max(0, -8) = 0, giving "he".
        return fieldText().subSequence(Math.max(0, selectionStart() - length), selectionStart());
    }

    @Override
    public boolean isVoiceSearchActive() {
        return recorder != null;
    }

    /**
     * Records the microphone and streams it to the TV until stopVoiceSearch, reporting the sound
     * level (0 to 100) as it goes.
     */
    @Override
    public void startVoiceSearch() {
        final RemoteClient session = client;
        // One recording at a time, and only during a session.
        if (session == null || recorder != null) {
            return;
        }
        final int bufferSize = Math.max(3200, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Set before the thread starts, so its loop condition holds from the first pass.
        recorder = record;
        record.startRecording();
        session.send("VOICE START");
        notifyCallback(c -> c.onVoiceStart(session));
        new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            // The loop ends once stopVoiceSearch clears recorder or another recording replaces it;
            // a read of 0 or less is retried.
            while (recorder == record) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                // Under the record's lock, so that no audio follows the VOICE END of stopVoiceSearch.
                synchronized (record) {
                    // Checked again under the lock, because stopVoiceSearch may have cleared
                    // recorder during the read.
                    if (recorder != record) {
                        break;
                    }
                    session.send("AUDIO " + Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP));
                }
                // Computed outside the lock, then posted; it is dropped if the session changed or
                // this recording stopped before it ran.
                final int level = soundLevel(buffer, read);
                post(session, () -> {
                    if (recorder == record) {
                        notifyCallback(c -> c.onVoiceLevel(session, level));
                    }
                });
            }
            // The record is released on this thread once the loop ends; stopVoiceSearch only stops
            // it.
            record.release();
        }, "VoiceSearch").start();
    }

    /**
     * The loudness of 16-bit little-endian samples, as 0 to 100 of full scale.
     */
    static int soundLevel(byte[] buffer, int length) {
        double sum = 0;
        // A trailing odd byte is skipped, and a length of 0 gives 0 because the divisor is floored
        // at 1.
        for (int i = 0; i + 1 < length; i += 2) {
            // The low byte is masked and the high byte is shifted, then the short cast keeps the
            // sign; the bytes 0x00, 0x40 give 16384.
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / Math.max(1, length / 2));
        // Example: every sample 16384 gives rms 16384 and level 50; full-scale samples reach 100,
        // which is also the cap.
        return (int) Math.min(100, Math.round(rms * 100 / 32768));
    }

    @Override
    public void stopVoiceSearch() {
        AudioRecord record = recorder;
        if (record == null) {
            return;
        }
        // The record is stopped before recorder is cleared.
        record.stop();
        // Clearing under the record's lock means any AUDIO send already under way is queued before
        // the VOICE END below.
        synchronized (record) {
            recorder = null;
        }
        final RemoteClient session = client;
        if (session != null) {
            // Sent only while a session exists; after closeSession the recording just stops.
            session.send("VOICE END");
            notifyCallback(c -> c.onVoiceEnd(session));
        }
    }

    /**
     * Each method is called through notifyCallback on the main thread, and only while a callback
     * is set.
     */
    public interface Callback {
        void onServiceStopped();

        void onStateChanged(RemoteClient session);

        void onPairingRequired(RemoteClient session);

        void onConnected(RemoteClient session);

        void onReady(RemoteClient session);

        void onDisconnected(RemoteClient session);

        void onConnectionLost(RemoteClient session);

        void onConnectionFailed(RemoteClient session, int connectionErrorCode);

        void onShowIme(RemoteClient session, EditorInfo editorInfo, boolean restart, ExtractedText existingText);

        void onHideIme(RemoteClient session);

        void onCompletionsReceived(RemoteClient session, CompletionInfo[] completions);

        void onVoiceStart(RemoteClient session);

        void onVoiceLevel(RemoteClient session, int level);

        void onVoiceEnd(RemoteClient session);

        void onStatusReceived(RemoteClient session, RemoteStatus status);

        void onError(RemoteClient session, int hubError);

        void onException(RemoteClient session, Exception failureReason);

        void onKeyEventReceived(RemoteClient session, int keyCode, Bundle keyEventState);

        void onMenuReceived(RemoteClient session, String dialogTitle, Map<String, String> menuMap, byte[] snapshotData);

        void onBatchEditChanged(RemoteClient session, boolean batchEdit);
    }
}
