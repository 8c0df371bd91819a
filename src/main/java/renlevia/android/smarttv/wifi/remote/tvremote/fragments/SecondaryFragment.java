package renlevia.android.smarttv.wifi.remote.tvremote.fragments;

import app.remote.ui.HubListFragment;
import devices.HubDevice;

/**
 * The other version's name for the list of TVs, with its listener's names.
 */
public class SecondaryFragment extends HubListFragment {

    public interface Listener extends HubListFragment.Listener {
        void connectToDevice(HubDevice device);

        void onRemoteReady();

        void onConnectionClosed();

        void showIme();

        @Override
        default void onHubSelected(HubDevice selectedDevice) {
            connectToDevice(selectedDevice);
        }

        @Override
        default void onHubsChanged() {
            onRemoteReady();
        }

        @Override
        default void onWifiUnavailable() {
            onConnectionClosed();
        }

        @Override
        default void onSearching() {
            showIme();
        }
    }
}
