/*
 * Maps each remote button to the Android KeyEvent code it sends to the TV, which callers read with
 * getKeyCode.
 */
package keys;

import android.view.KeyEvent;

/**
 * The remote's keys, each with the Android key code that is sent to the TV.
 */
public enum RemoteKey {
    Up(KeyEvent.KEYCODE_DPAD_UP),
    Down(KeyEvent.KEYCODE_DPAD_DOWN),
    Left(KeyEvent.KEYCODE_DPAD_LEFT),
    Right(KeyEvent.KEYCODE_DPAD_RIGHT),
    /**
     * Enter sends the D-pad centre key, not KEYCODE_ENTER.
     */
    Enter(KeyEvent.KEYCODE_DPAD_CENTER),
    /**
     * Exit sends the Back key.
     */
    Exit(KeyEvent.KEYCODE_BACK),
    Home(KeyEvent.KEYCODE_HOME),
    Input(KeyEvent.KEYCODE_TV_INPUT),
    Tv(KeyEvent.KEYCODE_TV),
    /**
     * TvPower uses the TV power code, not the device's own power key.
     */
    TvPower(KeyEvent.KEYCODE_TV_POWER),
    VolumeUp(KeyEvent.KEYCODE_VOLUME_UP),
    VolumeDown(KeyEvent.KEYCODE_VOLUME_DOWN),
    Mute(KeyEvent.KEYCODE_VOLUME_MUTE),
    ChannelUp(KeyEvent.KEYCODE_CHANNEL_UP),
    ChannelDown(KeyEvent.KEYCODE_CHANNEL_DOWN),
    Play(KeyEvent.KEYCODE_MEDIA_PLAY),
    Pause(KeyEvent.KEYCODE_MEDIA_PAUSE),
    Next(KeyEvent.KEYCODE_MEDIA_NEXT),
    Prev(KeyEvent.KEYCODE_MEDIA_PREVIOUS),
    Rewind(KeyEvent.KEYCODE_MEDIA_REWIND),
    Forward(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD),
    /**
     * Digits use the main-row codes KEYCODE_0 to KEYCODE_9, not the numeric keypad codes.
     */
    Num0(KeyEvent.KEYCODE_0),
    Num1(KeyEvent.KEYCODE_1),
    Num2(KeyEvent.KEYCODE_2),
    Num3(KeyEvent.KEYCODE_3),
    Num4(KeyEvent.KEYCODE_4),
    Num5(KeyEvent.KEYCODE_5),
    Num6(KeyEvent.KEYCODE_6),
    Num7(KeyEvent.KEYCODE_7),
    Num8(KeyEvent.KEYCODE_8),
    Num9(KeyEvent.KEYCODE_9);

    private final int keyCode;

    RemoteKey(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * The code is fixed for each constant by the constructor.
     */
    public int getKeyCode() {
        return keyCode;
    }
}
