package com.heytap.smarthome.api.autoscan.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 用MulticastSocket对象来实现发送与接收，
 * 需要加入组播组(joinGroup)
 * <p>
 */
public class SSDPSocket {
    /** Where M-SEARCH goes (the SSDP multicast group unless set) and the port used. */
    public static String HOST = "239.255.255.250";
    public static int PORT = 1900;

    private MulticastSocket multicastSocket;
    private InetAddress inetAddress;

    public SSDPSocket() throws IOException {
        // Binds the SSDP port (PORT), so construction fails if another socket in the process already
        // holds it without reuse.
        multicastSocket = new MulticastSocket(PORT);
        // After 2000 ms receive throws SocketTimeoutException instead of blocking, which ends the
        // caller's receive loop.
        multicastSocket.setSoTimeout(2000); // 等待接收数据超时时间
        inetAddress = InetAddress.getByName(HOST);
        if (inetAddress.isMulticastAddress()) {
            try {
                multicastSocket.joinGroup(inetAddress);
            } catch (IOException e) {
                multicastSocket.close();
                throw e;
            }
        }
    }

    public void close() {
        if (multicastSocket != null) {
            multicastSocket.close();
        }
    }

    public DatagramPacket receive() throws IOException {
        // Replies longer than 1024 bytes are truncated; the unused tail stays zero-filled.
        byte[] buf = new byte[1024];
        DatagramPacket dp = new DatagramPacket(buf, buf.length); // 接收数据长度
        multicastSocket.receive(dp);
        return dp;
    }

    public void send(String content) throws IOException {
        DatagramPacket dp = new DatagramPacket(
                // 默认组播地址和端口与接收一致
                content.getBytes(), content.length(), // 发送数据与长度
                inetAddress, PORT);
        multicastSocket.send(dp);
    }
}
