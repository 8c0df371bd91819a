/*
 * Lists hubs found on the local network and switches between the list, a searching overlay and a
 * no-Wi-Fi overlay. Scanner callbacks move onto the UI thread and edit items, the list behind the
 * adapter. They keep it sorted by name and tell the Listener after each change. The lifecycle sets
 * the order: onAttach sets the listener, adapter and WifiManager; onCreateView binds the views;
 * onStart creates the scanner; onResume registers a network broadcast receiver and starts a scan.
 * onPause and onStop undo these steps. Each scan clears the list and posts refreshState 250 ms
 * later, and each accepted broadcast starts a new scan.
 */
package app.remote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import renlevia.android.smarttv.wifi.remote.tvremote.R;
import devices.HubDevice;
import devices.HubScanner;
import devices.NetworkUtils;
import setup.ContextSetup;

public class HubListFragment extends Fragment {

    ListView hubList;

    Button noWifiButton;

    TextView noWifiHint;

    View noWifiOverlay;

    TextView noDevicesStatus;

    TextView noDevicesHint;

    View noDevicesOverlay;

    HubScanner scanner;

    /**
     * Bound to the main looper, so refreshTask runs on the UI thread; it is also handed to the
     * scanner.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ScanListener scanCallback = new ScanListener();

    /**
     * The adapter wraps this list, so adapter.add and items.remove edit the same data. The scan
     * callbacks make their changes on the UI thread.
     */
    ArrayList<HubDevice> items = new ArrayList<HubDevice>();
    ArrayAdapter<HubDevice> adapter;

    WifiManager wifiManager;

    Listener listener;
    /**
     * Static, so the last tapped hub outlives this fragment and is shared by all instances.
     */
    public static HubDevice selectedDevice;

    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static; holds the name of whichever row getView bound most recently, which need not be the
     * selected one.
     */
    public static String lastItemLabel;

