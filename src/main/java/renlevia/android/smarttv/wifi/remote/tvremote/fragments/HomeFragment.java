package renlevia.android.smarttv.wifi.remote.tvremote.fragments;

import app.remote.ui.ConnectionFragment;

/**
 * The other version's name for the connection view.
 */
public class HomeFragment extends ConnectionFragment {
}
