// Stand-in for a TV (a device, not rebuilt): it runs on loopback, answers discovery, asks a new
// phone to pair and shows (prints, and returns from pin()) a random PIN, checks it, records every
// line and key it receives, keeps one text field that it can focus (sending it to the phone) and
// applies the phone's edits to it, counts voice audio and answers PING. TVs made with the same
// discovery port answer the same probes, like TVs on one network.
package tv.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StandInTv implements Closeable {
    private static final Map<Integer, Discovery> NETWORKS = new HashMap<>();
    private static final Random RANDOM = new Random();

    private final ServerSocket server;
    private final Discovery discovery;
    private final List<String> received = new ArrayList<>();
    private final Set<String> paired = new HashSet<>();
    private final List<OutputStream> phones = new ArrayList<>();
    private volatile String name;
    private volatile boolean answering = true;
    private String pin;
    private StringBuilder field = new StringBuilder();
    private int selectionStart, selectionEnd, composeStart = -1, composeEnd = -1;
    private int audioBytes;

    /**
     * A TV on loopback; discoveryPort 0 starts a new network on a free port.
     */
    public StandInTv(String name, int discoveryPort) throws IOException {
        this.name = name;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        synchronized (NETWORKS) {
            Discovery network = NETWORKS.get(discoveryPort);
            if (network == null) {
                network = new Discovery(discoveryPort);
                NETWORKS.put(network.socket.getLocalPort(), network);
            }
            discovery = network;
            discovery.tvs.add(this);
        }
        start(this::accept);
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task, "StandInTv");
        thread.setDaemon(true);
        thread.start();
    }

    public int getDiscoveryPort() {
        return discovery.socket.getLocalPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void rename(String newName) {
        name = newName;
    }

    /**
     * While false, PINGs go unanswered, as from a TV that hangs.
     */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized String pin() {
        return pin;
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /**
     * The keys received, each as "code action".
     */
    public synchronized List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (String line : received) {
            if (line.startsWith("KEY ")) {
                keys.add(line.substring(4));
            }
        }
        return keys;
    }

    public synchronized String fieldText() {
        return field.toString();
    }

    public synchronized int audioBytes() {
        return audioBytes;
    }

    /**
     * Focuses the text field and sends it to the phone.
     */
    public synchronized void focusField(String text, String hint) {
        field = new StringBuilder(text);
        selectionStart = selectionEnd = text.length();
        composeStart = composeEnd = -1;
        // 1 is a plain text field, 6 its Done action.
        sendToPhones("IME 1 6 " + selectionStart + " " + selectionEnd + " " + encode(hint) + " " + encode(text));
    }

    public synchronized void closeField() {
        sendToPhones("NOIME");
    }

    public synchronized void sendCompletions(String... completions) {
        StringBuilder line = new StringBuilder("COMPLETIONS");
        for (String completion : completions) {
            line.append(' ').append(encode(completion));
        }
        sendToPhones(line.toString());
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket phone = server.accept();
                start(() -> serve(phone));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket phone) {
        try (Socket socket = phone) {
            OutputStream out = socket.getOutputStream();
            synchronized (this) {
                phones.add(out);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String phoneName = null;
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split(" ");
                synchronized (this) {
                    received.add(line);
                    if (fields[0].equals("HELLO")) {
                        phoneName = fields[1];
                    }
                    if ((fields[0].equals("HELLO") && !paired.contains(phoneName)) || fields[0].equals("PIN") && !fields[1].equals(pin)) {
                        if (fields[0].equals("PIN")) {
                            send(out, "BADPIN");
                        }
                        pin = String.format("%04d", RANDOM.nextInt(10000));
                        System.out.println("TV " + name + " shows PIN " + pin);
                        send(out, "PAIR");
                    } else if (fields[0].equals("HELLO") || fields[0].equals("PIN")) {
                        paired.add(phoneName);
                        pin = null;
                        send(out, "READY");
                    } else if (fields[0].equals("PING") && answering) {
                        send(out, "PONG");
                    } else {
                        edit(fields);
                    }
                }
            }
        } catch (IOException e) {
            // The phone or the TV closed the connection.
        }
    }

    /**
     * Applies one edit of the phone's to the field, like an InputConnection on the TV.
     */
    private void edit(String[] fields) {
        switch (fields[0]) {
            case "COMMIT":
            case "COMPOSE":
                String text = decode(fields.length > 2 ? fields[2] : "");
                int start = composeStart >= 0 ? composeStart : selectionStart;
                int end = composeStart >= 0 ? composeEnd : selectionEnd;
                field.replace(start, end, text);
                selectionStart = selectionEnd = start + text.length();
                composeStart = fields[0].equals("COMPOSE") ? start : -1;
                composeEnd = fields[0].equals("COMPOSE") ? selectionEnd : -1;
                break;
            case "REGION":
                composeStart = clamp(Integer.parseInt(fields[1]));
                composeEnd = clamp(Integer.parseInt(fields[2]));
                break;
            case "FINISH":
                composeStart = composeEnd = -1;
                break;
            case "DELETE":
                int after = Math.min(field.length(), selectionEnd + Integer.parseInt(fields[2]));
                field.delete(selectionEnd, after);
                int before = Math.max(0, selectionStart - Integer.parseInt(fields[1]));
                field.delete(before, selectionStart);
                selectionEnd -= selectionStart - before;
                selectionStart = before;
                composeStart = composeEnd = -1;
                break;
            case "SELECT":
                selectionStart = clamp(Integer.parseInt(fields[1]));
                selectionEnd = clamp(Integer.parseInt(fields[2]));
                break;
            case "AUDIO":
                audioBytes += Base64.getDecoder().decode(fields[1]).length;
                break;
        }
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(field.length(), position));
    }

    private void sendToPhones(String line) {
        for (OutputStream out : phones) {
            send(out, line);
        }
    }

    private static void send(OutputStream out, String line) {
        try {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // That phone is gone.
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Stops answering discovery and closes every connection, as a TV that is switched off.
     */
    @Override
    public void close() throws IOException {
        synchronized (NETWORKS) {
            discovery.tvs.remove(this);
            if (discovery.tvs.isEmpty()) {
                NETWORKS.remove(getDiscoveryPort());
                discovery.socket.close();
            }
        }
        server.close();
        synchronized (this) {
            for (OutputStream out : phones) {
                out.close();
            }
        }
    }

    /**
     * One network's discovery port: every TV on it answers each DISCOVER.
     */
    private static class Discovery {
        final DatagramSocket socket;
        final List<StandInTv> tvs = new ArrayList<>();

        Discovery(int port) throws IOException {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            start(this::answer);
        }

        private void answer() {
            byte[] buffer = new byte[64];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                    socket.receive(probe);
                    if (!new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8).equals("DISCOVER")) {
                        continue;
                    }
                    List<StandInTv> answering;
                    synchronized (NETWORKS) {
                        answering = new ArrayList<>(tvs);
                    }
                    for (StandInTv tv : answering) {
                        byte[] answer = ("TV " + tv.getPort() + " " + encode(tv.name)).getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // Closed with the last TV.
                }
            }
        }
    }
}
