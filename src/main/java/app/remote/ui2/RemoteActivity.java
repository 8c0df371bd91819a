/*
 * Runs a phone-side remote control for a TV. It binds to ClientListenerService and turns button
 * taps, trackpad gestures, hardware volume keys and soft-keyboard edits into key and text calls on
 * an InputController. As the connection state changes, it swaps between hub-list, pairing and
 * connection fragments. Service events and the binder connection update the shared fields
 * connectionState, clientService and sessionConnected. refreshConnectionState compares
 * getConnectionState with the last value it saw and passes any change to handleConnectionState,
 * which picks a fragment, clears input state or starts keep-alive pings. Keyboard input goes
 * through an ImeInterceptView overlay that is built on demand, and native ads load through a
 * three-step fallback chain.
 */
package app.remote.ui2;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.remote.ui.ConnectionFragment;
import app.remote.ui.HubListFragment;
import app.remote.ui.PairingFragment;

import client.RemoteClient;

import renlevia.android.smarttv.wifi.remote.tvremote.R;
import renlevia.android.smarttv.wifi.remote.tvremote._LogoScreen;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import control.EditorStateSource;
import control.InputController;
import control.RemoteStatus;

import java.util.Map;

import keys.RemoteKey;

import devices.HubDevice;

import prefs.HubStore;

import tv.remote.core.ClientListenerService;
import tv.remote.core.ImeInterceptView;
import tv.remote.core.SpeechOrbView;
import tv.remote.core.TrackpadView;

/**
 * Serves four roles: listener for hub selection, listener for the pairing screen, host of
 * ConnectionFragment, and the EditorStateSource that setKeyboardMode reads through inputBridge.
 * onServiceReady sets inputBridge to this activity.
 */
public class RemoteActivity extends AppCompatActivity implements HubListFragment.Listener, PairingFragment.PairingListener, EditorStateSource, ConnectionFragment.Host {

    /**
     * Lookup table from a ConnectionStatus ordinal to the int state codes used across this class.
     * It starts null and is filled once by getStateOrdinalMap.
     */
    static int[] stateOrdinalMap;
    /**
     * Static counter shared by all instances of the activity; only the power button listener
     * increments it.
     */
    public static int powerPressCount = 0;
    /**
     * Assigned in onCreate before any listener is attached. Each click listener calls vibrate(3),
     * a 3 ms buzz, and relies on this being set.
     */
    public static Vibrator vibrator;
    /**
     * Set to true when the user picks Quit in a back-key dialog. Reset to false in onCreate.
     */
    public static boolean exitRequested;

    /**
     * Editor state received in onShowIme, together with extractedText. setKeyboardMode reads both
     * back through getEditorInfo/getExtractedText, and clearSessionState sets both to null.
     */
    EditorInfo editorInfo;
    ExtractedText extractedText;
    FirebaseAnalytics analytics;
    public CheckBox muteCheckBox;
    Button mouseButton;
    Button numpadButton;
    public Button keyboardButton;
    RelativeLayout mouseLayout;
    LinearLayout dialpadLayout;
    Handler mainHandler;
    public Button channelUpButton;
    public Button channelDownButton;
    RelativeLayout channelLayout;
    RelativeLayout okUpLayout;
    RelativeLayout okLeftLayout;
    RelativeLayout okRightLayout;
    RelativeLayout okDownLayout;
    RelativeLayout okCircleLayout;
    LinearLayout blockAdsLayout;
    public Button nextButton;
    public Button forwardButton;
    public Button previousButton;
    public Button powerOffButton;
    /**
     * One button per digit, indexed by the digit itself. onCreate fills all ten slots and gives
     * each one its own NumN listener.
     */
    public Button[] numberButtons = new Button[10];
    public TextView volumeDownText;
    public TextView volumeUpText;
    public Button rewindButton;
    public Button homeButton;
    public Button playButton;
    public Button inputButton;
    public TextView backButton;
    public TextView tvButton;
    public TextView okButton;
    LinearLayout adsContainer;
    /**
     * Local guess at the playback state, not read from the TV. The play button sends Pause while
     * this is false and Play while it is true, and flips it on every tap.
     */
    boolean isPaused = false;
    /**
     * The fragment last passed to showFragment. The show methods test its type so they do not
     * replace a fragment with another of the same kind. onCreate seeds it from whatever already
     * occupies R.id.content.
     */
    Fragment currentFragment;
    RelativeLayout fragmentContainer;
    /**
     * Inflated overlay that holds imeIntercept and the hint label. It is attached to
     * content_parent only while the keyboard is open.
     */
    private View imeContainer;

    Intent serviceIntent = null;
    ClientListenerService clientService = null;
    /**
     * State codes: 7 means no service (the initial value and the value after unbinding), 5 means a
     * start was requested but the bind has not arrived, and 6 means bound. With 6,
     * getConnectionState asks the service and maps its status to codes 1 to 4.
     */
    int connectionState = 7;
    /**
     * True from onServiceConnected until unbinding. connectService checks it so it never binds
     * twice, and disconnectSession checks it so it only unbinds an active binding.
     */
    boolean serviceBound = false;
    /**
     * True from onConnected until the session is lost, fails, disconnects, or
     * handleConnectionState sees 3, 4 or 7. Keep-alive messages and hardware volume forwarding
     * both check it.
     */
    boolean sessionConnected = false;
    /**
     * True between onResume and onPause. Service callbacks check it before showing fragments or
     * starting pings.
     */
    boolean isResumed = false;
    PairingFragment pairingFragment = null;
    ConnectionFragment connectionFragment = null;
    private HubListFragment hubListFragment = null;
    private ImeInterceptView imeIntercept;
    TrackpadView trackpad;
    SpeechOrbView speechOrb;
    /**
     * Last state that refreshConnectionState passed on. It starts at 0, which getConnectionState
     * never returns, so the first refresh always dispatches.
     */
    int lastConnectionState = 0;
    /**
     * Source of editor info and text for setKeyboardMode. It is set in onServiceReady and cleared
     * in onDestroy, and it must be non-null whenever the keyboard is opened.
     */
    EditorStateSource inputBridge = null;
    /**
     * Reflects the last setKeyboardMode call, so toggleKeyboard can flip it.
     */
    boolean keyboardVisible = false;
    TextView hintText;
    /**
     * Length of the overlay text after the last edit. The text watcher uses it to animate the hint
     * only when the text switches between empty and non-empty.
     */
    int lastTextLength;
    private boolean backPressPending = false;
    /**
     * Copy of the android_rate_us_id preference. onReady writes 2 into it after a successful
     * connection; before that it reads as 0. It decides which back-key dialog appears and whether
     * the remove-ads controls react.
     */
    int rateUsStatus;
    String[] permissionList;
    /**
     * The controller that every key, text and voice call goes through. It is clientService while
     * bound and null after unbinding. Most forwarding paths check it for null and drop the input
     * when it is absent.
     */
    InputController inputSession = null;
    /**
     * Set only by onReady. A new instance still sees false in onCreate, so the keyboard button
     * starts disabled until the TV side reports ready.
     */
    boolean controllerReady = false;

