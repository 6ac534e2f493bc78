/*
 * Controls a scene-based show device over a TCP connection obtained from SocketManager. Most
 * outgoing frames start with deviceId and a two-byte opcode. After onConnected sends the version
 * datagram, a system-info reply asks the listener to authenticate. checkAuthentification then
 * starts a salt exchange, the salt reply is answered with an HMAC-signed login, and a successful
 * auth reply starts loadFile. The XML show map arrives in chunks that are appended to
 * dinaFileString, and parseXmlString turns it into zonesList and the flat data list. Scene
 * commands resolve the scene and zone held in dinaRequest to a two-byte device index, while
 * incoming data is split on deviceId and dispatched by opcode.
 */
package project.gartaro.dassdk.devices.dina1;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.crypto.HmacUtils;
import project.gartaro.dassdk.devices.DeviceType;
import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.network.SocketManager;
import project.gartaro.dassdk.network.tcp.TCPConnection;
import project.gartaro.dassdk.network.tcp.TCPListener;

/**
 * connect and reconnect register this object as the socket's listener, so the TCPListener
 * callbacks below receive that socket's events.
 */
public class Dina1 extends NetworkDevice implements TCPListener {

    private static final String REMOTE_XML_FILE_NAME = "show_map.xml";
    private static final String REMOTE_FOLDER = "Show1/";
    /**
     * Opcodes that either follow deviceId in outgoing frames or are compared with
     * dinaRequest.opCode in manageDataReceived; all are two bytes except opCodeEnumerate.
     */
    public static final byte[] opCodeEnumerate = new byte[]{0, 0, 0, 0};
    public static final byte[] opCodePollReply = new byte[]{(byte) 0xC9, (byte) 0};
    public static final byte[] opCodePollReply2 = new byte[]{1, (byte) 0};
    public static final byte[] opCodeSaltMessage = new byte[]{'G', 0};
    public static final byte[] opCodeAuthenRequest = new byte[]{'H', 0};
    public static final byte[] opCodeSystemInfos = new byte[]{9, 0};
    public static final byte[] opCodeSystemStatus = new byte[]{(byte) 35, (byte) 0};
    private static final byte[] opCodeSceneTriggering = new byte[]{(byte) 10, 0x01};
    public static final byte[] opCodeSceneStatus = new byte[]{(byte) 11, 0x01};
    private static final byte[] opCodeFileRead = new byte[]{31, 0};
    private static final byte[] opCodeFileReply = new byte[]{(byte) 32, (byte) 0};
    /**
     * Single-byte command codes, each written as the command field of a sendTriggerDatagram frame.
     */
    private static final byte[] commandCodeSceneOff = new byte[]{(byte) 0x00};
    private static final byte[] commandCodeSceneOn = new byte[]{(byte) 0x01};
    private static final byte[] commandCodeScenePauseOff = new byte[]{(byte) 0x02};
    private static final byte[] commandCodeScenePauseOn = new byte[]{(byte) 0x03};
    private static final byte[] commandCodeSceneReset = new byte[]{(byte) 0x04};
    private static final byte[] commandCodeSceneDimmerSet = new byte[]{(byte) 0x05};
    private static final byte[] commandCodeSceneSpeedSet = new byte[]{(byte) 0x06};
    private static final byte[] commandCodeSceneColorSet = new byte[]{(byte) 0x07};
    private static final String notEmptyPassword = "";
    private static final byte[] stamp = new byte[]{};
    /**
     * Written by sendVersionDatagram as a four-byte big-endian int, so 13 goes out as 0, 0, 0, 13.
     */
    private static int STATUS_VERSION = 13;
    /**
     * One zero filler byte, used three times in the file-read request.
     */
    private static final byte[] NOT_USED=new byte[]{(byte)0x00};

