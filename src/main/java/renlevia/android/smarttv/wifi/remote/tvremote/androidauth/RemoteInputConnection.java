package renlevia.android.smarttv.wifi.remote.tvremote.androidauth;

import control.InputController;

/**
 * The other version's name for the input sent to the TV.
 */
public interface RemoteInputConnection extends InputController {
}
