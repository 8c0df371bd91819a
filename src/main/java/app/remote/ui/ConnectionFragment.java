/*
 * Shows the stored hub's name and the connection progress that the hosting screen reports; that
 * screen must implement Host. onAttach keeps the activity as Host, and onCreateView binds the
 * views and wires the button to clearSessionState. onResume clears the paused flag and pulls the
 * current state from the host. The host may also push states through updateConnectionState, which
 * does nothing while paused.
 */
package app.remote.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import renlevia.android.smarttv.wifi.remote.tvremote.R;
import prefs.HubStore;
import devices.HubDevice;

public class ConnectionFragment extends Fragment {

    private Host remoteActivity;

    private TextView hostNameView;
    private View connectedIcon;
    private View connectingView;
    private Button connectButton;
    /**
     * Starts true, so no update touches the views before onResume has run.
     */
    private boolean paused = true;

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        updateConnectionState(remoteActivity.getConnectionState());
    }

    /**
     * The paused check comes before any view is touched, so callers may push states at any time.
     * State 1 shows the connected icon and a disconnect button. States 2, 3 and 5 show the
     * progress view and hide the button with INVISIBLE, so it keeps its space. Any other value
     * only logs and leaves the views as they were.
     */
    public void updateConnectionState(final int connectionState) {
        if (paused)
            return;

        final HubDevice hubDevice = HubStore.getHub(getActivity());
        // With no stored hub, an empty name is shown instead.
        final CharSequence hostName = hubDevice != null ? hubDevice.getName() : "";

        hostNameView.setText(hostName);

        if (connectionState == 1) {
            connectedIcon.setVisibility(View.VISIBLE);
            connectingView.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);
            connectButton.setText(getString(R.string.connection_manager_action_disconnect));
        } else if (connectionState == 2 || connectionState == 3 || connectionState == 5) {
            connectedIcon.setVisibility(View.GONE);
            connectingView.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.INVISIBLE);
        } else {
            Log.e(
                    "AtvRemote.ConnctnFrgmnt",
                    "Should not show ConnectionFragment if connection has failed"
            );
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A host that is not a Host fails here at attach time, with the message replaced, rather
        // than at the first state read in onResume.
        try {
            remoteActivity = (Host)activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Fragment can only be added to CoreRemoteActivity");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.connection_fragment_android, container, false);
        hostNameView = (TextView)fragmentView.findViewById(R.id.connection_host_name);
        connectedIcon = fragmentView.findViewById(R.id.connected_icon);
        connectingView = fragmentView.findViewById(R.id.connecting_progress);
        connectButton = (Button)fragmentView.findViewById(R.id.connection_button);

        connectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        remoteActivity.clearSessionState();
                    }
                }
        );

        return fragmentView;
    }

    /**
     * What a remote screen that hosts this view gives it.
     */
    public interface Host {
        int getConnectionState();

        void clearSessionState();
    }
}