    private static final byte globalModifierMode = 2;
    private static final byte specificSceneModifierMode = 0;
    private static final byte specificZoneModifierMode = 1;
    private final byte scenePriority = (byte) 100;
    /**
     * Written right after the opcode in every trigger frame.
     */
    private byte[] version = new byte[]{(byte) 0x01, (byte) 0x00};
    public Dina1Request dinaRequest;
    /**
     * Heartbeat flag shared by onReceiveData, which sets it, and checkReceivedData, which clears
     * it. It starts true so the first check sends an alive message instead of reporting an error.
     */
    private boolean receivedData = true;
    private boolean isReconnecting = false;
    public boolean isInitialisation = false;
    private Thread loadingThread;
    /**
     * Used both as the prefix of outgoing frames and as the delimiter that onReceiveData splits
     * incoming bytes on, so any change to it affects both directions.
     */
    public byte[] deviceId = DeviceType.DINA_1A.getName().getBytes();
    /**
     * Fixed 32-byte login field of the auth request; loginValue is copied into its start and the
     * remaining bytes stay zero.
     */
    private byte[] login = new byte[32];
    private byte[] loginValue = {};
    /**
     * Used only in buffer-size arithmetic, so it has to match the length of the opcode arrays.
     */
    private int opCodeSize = 2;
    private final byte[] opCodequit = new byte[]{(byte) 0x3c, (byte) 0x00};
    private final byte[] tcpAliveOpCode = new byte[]{(byte) 0x12, (byte) 0x00};

    protected NetworkDeviceListener listener = null;
    protected boolean isMove = false;
    private boolean isConnected = false;
    public ArrayList<Dina1Zone> zonesList = new ArrayList<Dina1Zone>();
    private String dinaFileString = "";
    /**
     * Ends the loading loop in loadFile. It is set by the first file reply and cleared in
     * onConnected.
     */
    private boolean stopThreadLoading = false;
    /**
     * Makes the loading loop alternate between sending a request and sleeping 200 ms.
     */
    boolean waitAskFile = false;
    /**
     * Request-number field of the file read: 0 opens the file and 1 asks for the next chunk.
     */
    private final byte[] numOpenFile = {0x00};
    private final byte[] numReadFile = {0x01};
    /**
     * Flat list with each zone followed by its scenes; rebuilt by parseXmlString and cleared on
     * disconnect.
     */
    public final ArrayList<Object> data;

    /**
     * The port is stored for every later SocketManager lookup; a port of 0 makes connect and
     * reconnect report an error instead of connecting.
     */
    public Dina1(String mName, InetAddress mInetAdress, int mPort) {
        super(mName, mInetAdress);
        connectPort = mPort;
        data = new ArrayList<>();
        dinaRequest = new Dina1Request(this);
        Log.i("init dina", new String(deviceId));
    }

