/*
 * Turns the phone screen into a TV remote. Buttons, hardware volume keys and the trackpad become
 * key down/up pairs sent through inputConnection, which is the bound ClientListenerService once it
 * connects. Service binding and the service Callback feed checkStateChange and handleState, which
 * map the integer connectionState codes to fragment swaps and to a Handler-driven keep-alive
 * heartbeat. An ImeInterceptView overlay relays phone keyboard edits to the TV, and the mic starts
 * or stops voice search once recording is allowed. Native and interstitial ads load through
 * fallback chains, and a saved rate status picks the back-press dialog.
 */
package renlevia.android.smarttv.wifi.remote.tvremote.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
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
import android.view.WindowManager;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import renlevia.android.smarttv.wifi.remote.tvremote.InAppActivity;
import renlevia.android.smarttv.wifi.remote.tvremote.R;
import renlevia.android.smarttv.wifi.remote.tvremote._LogoScreen;
import keys.RemoteKey;
import renlevia.android.smarttv.wifi.remote.tvremote.androidauth.ClientListenerService;
import control.RemoteStatus;
import tv.remote.core.ImeInterceptView;
import control.EditorStateSource;
import renlevia.android.smarttv.wifi.remote.tvremote.androidauth.RemoteInputConnection;
import tv.remote.core.SpeechOrbView;
import tv.remote.core.TrackpadView;
import client.RemoteClient;
import devices.HubDevice;
import app.remote.ui.ConnectionFragment;
import app.remote.ui.HubListFragment;
import app.remote.ui.PairingFragment;
import renlevia.android.smarttv.wifi.remote.tvremote.fragments.HomeFragment;
import renlevia.android.smarttv.wifi.remote.tvremote.fragments.RemoteFragment;
import renlevia.android.smarttv.wifi.remote.tvremote.fragments.SecondaryFragment;
import renlevia.android.smarttv.wifi.remote.tvremote.state.ServiceState;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Implements the hub list, pairing and connection host listeners, so the fragments can report hub
 * selection, PIN entry and cancellation back here. It also implements EditorStateSource, so
 * setImeVisible can read the cached editor info and text from this activity through inputSource.
 */
public class RemoteActivity_Android extends AppCompatActivity implements HubListFragment.Listener, PairingFragment.PairingListener, EditorStateSource, ConnectionFragment.Host {
    RemoteFragment remoteFragment = null;
    HomeFragment homeFragment = null;

    private SecondaryFragment secondaryFragment = null;

    /**
     * Holds whichever fragment was last passed to showFragment, or the one found in R.id.content
     * at creation. The show* methods test its type so they do not replace a fragment with another
     * of the same kind, and handleState refreshes the home fragment only when this is a
     * HomeFragment.
     */
    Fragment currentFragment;
    RelativeLayout fragmentContainer;

    /*FOR SPEECH ORB*/
    SpeechOrbView speechOrb;
    TrackpadView trackpad;

    LinearLayout adsContainer;
    LinearLayout blockAdsLayout;
    Button mouseButton;
    Button numpadButton;
    RelativeLayout mouseLayout;
    RelativeLayout channelLayout;
    RelativeLayout okCircleLayout;
    LinearLayout dialpadLayout;
    public Button powerOffButton;
    public Button channelUpButton;
    public Button channelDownButton;
    public TextView okButton;
    public TextView backButton;
    public TextView tvButton;
    /**
     * Slot n holds the button that sends RemoteKey Num n. onCreate fills all ten slots before it
     * attaches listeners, so no slot is null once onCreate returns.
     */
    public Button[] numberButtons = new Button[10];
    public Button homeButton;
    public Button inputButton;
    public TextView volumeUpView;
    public TextView volumeDownView;
    public CheckBox muteCheckBox;
    public Button playButton;
    public Button nextButton, previousButton, rewindButton, forwardButton;
    public Button keyboardButton;
    /**
     * Starts false and flips on each play tap. The first tap therefore sends Pause and sets this
     * to true, the second sends Play and sets it back to false, and so on alternately.
     */
    boolean playing = false;
    /**
     * Static, so every listener can read it for its 3 ms buzz. It is reassigned from the system
     * service on each onCreate.
     */
    public static Vibrator vibrator;
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;

    /**
     * Static counter shared by all instances in the process. This class only increments it, in the
     * power button listener, and never resets it.
     */
    public static int tvPowerClicks;
    /**
     * 2 once a connection has succeeded on this device, as written in onReady. 0
     * before that.
     */
    int rateUsStatus;

    RelativeLayout okUpLayout;
    RelativeLayout okDownLayout;
    RelativeLayout okLeftLayout;
    RelativeLayout okRightLayout;
    FirebaseAnalytics analytics;

    Intent serviceIntent = null;

    ClientListenerService clientService = null;
    // 1 connected, 2 connecting, 3 disconnected, 4 no connection, 5 service starting, 6 service bound, 7 no service
    int connectionState = 7;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or an explicit unbind
     * in disconnect or onDestroy. It guards unbindService so the same connection is not unbound
     * twice, and it tells connectToService whether to bind again.
     */
    boolean serviceBound = false;
    /**
     * connected is set by onConnected and cleared by connection failure, loss, disconnection,
     * disconnect and handleState codes 3, 4 and 7. It gates heartbeat messages and volume key
     * forwarding. resumed mirrors onResume and onPause and gates heartbeat starts and fragment
     * refreshes.
     */
    boolean connected = false, resumed = false;
    /**
     * Message codes for handler: a start message turns the service keep-alive on, and a stop
     * message turns it off.
     */
    private static final int HANDLER_START_HEARTBEAT = 1, HANDLER_STOP_HEARTBEAT = 2;
    /**
     * The last code checkStateChange passed to handleState. It starts at 0, and getConnectionState
     * never returns 0, so the first checkStateChange always dispatches.
     */
    int lastState = 0;
    /**
     * Set to this activity in onStateConnected and cleared in onDestroy. setImeVisible(true) reads
     * the editor info and extracted text through it.
     */
    EditorStateSource inputSource = null;

    //IME
    RemoteInputConnection inputConnection = null;

    TextView hintView;
    /**
     * Text length seen at the previous afterTextChanged. The hint only animates when the length
     * crosses between zero and non-zero, never on changes from one non-zero length to another.
     */
    int hintTextLength;
    private ImeInterceptView imeIntercept;
    /**
     * The requested overlay state, flipped by toggleIme. It is updated even when hiding finds no
     * overlay to remove.
     */
    boolean imeShown = false;
    private View imeContainerView;
    /**
     * Cached by onShowIme and cleared by clearSessionState. Hiding the overlay writes its final
     * text and selection back into extractedText, so reopening it before the session is cleared
     * restores what was typed.
     */
    EditorInfo editorInfo;
    ExtractedText extractedText;
    /**
     * Set only by onReady.
     */
    boolean speechReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null
        // and the listener setup fails.
        setContentView(R.layout.activity_main_constraint);
        serviceIntent = new Intent(this, ClientListenerService.class);