    // Maps each service connection status to the activity's state code.
    private static int[] getStateOrdinalMap() {
        // Returns the cached table if it is already built. Otherwise it builds the table once and
        // stores it in the static field.
        int[] map = stateOrdinalMap;
        if (map != null) {
            return map;
        }
        // The array is sized to the enum's length so every ordinal has a slot. Constants not
        // listed below, and any constant the catches skip because it is missing at run time, keep
        // the value 0. getConnectionState's default branch maps 0 to 7. Example: CONNECTING
        // becomes 2, and handleConnectionState(2) shows the connection fragment.
        int[] newMap = new int[ClientListenerService.ConnectionStatus.values().length];
        try {
            newMap[ClientListenerService.ConnectionStatus.CONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            newMap[ClientListenerService.ConnectionStatus.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            newMap[ClientListenerService.ConnectionStatus.DISCONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            newMap[ClientListenerService.ConnectionStatus.NO_CONNECTION.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        stateOrdinalMap = newMap;
        return newMap;
    }

    /**
     * Receives the InputConnection calls that the soft keyboard makes on the ImeInterceptView and
     * forwards each one to inputSession. Each method reads the field once into a local, so the
     * null check and the call use the same reference. With no session, boolean methods return
     * false and query methods return 0 or null. Calls this remote path does not support return
     * false every time.
     */
    private final ImeInterceptView.Interceptor inputInterceptor = new ImeInterceptView.Interceptor() {
        public boolean beginBatchEdit() {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.beginBatchEdit();
            return true;
        }

        public void closeConnection() {
        }

        public boolean clearMetaKeyStates(int states) {
            return false;
        }

        public boolean commitCompletion(CompletionInfo completion) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.commitCompletion(completion);
            return true;
        }

        public boolean commitCorrection(CorrectionInfo correction) {
            return false;
        }

        public boolean commitText(CharSequence text, int newCursorPosition) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.commitText(text, newCursorPosition);
            return true;
        }

        public boolean commitContent(InputContentInfo content, int flags, Bundle opts) {
            return false;
        }

        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.deleteSurroundingText(beforeLength, afterLength);
            return true;
        }

        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return false;
        }

        public boolean endBatchEdit() {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.endBatchEdit();
            return true;
        }

        public boolean finishComposingText() {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.finishComposingText();
            return true;
        }

        public int getCursorCapsMode(int reqModes) {
            InputController controller = inputSession;
            if (controller != null) {
                return controller.getCursorCapsMode(reqModes);
            }
            return 0;
        }

        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            InputController controller = inputSession;
            if (controller != null) {
                return controller.getExtractedText(request, flags);
            }
            return null;
        }

        public CharSequence getSelectedText(int flags) {
            InputController controller = inputSession;
            if (controller != null) {
                return controller.getSelectedText(flags);
            }
            return null;
        }

        public CharSequence getTextAfterCursor(int length, int flags) {
            InputController controller = inputSession;
            if (controller != null) {
                return controller.getTextAfterCursor(length, flags);
            }
            return null;
        }

        public CharSequence getTextBeforeCursor(int length, int flags) {
            InputController controller = inputSession;
            if (controller != null) {
                return controller.getTextBeforeCursor(length, flags);
            }
            return null;
        }

        // Handles only cut and paste. After the local view has applied the change, it marks region
        // 0 to 99999 as composing, replaces that region with the overlay's whole text, commits it,
        // and moves the cursor to the end. The remote editor then holds the same text as the local
        // view.
        public boolean performContextMenuAction(int id) {
            if (imeIntercept == null) {
                return false;
            }
            if (id != android.R.id.cut && id != android.R.id.paste) {
                return false;
            }
            // These calls go through this interceptor's own methods, so with no session each step
            // is dropped, yet the method still returns true.
            setComposingRegion(0, 99999);
            setComposingText(imeIntercept.getText(), 99999);
            finishComposingText();
            imeIntercept.setSelection(imeIntercept.getText().length());
            return true;
        }

        public boolean performEditorAction(int editorAction) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.performEditorAction(editorAction);
            return true;
        }

        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        public boolean reportFullscreenMode(boolean enabled) {
            return false;
        }

