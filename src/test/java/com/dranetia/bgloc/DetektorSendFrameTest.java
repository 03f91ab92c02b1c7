/*
 * Runs DetektorSendFrame.sendFrames against a Responder bound to loopback at the port that a
 * country and platform should reach, then checks the return value, the frames the Responder got
 * and the frames left in the list. Each Responder lives in try-with-resources, so its port is
 * freed before the next test binds it and before the list is checked. Country "sv" with platform
 * "tracking" is expected at port 18029, and any other platform at 14001. With country "zz" nothing
 * listens, and the list must stay untouched.
 */
package com.dranetia.bgloc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetektorSendFrameTest {

    @Test
    public void unknownCountryReturnsZeroAndKeepsTheList() throws Exception {
        LinkedList<String> frames = new LinkedList<>(Arrays.asList("A,1"));

        assertEquals(0, new DetektorSendFrame().sendFrames(frames, "zz", "tracking"));
        assertEquals(Arrays.asList("A,1"), frames);
    }

    @Test
    public void acknowledgedFramesArriveWholeAndClearTheList() throws Exception {
        // The non-ASCII frame checks that the text goes out as UTF-8, since the Responder decodes
        // UTF-8 and must get the same string back; two acknowledged frames still give 1, not 2.
        LinkedList<String> frames = new LinkedList<>(Arrays.asList("+RESP:GTFRI,ñandú,13.69", "A,1"));

        try (Responder server = new Responder(18029, "+TRANS:ACKLOC,1")) {
            assertEquals(1, new DetektorSendFrame().sendFrames(frames, "sv", "tracking"));
            assertEquals(Arrays.asList("+RESP:GTFRI,ñandú,13.69", "A,1"), server.frames);
        }
        assertEquals(Collections.emptyList(), frames);
    }

    @Test
    public void otherPlatformsGoToPort14001() throws Exception {
        LinkedList<String> frames = new LinkedList<>(Arrays.asList("A,1"));

        try (Responder server = new Responder(14001, "+TRANS:ACKLOC,1")) {
            assertEquals(1, new DetektorSendFrame().sendFrames(frames, "sv", "app"));
            assertEquals(Arrays.asList("A,1"), server.frames);
        }
    }

    @Test
    public void aReplyOtherThanAcklocOrNoReplyKeepsTheList() throws Exception {
        // The first reply holds +TRANS:ACKLOC but does not start with it, so a reply that only
        // contains it must not count as an acknowledgement; null keeps the Responder silent, so
        // sendFrames has to give up by itself. The reply is the assertion message, which names the
        // failing round.
        for (String reply : new String[] {"+TRANS:ERROR,+TRANS:ACKLOC", null}) {
            LinkedList<String> frames = new LinkedList<>(Arrays.asList("A,1"));

            try (Responder server = new Responder(18029, reply)) {
                assertEquals(reply, 0, new DetektorSendFrame().sendFrames(frames, "sv", "tracking"));
                assertEquals(Arrays.asList("A,1"), server.frames);
            }
            assertEquals(reply, Arrays.asList("A,1"), frames);
        }
    }

    @Test
    public void aFrameWithNoReplyStaysAndTheFramesAfterItAreStillSent() throws Exception {
        LinkedList<String> frames = new LinkedList<>(Arrays.asList("A,1", "B,2", "C,3"));

        // Only B,2 goes unanswered: A,1 and C,3 are acknowledged and removed, B,2 stays, and C,3
        // is still sent after the wait on B,2.
        try (Responder server = new Responder(18029, "+TRANS:ACKLOC,1", "B,2")) {
            assertEquals(1, new DetektorSendFrame().sendFrames(frames, "sv", "tracking"));
            assertEquals(Arrays.asList("A,1", "B,2", "C,3"), server.frames);
        }
        assertEquals(Arrays.asList("B,2"), frames);

        // Here the unanswered frame is the last one: the call returns 0, and even the acknowledged
        // A,1 stays in the list.
        frames = new LinkedList<>(Arrays.asList("A,1", "B,2"));
        try (Responder server = new Responder(18029, "+TRANS:ACKLOC,1", "B,2")) {
            assertEquals(0, new DetektorSendFrame().sendFrames(frames, "sv", "tracking"));
        }
        assertEquals(Arrays.asList("A,1", "B,2"), frames);
    }

    /**
     * Takes frames on 127.0.0.1 at a port and answers each with a reply, or not at all when it is
     * null or the frame is one of unanswered.
     */
    private static final class Responder implements AutoCloseable {
        /**
         * Written by the receiving thread and read by the test thread, hence synchronized; it
         * holds every frame received, whether answered or not.
         */
        final List<String> frames = Collections.synchronizedList(new ArrayList<>());
        private final DatagramSocket socket;
        private final Thread thread;

        /**
         * With no unanswered frames given, every received frame is answered, unless reply is null.
         */
        Responder(int port, String reply, String... unanswered) throws IOException {
            socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
            thread = new Thread(() -> {
                // 65535 bytes holds any UDP datagram. Reusing the buffer works because each frame
                // is copied into a String before the next receive.
                byte[] buffer = new byte[65535];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        String frame = new String(packet.getData(), 0, packet.getLength(), UTF_8);
                        frames.add(frame);
                        // The answer goes back to the packet's source address and port, which is
                        // where the sending socket waits for it.
                        if (reply != null && !Arrays.asList(unanswered).contains(frame)) {
                            byte[] answer = reply.getBytes(UTF_8);
                            socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    }
                } catch (IOException closed) {
                    // close() ends the loop.
                }
            });
            // Daemon, so a thread left behind by a failed test does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() throws InterruptedException {
            // Closing the socket makes the blocked receive throw, which ends the thread's loop.
            socket.close();
            // The port is let go only once the thread is out of receive.
            thread.join();
        }
    }
}
