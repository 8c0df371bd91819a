package renlevia.android.smarttv.wifi.remote.tvremote.androidauth;

import control.InputController;

/**
 * The other version's name for the input sent to the TV, with its voice calls' names.
 */
public interface RemoteInputConnection extends InputController {
    default boolean isActive() {
        return isVoiceSearchActive();
    }

    default void startListening() {
        startVoiceSearch();
    }

    default void stopListening() {
        stopVoiceSearch();
    }
}
