/*
 * Controls the device over UDP through a socket shared by port from SocketManager. connect()
 * registers this object as the socket's listener, starts listening and sends the init datagram.
 * Incoming packets arrive in onReceiveData, where they are filtered by sender address, parsed into
 * one reused RequestSiudi7B and handed to the NetworkDeviceListener. Outgoing commands are 20-byte
 * datagrams: the device id, the trigger opcode, scene and zone as little-endian byte pairs, a
 * two-byte command code and a four-byte payload. Edit commands (dimmer, speed, colour) carry a
 * value in the payload. Trigger commands carry 01 00 00 00.
 */
package project.gartaro.dassdk.devices.siudi7b;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.stick1.Stick1;
import project.gartaro.dassdk.devices.stick3.Stick3Zone;
import project.gartaro.dassdk.network.SocketManager;
import project.gartaro.dassdk.network.udp.UDPConnection;
import project.gartaro.dassdk.network.udp.UDPListener;
import project.gartaro.dassdk.object.CircularArrayList;

public class Siudi7B extends NetworkDevice implements UDPListener {
    public static int enumPort = 2430;
    /**
     * Every outgoing datagram starts with these eight bytes, and RequestSiudi7B sets valid only
     * for incoming packets that begin with them.
     */
    public static final byte[] deviceId = {0x53, 0x69, 0x75, 0x64, 0x69, 0x5F, 0x37, 0x42};
    public static final byte[] opCodeEnumerate = {0x00, 0x00, 0x00, 0x00};
    public static final byte[] opCodePollReply = {(byte) 0xC9, 0x00};
    public static final byte[] opCodeTrigger = {0x6D, 0x00};
    public static final byte[] opCodeInit = {0x6E, 0x00};
    private final byte[] commandCodeSceneReset = {0x04, 0x00};
    private final byte[] commandCodeSceneDimmerSet = {0x05, 0x00};
    private final byte[] commandCodeSceneSpeedSet = {0x06, 0x00};
    private static final byte[] commandCodeSceneOff = {0x00, 0x00};
    private static final byte[] commandCodeSceneOn = {0x01, 0x00};
    private static final byte[] commandCodeScenePauseOff = {0x02, 0x00};
    private static final byte[] commandCodeScenePauseOn = {0x03, 0x00};
    private static final byte[] commandCodeSceneColorSet = {0x07, 0x00};
    private static final byte[] commandCodeBlackOutOn = {0x08, 0x00};
    private static final byte[] commandCodeBlackOutOff = {0x09, 0x00};
    /**
     * These are scratch arrays that each trigger call overwrites before copying them into its
     * datagram. Because they are static, all instances share them.
     */
    private static final byte[] triggerScene = {0x00, 0x00};
    private static final byte[] triggerZone = {0x00, 0x00};

    public final CircularArrayList<Stick3Zone> zones = new CircularArrayList<>();

