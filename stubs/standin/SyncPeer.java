// Stand-in for another player on the LAN (a machine that can't be had here): listens on
// 127.0.0.1, answers SyncManager's discovery probes, so SyncManager finds it as a host when
// its discovery address setting points at this peer, and records every other message it
// receives (the sync play positions).
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sync.SyncManager;

public class SyncPeer {

    private final DatagramSocket socket;
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** port 0 takes any free port. */
    public SyncPeer(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::answer, "SyncPeer");
        thread.setDaemon(true);
        thread.start();
    }

    public InetSocketAddress getAddress() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort());
    }

    /** The messages other than probes, in the order they came. */
    public List<String> getReceived() {
        return received;
    }

    private void answer() {
        byte[] buffer = new byte[256];
        byte[] answer = SyncManager.ANSWER.getBytes(StandardCharsets.UTF_8);
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (SyncManager.PROBE.equals(text)) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } else {
                    received.add(text);
                }
            } catch (IOException e) {
                // A failed send or receive: wait for the next packet.
            }
        }
    }
}