        // After recreation this may be a fragment the framework restored, so the show* type checks
        // start from what is actually on screen.
        this.currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);


        this.fragmentContainer = (RelativeLayout) findViewById(R.id.fragmentandroid);

        // The mic orb toggles voice search and the trackpad sends select and key events. Both
        // deliver to inputConnection, so they do nothing until a connection is set.
        this.speechOrb = (SpeechOrbView) findViewById(R.id.mic_btn_android);
        this.speechOrb.setOnClickListener(micListener);
        this.trackpad = (TrackpadView) findViewById(R.id.trackpad_android);
        this.trackpad.setListener(trackpadListener);


        SharedPreferences sharedPreferences = getSharedPreferences("android_rate_us",Context.MODE_PRIVATE);
        rateUsStatus = sharedPreferences.getInt("android_rate_us_id",0);

        analytics =  FirebaseAnalytics.getInstance(this);

        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adsContainer = findViewById(R.id.adsContainer_android);

        // removeNativeAds is the static flag held by _LogoScreen. onResume reloads it from
        // preferences, but this check uses whatever value is in memory when the activity is
        // created. The load starts at the high-price unit and falls back on failure.
        if (!_LogoScreen.removeNativeAds){
            loadNativeAdHigh();
        }else{
            adsContainer.setVisibility(View.GONE);
        }

        // Assigned before any listener can fire, because every listener below calls vibrate on it.
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        numpadButton = (Button) findViewById(R.id.numpad);
        mouseButton = (Button) findViewById(R.id.btn_mouse_android);

        mouseButton.setOnClickListener(mouseToggleListener);
        numpadButton.setOnClickListener(numpadToggleListener);

        okCircleLayout = (RelativeLayout) findViewById(R.id.ll_circle_ok_android);
        mouseLayout = (RelativeLayout) findViewById(R.id.ll_mouse_android);
        channelLayout = (RelativeLayout) findViewById(R.id.rl_channel);
        dialpadLayout = (LinearLayout) findViewById(R.id.ll_dialpad_android);
        powerOffButton = (Button) findViewById(R.id.powerOff_android);
        channelUpButton = (Button) findViewById(R.id.channel_up_android);
        channelDownButton = (Button) findViewById(R.id.channel_down_android);
        okButton = (TextView) findViewById(R.id.ok_android);
        okUpLayout = (RelativeLayout) findViewById(R.id.ok_up_android);
        okLeftLayout = (RelativeLayout) findViewById(R.id.Ok_left_android);
        okRightLayout = (RelativeLayout) findViewById(R.id.ok_right_android);
        backButton = (TextView) findViewById(R.id.back_button_android);
        okDownLayout = (RelativeLayout) findViewById(R.id.ok_down_android);
        homeButton = (Button) findViewById(R.id.buttonHome_android);
        inputButton = (Button) findViewById(R.id.buttonInput_android);
        tvButton = (TextView) findViewById(R.id.tv);
        volumeUpView = (TextView) findViewById(R.id.volume_up_android);
        volumeDownView = (TextView) findViewById(R.id.volume_down_android);
        playButton = (Button) findViewById(R.id.play_button_android);
        previousButton = (Button) findViewById(R.id.previous_android);
        nextButton = (Button) findViewById(R.id.nxt_android);
        rewindButton = (Button) findViewById(R.id.freverse_android);
        forwardButton = (Button) findViewById(R.id.fforward_android);
        keyboardButton = (Button) findViewById(R.id.keyboard_android);

        numberButtons[0] = (Button) findViewById(R.id.button0_android);
        numberButtons[1] = (Button) findViewById(R.id.button1_android);
        numberButtons[2] = (Button) findViewById(R.id.button2_android);
        numberButtons[3] = (Button) findViewById(R.id.button3_android);
        numberButtons[4] = (Button) findViewById(R.id.button4_android);
        numberButtons[5] = (Button) findViewById(R.id.button5_android);
        numberButtons[6] = (Button) findViewById(R.id.button6_android);
        numberButtons[7] = (Button) findViewById(R.id.button7_android);
        numberButtons[8] = (Button) findViewById(R.id.button8_android);
        numberButtons[9] = (Button) findViewById(R.id.button9_android);

        muteCheckBox = (CheckBox) findViewById(R.id.mute);

        //disable/enable stuff here
        if (!speechReady) {
            // A fresh instance always has speechReady false here, since only onReady sets it. The
            // keyboard button therefore starts disabled until the service reports ready.
            this.keyboardButton.setEnabled(false);
        }

        // Both the discovered-devices area and the refresh button only switch to the secondary
        // fragment. Neither starts a search from here.
        LinearLayout networkListContainer = (LinearLayout) findViewById(R.id.ll_devices_discovered);
        networkListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecondaryFragment();
            }
        });
        Button devices_refresh_btn = (Button) findViewById(R.id.devices_refresh);
        devices_refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecondaryFragment();
            }
        });

        blockAdsLayout = (LinearLayout) findViewById(R.id.ll_block_ads);
        blockAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase screen opens only after a first successful connection (status 2)
                // and while native ads are still on. In any other case a tap does nothing.
                if (rateUsStatus == 2) {
                    if (!_LogoScreen.removeNativeAds) {
                        Intent startInAppIntent = new Intent(RemoteActivity_Android.this, InAppActivity.class);
                        startActivity(startInAppIntent);
                    }
                }
            }
        });

        // Uses the same status and ad-flag gate as the block-ads area above.
        Button showAppPage = (Button) findViewById(R.id.remove_ads);

        showAppPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateUsStatus == 2) {
                    if (!_LogoScreen.removeNativeAds) {
                        Intent startInAppIntent = new Intent(RemoteActivity_Android.this, InAppActivity.class);
                        startActivity(startInAppIntent);
                    }
                }
            }
        });

        tvButton.setOnClickListener(tvClickListener);
        volumeUpView.setOnClickListener(volumeListener);
        volumeDownView.setOnClickListener(volumeListener);
        muteCheckBox.setOnClickListener(muteListener);
        playButton.setOnClickListener(playPauseListener);
        nextButton.setOnClickListener(nextListener);
        previousButton.setOnClickListener(previousListener);
        rewindButton.setOnClickListener(rewindListener);
        forwardButton.setOnClickListener(forwardListener);
        keyboardButton.setOnClickListener(keyboardListener);


        // Each D-pad and shortcut listener below sends a full press through sendKey, which drops
        // the key while no input connection exists, and then buzzes for 3 ms either way.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Enter.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        okUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Up.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        okLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Left.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        okRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Right.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        okDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Down.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button sends RemoteKey Exit, not the platform back key.
                sendKey(RemoteKey.Exit.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Home.getKeyCode());
                vibrator.vibrate(3);
            }
        });


        // Digits map one to one: numberButtons[n] sends RemoteKey Num n, for n from 0 to 9.
        numberButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num0.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num1.getKeyCode());
                vibrator.vibrate(3);
            }
        });
        numberButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num2.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num3.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num4.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num5.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num6.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num7.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num8.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        numberButtons[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Num9.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        channelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.ChannelUp.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        channelDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.ChannelDown.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.Input.getKeyCode());
                vibrator.vibrate(3);
            }
        });

        powerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(RemoteKey.TvPower.getKeyCode());
                vibrator.vibrate(3);
                // The counter goes up on every tap, even when no connection exists and sendKey
                // drops the key.
                RemoteActivity_Android.tvPowerClicks += 1;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Copying the field to a local keeps the null check and the call on the same object, even
        // if the service disconnects in between.
        ClientListenerService client = clientService;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (client != null && connected)
                    client.sendKey(keyCode, KeyEvent.ACTION_DOWN);

                // Volume keys are consumed whether or not they were forwarded, so the phone's own
                // volume does not change while this activity has focus.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Mirrors onKeyDown with ACTION_UP, so a press and release of a hardware volume key sends one
     * down and one up event to the TV.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ClientListenerService client = clientService;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (client != null && connected)
                    client.sendKey(keyCode, KeyEvent.ACTION_UP);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * hideIme does nothing when no overlay exists. A bound service is unbound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideIme();
        inputSource = null;
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Receives the calls an IME makes on the overlay editor and forwards them to inputConnection.
     * Forwarding methods return true, or false when there is no connection. Meta-key clearing,
     * content commits, corrections, surrounding-text deletion in code points, private commands and
     * fullscreen reports always return false and do nothing.
     */
    private final ImeInterceptView.Interceptor interceptor = new ImeInterceptView.Interceptor() {

        @Override
        public void closeConnection() {
        }

        @Override
        public boolean beginBatchEdit() {
            // Each method reads inputConnection once into a local, so the null check and the call
            // use the same object even if setInputConnection runs in between.
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.beginBatchEdit();
            return true;
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return false;
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.commitCompletion(text);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N_MR1)
        @Override
        public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
            return false;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.commitText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.deleteSurroundingText(beforeLength, afterLength);
            return true;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return false;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean endBatchEdit() {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.endBatchEdit();
            return true;
        }

        @Override
        public boolean finishComposingText() {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.finishComposingText();
            return true;
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            RemoteInputConnection conn = inputConnection;
            // Returns 0, meaning no caps mode requested, while disconnected.
            return conn != null ? conn.getCursorCapsMode(reqModes) : 0;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            RemoteInputConnection conn = inputConnection;
            return conn != null ? conn.getExtractedText(request, flags) : null;
        }

        @Override
        public Handler getHandler() {
            return null;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public CharSequence getSelectedText(int flags) {
            RemoteInputConnection conn = inputConnection;
            return conn != null ? conn.getSelectedText(flags) : null;
        }

        @Override
        public CharSequence getTextAfterCursor(int length, int flags) {
            RemoteInputConnection conn = inputConnection;
            return conn != null ? conn.getTextAfterCursor(length, flags) : null;
        }

        @Override
        public CharSequence getTextBeforeCursor(int length, int flags) {
            RemoteInputConnection conn = inputConnection;
            return conn != null ? conn.getTextBeforeCursor(length, flags) : null;
        }

        // Returns false while no overlay exists, and also for every id other than cut and paste.
        @Override
        public boolean performContextMenuAction(int id) {
            if (imeIntercept == null) return false;
            switch (id) {
                case android.R.id.cut:
                case android.R.id.paste:
                    // For cut and paste the whole overlay text is resent: the composing region is
                    // set from 0 to 99999, the overlay text replaces it as composing text,
                    // composition is finished, and the overlay cursor moves to the end. These
                    // calls go through this interceptor, so they forward to inputConnection.
                    setComposingRegion(0, 99999);
                    setComposingText(imeIntercept.getText(), 99999);
                    finishComposingText();
                    imeIntercept.setSelection(imeIntercept.getText().length());
                    return true;
            }
            return false;
        }

        @Override
        public boolean performEditorAction(int imeActionId) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.performEditorAction(imeActionId);
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return false;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.requestCursorUpdates(cursorUpdateMode);
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent keyEvent) {
            // The back key is never forwarded to the TV
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) return false;

            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            // Only the key code and action are forwarded. Meta state, repeat count and timing in
            // the event are not passed on.
            conn.sendKey(keyEvent.getKeyCode(), keyEvent.getAction());
            return true;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.setComposingRegion(start, end);
            return true;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.setComposingText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean setSelection(int start, int end) {
            RemoteInputConnection conn = inputConnection;
            if (conn == null) return false;
            conn.setSelection(start, end);
            return true;
        }
    };


    /**
     * Select down and select up arrive as separate events, so a held press on the trackpad stays
     * held on the TV until release. onKeyPress sends both halves at once. All three methods drop
     * input without a connection.
     */
    private TrackpadView.Listener trackpadListener = new TrackpadView.Listener() {

        @Override
        public void onSelectDown() {
            RemoteInputConnection conn = inputConnection;
            if (conn != null)
                conn.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
        }

        @Override
        public void onKeyPress(int keyCode) {
            RemoteInputConnection conn = inputConnection;
            if (conn != null) {
                conn.sendKey(keyCode, KeyEvent.ACTION_DOWN);
                conn.sendKey(keyCode, KeyEvent.ACTION_UP);
            }
        }

        @Override
        public void onSelectUp() {
            RemoteInputConnection conn = inputConnection;
            if (conn != null)
                conn.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
        }
    };

    private View.OnClickListener tvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Tv.getKeyCode());
            vibrator.vibrate(3);
        }
    };

    private View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches send the same Mute key, so each tap sends Mute once whatever the check
            // state shows. Nothing in this class sets the box from the TV's state.
            if (muteCheckBox.isChecked()) {
                sendKey(RemoteKey.Mute.getKeyCode());
                vibrator.vibrate(3);
            } else if (!muteCheckBox.isChecked()) {
                sendKey(RemoteKey.Mute.getKeyCode());
                vibrator.vibrate(3);
            }

        }
    };

    private View.OnClickListener volumeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both volume views and tells them apart by view id. A click from
            // any other view is ignored and causes no vibration.
            switch (v.getId()) {
                case R.id.volume_up_android:
                    sendKey(RemoteKey.VolumeUp.getKeyCode());
                    vibrator.vibrate(3);
                    break;
                case R.id.volume_down_android:
                    sendKey(RemoteKey.VolumeDown.getKeyCode());
                    vibrator.vibrate(3);
                    break;
            }
        }
    };


    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // playing starts false, so the first tap goes to the else branch and sends Pause.
            // Later taps alternate between Play and Pause.
            if (playing) {
                sendKey(RemoteKey.Play.getKeyCode());
                vibrator.vibrate(3);
                playing = false;
            } else {
                sendKey(RemoteKey.Pause.getKeyCode());
                vibrator.vibrate(3);
                playing = true;
            }
        }
    };

    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Next.getKeyCode());
            vibrator.vibrate(3);
        }
    };

    private View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Prev.getKeyCode());
            vibrator.vibrate(3);
        }
    };

    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Rewind.getKeyCode());
            vibrator.vibrate(3);
        }
    };


    private View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendKey(RemoteKey.Forward.getKeyCode());
            vibrator.vibrate(3);
        }
    };

    private View.OnClickListener numpadToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vibrator.vibrate(3);

            // Opening the dial pad hides the D-pad circle, the channel rocker and the mouse pad.
            // Closing it restores the circle and the rocker, with the mouse pad left hidden.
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

    private View.OnClickListener mouseToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            vibrator.vibrate(3);

            // The mouse pad and the dial pad are exclusive. Showing the trackpad hides the dial
            // pad, the D-pad circle and the channel rocker. Hiding it brings back the circle and
            // the rocker, with the dial pad closed.
            if (mouseLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.GONE);
                okCircleLayout.setVisibility(View.VISIBLE);
                channelLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            } else {
                mouseLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.GONE);
                okCircleLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        }
    };


    private View.OnClickListener micListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleVoice();
            vibrator.vibrate(3);
        }
    };

    private View.OnClickListener keyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleIme();
        }
    };

    /**
     * Registered only between onResume and onPause. When a connectivity broadcast arrives without
     * EXTRA_NO_CONNECTIVITY set, while the state is not 1 and no hub is saved, the current state
     * is replayed through handleState. For codes 4 or 7 that clears the session and shows the
     * device list.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean hasNetwork = ConnectivityManager.CONNECTIVITY_ACTION.equals(action) &&
                    !intent.getBooleanExtra(
                            ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (hasNetwork && getConnectionState() != 1
                    && !hasActiveClient()) {
                handleState(getConnectionState());
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            clientService = ((ClientListenerService.LocalBinder) binder).getService();

            // The callback is set before checkStateChange, so events the service raises from now
            // on reach this activity. Code 6 makes getConnectionState ask the service for its real
            // status.
            clientService.setCallback(clientCallback);

            serviceBound = true;
            connectionState = 6;
            setInputConnection(clientService);

            checkStateChange();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // onServiceStopped also calls this, passing a null name. Code 7 then goes through
            // handleState, which clears the session and shows the device list, unless lastState
            // was already 7.
            clientService = null;
            serviceBound = false;
            connectionState = 7;
            setInputConnection(null);
            checkStateChange();
        }
    };

    /**
     * Created during construction, so it uses the looper of the thread that built the activity.
     * Both messages recheck clientService and connected when they are delivered, so a start or
     * stop that arrives after a disconnect does nothing.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_START_HEARTBEAT:
                    ClientListenerService client = clientService;
                    if (client != null && connected) {
                        client.setKeepAlive(true);
                    }
                    break;
                case HANDLER_STOP_HEARTBEAT:
                    client = clientService;
                    if (client != null && connected) {
                        client.setKeepAlive(false);
                    }
                    break;
            }
        }
    };


    /**
     * First step of a three-unit fallback chain: a failure here loads the medium unit, a failure
     * there loads the all-prices unit, and a failure there stops the chain. Any unit that loads
     * replaces whatever is in fl_adplaceholder.
     */
    private void loadNativeAdHigh(){

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced_fs_high));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                // Inflated without a parent, because the placeholder is cleared and the filled
                // view is added by hand below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_gto, null);

                populateAdView(unifiedNativeAd,adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.setVideoOptions(videoOptions);
        adOptions.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT);
        adOptions.setRequestCustomMuteThisAd(true);
        builder.withNativeAdOptions(adOptions.build());

        builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNativeAdMedium();
            }
        });

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void loadNativeAdAllPrices(){

        // Last link of the chain. Its failure listener is empty, so no further unit is tried and
        // the placeholder is left as it was.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced_fs_all_prices));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_gto, null);
                populateAdView(unifiedNativeAd,adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.setVideoOptions(videoOptions);
        adOptions.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT);
        adOptions.setRequestCustomMuteThisAd(true);
        builder.withNativeAdOptions(adOptions.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }



    public void loadNativeAdMedium(){

        // Middle link of the chain: the same options as the high-price unit, with
        // loadNativeAdAllPrices as its failure fallback.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced_fs_medium));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_gto, null);

                populateAdView(unifiedNativeAd,adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.setVideoOptions(videoOptions);
        adOptions.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT);
        adOptions.setRequestCustomMuteThisAd(true);
        builder.withNativeAdOptions(adOptions.build());

        builder.withAdListener(new AdListener() {


            @Override
            public void onAdFailedToLoad(int errorCode) {
                    loadNativeAdAllPrices();
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Registers the asset views and fills headline, body and call-to-action, and only then hands
     * the ad to setNativeAd. A missing body or call-to-action hides its view with INVISIBLE, so
     * the layout keeps that view's space.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        adView.setNativeAd(nativeAd);
        VideoController videoController = nativeAd.getVideoController();
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Marked for API 23 because requestPermissions exists only from that level. The answer comes
     * back in onRequestPermissionsResult under PERMISSION_REQUEST_RECORD_AUDIO.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordPermission() {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                PERMISSION_REQUEST_RECORD_AUDIO);
    }

    /**
     * Delay in milliseconds before the stop message posted by scheduleHeartbeatStop is delivered.
     */
    private static final int HEARTBEAT_TIMEOUT = 1000;

    /**
     * True while ServiceState holds a saved hub. onHubSelected sets the hub, and
     * clearClientListener clears it.
     */
    public boolean hasActiveClient() {
        return ServiceState.getHub(this) != null;
    }

    // Turns the heartbeat off after a short delay.
    private void scheduleHeartbeatStop() {
        // Clearing the queue first drops any pending start, so the stop scheduled here wins unless
        // startHeartbeat runs within the next 1000 ms and clears the queue again.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(HANDLER_STOP_HEARTBEAT, HEARTBEAT_TIMEOUT);
    }

    /**
     * Dispatches only when the code changes, so repeated callbacks with the same status do not
     * redo fragment transactions. For example, two onStateChanged calls that both see code 2 show
     * the home fragment only once. Other callers that call handleState directly bypass this check.
     */
    private void checkStateChange() {
        int state = getConnectionState();
        if (lastState != state) {
            lastState = state;
            handleState(state);
        }
    }

    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Code 1 hands input to the service and hides the fragment container. Code 2 brings up home.
     * Code 3 clears the saved hub and the session, but only if an input connection was set. Codes
     * 4 and 7 clear the session and show the device list. Codes 5 and 6 do nothing. After any
     * case, a current home fragment is told the new code.
     */
    private void handleState(int state) {
        switch (state) {
            case 1:
                onStateConnected();
                if (resumed && connected)
                    startHeartbeat();
                break;

            case 2:
                showMainFragment(false);
                break;

            case 3:
                connected = false;
                if (inputConnection != null) {
                    clearClientListener();
                    clearSessionState();
                }
                break;

            case 4:
            case 7:
                connected = false;
                clearSessionState();
                showSecondaryFragment();
                break;

            case 5:
            case 6:
                break;

            default:
                Log.d("hello default", "hi");
                break;
        }
        if (currentFragment instanceof HomeFragment) {
            updateFragmentState();
        }
    }

    /**
     * Guards updateConnectionState against a fragment that has no view yet or is detaching. A
     * freshly committed fragment counts as not ready, because commit is applied later.
     */
    private boolean isFragmentReady(Fragment fragment) {
        return fragment != null && !fragment.isDetached() && !fragment.isRemoving() && fragment.getView() != null;
    }

    private void updateFragmentState() {
        if (resumed && isFragmentReady(homeFragment) && currentFragment instanceof HomeFragment) {
            homeFragment.updateConnectionState(getConnectionState());
        }
    }

    /**
     * currentFragment is set before the transaction runs, so type checks see the new fragment at
     * once even though the commit is applied later. Making the container visible covers the remote
     * controls beneath it.
     */
    private void showFragment(Fragment fragment) {
        this.fragmentContainer.setVisibility(View.VISIBLE);
        this.currentFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    /**
     * When now is false and home is already current, this only refreshes it. Otherwise home is
     * created once, reused after that, a heartbeat stop is scheduled 1000 ms out, and the fragment
     * is swapped in.
     */
    private void showMainFragment(boolean now) {
        if (!( this.currentFragment instanceof HomeFragment) || now) {
            if (this.homeFragment == null) {
                this.homeFragment = new HomeFragment();
            }
            scheduleHeartbeatStop();
            showFragment(this.homeFragment);
        } else {
            updateFragmentState();
        }
    }


    /**
     * Created once and reused. Does nothing if the device list is already the current fragment.
     */
    private void showSecondaryFragment() {
        if (!( this.currentFragment instanceof SecondaryFragment)) {
            if (this.secondaryFragment == null) {
                this.secondaryFragment = new SecondaryFragment();
            }
            showFragment(this.secondaryFragment);
        }
    }

    private void showRemoteFragment() {
        if (!( this.currentFragment instanceof RemoteFragment)) {
            if (this.remoteFragment == null) {
                this.remoteFragment = new RemoteFragment();
            }
            showFragment(this.remoteFragment);
        }
    }

    /**
     * This activity becomes the EditorStateSource and the service becomes the input connection. A
     * running voice capture is stopped first. Hiding the fragment container shows the remote
     * controls under it.
     */
    private void onStateConnected() {
        this.inputSource = this;
        if (isVoiceSearchActive()) {
            stopListening();
        }
        setInputConnection(this.clientService);

        // Started whether or not the activity is resumed. handleState may start it again when both
        // resumed and connected are true, which only clears the queue and posts the start message
        // again.
        startHeartbeat();
        this.fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Built once and kept in imeIntercept until setImeVisible(false) sets it to null, after which
     * the next call inflates a new overlay. The overlay is added to content_parent, and a click on
     * the container hides it.
     */
    private ImeInterceptView createImeIntercept() {
        if (this.imeIntercept == null) {
            ViewGroup parent = (ViewGroup) getWindow().getDecorView().findViewById(R.id.content_parent);
            this.imeContainerView = LayoutInflater.from(this).inflate(R.layout.ime_intercept_android, parent, false);
            this.imeContainerView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideIme();
                }
            });
            this.imeIntercept = (ImeInterceptView) this.imeContainerView.findViewById(R.id.ime_intercept);
            this.imeIntercept.setInterceptor(this.interceptor);
            final int hintTextSize = getResources().getDimensionPixelSize(R.dimen.ime_editor_hint_text_size);
            final int textSize = getResources().getDimensionPixelSize(R.dimen.ime_editor_text_size);
            final int hintOffsetY = getResources().getDimensionPixelSize(R.dimen.ime_editor_text_vertical_margin) + textSize;
            // The hint rests inside the empty field at editor text size and floats above the text
            // at its own size. The scale is textSize over hintTextSize, and the resting offset is
            // the margin plus textSize. For example, textSize 48 px with hint size 32 px gives a
            // scale of 1.5, and with a 16 px margin the offset is 64 px.
            final float scale = (float) textSize / hintTextSize;
            final int normalColor = getResources().getColor(R.color.ime_editor_hint_text_color_unfocused);
            final int hintColor = getResources().getColor(R.color.ime_editor_hint_text_color);
            final Interpolator interp = createHintInterpolator();
            this.hintView = (TextView) this.imeContainerView.findViewById(R.id.hint);
            this.hintView.setPivotX(0.0f);
            this.hintView.setPivotY(0.0f);
            this.hintView.setAlpha(0.5f);
            this.hintView.setScaleX(scale);
            this.hintView.setScaleY(scale);
            this.hintView.setTranslationY(hintOffsetY);
            this.hintTextLength = 0;
            this.imeIntercept.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Animates only when the text crosses between empty and non-empty. Clearing the
                // text moves the hint back down, enlarged and at half opacity, toward the
                // unfocused color. The first typed character lifts it to the top at full size and
                // opacity, toward the hint color. Each run lasts 5 ms.
                public void afterTextChanged(Editable s) {
                    ViewPropertyAnimator anim;
                    if (s.length() == 0 && hintTextLength != 0) {
                        hintView.clearAnimation();
                        anim = hintView.animate().translationY(hintOffsetY).scaleX(scale).scaleY(scale).alpha(0.5f).setDuration(5);
                        if (interp != null) {
                            anim.setInterpolator(interp);
                        }
                        animateHintColor(anim, hintView, normalColor);
                    } else if (s.length() != 0 && hintTextLength == 0) {
                        hintView.clearAnimation();
                        anim = hintView.animate().translationY(0.0f).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(5);
                        if (interp != null) {
                            anim.setInterpolator(interp);
                        }
                        animateHintColor(anim, hintView, hintColor);
                    }
                    hintTextLength = s.length();
                }
            });
            // Inflate was called with attachToRoot false, so this addView is the only place the
            // overlay joins the view hierarchy, and it happens after all setup.
            parent.addView(this.imeContainerView);
        }
        return this.imeIntercept;
    }

    /**
     * Called from onShowIme after the editor info and text have been cached, so setImeVisible
     * reads the fresh values.
     */
    public void showImeEditor() {
        setImeVisible(true);
    }

    /**
     * Always returns null, so the hint animations keep the animator's default interpolator and the
     * null checks skip setInterpolator.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator createHintInterpolator() {
        return null;
    }

    /**
     * Lazily built table from ClientListenerService.ConnectionStatus ordinal to this activity's
     * codes 1 to 4. Slots left at 0 mean "unknown" and end up as 7 in getConnectionState.
     */
    static int[] connectionStateOrdinals;

    private static int[] getConnectionStateMap() {
        int[] ret = connectionStateOrdinals;
        if (ret != null) {
            return ret;
        }
        // Sized by the enum's value count, so every ordinal the service can report has a slot. The
        // table is stored in the static field once it is complete, and later calls return it
        // directly.
        ret = new int[ClientListenerService.ConnectionStatus.values().length];
        try {
            ret[ClientListenerService.ConnectionStatus.CONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ret[ClientListenerService.ConnectionStatus.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ret[ClientListenerService.ConnectionStatus.DISCONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ret[ClientListenerService.ConnectionStatus.NO_CONNECTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        connectionStateOrdinals = ret;
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void animateHintColor(ViewPropertyAnimator anim, TextView view, int targetColor) {
        // Before API 19 the color is set instantly. From 19 on, each RGB channel is split out with
        // the masks 0xFF0000, 0xFF00 and 0xFF. Each channel is blended linearly from the current
        // color to the target, and alpha is forced opaque by 0xFF000000. For example,
        // red going from 0 to 200 is 50 at a fraction of 0.25.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setTextColor(targetColor);
        } else {
            final int fR = (targetColor & 0xFF0000) >> 16;
            final int fG = (targetColor & 0xFF00) >> 8;
            final int fB = targetColor & 0xFF;
            final int sR = (view.getCurrentTextColor() & 0xFF0000) >> 16;
            final int sG = (view.getCurrentTextColor() & 0xFF00) >> 8;
            final int sB = view.getCurrentTextColor() & 0xFF;
            anim.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fp = animation.getAnimatedFraction();
                    // The start channels were captured before the animation began, so each frame
                    // blends from that fixed start color rather than from the previous frame. For
                    // example, green going from 100 to 0 is 50 at a fraction of 0.5.
                    hintView.setTextColor(((((int) (fR * fp + sR * (1.0f - fp))) & 0xFF) << 16) | 0xFF000000 | ((((int) (fG * fp + sG * (1.0f - fp))) & 0xFF) << 8) | (((int) (fB * fp + sB * (1.0f - fp))) & 0xFF));
                }
            });
        }
    }

    /**
     * Every key, trackpad, voice and IME path reads this field. While it is null, all of them drop
     * input without an error.
     */
    public void setInputConnection(RemoteInputConnection conn) {
        this.inputConnection = conn;
    }

    public boolean isVoiceSearchActive() {
        RemoteInputConnection conn = this.inputConnection;
        return conn != null && conn.isVoiceSearchActive();
    }

    /**
     * Drops the cached editor state, so a later overlay opens empty, and asks the service to reset
     * its input if a service is bound.
     */
    public void clearSessionState() {
        extractedText = null;
        editorInfo = null;
        ClientListenerService client = clientService;
        if (client != null) {
            client.resetInput();
        }
    }

    public void setExtractedText(ExtractedText text) {
        this.extractedText = text;
    }

    @Override
    public EditorInfo getEditorInfo() {
        return editorInfo;
    }



    @Override
    public ExtractedText getExtractedText() {
        return extractedText;
    }

    /**
     * Showing fills the overlay from the cached text and selection, requests the keyboard, and
     * shows the hint only when the editor info carries non-empty hint text. Without editor info
     * the hint is blanked and hidden.
     */
    private void setImeVisible(boolean visible) {
        this.imeShown = visible;
        if (visible) {
            this.imeIntercept = createImeIntercept();
            // Reads through inputSource, which onStateConnected sets. The show path needs it to be
            // non-null.
            ExtractedText sourceText = this.inputSource.getExtractedText();
            EditorInfo sourceInfo = this.inputSource.getEditorInfo();
            this.imeIntercept.setEditorInfo(sourceInfo);
            if (sourceText != null) {
                this.imeIntercept.setText(sourceText.text);
                this.imeIntercept.setSelection(sourceText.selectionStart, sourceText.selectionEnd);
            }
            this.imeIntercept.requestKeyboard();
            if (sourceInfo != null) {
                this.hintView.setText(sourceInfo.hintText);
                if (TextUtils.isEmpty(sourceInfo.hintText))
                    this.hintView.setVisibility(View.GONE);
                else
                    this.hintView.setVisibility(View.VISIBLE);
            } else {
                this.hintView.setText("");
                this.hintView.setVisibility(View.GONE);
            }
        } else if (this.imeIntercept != null) {
                // Hiding releases the keyboard and saves the overlay's text and selection into
                // extractedText for the next show. The container is faded to alpha 0 at once and
                // detached from its parent 5 ms later, and imeIntercept is set to null so the next
                // show rebuilds the overlay.
                this.imeIntercept.releaseKeyboard();
                this.imeIntercept.setEditorInfo(null);
                ExtractedText extractedText = new ExtractedText();
                extractedText.text = this.imeIntercept.getText();
                extractedText.selectionStart = this.imeIntercept.getSelectionStart();
                extractedText.selectionEnd = this.imeIntercept.getSelectionEnd();
                setExtractedText(extractedText);
                final View containerView = this.imeContainerView;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ((ViewGroup) containerView.getParent()).removeView(containerView);
                    }
                }, 5L);
                this.imeContainerView.setAlpha(0.0f);
                this.imeIntercept = null;
        }
    }

    /**
     * Removing every pending message also cancels a delayed heartbeat-off from
     * scheduleHeartbeatStop, so it cannot stop a heartbeat that was just started.
     */
    private void startHeartbeat() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(HANDLER_START_HEARTBEAT);
    }

    /**
     * Runs teardown in this order: clear editor state, then stop voice while the connection still
     * exists, then schedule the heartbeat stop. After that it unbinds and stops the service and
     * drops the reference, and it resets the trackpad and the overlay last.
     */
    public void disconnect() {
        connected = false;

        clearSessionState();
        if (isVoiceSearchActive()) {
            // isVoiceSearchActive returned true only because inputConnection was non-null, so this
            // call has a connection to use.
            inputConnection.stopVoiceSearch();
        }
        if (clientService != null) {
            scheduleHeartbeatStop();
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
                stopService(serviceIntent);
            }
            clientService = null;
        }

        // Without keepServiceRunning the service is stopped even when it was never bound here.
        if (!ServiceState.keepServiceRunning) {
            stopService(serviceIntent);
        }

        trackpad.reset();
        hideIme();
    }

    public void hideIme() {
        setImeVisible(false);
    }

    /**
     * Every on-screen key is a down event immediately followed by an up event. With a null
     * connection both are dropped.
     */
    private void sendKey(int key) {
        RemoteInputConnection conn = inputConnection;
        if (conn != null) {
            conn.sendKey(key, KeyEvent.ACTION_DOWN);
            conn.sendKey(key, KeyEvent.ACTION_UP);
        }
    }

    public void toggleIme() {
        setImeVisible(!imeShown);
    }

    /**
     * Completions from the TV are ignored while no overlay exists.
     */
    public void showCompletions(CompletionInfo[] completions) {
        ImeInterceptView intercept = imeIntercept;
        if (intercept != null) {
            intercept.setCompletions(completions);
        }
    }

    /**
     * The service is started before it is bound, so it stays alive after unbind until stopService
     * is called, as disconnect does. Code 5 marks starting until onServiceConnected sets 6. For
     * example, from code 7 this leaves 5, and checkStateChange dispatches 5, which handleState
     * ignores.
     */
    public void connectToService() {
        if (this.clientService == null) {
            this.serviceIntent = new Intent(this, ClientListenerService.class);
            startService(serviceIntent);
        }

        if (!this.serviceBound) {
            bindService(this.serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
        }
        if (this.clientService == null) {
            this.connectionState = 5;
        }
        checkStateChange();
    }

    public void stopVoiceInput() {
        RemoteInputConnection conn = inputConnection;
        if (conn != null) {
            conn.stopVoiceSearch();
        }
    }

    public void stopListening() {
        speechOrb.stopSoundLevel();
    }

    public void stopSpeechAnimation() {
        speechOrb.stopSoundAnimation();
    }

    /**
     * Does nothing without a connection. Otherwise the connection's own voice flag decides between
     * stopping and starting.
     */
    public void toggleVoice() {
        RemoteInputConnection conn = inputConnection;
        if (conn == null) {
             return;
        }
        if (conn.isVoiceSearchActive()) {
            stopVoiceInput();
        } else {
            startVoiceInput();
        }
    }

    /**
     * Without the permission this only asks for it. On a grant, onRequestPermissionsResult calls
     * this method again, and that second pass starts the search.
     */
    private void startVoiceInput() {
        if (!hasRecordPermission()) {
            requestRecordPermission();
        } else {
          inputConnection.startVoiceSearch();
        }
    }

    /**
     * Each voice level callback from the service is forwarded here to drive the orb.
     */
    public void updateSoundLevel(int level) {
        this.speechOrb.setSoundLevel(level);
    }

    /**
     * Cancels pairing on a bound service, resets the pairing fragment, and returns to the device
     * list with the D-pad circle showing and the dial pad and mouse pad hidden.
     */
    @Override
    public void onPairingCancelled() {

        ClientListenerService client = clientService;
        if (client != null) {
            client.cancelPairing();
        }

        remoteFragment.reset();
        showSecondaryFragment();
        dialpadLayout.setVisibility(View.GONE);
        okCircleLayout.setVisibility(View.VISIBLE);
        mouseLayout.setVisibility(View.GONE);
    }

    /**
     * Disconnects fully first, so the old hub's service, binding and heartbeat are gone. Only then
     * is the new hub saved, before connectToService starts and binds again.
     */
    @Override
    public void onHubSelected(HubDevice deviceInfo) {
        disconnect();
        ServiceState.setHub(this, deviceInfo);
        connectToService();
    }

    /**
     * Sends the PIN only if a service is bound. It then returns to home, resets the pairing
     * fragment and rechecks the state, so a status change caused by pairing is dispatched.
     */
    @Override
    public void onPinSubmitted(String pin) {
        ClientListenerService client = clientService;
        if (client != null) {
            client.sendPin(pin);
        }
        showMainFragment(false);
        remoteFragment.reset();
        checkStateChange();
    }

     @Override
    public void onHubsChanged() {

     }

    /**
     * Only code 6 is resolved through the service; any other stored code is returned as it is. For
     * example, a stored 6 with the service reporting CONNECTING maps to slot value 2 and returns
     * 2, and a status whose slot is 0 returns 7. A missing service rewrites the stored code to 7.
     */
    public int getConnectionState() {
        int state = this.connectionState;
        if (state != 6) {
            return state;
        }
        if (this.clientService == null) {
            this.connectionState = 7;
            return 7;
        }
        switch (getConnectionStateMap()[this.clientService.getConnectionStatus().ordinal()]) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 7;
        }
    }


    private boolean backPressPending;

    /**
     * The rate status is read again because onReady may have changed it since
     * onCreate. Back never finishes the activity directly; only a Quit button does. With status 2
     * and ads on, the choices are Remove Ads, Quit or Rate. Any other status gives More Apps or
     * Quit. Status 2 with ads removed gives Quit or Rate.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("android_rate_us", Context.MODE_PRIVATE);
        rateUsStatus = sharedPreferences.getInt("android_rate_us_id", 0);

        // Replays the current state so fragments and session match it. Code 2 is skipped.
        if (getConnectionState() != 2) {
            handleState(getConnectionState());
        }
        // An open keyboard overlay is closed, but only while an input connection is set.
        if (inputConnection != null) {
            if (imeIntercept != null) {
                hideIme();
                imeIntercept = null;
            }

        }

                // Tried on every back press unless interstitials were removed, and this happens
                // before the dialog is built.
                if(!_LogoScreen.removeInterstitialAds){
                    showInterstitialAd();
                }

        if (rateUsStatus == 2 && !_LogoScreen.removeNativeAds) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);
            builder.setTitle("Thank you for using \"Android TV Remote\"");
            builder.setMessage("Positive feedback helps us to improve User Experience")
                    .setPositiveButton("Remove Ads", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent startInAppIntent = new Intent(RemoteActivity_Android.this, InAppActivity.class);
                            startActivity(startInAppIntent);
                        }
                    })
                    .setNeutralButton("Quit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).setNegativeButton("Rate the App", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(rateIntent);

                        }
                    });

            builder.create().show();
        } else if (rateUsStatus != 2){

        // Reached whenever the status is not 2, regardless of the ad flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);
        builder.setTitle("Thank you for using \"Android TV Remote\"");
        builder.setMessage("We have some more useful apps for you.\n\nPositive feedback helps us to improve User Experience")
                .setPositiveButton("More Apps", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri uri = Uri.parse("market://search?q=pub:Sample Publisher");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    }
                }).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.create().show();
    }else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);
            builder.setTitle("Thank you for using \"Android TV Remote\"");
            builder.setMessage("Positive feedback helps us to improve User Experience")
                    .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).setNegativeButton("Rate the App", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(rateIntent);

                        }
                    });
            builder.create().show();
        }
        // Clears backPressPending 2000 ms after each back press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressPending = false;
            }
        }, 2000);

    }

    /**
     * Receives service events, many of them with empty bodies. State-related events end in
     * checkStateChange or handleState, voice events drive the orb, and IME events open or close
     * the overlay.
     */
    private final ClientListenerService.Callback clientCallback = new ClientListenerService.Callback() {

        private boolean speechStarted = false;

        private void onHeartbeat(RemoteClient remoteClient) {
        }

        @Override
        public void onMenuReceived(RemoteClient remoteClient, String title, Map<String, String> menu, byte[] data) {
        }

        @Override
        public void onError(RemoteClient remoteClient, int hubError) {
        }

        @Override
        public void onKeyEventReceived(RemoteClient remoteClient, int keyCode, Bundle keyEventState) {
        }

        @Override
        public void onStatusReceived(RemoteClient client, RemoteStatus status) {
        }

        @Override
        public void onCompletionsReceived(RemoteClient remoteClient, CompletionInfo[] completions) {
            showCompletions(completions);
        }

        // Forgets the saved hub before replaying the state, so hasActiveClient is false afterwards
        // and the network receiver may replay the state when connectivity returns.
        @Override
        public void onConnectionFailed(RemoteClient remoteClient, int reason) {
            connected = false;
            clearClientListener();
            handleState(getConnectionState());
        }

        // The heartbeat starts here only while resumed. Otherwise onResume starts it once a
        // service is bound.
        @Override
        public void onConnected(RemoteClient remoteClient) {
            connected = true;
            if (resumed)
                startHeartbeat();
            onHeartbeat(remoteClient);
        }

        @Override
        public void onStateChanged(RemoteClient remoteClient) {
            checkStateChange();
        }

        // Enables every control and stores status 2, which unlocks ad removal and the rate dialog.
        // It then shows a toast and, 80000 ms later on the main looper, asks for an in-app review
        // and logs an analytics event.
        @Override
        public void onReady(RemoteClient client){

            speechReady = true;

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
            volumeUpView.setEnabled(true);
            volumeDownView.setEnabled(true);
            playButton.setEnabled(true);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            rewindButton.setEnabled(true);
            forwardButton.setEnabled(true);
            keyboardButton.setEnabled(true);
            muteCheckBox.setEnabled(true);

            SharedPreferences sharedPreferences = getSharedPreferences("android_rate_us",Context.MODE_PRIVATE);
            SharedPreferences.Editor rateusEditor = sharedPreferences.edit();
            // apply writes the status to disk in the background. onBackPressed reads the same key
            // again on every press, so it sees the new value.
            rateusEditor.putInt("android_rate_us_id",2);
            rateusEditor.apply();

            Toast toast= Toast.makeText(getApplicationContext(),
                    "Connection Successful", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInAppReview();

                    Bundle inAppReview = new Bundle();
                    inAppReview.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Review_Android_TV_Remote");
                    analytics.logEvent("InAppReview_Shown",inAppReview);
                }
            }, 80000);

            checkStateChange();

        }

        @Override
        public void onDisconnected(RemoteClient remoteClient) {
            connected = false;
            checkStateChange();
        }

        @Override
        public void onBatchEditChanged(RemoteClient remoteClient, boolean batchEdit) {

        }

        // While resumed, the state is rechecked so the fragments follow the loss. While paused,
        // this only clears connected, and onResume replays the state later.
        @Override
        public void onConnectionLost(RemoteClient remoteClient) {
            connected = false;

            if(ServiceState.getHub(RemoteActivity_Android.this) != null) {
                if (resumed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasActiveClient();
                        }
                    });
                }
            }

            if (resumed)
                checkStateChange();
        }

        @Override
        public void onException(RemoteClient remoteClient, Exception ex) {
        }

        @Override
        public void onHideIme(RemoteClient remoteClient) {
            hideIme();
        }

        // In the foreground this shows the pairing fragment. In the background it forgets the hub
        // and cancels pairing on a bound service, so no PIN prompt waits while the screen is
        // hidden.
        @Override
        public void onPairingRequired(RemoteClient remoteClient) {
            if (resumed) {
                showRemoteFragment();
            } else {
                clearClientListener();
                ClientListenerService client = clientService;
                if (client != null) {
                    client.cancelPairing();
                }
            }
        }

        // The editor info and text are cached here because setImeVisible reads them back through
        // EditorStateSource. The restart flag is not used.
        @Override
        public void onShowIme(RemoteClient remoteClient, final EditorInfo editorInfo, boolean restart, final ExtractedText text) {
            extractedText = text;
            RemoteActivity_Android.this.editorInfo = editorInfo;
            showImeEditor();
        }

        // A voice start stops the orb's sound animation, a voice end stops its level display, and
        // the levels in between drive setSoundLevel.
        @Override
        public void onVoiceEnd(RemoteClient remoteClient) {
            this.speechStarted = false;
            stopListening();
        }

        @Override
        public void onVoiceStart(RemoteClient remoteClient) {
            this.speechStarted = false;
            stopSpeechAnimation();
        }

        @Override
        public void onVoiceLevel(RemoteClient remoteClient, int level) {
            updateSoundLevel(level);
            if (!this.speechStarted) {
                this.speechStarted = true;
            }
        }

        // Reuses the disconnection path, so a stopped service clears clientService, serviceBound
        // and the input connection exactly as an unbind would, and then dispatches code 7.
        @Override
        public void onServiceStopped() {
            serviceConnection.onServiceDisconnected(null);
        }
    };

    @Override
    public void onWifiUnavailable() {
    }

    /**
     * Clears the saved hub, which makes hasActiveClient false.
     */
    public void clearClientListener() {
        ServiceState.setHub(getApplicationContext(), null);
    }

    /**
     * Picks the first loaded ad in this order: the splash ad from _LogoScreen, then the primary,
     * then the secondary. If none of these is loaded, the fallback is shown when it is loaded and
     * the method returns. After a chosen ad shows, the fallback reference is set to null.
     */
    private void showInterstitialAd() {
        InterstitialAd splashAd = _LogoScreen.interstitialAd;
        InterstitialAd adToShow;
        if (splashAd != null && splashAd.isLoaded()) {
            adToShow = _LogoScreen.interstitialAd;
        } else {
            InterstitialAd primary = InterstitialAds.primaryAd;
            if (primary != null && primary.isLoaded()) {
                adToShow = InterstitialAds.primaryAd;
            } else {
                InterstitialAd secondary = InterstitialAds.secondaryAd;
                if (secondary == null || !secondary.isLoaded()) {
                    InterstitialAd fallback = InterstitialAds.fallbackAd;
                    if (fallback != null && fallback.isLoaded()) {
                        InterstitialAds.fallbackAd.show();
                    }
                    return;
                }
                adToShow = InterstitialAds.secondaryAd;
            }
        }
        adToShow.show();
        InterstitialAds.fallbackAd = null;
    }


    /**
     * Shown after the mic permission is denied. Open Permission asks again through
     * requestRecordPermission, and the other button closes the dialog.
     */
    public void showMicPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyleAndroid);
        builder.setTitle("Permisson is Required");
        builder.setMessage(getString(R.string.permission_mic_hint_text_android))
                .setPositiveButton("Open Permission", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestRecordPermission();
                    }
                })
                .setNegativeButton("Don't use Voice Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Checks each RECORD_AUDIO entry: a denial opens the explanation dialog, and a grant
        // retries startVoiceInput. An empty result, as on cancellation, loops zero times and does
        // nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                for(int i=0;i<permissions.length;i++) {
                    String permission = permissions[i];
                    if(permission.equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            showMicPermissionDialog();
                        }
                    }
                        if(permission.equals(Manifest.permission.RECORD_AUDIO)){
                            if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                                startVoiceInput();
                            }
                        }
                }

            }
            default: {
                // Ignore all other requests.
                break;
            }

        }
    }

    /**
     * Uses the review task and manager that _LogoScreen prepared. On success it launches the
     * review flow on this activity, while a failed task only logs. Both flow listeners are empty,
     * so nothing here reacts to the flow's outcome.
     */
    private void requestInAppReview() {

        Task<ReviewInfo> request = _LogoScreen.reviewTask;
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = _LogoScreen.reviewManager.launchReviewFlow(RemoteActivity_Android.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
                } else {
                    Log.e("Review error","Review erronResur");
                }
            }
        });
        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("Review error","Review error");
            }
        });
    }

    /**
     * The ad-removal flags are reloaded on every resume, so a purchase made in InAppActivity
     * applies on return. This runs after onCreate has already used removeNativeAds.
     */
    @Override
    protected void onResume() {
        SharedPreferences nativePref = getSharedPreferences("android_remove_native_ads",Context.MODE_PRIVATE);

        SharedPreferences interstitialadsPref = getSharedPreferences("android_remove_interstitial_ads",Context.MODE_PRIVATE);

        _LogoScreen.removeNativeAds = nativePref.getBoolean("android_remove_native_ads_id",false);

        _LogoScreen.removeInterstitialAds = interstitialadsPref.getBoolean("android_remove_interstitial_ads_id",false);

        // Only hides the ad views; nothing here shows them again when the flag is false.
        if (_LogoScreen.removeNativeAds){
            adsContainer.setVisibility(View.GONE);
            blockAdsLayout.setVisibility(View.GONE);
        }

        super.onResume();
        // Paired with unregisterReceiver in onPause, so network broadcasts are handled only while
        // the activity is in the foreground.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.resumed = true;
        if (this.clientService != null) {
            // Restarts the heartbeat for an already bound service when the activity returns to the
            // foreground.
            startHeartbeat();
        }
        // updateFragmentState skips the home fragment while paused, so this replay brings it up to
        // date with changes that arrived in the background.
        handleState(getConnectionState());
    }



    @Override
    public void onPause() {
        // resumed is cleared first, so callbacks that arrive from now on skip heartbeat starts,
        // pairing screens and fragment refreshes.
        this.resumed = false;
        unregisterReceiver(networkChangeReceiver);
        super.onPause();


    }

    @Override
    public void onSearching() {
    }

}