    private String type = "";
    private int currentScene = 0;
    private int currentZone = 0;
    private byte sceneButtonMask = 0;
    private byte zoneButtonMask = 0;
    private byte sceneLedMask = 0;
    protected NetworkDeviceListener listener = null;
    private byte sliderValue = -1;
    /**
     * Created on the first received packet and then reused, so the listener is handed the same
     * object every time.
     */
    private RequestSiudi7B request = null;
    //sauvegarde du dernier trigger command
    private byte[] triggerCommand = {0x00, 0x00};
    private ArrayList<String> list0To499 = new ArrayList<String>();
    private ArrayList<String> list0To255 = new ArrayList<String>();
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};

    /**
     * For each of the ten letters, the loops add labels 0 to 50 to list0To499 (510 entries in all,
     * "A0" to "J50") and the strings "0" to "255" to list0To255 (2560 entries).
     */
    public Siudi7B(String name, InetAddress address) {
        super(name, address);
        connectPort = 2430;
        type = "Siudi_7B";
        list0To255.clear();
        list0To499.clear();
        for (String letter : letters) {
            for (int i = 0; i < 256; i++) {
                if (i <= 50) {
                    list0To499.add(letter + String.valueOf(i));
                }
                list0To255.add(String.valueOf(i));

            }
        }
    }

    /**
     * Builds the 12-byte discovery datagram: the device id followed by four zero bytes. The loop
     * returns a new array with the same contents as the buffer.
     */
    public static byte[] enumerate() {
        ByteBuffer bb = ByteBuffer.allocate(deviceId.length + opCodeEnumerate.length);
        bb.put(deviceId);
        bb.put(opCodeEnumerate);

        byte[] rawBytes = bb.array();
        byte[] buff = new byte[rawBytes.length];

        for (int i = 0, j = 0; i < rawBytes.length; i++, j++) {
            buff[j] = rawBytes[i];
        }

        return buff;
    }

    @Override
    public void connect() {

        // If the shared socket is already open, the device is marked authentified at once.
        // Otherwise connect() is called, and authentified is set when onConnectionSuccess runs.
        UDPConnection socket = SocketManager.getInstance().getUDPSocket(connectPort, this);
        socket.setListener(this);

        if (!socket.isClosed()) {
            authentified = true;
        } else {
            socket.connect();
        }


        // onListenIsReady also sends the init datagram.
        socket.listen();
        sendInitDatagram();
    }

    @Override
    public void disconnect() {
        // Only detaches the listener; the socket itself is not closed here.
        UDPConnection socket = SocketManager.getInstance().getUDPSocket(connectPort, this);
        if (socket != null) {
            socket.setListener(null);
        }
    }

    @Override
    public void setListener(NetworkDeviceListener listener) {
        this.listener = listener;
    }

    private void sendDatagram(byte[] datagram) {
        UDPConnection socket = SocketManager.getInstance().getUDPSocket(connectPort, this);
        socket.sendData(inetAddress, datagram, true);
    }

    private void sendInitDatagram() {


        SocketManager.getInstance().getUDPSocket(connectPort, this);

        // The buffer is sized for the full 20-byte layout, but only the id and init opcode are
        // written, so the last 10 bytes stay zero.
        ByteBuffer bb = ByteBuffer.allocate(deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length + 6);

        bb.put(deviceId);
        bb.put(opCodeInit);

        sendDatagram(bb.array());
    }

    /**
     * Writes the first 16 bytes of an edit datagram and leaves the buffer positioned for the
     * four-byte payload. Scene 300 is written as 44, 1 (300 % 256, 300 / 256).
     */
    private ByteBuffer initDatagram(byte[] command, int scene, int zone) {
        ByteBuffer bb = ByteBuffer.allocate(deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length + 6);
        bb.put(deviceId);
        bb.put(opCodeTrigger);
        bb.put((byte) ((scene % 256)));
        bb.put((byte) (scene / 256));
        bb.put((byte) ((zone % 256)));
        bb.put((byte) (zone / 256));
        bb.put(command);
        return bb;
    }

    public void editSceneCommand(byte[] command, int value, byte[] value2, int scene, int zone) {
        ByteBuffer bb = initDatagram(command, scene, zone);
        // Without a raw payload, the value is sent as two little-endian bytes plus two zeros, so
        // 1000 becomes E8 03 00 00. A value2 longer than four bytes overflows the 20-byte buffer,
        // and a shorter one leaves trailing zeros.
        if (value2 == null) {
            bb.put((byte) (value % 256));
            bb.put((byte) (value / 256));
            bb.put((byte) (0));
            bb.put((byte) (0));
        } else {
            bb.put(value2);
        }
        sendDatagram(bb.array());

    }

    public void editColorScenecommand(int blue, int green, int red, int scene, int zone) {
        // The payload is sent as red, green, blue, then a zero byte. Each int is cut to its low
        // byte, so 300 is sent as 44.
        byte[] color = {(byte) red, (byte) green, (byte) blue, (byte) 0};
        editSceneCommand(commandCodeSceneColorSet, 0, color, scene, zone);
    }

    /**
     * Copies the header pieces and the command code into a fresh 20-byte array, then ends it with
     * the fixed 01 00 00 00 payload.
     */
    public void triggerSceneCommand(byte[] command, int scene, int zone) {
        byte[] trigger = {0x01, 0x00, 0x00, 0x00};
        byte[] buff = new byte[deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length + command.length + trigger.length];

        triggerScene[0] = (byte) ((scene % 256));
        triggerScene[1] = (byte) ((scene / 256));
        triggerZone[0] = (byte) ((zone % 256));
        triggerZone[1] = (byte) ((zone / 256));

        System.arraycopy(deviceId, 0, buff, 0, deviceId.length);
        System.arraycopy(opCodeTrigger, 0, buff, Stick1.deviceId.length, opCodeTrigger.length);
        System.arraycopy(triggerScene, 0, buff, Stick1.deviceId.length + opCodeTrigger.length, triggerScene.length);
        System.arraycopy(triggerZone, 0, buff, Stick1.deviceId.length + opCodeTrigger.length + triggerScene.length, triggerZone.length);
        System.arraycopy(command, 0, buff, Stick1.deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length, command.length);
        System.arraycopy(trigger, 0, buff, Stick1.deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length + command.length, trigger.length);

        sendDatagram(buff);
    }

    /**
     * Same layout as triggerSceneCommand, but the value is written high byte first: 1000 gives 03
     * E8 00 00, the opposite byte order to editSceneCommand.
     */
    private void triggerDimmerSetCommand(byte[] command, int scene, int zone, int value) {
        byte[] trigger = {0x00, 0x00, 0x00, 0x00};
        byte[] buff = new byte[deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length + command.length + trigger.length];

        triggerScene[0] = (byte) ((scene % 256));
        triggerScene[1] = (byte) ((scene / 256));
        triggerZone[0] = (byte) ((zone % 256));
        triggerZone[1] = (byte) ((zone / 256));

        trigger[0] = (byte) ((value / 256));
        trigger[1] = (byte) ((value % 256));


        System.arraycopy(deviceId, 0, buff, 0, Stick1.deviceId.length);
        System.arraycopy(opCodeTrigger, 0, buff, Stick1.deviceId.length, opCodeTrigger.length);
        System.arraycopy(triggerScene, 0, buff, Stick1.deviceId.length + opCodeTrigger.length, triggerScene.length);
        System.arraycopy(triggerZone, 0, buff, Stick1.deviceId.length + opCodeTrigger.length + triggerScene.length, triggerZone.length);
        System.arraycopy(command, 0, buff, Stick1.deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length, command.length);
        System.arraycopy(trigger, 0, buff, Stick1.deviceId.length + opCodeTrigger.length + triggerScene.length + triggerZone.length + command.length, trigger.length);

        sendDatagram(buff);
    }

    /**
     * The value is not range-checked here. Only two bytes are sent, so values above 65535 lose
     * their high bits.
     */
    public void setDimmer(int scene, int zone, int value) {
        editSceneCommand(commandCodeSceneDimmerSet, value, null, scene, zone);
    }

    public void setSpeed(int scene, int zone, int value) {
        editSceneCommand(commandCodeSceneSpeedSet, value, null, scene, zone);
    }

    /**
     * These public wrappers differ only in the two-byte command code they pass to
     * triggerSceneCommand.
     */
    public void triggerScene(int scene, int zone) {
        triggerSceneCommand(commandCodeSceneOn, scene, zone);
    }

    public void pauseScene(int scene, int zone) {
        triggerSceneCommand(commandCodeScenePauseOn, scene, zone);
    }

    public void unPauseScene(int scene, int zone) {
        triggerSceneCommand(commandCodeScenePauseOff, scene, zone);
    }

    public void stopScene(int scene, int zone) {
        triggerSceneCommand(commandCodeSceneOff, scene, zone);
    }

    public void resetScene(int scene, int zone) {
        triggerSceneCommand(commandCodeSceneReset, scene, zone);
    }

    public void blackoutScene(int scene, int zone) {
        // triggerCommand records only the last blackout command sent; the other commands leave it
        // unchanged.
        triggerCommand = commandCodeBlackOutOn;
        triggerSceneCommand(commandCodeBlackOutOn, scene, zone);
    }

    public void unBlackoutScene(int scene, int zone) {
        triggerCommand = commandCodeBlackOutOff;
        triggerSceneCommand(commandCodeBlackOutOff, scene, zone);
    }

    @Override
    public void onReceiveData(InetAddress address, byte[] data) {

        // The socket is shared, so packets from any other host are dropped by comparing textual
        // addresses.
        if (!address.getHostAddress().equals(inetAddress.getHostAddress())) {
            return;
        }

        if (request == null) {
            request = new RequestSiudi7B();
        }

        // The result is passed on even when valid is false or the opcode is not a trigger, so the
        // listener has to check valid and opCode.
        request.dataToRequest(data);

        if (listener != null) {
            listener.notifyChanges(request);
        }


    }

    @Override
    public void onListenIsReady() {
        // Sends the init datagram again each time the socket reports that it is listening.
        sendInitDatagram();
    }

    @Override
    public void onUDPSocketClose() {

    }

    @Override
    public void onConnectionSuccess() {
        authentified = true;
    }

    @Override
    public void onConnectionFailed(Exception e) {

        // Connection failures reach the app only when a listener is set; otherwise they are
        // dropped.
        if (listener != null) {
            listener.onErrorOccured(e);
        }
    }

    @Override
    public void onErrorOccured(Exception e) {

    }

    @Override
    public void onStopListening(Exception e) {

    }


}