    /**
     * Each callback returns at once when the fragment has no activity; otherwise it defers its
     * work to the UI thread.
     */
    private class ScanListener extends HubScanner.Callback {
        @Override
        public void onDeviceFound(final HubDevice device) {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The contains check, by equals, drops a device already listed, so a
                        // repeated report adds no duplicate row; sorting after each add keeps name
                        // order.
                        if (!items.contains(device)) {
                            adapter.add(device);

                            adapter.sort(nameComparator);
                            adapter.notifyDataSetChanged();

                            refreshState();

                            if (listener != null)
                                listener.onHubsChanged();
                        }
                    }
                }
            );
        }

        @Override
        public void onDeviceLost(final HubDevice device) {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // remove returns false for a device that is not listed, so nothing is
                        // redrawn or reported.
                        if (items.remove(device)) {
                            adapter.notifyDataSetChanged();

                            refreshState();

                            if (listener != null)
                                listener.onHubsChanged();
                        }
                    }
                }
            );
        }

        @Override
        public void onDeviceChanged(final HubDevice oldDevice, final HubDevice newDevice) {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The new device is added only when the old one was listed; a change for
                        // an unlisted device is dropped.
                        if (items.remove(oldDevice)) {
                            adapter.add(newDevice);

                            adapter.sort(nameComparator);
                            adapter.notifyDataSetChanged();

                            refreshState();

                            if (listener != null)
                                listener.onHubsChanged();
                        }
                    }
                }
            );
        }

        @Override
        public void onScanStarted() {}

        @Override
        public void onScanFinished() {}

        @Override
        public void onScanError(final int errorCode) {}
    }

    /**
     * Reset in onResume. The receiver measures against it.
     */
    long lastScanTime = System.currentTimeMillis();

    /**
     * lastScanTime is set only in onResume, so after the first 200 ms every broadcast restarts the
     * scan. Example: resumed at t, a broadcast at t+150 is dropped, while one at t+300 clears the
     * list and scans again.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            // Ignore broadcasts received within 200 ms of resuming
            if (System.currentTimeMillis() - lastScanTime > 200) {
                startScan();
                refreshState();
            }
        }
    };

    /**
     * Casts both items to HubDevice and orders their names with the default-locale Collator.
     */
    final Comparator nameComparator = new Comparator() {
        private Collator collator = Collator.getInstance();

        int compareNames(final HubDevice lhs, final HubDevice rhs) {
            return collator.compare(lhs.getName(), rhs.getName());
        }

        @Override
        public int compare(final Object lhs, final Object rhs) {
            return compareNames((HubDevice)lhs, (HubDevice)rhs);
        }
    };

    // Removes the double quotes Android puts around an SSID
    private static String stripQuotes(final String ssid) {
        // Example: "Home" with its quotes becomes Home; a lone quote character (length 1), an
        // unquoted name and null come back unchanged.
        if (ssid == null) {
            return null;
        }
        int len = ssid.length();

        return len > 1 && ssid.charAt(0) == '"' && ssid.charAt(len - 1) == '"'
                ? ssid.substring(1, len - 1)
                : ssid;
    }

    private void showList() {
        hubList.setVisibility(View.VISIBLE);
        noDevicesOverlay.setVisibility(View.GONE);
        noWifiOverlay.setVisibility(View.GONE);
    }

    /**
     * Falls back to the no-Wi-Fi overlay when there is no local network. The SSID is used only
     * when Wi-Fi is connected and WifiManager returned connection info. If that gives no SSID or
     * an empty one, the unknown-Wi-Fi string is shown.
     */
    private void showSearching(final Context context) {
        if (context == null)
            return;

        hubList.setVisibility(View.GONE);
        noDevicesOverlay.setVisibility(View.VISIBLE);
        noWifiOverlay.setVisibility(View.GONE);

        if (!NetworkUtils.hasLocalNetwork(context)) {
            showNoWifi(context);
            return;
        }

        String wifiString = null;
        if (NetworkUtils.isWifiConnected(context))
            if (wifiManager != null) {
                WifiInfo conn = wifiManager.getConnectionInfo();
                if (conn != null)
                    wifiString = stripQuotes(conn.getSSID());
            }

        String wifiName = !TextUtils.isEmpty(wifiString)
                ? wifiString
                : context
                        .getResources()
                        .getString(R.string.searching_for_devices_unknown_wifi);
        String searchingText = context
                .getResources()
                .getString(R.string.searching_for_devices_on_network, wifiName);
        noDevicesStatus.setText(searchingText);
        noDevicesHint.setText(wifiName);
    }

    /**
     * The button offers to connect when Wi-Fi is enabled and to enable it otherwise; a null
     * WifiManager counts as disabled.
     */
    private void showNoWifi(final Context context) {
        if (context == null)
            return;

        hubList.setVisibility(View.GONE);
        noDevicesOverlay.setVisibility(View.GONE);
        noWifiOverlay.setVisibility(View.VISIBLE);

        noWifiHint.setText("");
        int buttonTextId = wifiManager != null && wifiManager.isWifiEnabled()
                ? R.string.action_connect_wifi
                : R.string.action_enable_wifi;
        noWifiButton.setText(
                context.getResources().getString(buttonTextId)
        );
    }

    /**
     * Does nothing when detached. Otherwise it picks in order: with no connection it shows
     * no-Wi-Fi and calls onWifiUnavailable; with a non-empty adapter it shows the list; else it
     * shows searching and calls onSearching. showSearching can still switch to the no-Wi-Fi
     * overlay, and then onSearching is what the listener hears.
     */
    private void refreshState() {
        Activity activity = getActivity();
        if (activity == null)
            return;

        if (!NetworkUtils.hasConnection(activity)) {
            showNoWifi(activity);
            if (listener != null) listener.onWifiUnavailable();
        } else if (adapter != null && adapter.getCount() > 0)
            showList();
        else {
            showSearching(activity);
            if (listener != null) listener.onSearching();
        }
    }

    /**
     * Posted by startScan so the overlays update even when the scan reports nothing.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshState();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Undoes what onResume sets up: stops scanning, unregisters the receiver and drops any pending
        // refresh.
        scanner.stopScan();

        getActivity().unregisterReceiver(wifiReceiver);
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        lastScanTime = System.currentTimeMillis();
        final IntentFilter intents = new IntentFilter();
        intents.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        intents.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        intents.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intents.addAction("android.bluetooth.adapter.action.STATE_CHANGED");

        // Paired with the unregister in onPause, so broadcasts arrive only while resumed.
        getActivity().registerReceiver(wifiReceiver, intents);

        // startScan empties the list right after this, so the searching or no-Wi-Fi state appears
        // only when refreshTask runs 250 ms later.
        showList();
        startScan();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The scanner exists only between onStart and onStop, so startScan must not run outside that span.
        scanner = new HubScanner(getActivity());
    }

    /**
     * Needs the adapter from onAttach and the scanner from onStart. Rows from a previous scan
     * disappear at once, and scanning is stopped and started again. Removing refreshTask before
     * posting it leaves a single pending refresh.
     */
    public void startScan() {
        items.clear();
        adapter.notifyDataSetChanged();
        if (listener != null) listener.onHubsChanged();

        scanner.stopScan();
        scanner.startScan(scanCallback, handler);
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 250);
    }

    @Override
    public void onStop() {
        super.onStop();

        scanner.release();
        scanner = null;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The listener is the attaching context itself, so any context that does not implement
        // Listener fails here.
        if (!(context instanceof Listener)) {
            throw new ClassCastException(
                context.toString() + " must implement OnSelectListener"
            );
        }

        listener = (Listener) context;

        // Rows come from the getView below, which inflates its own layout, so the -1 resource id
        // is not used for them.
        adapter = new ArrayAdapter<HubDevice>(context, -1, items) {
            @Override
            public View getView(final int position, View v, final ViewGroup parent) {
                if (v == null)
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hub_android, parent, false);

                RelativeLayout row = (RelativeLayout)v;
                TextView item = (TextView)row.findViewById(R.id.list_item_hub);

                item.setText(getItem(position).getName());
                lastItemLabel=getItem(position).getName().toString();

                View separator = v.findViewById(R.id.separator);

                // Every row but the last shows a separator; with three hubs, rows 0 and 1 show it
                // and row 2 hides it.
                if (position != getCount() - 1) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    separator.setVisibility(View.GONE);
                }

                return v;
            }

        };

        wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so callbacks arriving after detach skip the listener through their null checks.
        listener = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ContextSetup.apply(getContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());

        View fragmentView = inflater.inflate(R.layout.fragment_hub_list_android, container, false);
        hubList = (ListView)fragmentView.findViewById(R.id.hubs);
        hubList.setAdapter(adapter);

        hubList.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
                    // The tapped hub goes into the static selectedDevice before the listener is
                    // called. Analytics are logged only when a listener is present, with the name
                    // as item id and the device's string form as a user property.
                    final HubDevice selected = HubListFragment.this.adapter.getItem(position);
                    selectedDevice=selected;
                    final Listener listener = HubListFragment.this.listener;
                    if (listener != null) {
                        listener.onHubSelected(selected);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedDevice.getName().toString());
                        mFirebaseAnalytics.setUserProperty("Android_TV_Name", String.valueOf(selectedDevice));
                        mFirebaseAnalytics.logEvent("Android_TV_Listed", bundle);
                    }
                }
            }
        );

        noWifiOverlay = fragmentView.findViewById(R.id.no_wifi_error_overlay);
        noDevicesOverlay = fragmentView.findViewById(R.id.no_devices_error_overlay);

        noWifiButton = (Button)fragmentView.findViewById(R.id.no_wifi_error_button);
        noWifiButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
            }
        );

        noWifiHint = (TextView)fragmentView.findViewById(R.id.no_wifi_error_hint);
        noDevicesHint = (TextView)fragmentView.findViewById(R.id.no_devices_error_hint);
        noDevicesStatus = (TextView)fragmentView.findViewById(R.id.no_devices_error_status);

        return fragmentView;
    }

    /**
     * Implemented by the hosting activity. onHubsChanged follows every list change, while
     * onWifiUnavailable and onSearching come from refreshState.
     */
    public interface Listener {
        void onHubsChanged();

        void onWifiUnavailable();
        void onSearching();
        void onHubSelected(HubDevice selectedDevice);
    }
}
