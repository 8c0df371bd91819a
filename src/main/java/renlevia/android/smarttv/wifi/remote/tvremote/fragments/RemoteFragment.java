package renlevia.android.smarttv.wifi.remote.tvremote.fragments;

import app.remote.ui.PairingFragment;

/**
 * The other version's name for the PIN view, with its listener's names.
 */
public class RemoteFragment extends PairingFragment {

    public interface Listener extends PairingListener {
        void onSelectDevice(String pin);

        void onShowRemote();

        @Override
        default void onPinSubmitted(String pinCode) {
            onSelectDevice(pinCode);
        }

        @Override
        default void onPairingCancelled() {
            onShowRemote();
        }
    }
}
