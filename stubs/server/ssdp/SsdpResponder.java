package server.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the smart-home devices on the LAN that answer SSDP: a responder on this machine
 * (127.0.0.2, a free port) that answers each "M-SEARCH" for "ST: iot:rootdevice" with one
 * "HTTP/1.1 200 OK" reply per device, carrying its "IOT: uuid:..::type:..::name:..::manufacture:.."
 * header. DEVICES holds those header values (the launcher and tests add them).
 */
public final class SsdpResponder {
    public static final List<String> DEVICES = new CopyOnWriteArrayList<>();
    private static DatagramSocket socket;

    private SsdpResponder() {
    }

    /** Starts once; returns {host, port} that M-SEARCH is to go to. */
    public static synchronized Object[] start() throws IOException {
        if (socket == null) {
            int port;
            try (DatagramSocket probe = new DatagramSocket(0)) {
                port = probe.getLocalPort();
            }
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress("127.0.0.2", port));
            Thread thread = new Thread(SsdpResponder::serve, "ssdp-responder");
            thread.setDaemon(true);
            thread.start();
        }
        return new Object[]{"127.0.0.2", socket.getLocalPort()};
    }

    private static void serve() {
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
                if (!text.startsWith("M-SEARCH") || !text.contains("ST: iot:rootdevice")) {
                    continue;
                }
                for (String device : DEVICES) {
                    byte[] reply = ("HTTP/1.1 200 OK\r\nST: iot:rootdevice\r\nIOT: " + device + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