        public boolean requestCursorUpdates(int cursorUpdateMode) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.requestCursorUpdates(cursorUpdateMode);
            return true;
        }

        // Back is never sent to the TV; it returns false, the same result as when there is no
        // session. Every other key is forwarded once with the event's own action. sendKeyCode, by
        // contrast, sends a down and an up together.
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || inputSession == null) {
                return false;
            }
            inputSession.sendKey(event.getKeyCode(), event.getAction());
            return true;
        }

        // No handler is supplied to the view.
        public Handler getHandler() {
            return null;
        }

        public boolean setComposingRegion(int start, int end) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.setComposingRegion(start, end);
            return true;
        }

        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.setComposingText(text, newCursorPosition);
            return true;
        }

        public boolean setSelection(int start, int end) {
            InputController controller = inputSession;
            if (controller == null) {
                return false;
            }
            controller.setSelection(start, end);
            return true;
        }
    };
    /**
     * Maps trackpad gestures to remote keys. Select is split into separate down and up events,
     * while other keys arrive as single presses.
     */
    private TrackpadView.Listener trackpadListener = new TrackpadView.Listener() {
        @Override
        public void onSelectDown() {
            InputController controller = inputSession;
            if (controller != null) {
                // Press and release are split across onSelectDown/onSelectUp so the TV sees a
                // held select.
                controller.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
            }
        }

        @Override
        public void onKeyPress(int keyCode) {
            InputController controller = inputSession;
            if (controller != null) {
                // A single trackpad key is sent as down then up, just as sendKeyCode() does.
                controller.sendKey(keyCode, KeyEvent.ACTION_DOWN);
                inputSession.sendKey(keyCode, KeyEvent.ACTION_UP);
            }
        }

        @Override
        public void onSelectUp() {
            InputController controller = inputSession;
            if (controller != null) {
                controller.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
            }
        }
    };
    /**
     * This listener and the other single-key listeners below follow the same pattern: send one key
     * as a down/up pair through sendKeyCode, then buzz for 3 ms. With no session the buzz still
     * happens, but nothing is sent.
     */
    private View.OnClickListener tvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKeyCode(RemoteKey.Tv.getKeyCode());
            vibrator.vibrate(3);
        }
    };
    /**
     * Sends Mute on every tap, whether the box ends up checked or not. The check mark only mirrors
     * local taps and is never compared with the TV's real mute state.
     */
    private View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (muteCheckBox.isChecked() || !muteCheckBox.isChecked()) {
                sendKeyCode(RemoteKey.Mute.getKeyCode());
                vibrator.vibrate(3);
            }
        }
    };
    /**
     * One instance serves both volume views and tells them apart by view id. A click from any
     * other id does nothing.
     */
    private View.OnClickListener volumeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.volume_down_android) {
                sendKeyCode(RemoteKey.VolumeDown.getKeyCode());
                vibrator.vibrate(3);
            } else if (id == R.id.volume_up_android) {
                sendKeyCode(RemoteKey.VolumeUp.getKeyCode());
                vibrator.vibrate(3);
            }
        }
    };
    /**
     * Because isPaused starts false, the first tap after launch sends Pause.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPaused) {
                sendKeyCode(RemoteKey.Play.getKeyCode());
                vibrator.vibrate(3);
                isPaused = false;
            } else {
                sendKeyCode(RemoteKey.Pause.getKeyCode());
                vibrator.vibrate(3);
                isPaused = true;
            }
        }
    };

    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKeyCode(RemoteKey.Next.getKeyCode());
            vibrator.vibrate(3);
        }
    };
    private View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKeyCode(RemoteKey.Prev.getKeyCode());
            vibrator.vibrate(3);
        }
    };
    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKeyCode(RemoteKey.Rewind.getKeyCode());
            vibrator.vibrate(3);
        }
    };
    private View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKeyCode(RemoteKey.Forward.getKeyCode());
            vibrator.vibrate(3);
        }
    };
    /**
     * Switches the lower panel between the dialpad and the d-pad view, which is the OK circle plus
     * the channel rocker. The mouse pad is hidden in both directions.
     */
    private View.OnClickListener numpadToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vibrator.vibrate(3);

            if (dialpadLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.GONE);
                okCircleLayout.setVisibility(View.VISIBLE);
                channelLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            } else {
                dialpadLayout.setVisibility(View.VISIBLE);
                okCircleLayout.setVisibility(View.GONE);
                mouseLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }

            if (mouseLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.VISIBLE);
                channelLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Switches between the mouse pad and the d-pad view. Opening the mouse pad hides the dialpad,
     * the OK circle and the channel rocker. Closing it brings back the circle and rocker, and the
     * dialpad stays hidden.
     */
    private View.OnClickListener mouseToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vibrator.vibrate(3);
            if (mouseLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.GONE);
                okCircleLayout.setVisibility(View.VISIBLE);
                channelLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            }
            else {


                mouseLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.GONE);
                okCircleLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * toggleVoice stops a running voice search or starts a new one, and the start path may ask for
     * the microphone permission first.
     */
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            toggleVoice();
            vibrator.vibrate(3);
        }
    };

    private View.OnClickListener keyboardToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            toggleKeyboard();
        }
    };

    /**
     * Binding callbacks for ClientListenerService. On connect, the service comes from its local
     * binder, receives clientCallback, and becomes the input controller. connectionState is set to
     * 6 so later reads ask the service. On disconnect, the state returns to 7, so the refresh
     * leads handleConnectionState to clear input state and show the hub list.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName pName, IBinder pService) {
            clientService = ((ClientListenerService.LocalBinder) pService).getService();
            clientService.setCallback(clientCallback);
            serviceBound = true;
            connectionState = 6;
            setInputController(clientService);
            refreshConnectionState();
        }

        @Override
        public void onServiceDisconnected(ComponentName pName) {
            clientService = null;
            serviceBound = false;
            connectionState = 7;
            setInputController(null);
            refreshConnectionState();
        }
    };

    /**
     * Main-looper handler for keep-alive. Message 1 turns keep-alive on and message 2 turns it
     * off. Each takes effect only if, when handled, a service is bound and a session is connected.
     * startPing and scheduleKeepAliveOff both remove all pending messages first, so only the most
     * recent request runs.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message pMsg) {
            switch (pMsg.what) {
                case 1:
                    if (clientService != null && sessionConnected) {
                        clientService.setKeepAlive(true);
                    }
                    break;
                case 2:
                    if (clientService != null && sessionConnected) {
                        clientService.setKeepAlive(false);
                    }
                    break;
            }
        }
    };

    /**
     * Receives session events from the service and turns them into UI and state changes on this
     * activity.
     */
    private final ClientListenerService.Callback clientCallback = new ClientListenerService.Callback() {
        // Set on each sound-level update and cleared when voice starts or ends; no other code here
        // reads it.
        private boolean pending = false;

        private void onSessionConnected(RemoteClient pSession) { }

        // Sends a stopped service through the same path as an unbound one: clear the fields, set
        // state 7, refresh.
        @Override public void onServiceStopped() { serviceConnection.onServiceDisconnected(null); }

        @Override
        public void onVoiceEnd(RemoteClient pSession) {
            pending = false;
            stopSoundLevel();
        }

        @Override
        public void onVoiceStart(RemoteClient pSession) {
            pending = false;
            stopSoundAnimation();
        }

        // Passes each microphone level to the speech orb for display.
        @Override
        public void onVoiceLevel(RemoteClient pSession, int pVolume) {
            setSoundLevel(pVolume);
            if (!pending) {
                pending = true;
            }
        }

        @Override
        public void onHideIme(RemoteClient pSession) { hideKeyboard(); }

        // Drops the session flag. While resumed, it refreshes so handleConnectionState reacts to
        // whatever status the service now reports.
        @Override
        public void onConnectionLost(RemoteClient pSession) {
            sessionConnected = false;
            if (HubStore.getHub(RemoteActivity.this) != null) {
                if (isResumed) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() { hasStoredHub(); }
                    });
                }
            }
            if (isResumed) { refreshConnectionState(); }
        }

        @Override
        public void onStateChanged(RemoteClient pSession) { refreshConnectionState(); }

        @Override
        public void onConnectionFailed(RemoteClient pSession, int pConnectionErrorCode) {
            sessionConnected = false;
            // With the stored hub forgotten, hasStoredHub() turns false after a failed connection.
            clearStoredHub();
            // Calls handleConnectionState directly instead of refreshConnectionState, so the
            // current state is acted on even if it equals the last state seen. lastConnectionState
            // is not updated here.
            handleConnectionState(getConnectionState());
        }

        // While resumed, it shows the PIN screen. Otherwise no screen can take a PIN, so it clears
        // the editor state and cancels the pairing on the service.
        @Override
        public void onPairingRequired(RemoteClient pSession) {

            if (isResumed) { showPairingFragment(); }
            else {
                clearSessionState();
                if (clientService != null) { clientService.cancelPairing(); }
            }

        }
        @Override
        public void onCompletionsReceived(RemoteClient pSession, CompletionInfo[] pCompletions) { displayCompletions(pCompletions); }

        @Override
        public void onBatchEditChanged(RemoteClient pSession, boolean pBatchEdit) { }

        @Override
        public void onMenuReceived(RemoteClient pSession, String pDialogTitle, Map pMenuMap, byte[] pSnapshotData) { }

        @Override
        public void onException(RemoteClient pSession, Exception pFailureReason) {
        }

        @Override public void onError(RemoteClient pSession, int pHubError) { }

        // sessionConnected must be true before startPing, because message 1 checks it when the
        // handler runs.
        @Override
        public void onConnected(RemoteClient pSession) {
            sessionConnected = true;
            if (isResumed) { startPing(); }
            onSessionConnected(pSession);
        }



        @Override
        public void onDisconnected(RemoteClient pSession) {
            sessionConnected = false;
            refreshConnectionState();
        }

        @Override
        public void onStatusReceived(RemoteClient pSession, RemoteStatus pState) {
        }

        @Override
        public void onKeyEventReceived(RemoteClient pSession, int pKeyCode, Bundle pKeyEventState) { }

        // Stores the editor state before showKeyboard, because setKeyboardMode reads it back
        // through inputBridge, which is this activity.
        @Override
        public void onShowIme(RemoteClient pSession, EditorInfo pEditorInfo, boolean pRestart, ExtractedText pExistingText) {
            extractedText = pExistingText;
            editorInfo = pEditorInfo;
            showKeyboard();
        }

        // Enables the remote controls once the TV side is ready and writes 2 to
        // android_rate_us_id. That value is what the back dialog and the remove-ads controls look
        // for. It also shows a toast and posts requestInAppReview for 60000 ms later. Each ready
        // event posts another request, then refreshes the state.
        @Override
        public void onReady(RemoteClient pSession) {
            controllerReady = true;
            powerOffButton.setEnabled(true);
            mouseButton.setEnabled(true);
            speechOrb.setEnabled(true);
            channelUpButton.setEnabled(true);
            channelDownButton.setEnabled(true);
            okButton.setEnabled(true);
            okUpLayout.setEnabled(true);
            okLeftLayout.setEnabled(true);
            okRightLayout.setEnabled(true);
            backButton.setEnabled(true);
            okDownLayout.setEnabled(true);
            homeButton.setEnabled(true);
            inputButton.setEnabled(true);
            tvButton.setEnabled(true);
            volumeUpText.setEnabled(true);
            volumeDownText.setEnabled(true);
            playButton.setEnabled(true);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            rewindButton.setEnabled(true);
            forwardButton.setEnabled(true);
            keyboardButton.setEnabled(true);
            muteCheckBox.setEnabled(true);

            SharedPreferences settingsIn = getSharedPreferences("android_rate_us", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsIn.edit();
            editor.putInt("android_rate_us_id", 2);
            editor.apply();

            Toast toast = Toast.makeText(getApplicationContext(),
                    "Connection Successful",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            requestInAppReview();
                        }
                    },
                    60000);   // 1 minute

            refreshConnectionState();
        }
    };

    /**
     * Reacts to a connectivity change that reports a network, but only while the state is not 1
     * (connected) and no hub is stored. It then re-runs handleConnectionState with the current
     * state; for example, state 7 brings up the hub list. The receiver is registered in onResume
     * and unregistered in onPause.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
                    && !intent.getBooleanExtra("noConnectivity", false)
                    && getConnectionState() != 1
                    && !hasStoredHub()) {
                handleConnectionState(getConnectionState());
            }
        }
    };

    /**
     * Never calls the superclass, so the back key does not close the activity by itself; only a
     * Quit button calls finish. It first rereads the rate-us flag. Unless the state is 2
     * (connecting), it re-dispatches the current state and closes any open keyboard overlay.
     */
    @Override
    public void onBackPressed() {

        SharedPreferences settings = getSharedPreferences("android_rate_us", Context.MODE_PRIVATE);
        rateUsStatus = settings.getInt("android_rate_us_id", 0);

        if (getConnectionState() != 2)
            handleConnectionState(getConnectionState());

        if (inputSession != null && imeIntercept != null) {
            hideKeyboard();
            imeIntercept = null;
        }
        AlertDialog.Builder alert;
        // Flag 2 with ads still shown offers Remove Ads, Quit and Rate. Any flag other than 2
        // offers More Apps and Quit. Flag 2 with ads removed offers Quit and Rate.
        if (rateUsStatus == 2 && !_LogoScreen.removeNativeAds) {

            alert = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);
            alert.setTitle("Thank you for using \"Android TV Remote\"");
            alert.setMessage(
                    "Positive feedback helps us to improve User Experience")
                    .setPositiveButton("Remove Ads", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent in = new Intent(RemoteActivity.this, InAppActivity.class);
                            startActivity(in);
                        }
                    })
                    .setNeutralButton("Quit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            exitRequested = true;
                            finish();
                        }
                    })

                    .setNegativeButton("Rate the App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // Opens this app's store listing using the market scheme and the
                            // runtime package name.
                            Uri uri = Uri.parse("market://details?id=" + RemoteActivity.this.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                    });
        } else if (rateUsStatus != 2) {

            alert = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);
            alert.setTitle("Thank you for using \"Android TV Remote\"");
            alert.setMessage(
                    "We have some more useful apps for you.\n\nPositive feedback helps us to improve User Experience")
                    .setPositiveButton("More Apps", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Uri uri = Uri.parse("market://search?q=pub:Sample Apps Studio");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                    })
                    .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            exitRequested = true;
                            finish();
                        }
                    });
        } else {

            alert = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);
            alert.setTitle("Thank you for using \"Android TV Remote\"");
            alert.setMessage(
                    "Positive feedback helps us to improve User Experience")
                    .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            exitRequested = true;
                            finish();
                        }
                    })
                    .setNegativeButton("Rate the App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            Uri uri = Uri.parse("market://details?id=" + RemoteActivity.this.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                    });
        }


        alert.create().show();
        // Clears backPressPending two seconds after the dialog is shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                backPressPending = false;
            }
        }, 2000);
    }


    @Override
    protected void onCreate(Bundle pSavedInstance) {
        super.onCreate(pSavedInstance);
        setContentView(R.layout.activity_main_constraint);
        // exitRequested is static, so a new instance resets the value a previous Quit left behind.
        exitRequested = false;
        // Built here so disconnectSession's stopService has an intent even if connectService never
        // runs.
        serviceIntent = new Intent(this, ClientListenerService.class);

        // Picks up any fragment the FragmentManager already placed in R.id.content, so the show
        // methods compare against it.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        fragmentContainer = findViewById(R.id.fragmentandroid);

        speechOrb = findViewById(R.id.mic_btn_android);
        speechOrb.setOnClickListener(micClickListener);

        trackpad = findViewById(R.id.trackpad_android);
        trackpad.setListener(trackpadListener);

        mainHandler = new Handler(Looper.getMainLooper());
        SharedPreferences settingsIn = getSharedPreferences("android_rate_us", Context.MODE_PRIVATE);
        rateUsStatus = settingsIn.getInt("android_rate_us_id", 0);

        analytics = FirebaseAnalytics.getInstance(this);
        // Prepares ReviewHelper early. requestInAppReview later reads ReviewHelper.reviewInfo and
        // does nothing while it is null.
        ReviewHelper.getInstance(this);
        ReviewHelper.requestReview();

        permissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        adsContainer = findViewById(R.id.adsContainer_android);
        // The ad-removal flag is a static on _LogoScreen. onResume refreshes it from preferences
        // and hides the ad views when it is set.
        if (!_LogoScreen.removeNativeAds) {
            loadNativeAd();
        } else {
            adsContainer.setVisibility(View.GONE);
        }

        // Assigned before the listeners below are attached, because every listener calls vibrate
        // on it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        numpadButton = findViewById(R.id.numpad);
        mouseButton = findViewById(R.id.btn_mouse_android);


        mouseButton.setOnClickListener(mouseToggleListener);
        numpadButton.setOnClickListener(numpadToggleListener);


        okCircleLayout = findViewById(R.id.ll_circle_ok_android);
        mouseLayout = findViewById(R.id.ll_mouse_android);
        channelLayout = findViewById(R.id.rl_channel);
        dialpadLayout = findViewById(R.id.ll_dialpad_android);


        powerOffButton = findViewById(R.id.powerOff_android);
        channelUpButton = findViewById(R.id.channel_up_android);
        channelDownButton = findViewById(R.id.channel_down_android);
        okButton = findViewById(R.id.ok_android);
        okUpLayout = findViewById(R.id.ok_up_android);
        okLeftLayout = findViewById(R.id.Ok_left_android);
        okRightLayout = findViewById(R.id.ok_right_android);
        backButton = findViewById(R.id.back_button_android);
        okDownLayout = findViewById(R.id.ok_down_android);
        homeButton = findViewById(R.id.buttonHome_android);

        inputButton = findViewById(R.id.buttonInput_android);
        tvButton = findViewById(R.id.tv);

        volumeUpText = findViewById(R.id.volume_up_android);
        volumeDownText = findViewById(R.id.volume_down_android);

        playButton = findViewById(R.id.play_button_android);
        previousButton = findViewById(R.id.previous_android);
        nextButton = findViewById(R.id.nxt_android);
        rewindButton = findViewById(R.id.freverse_android);
        forwardButton = findViewById(R.id.fforward_android);
        keyboardButton = findViewById(R.id.keyboard_android);

        numberButtons[0] = findViewById(R.id.button0_android);
        numberButtons[1] = findViewById(R.id.button1_android);
        numberButtons[2] = findViewById(R.id.button2_android);
        numberButtons[3] = findViewById(R.id.button3_android);
        numberButtons[4] = findViewById(R.id.button4_android);
        numberButtons[5] = findViewById(R.id.button5_android);
        numberButtons[6] = findViewById(R.id.button6_android);
        numberButtons[7] = findViewById(R.id.button7_android);
        numberButtons[8] = findViewById(R.id.button8_android);
        numberButtons[9] = findViewById(R.id.button9_android);

        muteCheckBox = findViewById(R.id.mute);
        // controllerReady is still false on a new instance, so the keyboard button stays disabled
        // until onReady enables it.
        if (!controllerReady) {
            keyboardButton.setEnabled(false);
        }

        // The device row and the refresh button both open the hub list. showHubListFragment
        // ignores the tap if the list is already showing.
        LinearLayout discoveredLayout = findViewById(R.id.ll_devices_discovered);
        discoveredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHubListFragment();
            }
        });

        Button refreshButton = findViewById(R.id.devices_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHubListFragment();
            }
        });


        // Opens the purchase screen only after a successful connection has set the rate-us flag to
        // 2, and only while native ads are still shown. Otherwise the tap does nothing. The
        // remove_ads button below follows the same rule.
        blockAdsLayout = findViewById(R.id.ll_block_ads);
        blockAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateUsStatus == 2 && !_LogoScreen.removeNativeAds) {
                    Intent in = new Intent(RemoteActivity.this, InAppActivity.class);
                    startActivity(in);
                }
            }
        });

        Button removeAds = findViewById(R.id.remove_ads);
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateUsStatus == 2 && !_LogoScreen.removeNativeAds) {
                    Intent in = new Intent(RemoteActivity.this, InAppActivity.class);
                    startActivity(in);
                }
            }
        });


        tvButton.setOnClickListener(tvListener);
        volumeUpText.setOnClickListener(volumeListener);
        volumeDownText.setOnClickListener(volumeListener);
        muteCheckBox.setOnClickListener(muteListener);
        playButton.setOnClickListener(playPauseListener);
        nextButton.setOnClickListener(nextListener);
        previousButton.setOnClickListener(previousListener);
        rewindButton.setOnClickListener(rewindListener);
        forwardButton.setOnClickListener(forwardListener);
        keyboardButton.setOnClickListener(keyboardToggleListener);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Enter.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        okUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Up.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        okLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Left.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        okRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Right.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        okDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Down.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        // Sends the Exit key to the TV. It does not trigger this activity's own back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Exit.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Home.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num0.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num1.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num2.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num3.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num4.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num5.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num6.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num7.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num8.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Num9.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        channelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.ChannelUp.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        channelDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.ChannelDown.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.Input.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        // Besides sending TvPower, it counts the press in the static powerPressCount.
        powerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeyCode(RemoteKey.TvPower.getKeyCode());
                vibrator.vibrate(3);
                powerPressCount++;
            }
        });
    }


    /**
     * Completions are dropped while the keyboard overlay is closed.
     */
    public void displayCompletions(CompletionInfo[] pCompletions) {
        if (imeIntercept != null) {
            imeIntercept.setCompletions(pCompletions);
        }
    }

    /**
     * Return what onShowIme stored; both are null until the first onShowIme and after
     * clearSessionState.
     */
    @Override public EditorInfo getEditorInfo() { return editorInfo; }
    @Override public ExtractedText getExtractedText() { return extractedText; }
    @Override public void onWifiUnavailable() { }

    /**
     * Ends the old session and releases the service before storing the new hub. With clientService
     * null, connectService then starts and binds a new service instead of reusing the old one.
     */
    @Override
    public void onHubSelected(HubDevice pHub) {
        disconnectSession();
        HubStore.setHub(this, pHub);
        connectService();
    }

    @Override public void onHubsChanged() { }

    @Override public void onSearching() { }

    /**
     * Last step of the ad fallback chain, using the all-prices unit. A failure here is ignored, so
     * no further load is tried.
     */
    public void loadAdAllPrices() {

        AdLoader.Builder builder = new AdLoader.Builder(RemoteActivity.this, getString(R.string.native_advanced_fs_all_prices));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                // Each loaded ad is inflated into a new view that replaces whatever the
                // placeholder held. The same happens in the other two loaders.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_gto, null);
                populateNativeAd(ad, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);


            }

        });

        // Video ads start muted. The options also place AdChoices at the bottom right and request
        // the custom mute-this-ad feature; the other two loaders use the same settings.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT).setRequestCustomMuteThisAd(true).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());


    }


    /**
     * Second step of the chain, using the medium unit. If it fails, loading moves on to the
     * all-prices unit.
     */
    public void loadAdMedium() {

        AdLoader.Builder builder = new AdLoader.Builder(RemoteActivity.this, getString(R.string.native_advanced_fs_medium));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_gto, null);
                populateNativeAd(ad, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);


            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT).setRequestCustomMuteThisAd(true).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                loadAdAllPrices();

            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());


    }


    /**
     * First step of the chain, using the high unit. If it fails, loadAdMedium is tried, and if
     * that fails, loadAdAllPrices.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(RemoteActivity.this, getString(R.string.native_advanced_fs_high));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_gto, null);
                populateNativeAd(ad, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);


            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();


        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT).setRequestCustomMuteThisAd(true).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                loadAdMedium();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }


    /**
     * Registers the asset views and fills headline, body and call-to-action from the ad. An asset
     * that is missing leaves its view INVISIBLE, so the layout keeps its space. setNativeAd comes
     * after the views are registered and filled, as the Google Mobile Ads native API expects.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {

        // Registers the asset views and sets the headline text.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        // Hides or shows the body view depending on whether the associated
        // asset is available.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // Hides or shows the call-to-action view and sets the text on the
        // button, if the call-to-action asset is available.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        adView.setNativeAd(nativeAd);
        // A video lifecycle callback is installed only for ads that carry video; its end hook only
        // calls the superclass.
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();

                }
            });
        }

    }


    /**
     * Opening builds or reuses the overlay, loads editor info and any existing text and selection
     * from inputBridge, shows the keyboard, and shows the hint only if one exists. Closing with an
     * overlay open releases the keyboard and saves the text and selection, so the next open
     * restores them. It also fades the overlay out and drops it, so the next open inflates a fresh
     * one. Closing when no overlay exists only updates the flag.
     */
    private void setKeyboardMode(boolean pActive) {
        keyboardVisible = pActive;
        if (pActive) {
            imeIntercept = createImeIntercept();
            final ExtractedText extractedText = inputBridge.getExtractedText();
            EditorInfo editorInfo = inputBridge.getEditorInfo();
            imeIntercept.setEditorInfo(editorInfo);

            // Without existing text the overlay starts empty, and the hint keeps its placeholder
            // position.
            if (extractedText != null) {
                imeIntercept.setText(extractedText.text);
                imeIntercept.setSelection(
                        extractedText.selectionStart,
                        extractedText.selectionEnd
                );
            }

            imeIntercept.requestKeyboard();

            if (editorInfo != null) {
                hintText.setText(editorInfo.hintText);
                // A non-empty hint is shown; an empty or missing hint is removed from layout (GONE).
                if (!TextUtils.isEmpty(editorInfo.hintText)) {
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setVisibility(View.GONE);
                }
            } else {
                hintText.setText("");
                hintText.setVisibility(View.GONE);
            }

        } else if (imeIntercept != null) {
            imeIntercept.releaseKeyboard();
            imeIntercept.setEditorInfo(null);

            ExtractedText extractedText = new ExtractedText();
            extractedText.text = imeIntercept.getText();
            extractedText.selectionStart = imeIntercept.getSelectionStart();
            extractedText.selectionEnd = imeIntercept.getSelectionEnd();

            // The snapshot replaces the stored extractedText, so it, rather than the TV's last
            // report, is what the next open restores.
            setExtractedText(extractedText);

            // Captured in a final local because imeContainer is reassigned when the next overlay
            // is built, which can happen before the delayed removal runs.
            final View container = imeContainer;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) container.getParent();
                    parent.removeView(container);
                }
            }, 5);

            // Hide the container right away; it is removed after a short delay.
            imeContainer.setAlpha(0.0f);

            // With this reference cleared, createImeIntercept inflates a new overlay on the next
            // open.
            imeIntercept = null;
        }
    }


    /**
     * Request code 1 is the only code that onRequestPermissionsResult handles.
     */
    private void requestMicPermission() {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 1: {
                // A denial opens the explanation dialog, and a grant starts voice search at once.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (permission.equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showMicPermissionDialog();
                    }
                    if (permission.equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startVoiceSearch();
                    }
                }
                break;
            }
            default: {
            }

        }
    }

    /**
     * Explains why the microphone is needed. The positive button asks for the permission again, so
     * the answer comes back through onRequestPermissionsResult; the negative button just dismisses
     * the dialog.
     */
    public void showMicPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);

        builder.setTitle("Permisson is Required");
        builder.setMessage(getString(R.string.permission_mic_hint_text_android))
                .setPositiveButton("Open Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestMicPermission();

                    }
                })
                .setNegativeButton("Don't use Voice Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the fragment container and records the fragment before replacing the content. commit()
     * schedules the replace; it does not run immediately.
     */
    private void showFragment(Fragment pFragment) {
        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = pFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content, pFragment).commit();
    }


    /**
     * A tap is sent as a down event followed by an up event for the same key. With no session,
     * nothing is sent.
     */
    private void sendKeyCode(final int pKeyCode) {
        if (inputSession != null) {
            inputSession.sendKey(pKeyCode, KeyEvent.ACTION_DOWN);
            inputSession.sendKey(pKeyCode, KeyEvent.ACTION_UP);
        }
    }

    private boolean hasMicPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without the permission, it asks for it, and a grant re-enters this method from
     * onRequestPermissionsResult. With the permission, it needs inputSession to be set.
     */
    private void startVoiceSearch() {
        if (!hasMicPermission()) {
            requestMicPermission();
        } else {
            inputSession.startVoiceSearch();
        }
    }


    /**
     * Logs an empty InAppReview_android event to Firebase Analytics. The task's outcome is not
     * inspected.
     */
    private void logReviewEvent(Task pTask) {
        Bundle bundle = new Bundle();
        analytics.logEvent("InAppReview_android", bundle);
    }

    /**
     * Starts the Play in-app review flow only if ReviewHelper already has review info, and logs
     * when the flow completes.
     */
    private void requestInAppReview() {
        ReviewInfo reviewInfo = ReviewHelper.reviewInfo;
        if (reviewInfo != null) {

            Task<Void> flow = ReviewHelper.reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(result -> {
                logReviewEvent(result);
            });
        }

    }


    /**
     * Pushes the current state into ConnectionFragment only when all hold: the activity is
     * resumed, the fragment is attached with a view, and it is the current fragment.
     */
    private void refreshFragment() {
        if (isResumed && isFragmentReady(connectionFragment) && currentFragment instanceof ConnectionFragment) {
            connectionFragment.updateConnectionState(getConnectionState());
        }
    }

    /**
     * Dispatches only changes. Example: if a bound service reports CONNECTING twice, the first
     * call passes 2 on and shows the connection fragment, and the second sees 2 equal to the
     * stored value and does nothing.
     */
    private void refreshConnectionState() {
        int newState = getConnectionState();
        if (lastConnectionState != newState) {
            lastConnectionState = newState;
            handleConnectionState(newState);
        }
    }

    /**
     * State 1 hides the fragments to reveal the remote, and pings if a session is live. State 2
     * shows the connection view. State 3 forgets the hub and editor state, but only when a
     * controller exists. States 4 and 7 clear the editor state and show the hub list. State 5
     * waits for the bind.
     */
    private void handleConnectionState(int pState) {
        switch (pState) {
            case 1:
                onServiceReady();
                if (isResumed && sessionConnected) {
                    startPing();
                }
                break;
            case 2:
                showConnectionFragment(false);
                break;
            case 3:
                sessionConnected = false;
                if (inputSession != null) {
                    clearStoredHub();
                    clearSessionState();
                }
                break;
            case 7:
            case 4:
                sessionConnected = false;
                clearSessionState();
                showHubListFragment();
                break;
            case 5:
                break;
            case 6:
                break;
            default:
                Log.d("hello default","hi");

        }
        // Whatever case ran, a visible connection fragment is then updated with the current state.
        if (currentFragment instanceof ConnectionFragment) { refreshFragment(); }
    }

    /**
     * Cancels any pending ping and schedules keep-alive off after 1000 ms. When the message runs
     * it still checks the service and session, so it does nothing if either is gone by then.
     */
    private void scheduleKeepAliveOff() {
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * If the connection view is already current and no new one is forced, the view is only
     * refreshed. Otherwise the single reused instance is shown, after keep-alive is scheduled off.
     */
    private void showConnectionFragment(boolean pForceNew) {
        if (currentFragment instanceof ConnectionFragment && !pForceNew) {
            refreshFragment();
        } else {
            if (connectionFragment == null) { connectionFragment = new ConnectionFragment(); }
            scheduleKeepAliveOff();
            showFragment(connectionFragment);
        }
    }

    /**
     * Clears pending keep-alive messages and queues the keep-alive-on message for immediate
     * handling.
     */
    private void startPing() {
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Reuses one hub-list instance and does nothing if a hub list is already current;
     * showPairingFragment below follows the same rule.
     */
    private void showHubListFragment() {
        if (!(currentFragment instanceof HubListFragment)) {
            if (hubListFragment == null) { hubListFragment = new HubListFragment(); }
            showFragment(hubListFragment);
        }
    }

    private void showPairingFragment() {
        if (!(currentFragment instanceof PairingFragment)) {
            if (pairingFragment == null) { pairingFragment = new PairingFragment(); }
            showFragment(pairingFragment);
        }
    }

    /**
     * A fragment counts as ready when it exists, is neither detached nor being removed, and has
     * created its view.
     */
    private boolean isFragmentReady(Fragment pFragment) {
        return pFragment != null && !pFragment.isDetached() && !pFragment.isRemoving() && pFragment.getView() != null;
    }

    /**
     * Runs when the session reaches state 1. It makes this activity the editor source, stops a
     * leftover orb animation if voice search is still active, restores the controller, starts
     * pings, and hides the fragment container.
     */
    private void onServiceReady() {
        inputBridge = this;
        if (isVoiceSearchActive()) {
            stopSoundAnimation();
        }
        setInputController(clientService);
        startPing();
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Builds the overlay once and returns the existing one afterwards. It is inflated without
     * attaching and only added to content_parent at the end, so it joins the layout fully set up.
     * A tap on the container outside the editor closes the keyboard.
     */
    private ImeInterceptView createImeIntercept() {
        if (imeIntercept == null) {
            ViewGroup content = (ViewGroup)getWindow().getDecorView().findViewById(R.id.content_parent);

            imeContainer = LayoutInflater
                    .from(this)
                    .inflate(R.layout.ime_intercept_android, content, false);

            imeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });

            imeIntercept = (ImeInterceptView)imeContainer.findViewById(
                    R.id.ime_intercept
            );

            imeIntercept.setInterceptor(inputInterceptor);

            int hintTextSize = getResources().getDimensionPixelSize(R.dimen.ime_editor_hint_text_size);
            int textSize = getResources().getDimensionPixelSize(R.dimen.ime_editor_text_size);
            // The hint rests in placeholder position, shifted down by one text line plus the
            // vertical margin. Example: a 48 px text size with an 8 px margin gives a 56 px
            // offset.
            final int hintBottomPadding = textSize + getResources().getDimensionPixelSize(R.dimen.ime_editor_text_vertical_margin);
            // Scale that makes the smaller hint font match the editor text. Example: 48 px text
            // over a 32 px hint gives 1.5.
            final float hintDiff = (float)textSize / (float)hintTextSize;
            final int hintColorUnfocused = getResources().getColor(R.color.ime_editor_hint_text_color_unfocused);
            final int hintColorFocused = getResources().getColor(R.color.ime_editor_hint_text_color);
            final Interpolator hintAnimationInterpolator = createInterpolator();

            hintText = (TextView)imeContainer.findViewById(R.id.hint);
            // A top-left pivot keeps the hint's left and top edges in place while it scales.
            hintText.setPivotX(0);
            hintText.setPivotY(0);
            hintText.setAlpha(0.5f);
            hintText.setScaleX(hintDiff);
            hintText.setScaleY(hintDiff);
            hintText.setTranslationY(hintBottomPadding);

            // Each new overlay starts counting as empty, so the first typed character triggers the
            // move to label position.
            lastTextLength = 0;

            imeIntercept.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // When the text turns empty, the hint slides back, grows and dims to its
                    // placeholder look with the unfocused colour. When text appears, the hint
                    // moves to its label position at full size and alpha with the focused colour.
                    // Each animation lasts 5 ms.
                    if (s.length() == 0 && lastTextLength != 0) {
                        hintText.clearAnimation();
                        ViewPropertyAnimator animator = hintText.animate()
                                .translationY(hintBottomPadding)
                                .scaleX(hintDiff)
                                .scaleY(hintDiff)
                                .alpha(0.5f)
                                .setDuration(5);

                        if (hintAnimationInterpolator != null) {
                            animator.setInterpolator(hintAnimationInterpolator);
                        }

                        animateHintColor(animator, hintText, hintColorUnfocused);
                    } else if (s.length() != 0 && lastTextLength == 0) {
                        hintText.clearAnimation();
                        ViewPropertyAnimator animator = hintText.animate()
                                .translationY(0)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .alpha(1.0f)
                                .setDuration(5);

                        if (hintAnimationInterpolator != null) {
                            animator.setInterpolator(hintAnimationInterpolator);
                        }

                        animateHintColor(animator, hintText, hintColorFocused);
                    }
                    // Updated after every edit, so changes from one non-empty text to another do
                    // not restart the animation.
                    lastTextLength = s.length();
                }
            });

            content.addView(imeContainer);
        }

        return imeIntercept;
    }

    /**
     * Splits the start and final colours into red, green and blue channels and blends each one
     * linearly by the animation fraction, forcing full alpha. Example: red going from 128 to 255
     * is 191 at fraction 0.5 (191.5 truncated). The result is written to hintText, which is also
     * what both callers pass in.
     */
    private void animateHintColor(
            ViewPropertyAnimator pAnimator,
            final TextView pTextView,
            final int pFinalColor) {
        final int finalColorRed = (pFinalColor & 0xff0000) >> 16;
        final int finalColorGreen = (pFinalColor & 0xff00) >> 8;
        final int finalColorBlue = (pFinalColor & 0xff);
        final int startColorRed = (pTextView.getCurrentTextColor() & 0xff0000) >> 16;
        final int startColorGreen = (pTextView.getCurrentTextColor() & 0xff00) >> 8;
        final int startColorBlue = (pTextView.getCurrentTextColor() & 0xff);
        pAnimator.setUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float progress = valueAnimator.getAnimatedFraction();
                        float inverseProgress = (1.0f - progress);
                        int newColorRed =
                                (int)((finalColorRed * progress) + (startColorRed * inverseProgress))
                                        & 0xff;
                        int newColorGreen =
                                (int)((finalColorGreen * progress)
                                        + (startColorGreen * inverseProgress)) & 0xff;
                        int newColorBlue =
                                (int)((finalColorBlue * progress) + (startColorBlue * inverseProgress))
                                        & 0xff;
                        hintText.setTextColor(
                                0xff000000 | (newColorRed << 16) | (newColorGreen << 8) | newColorBlue
                        );
                    }
                });
    }

    /**
     * Returns null, so the null checks in the text watcher skip setInterpolator and the animator
     * keeps its default.
     */
    private Interpolator createInterpolator() {
        return null;
    }


    /**
     * Clearing isResumed stops later callbacks from changing fragments. The receiver unregistered
     * here was registered in onResume.
     */
    @Override
    public void onPause() {
        isResumed = false;
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    /**
     * Tears down the session and service, closes any keyboard overlay, and drops the editor source
     * before the activity goes away.
     */
    @Override
    public void onDestroy() {
        disconnectSession();
        hideKeyboard();
        inputBridge = null;
        super.onDestroy();
    }

    /**
     * Rereads the rate-us flag and both ad-removal flags into the _LogoScreen statics, then hides
     * the ad views if native ads are removed.
     */
    @Override
    protected void onResume() {
        SharedPreferences settings = getSharedPreferences("android_rate_us", Context.MODE_PRIVATE);
        rateUsStatus = settings.getInt("android_rate_us_id", 0);

        settings = getSharedPreferences("android_remove_native_ads", Context.MODE_PRIVATE);
        _LogoScreen.removeNativeAds = settings.getBoolean("android_remove_native_ads_id", false);
        settings = getSharedPreferences("android_remove_interstitial_ads", Context.MODE_PRIVATE);
        _LogoScreen.removeInterstitialAds = settings.getBoolean("android_remove_interstitial_ads_id", false);

        if (_LogoScreen.removeNativeAds) {
            adsContainer.setVisibility(View.GONE);
            blockAdsLayout.setVisibility(View.GONE);
        }


        super.onResume();
        // Registered only while resumed, matching the unregister call in onPause.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        isResumed = true;
        if (clientService != null) {
            startPing();
        }
        // Every resume brings up the hub list unless one is already current.
        showHubListFragment();
        if (!hasStoredHub() && currentFragment == null) {
            handleConnectionState(getConnectionState());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * After the PIN is sent, the connecting view is shown while pairing finishes. pairingFragment
     * is non-null here because this callback comes from that fragment.
     */
    @Override
    public void onPinSubmitted(String pPin) {
        if (clientService != null) { clientService.sendPin(pPin); }
        showConnectionFragment(false);
        // Called after the switch to the connection view; the refresh that follows brings
        // lastConnectionState up to date with the service.
        pairingFragment.reset();
        refreshConnectionState();
    }

    @Override
    public void onPairingCancelled() {
        // Cancels pairing on the service and returns to the hub list. It also puts the remote
        // panel back in d-pad view with the dialpad and mouse pad hidden.
        if (clientService != null) { clientService.cancelPairing(); }
        pairingFragment.reset();
        showHubListFragment();
        dialpadLayout.setVisibility(View.GONE);
        okCircleLayout.setVisibility(View.VISIBLE);
        mouseLayout.setVisibility(View.GONE);
    }

    /**
     * Hardware volume keys are always consumed, so the phone's own volume does not change. While a
     * session is connected, each press is forwarded as a down event; onKeyUp sends the matching up
     * event.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (clientService != null && sessionConnected) { clientService.sendKey(keyCode, KeyEvent.ACTION_DOWN); }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (clientService != null && sessionConnected) { clientService.sendKey(keyCode, KeyEvent.ACTION_UP); }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Setting null cuts off key, text and voice forwarding at the paths that check inputSession.
     */
    public void setInputController(InputController pController) { inputSession = pController; }
    /**
     * With no controller nothing happens. An active voice search is stopped; otherwise a new one
     * is started.
     */
    public void toggleVoice() {
        InputController controller = inputSession;
        if (controller == null) { return; }
        if (controller.isVoiceSearchActive()) { finishInput(); }
        else { startVoiceSearch(); }
    }

    /**
     * Forgets the stored editor state and, if a service is bound, asks it to reset its input.
     */
    public void clearSessionState() {
        extractedText = null;
        editorInfo = null;
        if (clientService != null) { clientService.resetInput(); }
    }

    /**
     * Marks the session closed, clears editor state and stops any voice search. For a live service
     * it schedules keep-alive off, then unbinds before stopping the service, because a service
     * that is both started and bound stops only once both are released. The service is stopped
     * again unless HubStore.keepServiceRunning is set. Finally the trackpad is reset and the
     * keyboard closed.
     */
    public void disconnectSession() {
        sessionConnected = false;
        clearSessionState();
        if (isVoiceSearchActive()) { inputSession.stopVoiceSearch(); }
        if (clientService != null) {
            scheduleKeepAliveOff();
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
                stopService(serviceIntent);
            }
            clientService = null;
        }
        if (!HubStore.keepServiceRunning) { stopService(serviceIntent); }
        trackpad.reset();
        hideKeyboard();

    }

    /**
     * Any stored hub counts as true.
     */
    public boolean hasStoredHub() {
        return HubStore.getHub(this) != null;
    }
    public void hideKeyboard() { setKeyboardMode(false); }
    public void finishInput() {
        InputController controller = inputSession;
        if (controller != null) { controller.stopVoiceSearch(); }
    }
    public boolean isVoiceSearchActive() {
        InputController controller = inputSession;
        return controller != null && controller.isVoiceSearchActive();
    }
    public void toggleKeyboard() { setKeyboardMode(!keyboardVisible); }
    public void showKeyboard() { setKeyboardMode(true); }
    /**
     * Passes the application context, so the stored hub does not depend on this activity.
     */
    public void clearStoredHub() { HubStore.setHub(getApplicationContext(), null); }
    /**
     * Starts the service when none is held and binds when not yet bound. While waiting for the
     * bind it sets state 5, which the refresh passes to handleConnectionState with no effect.
     * onServiceConnected later sets 6, and from then on the service's own status drives the state.
     */
    public void connectService() {
        if (clientService == null) {
            serviceIntent = new Intent(this, ClientListenerService.class);
            startService(serviceIntent);
        }
        if (!serviceBound) { bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE); }
        if (clientService == null) { connectionState = 5; }
        refreshConnectionState();
    }
    /**
     * Codes other than 6 are returned as stored. With 6 and no service, 7 is written back and
     * returned. Otherwise the service status is mapped through the table, and unmapped statuses
     * fall to 7. Example: DISCONNECTED becomes 3.
     */
    public int getConnectionState() {
        if (connectionState != 6) { return connectionState; }
        if (clientService == null) { return (connectionState = 7); }
        switch (getStateOrdinalMap()[clientService.getConnectionStatus().ordinal()]) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            default: return 7;
        }
    }
    /**
     * The speech orb shows the microphone level reported by the service.
     */
    public void setSoundLevel(int pLevel) { speechOrb.setSoundLevel(pLevel); }
    public void setExtractedText(ExtractedText pText) { extractedText = pText; }
    /**
     * stopSoundLevel runs when voice ends, while stopSoundAnimation runs when voice starts and in
     * onServiceReady.
     */
    public void stopSoundLevel() { speechOrb.stopSoundLevel(); }
    public void stopSoundAnimation() { speechOrb.stopSoundAnimation(); }


}
