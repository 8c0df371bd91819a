package renlevia.android.smarttv.wifi.remote.tvremote.fragments;

import app.remote.ui.HubListFragment;

/**
 * The other version's name for the list of TVs.
 */
public class SecondaryFragment extends HubListFragment {
}
