package client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import devices.HubDevice;

/**
 * A session with one TV over TCP: UTF-8 lines, fields split by one space, free text URL-encoded.
 * Connecting and writing run on one worker thread, reading on another; the listener hears of
 * both from those threads.
 */
public class RemoteClient {
    static final int CONNECT_TIMEOUT = 3000;

    private final HubDevice hub;
    private final Listener listener;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Socket socket;
    private volatile boolean closed;

    public RemoteClient(HubDevice hub, Listener listener) {
        this.hub = hub;
        this.listener = listener;
    }

    /**
     * Opens the connection and introduces the phone by name.
     */
    public void connect(final String name) {
        writer.execute(() -> {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(hub.getAddress(), hub.getPort()), CONNECT_TIMEOUT);
                if (closed) {
                    socket.close();
                    return;
                }
                write("HELLO " + encode(name));
            } catch (IOException e) {
                closed = true;
                release();
                listener.onConnectFailed(this, e);
                return;
            }
            listener.onOpened(this);
            new Thread(this::read, "RemoteClient").start();
        });
    }

    private void read() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                listener.onLine(this, line);
            }
        } catch (IOException e) {
            // Closed by either side: reported below.
        }
        close();
    }

    private void write(String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Queues one line. A line that cannot be written closes the session; after close it is dropped.
     */
    public void send(final String line) {
        if (closed) {
            return;
        }
        try {
            writer.execute(() -> {
                try {
                    write(line);
                } catch (IOException e) {
                    close();
                }
            });
        } catch (RejectedExecutionException e) {
            // Closed since the check above.
        }
    }

    /**
     * Ends the session once; the listener hears onClosed.
     */
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        release();
        listener.onClosed(this);
    }

    private void release() {
        writer.shutdown();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static String encode(CharSequence text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public interface Listener {
        void onOpened(RemoteClient client);

        void onConnectFailed(RemoteClient client, IOException error);

        void onLine(RemoteClient client, String line);

        void onClosed(RemoteClient client);
    }

    /**
     * The TV refused the PIN.
     */
    public static class PairingException extends Exception {
        public PairingException(String message) {
            super(message);
        }
    }
}
