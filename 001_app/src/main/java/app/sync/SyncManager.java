/*
 * Runs LAN discovery of other players over one UDP socket on a background thread, which starts
 * when the first listener is added and stops when the last is removed. On each interval the thread
 * sends a probe and expires stale hosts. Between intervals it receives datagrams with a short
 * timeout, so the interval check keeps running. Answers fill the shared host map, which the main
 * thread reads through getHosts and getConnectedHost. Listener callbacks are posted to the main
 * looper. sendToHosts reuses the socket and each host's answer address to reach the other players.
 */
package app.sync;

import android.os.Handler;
import android.os.Looper;

import com.melrizo.player.util.Logger;
import com.melrizo.player.util.synctime.client.Host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.settings.AppSettings;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the other players on the LAN. While anyone listens it sends a probe to the discovery
 * address of the settings every PROBE_INTERVAL ms; players answer it, and each answer makes its
 * sender a host.
 * A host not heard for three intervals is dropped. This player answers others' probes except in
 * sync mode 2 (slave only). The connected host follows the sync mode of the settings: 0 the host
 * with the lowest address, unless this player's own address is lower; 1 the host chosen by
 * address; 2 the first host; 3 (master only) none.
 */
public class SyncManager {

    /**
     * Used both as the port this player binds to and as the port for a discovery address given
     * without one.
     */
    public static final int PORT = 47800;
    /**
     * A datagram counts only when its whole decoded text equals one of these two texts, so any
     * extra bytes make it ignored.
     */
    public static final String PROBE = "player-sync-probe";
    public static final String ANSWER = "player-sync-answer";
    /**
     * Also the unit of expiry: a host whose last answer is more than 3 * 5000 = 15000 ms old is
     * dropped at the next probe.
     */
    static final long PROBE_INTERVAL = 5000L;

    private final AppSettings settings;
    private final int localPort;
    /**
     * Every listener callback goes through this handler, so listeners run on the main thread
     * whichever thread caused the change.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the main-thread loops over listeners see a stable list while listeners are
     * added or removed.
     */
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
    /** Host address -> (host, time last heard, socket address it answered from). */
    private final Map<String, Object[]> hosts = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Set and cleared only inside the synchronized start and stop; a non-null thread is what marks
     * discovery as running.
     */
    private DatagramSocket socket;
    private Thread thread;

    /** On PORT, where the players on the LAN listen. */
    public SyncManager(AppSettings settings) {
        this(settings, PORT);
    }

    /** localPort 0 takes any free port. */
    public SyncManager(AppSettings settings, int localPort) {
        this.settings = settings;
        this.localPort = localPort;
    }

