/*
 * Sends each queued text frame as one UDP datagram to a server chosen by a country code and a
 * platform name. It then waits up to one second for a reply and treats a reply whose first
 * comma-separated field is "+TRANS:ACKLOC" as an acknowledgement. sendFrames holds the whole flow:
 * it resolves the destination per frame, passes it through serverAddress so a system property can
 * replace the host, sends and receives on the same socket, and collects acknowledged frames in a
 * side list. The caller's list is changed only after the loop ends and only when the result is 1,
 * so it stays whole while it is walked by index.
 */
package com.dranetia.bgloc;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;

/**
 * Has no fields, so separate calls share nothing except whatever list the caller passes in.
 */
public class DetektorSendFrame {


    /**
     * Returns 1 when the last reply waited for is the acknowledgement, else 0, and only when it
     * returns 1 removes the acknowledged frames from pendingFrames. country and gpsPlatform
     * must not be null, since equals is called on them. A SocketException is thrown only when the
     * socket cannot be created. Errors while sending a single frame are logged, and the loop moves
     * on to the next frame.
     */
    public int sendFrames(LinkedList<String> pendingFrames, String country, String gpsPlatform) throws SocketException {

        // Overwritten by each frame that reaches the reply check or times out, so after the loop
        // it holds the outcome of the last such frame. Frames that fail earlier leave it as it
        // was, and so does a country code that matches no branch. For an empty list or an unknown
        // code it stays at the starting 0.
        int sendSuccess = 0;

        // Progress goes to standard output, while failures further down go through Log.
        System.out.println("Plataforma: " + gpsPlatform);
        // One socket on an ephemeral local port is used for every frame until one gets no reply,
        // so each reply comes back to the same port the frame left from.
        DatagramSocket datagramSocket = new DatagramSocket();
        // Frames are collected here instead of being removed at once. Removing from pendingFrames
        // while the index loop walks it would shift later frames down one place: removing index 0
        // of [A, B, C] moves B to index 0 while i goes on to 1 and reaches C, so B is never sent.
        LinkedList<String> acknowledged = new LinkedList<>();

        // size() is read on every pass, but nothing in the loop changes the list, so the number of
        // passes equals the starting size. An empty list sends nothing and goes straight to the
        // close after the loop.
        for(int i = 0; i < pendingFrames.size(); i++ ) {

            System.out.println("PROCESANDO TRAMA::" + pendingFrames.get(i));

            String frame = pendingFrames.get(i);
            // getBytes uses the platform default charset, the same one the reply is decoded with
            // further down.
            byte[] byteFrame = frame.getBytes();

            // One try per frame: an exception caught at the bottom of this try ends only the
            // current frame, and the loop goes on with the next frame on whatever socket is
            // current.
            try{

                // Country codes are matched exactly and case-sensitively. A code outside this
                // chain, such as "SV" in upper case, matches no branch, so the frame is neither
                // sent nor counted.
                if (country.equals("sv")) {

                    System.out.println("Pais:El Salvador");
                    // Both values are replaced in each arm of the platform test below, so these
                    // starting values never reach a send.
                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    // Only the exact string "tracking" takes the first arm; any other value, the
                    // empty string included, takes the second.
                    if(gpsPlatform.equals("tracking")) {

                        // getByName on a literal IP address only checks its form and does no name
                        // lookup. A malformed literal throws UnknownHostException, which the catch
                        // at the bottom of the loop handles.
                        internetAddress = InetAddress.getByName("203.0.113.1");
                        PORT_SEND = 18029;

                    }else{

                        internetAddress = InetAddress.getByName("203.0.113.2");
                        PORT_SEND = 14001;

                    }

                    // A SocketException from send is caught here, so the frame is skipped without
                    // waiting for a reply and sendSuccess keeps its value.
                    try {
                        // The packet length is the byte count, so a frame with non-ASCII
                        // characters goes out whole.
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        // send returns once the datagram is handed to the network stack and says
                        // nothing about delivery, so the reply below is the only sign the server
                        // got the frame.
                        datagramSocket.send(packet);

                        try {
                            // Must be set before receive: with the default of 0, receive would
                            // block until a datagram arrived, and one silent server would stall
                            // the whole call. At 1000 ms, ten frames to a silent server cost about
                            // ten seconds.
                            datagramSocket.setSoTimeout(1000);

                            // The reply is read into a fresh buffer on the same packet, so a reply
                            // longer than the frame is not cut to the frame's length.
                            packet.setData(new byte[65535]);
                            // receive also replaces the packet's address and port with the
                            // sender's. A new packet is built for each frame, so this does not
                            // carry over to the next send.
                            datagramSocket.receive(packet);

                            // getData returns the 65535-byte buffer set just above, not the
                            // frame's bytes.
                            byte[] byte_buff_msg = packet.getData();
                            // getLength is the size of the reply, not of the buffer, so the
                            // buffer's unused zero bytes stay out of msg.
                            int length = packet.getLength();

                            // Only the received length is decoded.
                            String msg = new String(byte_buff_msg, 0, length);
                            // Printed only after a reply arrives; a frame that times out is not
                            // printed here.
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            // For a reply of "+TRANS:ACKLOC,17", the first field is
                            // "+TRANS:ACKLOC" and the frame counts as acknowledged. A reply of
                            // "+TRANS:ACKLOC" with no comma is its own first field and counts too.
                            String[] resultParts = msg.split(",");

                            // The comparison is exact and case-sensitive, so a reply with a
                            // leading space or in lower case counts as a failure.
                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                // The frame string itself is stored, so the later removal works by
                                // equality, not by position.
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                // A reply that is not the acknowledgement keeps the current
                                // socket, unlike a timeout, which replaces it.
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            // The frame counts as not acknowledged, and the next frames go out
                            // on a new socket, where a late reply to this one can't be read as
                            // theirs.
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        // Logged at error level with the stack trace. The per-frame catches at the
                        // bottom log at debug level with only the exception's text.
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("gcp")){

                    // Runs the same send and receive steps as the "sv" branch; only the host and
                    // port differ.
                    System.out.println("Pais:GCP");
                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        // The "br" branch uses the same tracking host and port, so both codes
                        // reach one tracking destination.
                        PORT_SEND = 18025;

                    }else{

                        internetAddress = InetAddress.getByName("203.0.113.3");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            // Set again for each frame because the socket may have been replaced
                            // after a silent server, and a new socket starts with no timeout.
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            // A timeout after one second raises SocketTimeoutException, an
                            // IOException, so it lands in the catch below together with any other
                            // receive error.
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("ni")){

                    System.out.println("Pais:Nicaragua");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        // The tracking host and port here match the "cr" branch.
                        PORT_SEND = 18032;

                    }else{

                        // The non-tracking destination here is the same as in the "gcp" branch.
                        internetAddress = InetAddress.getByName("203.0.113.3");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            // As in every branch, the wait is bounded by the timeout set just
                            // above.
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            // The replacement socket binds a new ephemeral local port, so the
                            // server sees a different source port for the following frames.
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("gt")){

                    System.out.println("Pais:Guatemala");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        PORT_SEND = 18028;

                    }else{

                        internetAddress = InetAddress.getByName("203.0.113.9");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");
                            // Only this branch prints the first field before comparing; the
                            // decision that follows is the same as in the others.
                            System.out.println("resultParts: " + resultParts[0]);

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("cr")){

                    System.out.println("Pais:Costa Rica");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        // Shares its tracking host and port with "ni", so frames for both codes
                        // arrive at one endpoint.
                        PORT_SEND = 18032;

                    }else{

                        internetAddress = InetAddress.getByName("203.0.113.8");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("pa")){

                    System.out.println("Pais:Panama");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        PORT_SEND = 18033;

                    }else{

                        internetAddress = InetAddress.getByName("203.0.113.7");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            // The one-second timeout applies per frame, so a batch's worst-case
                            // duration grows with its size.
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("hn")){

                    System.out.println("Pais:Honduras");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        // Only the tracking port tells this branch's tracking destination apart
                        // from those of the other codes; the tracking host is the same in each
                        // branch.
                        PORT_SEND = 18030;

                    }else{

                        internetAddress = InetAddress.getByName("203.0.113.4");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            // The buffer given to receive must be large enough for the reply; at
                            // 65535 bytes it holds any UDP datagram whole.
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("co")){

                    System.out.println("Pais:Colombia");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        // Like every branch, the frame goes out once; a frame that fails stays in
                        // pendingFrames to be sent again on a later call.
                        internetAddress = InetAddress.getByName("203.0.113.1");
                        PORT_SEND = 18026;

                    }else{

                        internetAddress = InetAddress.getByName("203.0.113.5");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("es")){

                    System.out.println("Pais:Espania");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        PORT_SEND = 18024;

                    }else{

                        // For "es" with any platform other than "tracking", the frame goes to the
                        // local machine on port 80. Unless bgloc.host redirects it or a local
                        // process answers with a datagram, such a frame ends without an
                        // acknowledgement.
                        internetAddress = InetAddress.getByName("127.0.0.1");
                        PORT_SEND = 80;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("br")){

                    System.out.println("Pais:Brasil");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        PORT_SEND = 18025;

                    }else{

                        // Same local destination as the "es" non-tracking arm, with the same
                        // result for frames that get no datagram reply.
                        internetAddress = InetAddress.getByName("127.0.0.1");
                        PORT_SEND = 80;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }else if (country.equals("ve")){

                    System.out.println("Pais:Venezuela");

                    InetAddress internetAddress = null;
                    int PORT_SEND = 0;

                    if(gpsPlatform.equals("tracking")) {

                        internetAddress = InetAddress.getByName("203.0.113.1");
                        PORT_SEND = 18027;

                    }else{

                        // Every non-tracking arm except "es" and "br" uses port 14001; only the
                        // host differs from code to code.
                        internetAddress = InetAddress.getByName("203.0.113.6");
                        PORT_SEND = 14001;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(byteFrame, byteFrame.length, serverAddress(internetAddress), PORT_SEND);
                        datagramSocket.send(packet);

                        try {
                            datagramSocket.setSoTimeout(1000);

                            packet.setData(new byte[65535]);
                            // As elsewhere, a reply from any sender is accepted on this socket;
                            // the only test applied is the first-field comparison below.
                            datagramSocket.receive(packet);

                            byte[] byte_buff_msg = packet.getData();
                            int length = packet.getLength();

                            String msg = new String(byte_buff_msg, 0, length);
                            System.out.println("TRAMA ENVIADA AL SERVIDOR: " + frame);
                            System.out.println("RESULTADO: " + msg);

                            String[] resultParts = msg.split(",");

                            if(resultParts[0].equals("+TRANS:ACKLOC")) {
                                System.out.println("received: Respuesta Ok");
                                sendSuccess = 1;
                                acknowledged.add(frame);

                            }else{
                                System.out.println("received: Respuesta Fail");
                                sendSuccess = 0;
                            }

                        }catch (IOException err){
                            // Sin respuesta: se cierra el socket
                            sendSuccess = 0;
                            datagramSocket.close();
                            datagramSocket = new DatagramSocket();
                        }

                    }catch (SocketException socketException){
                        Log.e("Socket Open:", "Error:", socketException);
                    }

                }

            }catch (SocketException socketException){

                // Ends only the current frame; sendSuccess keeps the value from the last frame
                // that reached the reply stage.
                Log.d("", "FALLO EN EL SOCKET: " + socketException);

            }catch(UnknownHostException e){
                // Raised by getByName, either for the branch's host or for the bgloc.host value in
                // serverAddress, before anything is sent. The socket is kept for the next frame.
                Log.d("", "FALLO EN EL HOST: " + e);

            }catch(IOException e){
                // Reached by an IOException from send that is not a SocketException. Receive
                // errors never get here, since the inner catch takes them.
                Log.d("", "RESPUESTA: " + e);
            }
        }

        // Closes whichever socket is current, which after a timeout is the replacement, not the
        // one opened at the start. The sockets dropped on timeouts were already closed when they
        // were replaced.
        datagramSocket.close();

        // Borrar los datos de la lista

        if(sendSuccess == 1){

            // Removes only the frames that were acknowledged, one entry each.
            for(String acknowledgedFrame : acknowledged){
                // remove(Object) matches by equals and drops the first equal entry. If
                // pendingFrames is [A, A] and only the second A was acknowledged, the first A is
                // removed and one A stays.
                pendingFrames.remove(acknowledgedFrame);
            }

        }

        // Printed whether or not frames were removed, so the log shows what remains for the next
        // call.
        System.out.println("Tramas pendientes: " + pendingFrames);

        // Example: for [A, B, C] with A acknowledged, B timing out and C acknowledged,
        // acknowledged is [A, C], the result is 1 and pendingFrames becomes [B]. If C had timed
        // out instead, the result would be 0 and A would also stay in the list.
        return sendSuccess;
    }


    // The system property bgloc.host, when set, takes the place of every branch's host; the port
    // that the branch chose stays.
    private static InetAddress serverAddress(InetAddress internetAddress) throws UnknownHostException {
        // Read once per frame, so setting or clearing the property between frames takes effect
        // from the next frame.
        String host = System.getProperty("bgloc.host");
        // A property that is not set keeps the branch's address. A set one is resolved here, and a
        // name that cannot be resolved throws UnknownHostException into the per-frame catch in
        // sendFrames.
        return host == null ? internetAddress : InetAddress.getByName(host);
    }

    public void filterFrames(String frameId){

    }

}