    @Override
    public void setListener(NetworkDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a device scene index, not a list position. Index 300, for example, becomes the payload
     * 44, 1, 100 in a 27-byte frame, and the status query that follows gets the scene's state back
     * from the device.
     */
    public void triggerScene(int index) {
        ByteBuffer buff;

        byte[] indexScene = new byte[2];
        // Low byte first: 300 % 256 = 44 and 300 / 256 = 1.
        indexScene[0] = (byte) (index % 256);
        indexScene[1] = (byte) (index / 256);

        buff = ByteBuffer.allocate(3);
        buff.put(indexScene);
        buff.put((byte) 100);
        sendTriggerDatagram(buff.array(), (byte) 3, commandCodeSceneOn);
        sendSceneStatusQuerry(indexScene);
    }

    /**
     * When the scene or zone is out of range, getIndexScene returns an empty array and nothing is
     * sent, so nextScene past the last scene has no effect.
     */
    private void selectScene(int sceneNbr, int zoneNbr) {
        ByteBuffer buff;

        byte[] indexScene = getIndexScene(sceneNbr, zoneNbr);
        Log.i("info", "scene Index " + Arrays.toString(indexScene) + " " + sceneNbr + " " + zoneNbr);
        if (indexScene.length > 0) {
            buff = ByteBuffer.allocate(3);
            buff.put(indexScene);
            buff.put((byte) 100);
            sendTriggerDatagram(buff.array(), (byte) 3, commandCodeSceneOn);
            sendSceneStatusQuerry(indexScene);
        }
    }

    public void nextScene() {
        selectScene(dinaRequest.sceneNumber + 1, dinaRequest.zoneNumber);
    }

    /**
     * The guard keeps the scene number from going below 0 before it reaches getIndexScene.
     */
    public void previousScene() {
        if (dinaRequest.sceneNumber > 0)
            selectScene(dinaRequest.sceneNumber - 1, dinaRequest.zoneNumber);
    }

    /**
     * Moves to the next zone by triggering that zone's current scene. If the zone has no current
     * scene (negative index), it asks for the status of the zone's scene 1 instead. If that zone
     * has fewer than two scenes, the id is empty and those bytes of the query stay zero.
     */
    public void nextZone() {
        int value = dinaRequest.zoneNumber + 1;
        if (value < zonesList.size()) {
            Log.i("info", "nextZone " + value + " " + zonesList.get(value).getCurrentSceneIndex());
            if (zonesList.get(value).getCurrentSceneIndex() < 0)
                sendSceneStatusQuerry(getIndexScene(1, value));
            else
                triggerScene(zonesList.get(value).getCurrentSceneIndex());
        }
    }

    /**
     * Same as nextZone but toward zone 0; zone -1 is never reached.
     */
    public void previousZone() {

        int value = dinaRequest.zoneNumber - 1;
        if (value >= 0) {
            Log.i("info", "prevZone " + value + " " + zonesList.get(value).getCurrentSceneIndex());
            if (zonesList.get(value).getCurrentSceneIndex() < 0)
                sendSceneStatusQuerry(getIndexScene(1, value));
            else
                triggerScene(zonesList.get(value).getCurrentSceneIndex());
        }
    }

    /**
     * Payload is the scene index, a zero byte and a 16-bit level, five bytes in all.
     */
    public void editDimmer(int i) {
        ByteBuffer buff;
        byte[] indexScene = getIndexScene(dinaRequest.sceneNumber, dinaRequest.zoneNumber);
        if (indexScene.length > 0) {
            buff = ByteBuffer.allocate(5);
            buff.put(indexScene);
            buff.put((byte) 0);
            // Multiplying first keeps the full 0–65535 range: 255 gives 65535, and 128 gives 32896
            // (0x8080), which is sent as 0x80, 0x80.
            int value = i * 65535 / 255;
            buff.put(new byte[]{(byte) (value % 256), (byte) (value / 256)});
            sendTriggerDatagram(buff.array(), (byte) 5, commandCodeSceneDimmerSet);
        }
    }

    /**
     * Same five-byte layout as editDimmer. For input 255 the value is 6000 (0x1770), sent as 0x70,
     * 0x17.
     */
    public void editSpeed(int i) {
        ByteBuffer buff;
        byte[] indexScene = getIndexScene(dinaRequest.sceneNumber, dinaRequest.zoneNumber);
        if (indexScene.length > 0) {
            buff = ByteBuffer.allocate(5);
            buff.put(indexScene);
            buff.put((byte) 0);

            i = i * 6000 / 255; // scale 0-255 to 0-6000
            buff.put(new byte[]{(byte) (i % 256), (byte) (i / 256)});
            sendTriggerDatagram(buff.array(), (byte) 5, commandCodeSceneSpeedSet);
        }
    }

    /**
     * Nine-byte payload: the scene index, a zero byte, then red, green and blue as 16-bit values,
     * each low byte first. Full red (255) becomes 0xFF, 0xFF.
     */
    public void editColor(int _red, int _green, int _blue) {
        ByteBuffer buff;
        byte[] indexScene = getIndexScene(dinaRequest.sceneNumber, dinaRequest.zoneNumber);
        if (indexScene.length > 0) {
            buff = ByteBuffer.allocate(9);
            buff.put(indexScene);
            buff.put((byte) 0);

            _red = _red * 65535 / 255;
            _blue = _blue * 65535 / 255;
            _green = _green * 65535 / 255;
            buff.put(new byte[]{(byte) (_red % 256), (byte) (_red / 256)});
            buff.put(new byte[]{(byte) (_green % 256), (byte) (_green / 256)});
            buff.put(new byte[]{(byte) (_blue % 256), (byte) (_blue / 256)});
            sendTriggerDatagram(buff.array(), (byte) 9, commandCodeSceneColorSet);
        }
    }

    /**
     * Three-byte payload with a zero third byte, where the on and off commands use 100.
     */
    public void resetScene() {
        ByteBuffer buff;
        byte[] indexScene = getIndexScene(dinaRequest.sceneNumber, dinaRequest.zoneNumber);
        if (indexScene.length > 0) {
            buff = ByteBuffer.allocate(3);
            buff.put(indexScene);
            buff.put((byte) 0);
            sendTriggerDatagram(buff.array(), (byte) 3, commandCodeSceneReset);
        }
    }

    /**
     * Sends the off command for the scene that dinaRequest currently points at, with the same 100
     * byte that triggerScene uses.
     */
    public void stopScene() {
        ByteBuffer buff;
        byte[] indexScene = getIndexScene(dinaRequest.sceneNumber, dinaRequest.zoneNumber);
        if (indexScene.length > 0) {
            buff = ByteBuffer.allocate(3);
            buff.put(indexScene);
            buff.put((byte) 100);
            sendTriggerDatagram(buff.array(), (byte) 3, commandCodeSceneOff);
        }
    }

    /**
     * Works from the given zone's current scene index rather than from dinaRequest, so it can stop
     * a zone other than the selected one.
     */
    public void stopZone(int i) {
        ByteBuffer buff;
        int val = zonesList.get(i).getCurrentSceneIndex();
        byte[] indexScene = new byte[2];
        indexScene[0] = (byte) (val % 256);
        indexScene[1] = (byte) (val / 256);

        buff = ByteBuffer.allocate(3);
        buff.put(indexScene);
        buff.put((byte) 100);
        Log.i("dina", Arrays.toString(buff.array()));
        sendTriggerDatagram(buff.array(), (byte) 3, commandCodeSceneOff);
    }

    /**
     * Maps a scene position inside a zone to the device's scene index. An empty array means out of
     * range, and every caller checks its length before sending.
     */
    private byte[] getIndexScene(int sceneNbr, int zoneNbr) {
        if (zoneNbr >= zonesList.size())
            return new byte[0];
        if (sceneNbr >= zonesList.get(zoneNbr).getScenes().size())
            return new byte[0];

        byte[] indexScene = new byte[2];
        int val = zonesList.get(zoneNbr).getScenes().get(sceneNbr).getIndex();
        indexScene[0] = (byte) (val % 256);
        indexScene[1] = (byte) (val / 256);
        return indexScene;
    }

    /**
     * Only sends the salt request. The reply is handled in manageDataReceived, which then sends
     * the signed login.
     */
    public void checkAuthentification() {
        sendSaltDatagram();
    }

    @Override
    public void connect() {
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        // The listener is attached before the port check, so the socket reports to this device
        // even when connect returns early.
        currentConnection.setListener(this);

        if (connectPort == 0) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_WAN_REMOTE_DESACTIVATED, "Wan & Remote need to be activated in settings."));
            return;
        }

        try {
            // Connects only when needed, then listens; onConnected follows and sends the version
            // datagram.
            if (!currentConnection.isconnected())
                currentConnection.connect();
            currentConnection.listen();
        } catch (Exception e) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION, "Connection with server failed."));
        }
    }

    /**
     * Teardown order matters: the quit frame needs the open socket, so it goes first. The loading
     * thread is then interrupted, which ends it if it is sleeping.
     */
    @Override
    public void disconnect() {
        sendDatagramQuit();
        data.clear();
        if (loadingThread != null)
            loadingThread.interrupt();
        isConnected = false;
        authentified = false;
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.disconnect();
        } catch (Exception e) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION, "Connection with server failed."));
        }
    }

    /**
     * Sets isReconnecting, which is later resolved by onDisconnect (failure) or by a successful
     * auth reply (success).
     */
    @Override
    public void reconnect() {
        isReconnecting = true;
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        currentConnection.setListener(this);

        if (connectPort == 0) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_WAN_REMOTE_DESACTIVATED, "Wan & Remote need to be activated in settings."));
            return;
        }

        try {
            currentConnection.reconnect();
        } catch (Exception e) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_RECONNECTION_FAILED));
        }
    }

    /**
     * Uses ByteBuffer's default big-endian order, unlike the salt and auth frames.
     */
    private void sendVersionDatagram() {
        Log.i("dina", new String(deviceId));
        ByteBuffer buff = ByteBuffer.allocate(deviceId.length + opCodeSystemInfos.length + 4);
        buff.put(deviceId);
        buff.put(opCodeSystemInfos);
        buff.putInt(STATUS_VERSION);
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.sendData(buff.array());
        } catch (Exception e) {
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * Fixed 14-byte frame; any bytes after the opcode stay zero from allocation.
     */
    private void sendDatagramQuit() {
        ByteBuffer buff = ByteBuffer.allocate(14);
        buff.put(deviceId);
        buff.put(opCodequit);

        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        Log.i("quit ", Arrays.toString(buff.array()));
        try {
            currentConnection.sendData(buff.array());
        } catch (Exception e) {
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * Heartbeat frame sent by checkReceivedData.
     */
    public void sendTcpAlive() {
        ByteBuffer buff = ByteBuffer.allocate(deviceId.length + opCodeSize + stamp.length);
        buff.put(deviceId);
        buff.put(tcpAliveOpCode);
        buff.put(stamp);
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.sendData(buff.array());
        } catch (Exception e) {
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }

    }

    /**
     * Little-endian: the current time in milliseconds goes out as eight bytes, lowest first. This
     * frame and the auth frame start with allDeviceId instead of deviceId.
     */
    private void sendSaltDatagram() {
        ByteBuffer buff = ByteBuffer.allocate(deviceId.length + opCodeSaltMessage.length + 8);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(allDeviceId);
        buff.put(opCodeSaltMessage);
        buff.putLong(System.currentTimeMillis());
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.sendData(buff.array());
        } catch (Exception e) {
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * salt and timeStamp come from the device's salt reply, so the signed body echoes the device's
     * own values back to it.
     */
    private void sendAuthentificationDatagram(byte[] salt, long timeStamp) {
        System.arraycopy(loginValue, 0, login, 0, loginValue.length);

        ByteBuffer buff = ByteBuffer.allocate(deviceId.length + opCodeAuthenRequest.length + 8 + login.length + salt.length);

        // request body, followed by its HMAC keyed with the password
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(allDeviceId);
        buff.put(opCodeAuthenRequest);
        buff.putLong(timeStamp);
        buff.put(login);
        buff.put(salt);

        byte[] hmac = HmacUtils.hmac(notEmptyPassword + getPassword(), buff.array());
        // The final frame is the body followed directly by the HMAC bytes, so its length is the
        // body length plus whatever HmacUtils returns.
        ByteBuffer signedBuffer = ByteBuffer.allocate(buff.capacity() + hmac.length);
        signedBuffer.put(buff.array());
        signedBuffer.put(hmac);
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.sendData(signedBuffer.array());
        } catch (Exception e) {
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * Layout: deviceId, opcode, a 32-byte name field, the request number, six filler and fixed
     * bytes, and a 512-byte zero payload.
     */
    private void sendDatagramGetFile(String fileName, byte[] num) {
        ByteBuffer buff = ByteBuffer.allocate(deviceId.length + opCodeSize + 32 + num.length + 2 + 3 + 512);
        byte[] payloadFile = new byte[512];
        Arrays.fill(payloadFile, (byte) 0);

        buff.put(deviceId);
        buff.put(opCodeFileRead);

        // The name bytes are written, then the position jumps to the end of the 32-byte name
        // field, so shorter names are zero-padded.
        buff.put(fileName.getBytes());
        ((Buffer) buff).position(deviceId.length + opCodeSize + 32);

        buff.put(num);
        buff.put(NOT_USED);
        buff.put(new byte[]{0x00, 0x02});
        buff.put(NOT_USED);
        buff.put(NOT_USED);
        buff.put(payloadFile);

        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.sendData(buff.array());
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * Frame: deviceId, opcode, stamp, version, a two-byte total length, the command byte, the
     * payload length, then the payload. Total size is len + 24, and unwritten bytes stay zero.
     */
    private void sendTriggerDatagram(byte[] sceneId, byte len, byte[] command) {
        ByteBuffer buff = ByteBuffer.allocate(len + 24);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.put(deviceId);
        buff.put(opCodeSceneTriggering);
        buff.put(stamp);

        buff.put(version);
        // Low byte of the total length, then a zero high byte; len 9 gives 33, 0.
        buff.put(new byte[]{(byte) (len + 24), 0x00});

        buff.put(command);
        buff.put(len);

        buff.put(sceneId);

        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.sendData(buff.array());
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * Fixed 24-byte frame: deviceId, opcode and the scene id, with the rest zero-filled by
     * allocation.
     */
    void sendSceneStatusQuerry(byte[] sceneId) {
        Log.i("scene query", Arrays.toString(sceneId));
        ByteBuffer buff = ByteBuffer.allocate(24);
        buff.put(deviceId);
        buff.put(opCodeSceneStatus);
        buff.put(stamp);

        buff.put(new byte[]{});
        buff.put(new byte[]{});

        buff.put(sceneId);

        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            currentConnection.sendData(buff.array());
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
            if (listener != null)
                listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * Reads the socket's state rather than the isConnected field.
     */
    public boolean isConnected() {
        TCPConnection currentConnection = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        return ((currentConnection != null) && currentConnection.isconnected());
    }

    /**
     * Meant to be called periodically. If no data arrived since the previous call it reports a
     * lost connection; otherwise it sends an alive frame and clears the flag for the next round.
     */
    public void checkReceivedData() {
        if (!receivedData) {
            listener.onErrorOccured(new Exception(new NetworkException(NetworkException.NETWORK_EXCEPTION_NO_INTERNET_CONNECTION)));
        } else {
            sendTcpAlive();
            receivedData = false;
        }
    }

    @Override
    public void onListenIsReady(TCPConnection connection) {

    }

    /**
     * Clears stopThreadLoading so a later loadFile loop can run again, then starts the handshake.
     */
    @Override
    public void onConnected(TCPConnection connection, InetAddress host, int port) {
        isConnected = true;
        stopThreadLoading = false;
        Log.i("dina", "connect");
        sendVersionDatagram();
    }

    @Override
    public void onErrorOccurred(TCPConnection connexion, Exception e) {
        Log.e("Error TCP", "" + e.getMessage());
    }

    @Override
    public void onNetworkErrorOccurred(TCPConnection connection, NetworkException networkException) {
        if (listener != null)
            listener.onNetworkErrorOccured(networkException);
    }

    /**
     * isReconnecting is cleared here only when a listener is set.
     */
    @Override
    public void onDisconnect(TCPConnection connection) {
        if (isReconnecting()) {
            if (listener != null) {
                listener.onFailReconnection();
                isReconnecting = false;
            }
        }
    }

    @Override
    public void onStopListening(TCPConnection connection) {

    }

    /**
     * A packet can hold several messages, each starting with deviceId, and may begin with the tail
     * of a scene status reply.
     */
    @Override
    public void onReceiveData(TCPConnection connexion, byte[] dataPacket) {
        receivedData = true;

        // The first 25 bytes of that reply came in an earlier packet. The rest is copied in at
        // offset 25, parsed, and cut from this packet.
        if (dinaRequest.waitSecondPartSceneStatusReply) {
            for (int i = 0; i < dinaRequest.sizeSceneSatusReply - 25; i++) {
                dinaRequest.sceneStatusReply[i + 25] = dataPacket[i];
            }
            dinaRequest.getDinaInfo(dinaRequest.sceneStatusReply);
            dataPacket = Arrays.copyOfRange(dataPacket, dinaRequest.sizeSceneSatusReply - 25, dataPacket.length);
        }

        // Anything under 10 bytes is dropped without parsing.
        if (dataPacket.length < 10)
            return;

        ArrayList<Integer> listPos = indexesOfSubArrays(dataPacket, deviceId);

        // The last list entry is the packet length, used only as an end marker. Offsets 0 and 30
        // in a 50-byte packet give the messages [0,30) and [30,50). Bytes before the first
        // deviceId are dropped, and a packet with no deviceId produces no messages.
        for (int i = 0; i < listPos.size() - 1; i++) {
            manageDataReceived(Arrays.copyOfRange(dataPacket, listPos.get(i), listPos.get(i + 1)));
        }
    }

    /**
     * Decodes the message into dinaRequest's shared fields, then branches on the resulting opcode.
     */
    public void manageDataReceived(byte[] dataPacket) {
        Log.i("info", Arrays.toString(dataPacket));
        try {
            dinaRequest.dataToRequest(dataPacket);
        } catch (UnsupportedEncodingException e) {
            if (listener != null)
                listener.onErrorOccured(e);
            return;
        }
        Log.i("info", "OPCode: " + Arrays.toString(dinaRequest.opCode));
        if (Arrays.equals(dinaRequest.opCode, opCodeSystemInfos)) {
            if (listener != null) {
                listener.needAuthentification(true);
            }
        } else if (Arrays.equals(dinaRequest.opCode, opCodeSaltMessage)) {
            Log.i("dina request", "auth Status" + dinaRequest.authStatus);
            // A nonzero status in the salt reply ends the exchange without telling the listener.
            if (dinaRequest.authStatus != 0)
                return;
            sendAuthentificationDatagram(dinaRequest.saltMessage, dinaRequest.timeStampReply);
        } else if (Arrays.equals(dinaRequest.opCode, opCodeAuthenRequest)) {
            // On success the flags are set and the listener is notified. The map is then loaded
            // whether or not a listener is set.
            if (dinaRequest.isAuthentificated) {
                authentified = true;
                if (listener != null) {
                    listener.onAuthentificationResult(true);
                    if (isReconnecting()) {
                        listener.onSuccessReconnection();
                        isReconnecting = false;
                    }
                }
                loadFile(REMOTE_XML_FILE_NAME);
            } else if (dinaRequest.authStatus == 10) {
                if (listener != null) {
                    listener.onAuthentificationResult(false);
                }
            } else {
                if (listener != null) {
                    listener.onAuthentificationResult(false);
                }
            }
        } else if (Arrays.equals(dinaRequest.opCode, opCodeFileReply)) {
            manageFileReply(dataPacket);
        }
    }

    /**
     * Offsets in the reply: the name at bytes 10–40, a last-chunk flag at 42, a length at 44–45,
     * and the payload from 48.
     */
    public void manageFileReply(byte[] fileReply) {
        // The first reply of any kind stops the loading loop, so later chunks are requested one at
        // a time from here.
        stopThreadLoading = true;
        // A zero at byte 42 marks the final chunk.
        boolean lastFile = (fileReply[42] == 0) ? true : false;
        byte[] fileName = Arrays.copyOfRange(fileReply, 10, 41);
        byte length[] = new byte[2];
        // The bytes are swapped so that getShort reads a little-endian value: byte 44 = 0x00 and
        // byte 45 = 0x02 give 512. The result is a signed short.
        length[0] = fileReply[45];
        length[1] = fileReply[44];
        int payloadSize = ByteBuffer.wrap(length).getShort();
        byte[] payload = null;
        if (!lastFile) {
            payload = Arrays.copyOfRange(fileReply, 48, 48 + payloadSize);
            dinaFileString += new String(payload);
            // The next chunk is requested with the name echoed by the device and the read request
            // number.
            sendDatagramGetFile(new String(fileName), numReadFile);
        } else {
            parseXmlString(dinaFileString);
        }
    }

    /**
     * Collects every start offset where devId matches, overlapping matches included, and then
     * appends inByte.length. For example, "AB" in "ABxAB" gives 0, 3, 5.
     */
    ArrayList<Integer> indexesOfSubArrays(byte[] inByte, byte[] devId) {

        ArrayList<Integer> positions = new ArrayList<>();
        byte[] tmp;
        for (int i = 0; i <= inByte.length - devId.length; i++) {
            tmp = Arrays.copyOfRange(inByte, i, i + devId.length);
            if (Arrays.equals(tmp, devId)) {
                positions.add(i);
            }
        }
        positions.add(inByte.length);
        return positions;
    }

    /**
     * The path is prefixed with the remote folder, and the text buffer is reset before any chunk
     * arrives.
     */
    public void loadFile(String fileName) {
        final String filePath = REMOTE_FOLDER + fileName;
        dinaFileString = "";
        // A new loading thread starts only when none is alive. Otherwise the call just refreshes
        // the current scene's status.
        if (loadingThread == null || loadingThread.isInterrupted() || !loadingThread.isAlive()) {
            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Resends the open request about every 200 ms until the first file reply sets
                    // stopThreadLoading. The loop exits at once if that flag is still set from an
                    // earlier load, and an interrupt during the sleep ends the thread.
                    while (!stopThreadLoading) {
                        if (waitAskFile) {
                            waitAskFile = false;
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            waitAskFile = true;
                            sendDatagramGetFile(filePath, numOpenFile);
                        }
                    }
                }
            });
            loadingThread.start();
        } else {
            sendSceneStatusQuerry(getIndexScene(dinaRequest.sceneNumber, dinaRequest.zoneNumber));
        }
    }

    /**
     * Replaces zonesList and data with the parsed map, queries scene states, and then notifies the
     * listener.
     */
    private void parseXmlString(String xmlString) {
        try {
            isInitialisation = true;
            SAXBuilder sxb = new SAXBuilder();
            ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes());
            Document doc = sxb.build(bais);
            final Element root = doc.getRootElement();
            ArrayList<Dina1Scene> scenesList = Dina1Scene.getDina1SceneFromElement(root.getChild(NetworkDeviceXml.XML_NODE__SCENES));
            zonesList = Dina1Zone.getDina1ZoneFromElement(root.getChild(NetworkDeviceXml.XML_NODE__ZONES), scenesList);
            data.clear();
            // Positions run across the whole flat list: a zone with two scenes followed by a zone
            // with one gives positions 0–4.
            int i = 0;
            for (Dina1Zone zone : zonesList) {
                data.add(zone);
                zone.position = i++;
                for (Dina1Scene scene : zone.getScenes()) {
                    data.add(scene);
                    scene.position = i++;
                    // With firmware 2 or later, every scene's status is queried right after it is
                    // listed.
                    if (firmwareVersion >= 2) {
                        byte[] indexScene = new byte[2];
                        indexScene[0] = (byte) (scene.getIndex() % 256);
                        indexScene[1] = (byte) (scene.getIndex() / 256);
                        sendSceneStatusQuerry(indexScene);
                    }
                }
            }

            // With older firmware, only scene 1 of zone 0 is queried, and only when that zone has
            // more than one scene.
            if (firmwareVersion < 2 && zonesList.get(0).getScenes().size() > 1) {
                byte[] indexScene = new byte[2];
                indexScene[0] = (byte) (zonesList.get(0).getScenes().get(1).getIndex() % 256);
                indexScene[1] = (byte) (zonesList.get(0).getScenes().get(1).getIndex() / 256);
                sendSceneStatusQuerry(indexScene);
            }
            if (zonesList.get(0).getScenes().size() == 1)
                dinaRequest.sceneNumber = 0;
            listener.notifyChanges(dinaRequest);
        } catch (IOException | JDOMException e) {
            e.printStackTrace();
        }
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }
}