    public void addListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Called on every add, but it returns at once while the thread runs, so only the first
        // listener opens the socket.
        start();
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
        // Removing the last listener closes the socket and empties the host map, so a later add
        // starts afresh with no hosts.
        if (listeners.isEmpty()) {
            stop();
        }
    }

    public List<Host> getHosts() {
        List<Host> list = new ArrayList<>();
        // Iterating a synchronizedMap view needs the map's own lock. The list comes out in the
        // order in which each host first answered.
        synchronized (hosts) {
            for (Object[] entry : hosts.values()) {
                list.add((Host) entry[0]);
            }
        }
        return list;
    }

    public Host getConnectedHost() {
        List<Host> list = getHosts();
        int mode = settings.getSyncMode();
        // Both mode 3 and an empty host list give no connected host.
        if (list.isEmpty() || mode == 3) {
            return null;
        }
        if (mode == 1) {
            for (Host host : list) {
                // Only an exact match of the dotted address text with the stored sync host counts;
                // no match gives null.
                if (host.address.getHostAddress().equals(settings.getSyncHost())) {
                    return host;
                }
            }
            return null;
        }
        if (mode == 2) {
            // Mode 2 takes the host that answered first, because getHosts keeps that order.
            return list.get(0);
        }
        Host lowest = list.get(0);
        for (Host host : list) {
            if (compare(host.address, lowest.address) < 0) {
                lowest = host;
            }
        }
        for (String own : getAddresses()) {
            try {
                if (compare(InetAddress.getByName(own), lowest.address) < 0) {
                    return null;
                }
            } catch (IOException e) {
                // A literal address never needs a lookup.
            }
        }
        return lowest;
    }

    /** This player's own IPv4 addresses on the LAN. */
    public List<String> getAddresses() {
        // Gathers every non-loopback IPv4 address over all interfaces. If listing fails, the error
        // is logged and what was gathered so far is returned, possibly an empty list.
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (IOException | NullPointerException e) {
            Logger.error("SyncManager::getAddresses " + e);
        }
        return addresses;
    }

    private static int compare(InetAddress a, InetAddress b) {
        byte[] x = a.getAddress();
        byte[] y = b.getAddress();
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            // Masks each byte so it compares as unsigned. Without the mask, 200 would read as -56
            // and sort below 10. With a common prefix, the shorter address sorts first.
            int d = (x[i] & 0xff) - (y[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return x.length - y.length;
    }

    private synchronized void start() {
        if (thread != null) {
            return;
        }
        try {
            // Broadcast is enabled so that the discovery address may be a broadcast address. The
            // 500 ms timeout bounds each receive, so the loop rechecks the probe time and the
            // interrupt flag.
            socket = new DatagramSocket(localPort);
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
        } catch (IOException e) {
            Logger.error("SyncManager::start " + e);
            // When the socket can't be opened, no thread starts and no onSyncStarted is sent; the
            // next addListener tries again.
            return;
        }
        // The thread keeps its own socket. After a stop and a new start, the old thread sees its
        // socket closed and ends instead of using the new one.
        DatagramSocket own = socket;
        thread = new Thread(() -> run(own), "SyncManager");
        thread.start();
        // Posted, so onSyncStarted runs on the main thread after start has returned.
        mainHandler.post(() -> {
            for (SyncListener listener : listeners) {
                listener.onSyncStarted();
            }
        });
    }

    private synchronized void stop() {
        if (thread == null) {
            return;
        }
        thread.interrupt();
        // Closing the socket makes a blocked receive throw. The loop then finds the socket closed,
        // logs nothing and exits.
        socket.close();
        thread = null;
        // Clearing the hosts here sends no status notification.
        hosts.clear();
    }

    private void run(DatagramSocket own) {
        // Zero makes the first pass probe at once.
        long nextProbe = 0;
        // A longer datagram is cut to 256 bytes, so its text can't equal either payload.
        byte[] buffer = new byte[256];
        // Read once per thread, so an address gained later is not in this list.
        List<String> ownAddresses = getAddresses();
        while (!Thread.currentThread().isInterrupted() && !own.isClosed()) {
            try {
                long now = System.currentTimeMillis();
                if (now >= nextProbe) {
                    String[] target = settings.getSyncDiscoveryAddress().split(":");
                    send(own, PROBE, new InetSocketAddress(target[0], target.length > 1 ? Integer.parseInt(target[1]) : PORT));
                    nextProbe = now + PROBE_INTERVAL;
                    // Expiry runs only on probe passes, so a silent host lasts roughly 15 to 20 s
                    // before it is dropped.
                    expireHosts(now);
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    own.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A timeout just loops back to the probe check.
                    continue;
                }
                String sender = packet.getAddress().getHostAddress();
                // Only a datagram from one of this player's addresses and from its own port is
                // skipped. A second player on the same machine with another port is still heard.
                if (ownAddresses.contains(sender) && packet.getPort() == own.getLocalPort()) {
                    continue;   // our own broadcast
                }
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // The answer goes to the sender's address and port, where its socket listens. In
                // mode 2 this player stays silent, so the others never list it.
                if (PROBE.equals(text) && settings.getSyncMode() != 2) {
                    send(own, ANSWER, (InetSocketAddress) packet.getSocketAddress());
                } else if (ANSWER.equals(text)) {
                    // A known host only gets its time refreshed. Only a new host triggers a
                    // notification, so listeners hear of changes to the set, not of every answer.
                    Object[] old = hosts.get(sender);
                    if (old != null) {
                        old[1] = now;
                    } else {
                        hosts.put(sender, new Object[]{new Host(packet.getAddress()), now, packet.getSocketAddress()});
                        notifyStatus();
                    }
                }
            } catch (IOException e) {
                // After stop has closed the socket, the receive failure is expected and is not
                // logged.
                if (!own.isClosed()) {
                    Logger.error("SyncManager::run " + e);
                }
            }
        }
    }

    private void expireHosts(long now) {
        boolean removed;
        synchronized (hosts) {
            // removeIf on the values view removes entries from the map itself. It runs under the
            // map lock, which iteration of the view requires.
            removed = hosts.values().removeIf(entry -> now - (Long) entry[1] > 3 * PROBE_INTERVAL);
        }
        if (removed) {
            notifyStatus();
        }
    }

    /** Sends the text to every host, where it answered from, off the calling thread. */
    public void sendToHosts(String text) {
        DatagramSocket own = socket;
        List<Object[]> entries;
        synchronized (hosts) {
            // Copied under the lock, so the io thread sends to a fixed list while discovery goes
            // on changing the map.
            entries = new ArrayList<>(hosts.values());
        }
        Completable.fromAction(() -> {
            for (Object[] entry : entries) {
                // Each host gets the text at the address its answer came from. The first failing
                // send ends the loop and is logged, so the hosts after it miss that text.
                send(own, text, (InetSocketAddress) entry[2]);
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, e -> Logger.error("SyncManager::sendToHosts " + e));
    }

    private static void send(DatagramSocket socket, String text, InetSocketAddress target) throws IOException {
        // UTF-8, matching the decoding in run.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, target));
    }

    private void notifyStatus() {
        mainHandler.post(() -> {
            // The host list and the connected host are computed when the post runs, not when the
            // change happened. The connected host is one of the same Host objects, so indexOf
            // finds its position.
            List<Host> list = getHosts();
            Host connected = getConnectedHost();
            int index = connected != null ? list.indexOf(connected) : -1;
            for (SyncListener listener : listeners) {
                listener.onSyncStatusChanged(index, list.size());
            }
        });
    }
}
