package renlevia.android.smarttv.wifi.remote.tvremote.fragments;

import app.remote.ui.PairingFragment;

/**
 * The other version's name for the PIN view.
 */
public class RemoteFragment extends PairingFragment {
}
