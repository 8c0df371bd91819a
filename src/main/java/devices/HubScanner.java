/*
 * Finds TVs over UDP. startScan opens a broadcast-enabled DatagramSocket and gives it to a new
 * thread running scan. Each round, scan sends DISCOVER, collects answers for PROBE_INTERVAL ms,
 * then updates a miss count per TV and posts found, changed and lost events through the handler.
 * The socket field is the only state shared between callers and that thread. stopScan closes it,
 * which ends the thread's loop, and startScan calls stopScan first, so a new scan always closes
 * the old one.
 */
package devices;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import setup.ContextSetup;

/**
 * Finds TVs: it sends DISCOVER to the discovery address every PROBE_INTERVAL ms, and each TV
 * answers "TV <tcpPort> <name>". A TV that misses three probes in a row is lost; a known TV that
 * answers with a new name is changed. Callbacks run on the handler given to startScan.
 */
public class HubScanner {
    /**
     * Length of one round in ms: the probe is sent, then answers are read until this much time has
     * passed.
     */
    static final int PROBE_INTERVAL = 500;
    /**
     * A TV is lost once its count of rounds without an answer reaches this; at 500 ms a round, a
     * TV that goes silent is dropped after about 1500 ms.
     */
    static final int MISSED_PROBES = 3;

    private DatagramSocket socket;

    public HubScanner(Context context) {
    }

    public abstract static class Callback {
        public abstract void onDeviceFound(HubDevice device);

        public abstract void onDeviceLost(HubDevice device);

        public abstract void onDeviceChanged(HubDevice oldDevice, HubDevice newDevice);

        public abstract void onScanStarted();

        public abstract void onScanFinished();

        public abstract void onScanError(int errorCode);
    }

    /**
     * The discovery address and port are read once here, so a change to ContextSetup only takes
     * effect on the next startScan. If no socket can be made, the error is code 1 and no thread
     * starts.
     */
    public synchronized void startScan(final Callback callback, final Handler handler) {
        stopScan();
        final String address = ContextSetup.discoveryAddress;
        final int port = ContextSetup.discoveryPort;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (IOException e) {
            Log.w("HubScanner", "No socket for discovery", e);
            handler.post(() -> callback.onScanError(1));
            return;
        }
        // The thread keeps its own reference, so when stopScan nulls the field or a later scan
        // replaces it, this thread still sees its own socket closed and stops.
        final DatagramSocket probeSocket = socket;
        new Thread(() -> scan(probeSocket, address, port, callback, handler), "HubScanner").start();
    }

    private void scan(DatagramSocket probeSocket, String address, int port, Callback callback, Handler handler) {
        // Both maps are keyed by HubDevice equality, which is address and port alone, so a renamed
        // TV keeps its entries; known holds the last device seen for each TV.
        Map<HubDevice, Integer> missed = new HashMap<>();
        Map<HubDevice, HubDevice> known = new HashMap<>();
        handler.post(callback::onScanStarted);
        byte[] probe = "DISCOVER".getBytes(StandardCharsets.UTF_8);
        byte[] buffer = new byte[1024];
        try {
            InetAddress target = InetAddress.getByName(address);
            while (!probeSocket.isClosed()) {
                probeSocket.send(new DatagramPacket(probe, probe.length, target, port));
                // A set, so several answers from one TV in the same round count once, and the
                // first such answer is the one kept.
                Set<HubDevice> answered = new HashSet<>();
                long end = System.currentTimeMillis() + PROBE_INTERVAL;
                while (System.currentTimeMillis() < end) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        // The timeout is whatever is left of the round, floored at 1 ms because a
                        // timeout of 0 would block with no limit.
                        probeSocket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                        probeSocket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    // Limit 3 keeps the whole URL-encoded name in the third field: "TV 8080
                    // Living+Room" gives port 8080 and name "Living Room". Datagrams that do not
                    // have this shape are skipped.
                    String[] parts = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(" ", 3);
                    if (parts.length == 3 && parts[0].equals("TV")) {
                        answered.add(new HubDevice(URLDecoder.decode(parts[2], "UTF-8"),
                                packet.getAddress().getHostAddress(), Integer.parseInt(parts[1])));
                    }
                }
                for (final HubDevice device : answered) {
                    // put returns the device previously stored for this TV, or null the first
                    // time; comparing its name with the new one tells whether the TV was renamed.
                    final HubDevice oldDevice = known.put(device, device);
                    missed.put(device, 0);
                    if (oldDevice == null) {
                        handler.post(() -> callback.onDeviceFound(device));
                    } else if (!oldDevice.getName().equals(device.getName())) {
                        handler.post(() -> callback.onDeviceChanged(oldDevice, device));
                    }
                }
                // Counts rise only for TVs that sat out this round; TVs that answered were reset
                // to 0 just above.
                Iterator<Map.Entry<HubDevice, Integer>> counts = missed.entrySet().iterator();
                while (counts.hasNext()) {
                    Map.Entry<HubDevice, Integer> entry = counts.next();
                    if (answered.contains(entry.getKey())) {
                        continue;
                    }
                    entry.setValue(entry.getValue() + 1);
                    if (entry.getValue() >= MISSED_PROBES) {
                        counts.remove();
                        // The removed value is the last device seen, so onDeviceLost receives the
                        // TV's latest name.
                        final HubDevice lost = known.remove(entry.getKey());
                        handler.post(() -> callback.onDeviceLost(lost));
                    }
                }
            }
        } catch (IOException e) {
            // A closed socket means stopScan ended the scan, which is not reported as an error;
            // any other failure is reported as code 2.
            if (!probeSocket.isClosed()) {
                Log.w("HubScanner", "Discovery failed", e);
                handler.post(() -> callback.onScanError(2));
            }
        }
        // Posted however the loop ended, including after an error.
        handler.post(callback::onScanFinished);
    }

    /**
     * Closing the socket makes a receive blocked in the scan thread throw, which ends that scan.
     */
    public synchronized void stopScan() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void release() {
        stopScan();
    }
}
