// Stand-in for the tracking server, which can't be had here. Run as
// `java stubs/TrackingServer.java PORT...`: it listens for UDP on 127.0.0.1 on each given port,
// prints the port and each frame as received (UTF-8), and replies "+TRANS:ACKLOC," followed by
// the number of frames it has acknowledged on that port so far.

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class TrackingServer {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java stubs/TrackingServer.java PORT...");
            System.exit(2);
        }
        for (String arg : args) {
            DatagramSocket socket = new DatagramSocket(Integer.parseInt(arg), InetAddress.getLoopbackAddress());
            new Thread(() -> serve(socket)).start();
            System.out.println("listening on 127.0.0.1:" + arg);
        }
    }

    private static void serve(DatagramSocket socket) {
        int acknowledged = 0;
        byte[] buffer = new byte[65535];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String frame = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                System.out.println(socket.getLocalPort() + ": " + frame);
                acknowledged++;
                byte[] reply = ("+TRANS:ACKLOC," + acknowledged).getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                System.err.println(socket.getLocalPort() + ": " + e);
            }
        }
    }
}
