package com.gartaro.lightpad;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A TCP lighting device on this machine, for the screen tests: answers the discovery probe on
 * ADDRESS:2430, serves the login (version, salt, HMAC-SHA256 keyed with the key prefix and its
 * password; a wrong HMAC is refused) and the keep-alive on ADDRESS:2431, and hands every other
 * frame to the subclass, which keeps the device's state. Loopback only; close() stops everything.
 * ADDRESS is its own (the tests point the app's scan at it), apart from other runs' 127.0.0.2.
 */
abstract class LoopbackDevice implements Closeable {

    static final String ADDRESS = "127.0.0.46";
    static final int TCP_PORT = 2431;

    private final byte[] id;
    private final String name;
    private final String keyPrefix;
    private final String password;
    private final DatagramSocket udp;
    private final ServerSocket server;
    private volatile Socket client;
    private volatile boolean closed;
    private byte[] salt;

    /** Logins refused so far. */
    volatile int refused;

    /** Frames received after login, opcode and payload as sent. */
    final List<byte[]> received = new CopyOnWriteArrayList<>();

    LoopbackDevice(byte[] id, String name, String keyPrefix, String password) throws IOException {
        this.id = id;
        this.name = name;
        this.keyPrefix = keyPrefix;
        this.password = password;
        InetAddress address = InetAddress.getByName(ADDRESS);
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(address, 2430));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, TCP_PORT));
        start(this::answerProbes);
        start(this::serve);
    }

    /** A frame other than login and keep-alive, received once logged in. */
    protected abstract void onCommand(byte[] frame) throws IOException;

    /** Called when the client has logged in. */
    protected void onLogin() throws IOException {
    }

    /** Frame length for the opcode at 8..9 (0 when unknown: the rest of what arrived). */
    protected int length(int opCode) {
        switch (opCode) {
            case 0x09: return 14;
            case 0x47: case 0x12: return 18;
            case 0x48: return 8 + 2 + 8 + 32 + 32 + 32;
            default: return (opCode & 0xff) == 0x3c ? 13 : 0;
        }
    }

    /** Sends one frame starting with the device id; waits a little so frames do not merge. */
    protected synchronized void send(int opCode, byte[] payload) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(10 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(id).putShort((short) opCode).put(payload);
        OutputStream out = client.getOutputStream();
        out.write(frame.array());
        out.flush();
        try {
            Thread.sleep(40);
        } catch (InterruptedException ignored) {
        }
    }

    private void answerProbes() throws IOException {
        byte[] buffer = new byte[64];
        while (!closed) {
            DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
            udp.receive(probe);
            ByteBuffer reply = ByteBuffer.allocate(58).order(ByteOrder.LITTLE_ENDIAN);
            reply.put(id).putShort((short) 1);
            reply.put(name.getBytes(StandardCharsets.UTF_8));
            reply.putShort(30, (short) 100).putInt(36, 4242).putShort(56, (short) TCP_PORT);
            udp.send(new DatagramPacket(reply.array(), 58, probe.getSocketAddress()));
        }
    }

    private void serve() throws IOException {
        while (!closed) {
            try (Socket socket = server.accept()) {
                client = socket;
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[10];
                while (true) {
                    in.readFully(head);
                    int length = length(head[8] & 0xff);
                    byte[] frame = Arrays.copyOf(head, Math.max(10, length > 0 ? length : 10 + in.available()));
                    in.readFully(frame, 10, frame.length - 10);
                    answer(frame);
                }
            } catch (IOException endOfClient) {
                client = null;
            }
        }
    }

    private void answer(byte[] frame) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        switch (frame[8] & 0xff) {
            case 0x09:
                send(0x09, new byte[]{0, 0, 0, 0x0d});
                break;
            case 0x47:
                salt = new byte[32];
                new SecureRandom().nextBytes(salt);
                send(0x47, ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                        .putLong(in.getLong(10)).putInt(0).put(salt).array());
                break;
            case 0x48:
                byte[] signed = Arrays.copyOf(frame, 82);
                boolean accepted = salt != null && Arrays.equals(Arrays.copyOfRange(frame, 50, 82), salt)
                        && Arrays.equals(Arrays.copyOfRange(frame, 82, 114), hmac(signed));
                if (!accepted) refused++;
                send(0x48, ByteBuffer.allocate(12).putLong(Long.reverseBytes(in.getLong(10)))
                        .putInt(accepted ? 0 : 10).array());
                if (accepted) onLogin();
                break;
            case 0x12:
                send(0x12, Arrays.copyOfRange(frame, 10, 18));
                break;
            default:
                if ((frame[8] & 0xff) != 0x3c) {
                    received.add(frame);
                    onCommand(frame);
                }
        }
    }

    private byte[] hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((keyPrefix + password).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void start(final IoTask task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException stopped) {
                // closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        udp.close();
        server.close();
        Socket socket = client;
        if (socket != null) socket.close();
    }

    private interface IoTask {
        void run() throws IOException;
    }
}
