package renlevia.android.smarttv.wifi.remote.tvremote.androidauth;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import java.util.Map;

import client.RemoteClient;
import control.RemoteStatus;
import renlevia.android.smarttv.wifi.remote.tvremote.state.ServiceState;

/**
 * The other version's listener service: the same service, with its callback's names, a check
 * whether it runs, and a KILL_SERVICE broadcast that stops it.
 */
public class ClientListenerService extends tv.remote.core.ClientListenerService implements RemoteInputConnection {
    public static final String KILL_SERVICE = "renlevia.android.smarttv.wifi.remote.tvremote.KILL_SERVICE";

    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stop();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(killReceiver, new IntentFilter(KILL_SERVICE), Context.RECEIVER_NOT_EXPORTED);
        ServiceState.serviceRunning = true;
    }

    @Override
    public void onDestroy() {
        ServiceState.serviceRunning = false;
        unregisterReceiver(killReceiver);
        super.onDestroy();
    }

    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ClientListenerService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void setCallback(final ClientCallback callback) {
        setCallback(new Callback() {
            @Override public void onServiceStopped() { callback.onServiceLost(); }
            @Override public void onStateChanged(RemoteClient session) { callback.onConnecting(session); }
            @Override public void onPairingRequired(RemoteClient session) { callback.onRemoteRequested(session); }
            @Override public void onConnected(RemoteClient session) { callback.onConnected(session); }
            @Override public void onReady(RemoteClient session) { callback.onConnectionSuccess(session); }
            @Override public void onDisconnected(RemoteClient session) { callback.onConnectionLost(session); }
            @Override public void onConnectionLost(RemoteClient session) { callback.onClosed(session); }
            @Override public void onConnectionFailed(RemoteClient session, int code) { callback.onDisconnected(session, code); }
            @Override public void onShowIme(RemoteClient session, EditorInfo info, boolean restart, ExtractedText text) { callback.onEditorStarted(session, info, restart, text); }
            @Override public void onHideIme(RemoteClient session) { callback.onInputDismissed(session); }
            @Override public void onCompletionsReceived(RemoteClient session, CompletionInfo[] completions) { callback.onCompletions(session, completions); }
            @Override public void onVoiceStart(RemoteClient session) { callback.onInputFinished(session); }
            @Override public void onVoiceLevel(RemoteClient session, int level) { callback.onSoundLevel(session, level); }
            @Override public void onVoiceEnd(RemoteClient session) { callback.onSpeechEnded(session); }
            @Override public void onStatusReceived(RemoteClient session, RemoteStatus status) { callback.onConnectionStatus(session, status); }
            @Override public void onError(RemoteClient session, int hubError) { callback.onStatus(session, hubError); }
            @Override public void onException(RemoteClient session, Exception reason) { callback.onError(session, reason); }
            @Override public void onKeyEventReceived(RemoteClient session, int keyCode, Bundle state) { callback.onExtras(session, keyCode, state); }
            @Override public void onMenuReceived(RemoteClient session, String title, Map menu, byte[] data) { callback.onData(session, title, menu, data); }
            @Override public void onBatchEditChanged(RemoteClient session, boolean batchEdit) { callback.onTransientState(session, batchEdit); }
        });
    }

    public interface ClientCallback {
        void onServiceLost();

        void onConnecting(RemoteClient client);

        void onRemoteRequested(RemoteClient client);

        void onConnected(RemoteClient client);

        void onConnectionSuccess(RemoteClient client);

        void onConnectionLost(RemoteClient client);

        void onClosed(RemoteClient client);

        void onDisconnected(RemoteClient client, int reason);

        void onEditorStarted(RemoteClient client, EditorInfo editorInfo, boolean hidden, ExtractedText text);

        void onInputDismissed(RemoteClient client);

        void onCompletions(RemoteClient client, CompletionInfo[] completions);

        void onInputFinished(RemoteClient client);

        void onSoundLevel(RemoteClient client, int level);

        void onSpeechEnded(RemoteClient client);

        void onConnectionStatus(RemoteClient client, RemoteStatus status);

        void onStatus(RemoteClient client, int flag);

        void onError(RemoteClient client, Exception ex);

        void onExtras(RemoteClient client, int updateMode, Bundle bundle);

        void onData(RemoteClient client, String type, Map<String, String> info, byte[] data);

        void onTransientState(RemoteClient client, boolean transientMode);
    }
}
