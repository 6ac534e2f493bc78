/*
 * Drives a networked control stick over a TCP connection taken from the shared SocketManager.
 * Every outgoing frame starts with the 8-byte deviceId followed by an opcode, and replies are
 * parsed through Stick5Request. The handshake runs in order: onConnected sends the version frame,
 * and a reply carrying the system-info opcode triggers needAuthentification so the listener can
 * call checkAuthentification. The salt reply then triggers an HMAC-signed login frame, and the
 * authentication reply sets authentified and notifies the listener. Button and slider methods
 * share three small mutable buffers that sendSimulationDatagram packs into one frame, while
 * checkReceivedData and onReceiveData together act as a keep-alive watchdog.
 */
package project.gartaro.dassdk.devices.stick5;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import project.gartaro.dassdk.crypto.HmacUtils;
import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.network.SocketManager;
import project.gartaro.dassdk.network.tcp.TCPConnection;
import project.gartaro.dassdk.network.tcp.TCPListener;

public class Stick5 extends NetworkDevice implements TCPListener {
    private static final String notEmptyPassword = "YOUR_HMAC_KEY_PREFIX";
    /**
     * Header written first in every outgoing frame; Stick5Request marks a reply valid only when
     * its first 8 bytes equal this array.
     */
    public static final byte[] deviceId = {0x53, 0x74, 0x69, 0x63, 0x6b, 0x5f, 0x35, 0x41};
    public static final byte[] opCodeEnumerate = {0x00, 0x00, 0x00, 0x00};
    private static final byte[] stamp = {(byte) 0x22, (byte) 0x17, (byte) 0xd2, (byte) 0x3e, (byte) 0x58, (byte) 0x01, (byte) 0x00, (byte) 0x00};
    /**
     * Button IDs written into simulationButtonId; scene indices 0 to 5 map through scenesButtons
     * to IDs 1 to 6, and slider equals the literal 12 used by onSlide and endSlide.
     */
    private static int powerbutton = 0;
    private static int[] banks = {1, 2, 3, 4, 5, 6};
    private static int[] scenesButtons = {1, 2, 3, 4, 5, 6};
    private static int handButton = 7;
    private static int decreaseSaturationButton = 8;
    private static int increaseSaturationButton = 9;
    private static int decreaseDimmerButton = 10;
    private static int increaseDimmerButton = 11;
    private static int slider = 12;
    /**
     * Event codes written into simulationButtonEvent; the literals 0x02, 0x07 and 0x03 in onSlide
     * and endSlide equal pushDown, slide and pushUp.
     */
    private static int click = 1;
    private static int pushDown = 2;
    private static int pushUp = 3;
    private static int longTouch = 5;
    private static int ultraLongTouch = 6;
    private static int slide = 7;
    //opcodes
    public static final byte[] opCodePollReply = {(byte) 0xc9, 0x00};
    public static final byte[] opCodePollReply2 = {0x01, 0x00};
    public static final byte[] opCodeSaltMessage = {0x47, 0x00};
    public static final byte[] opCodeAuthenRequest = {0x48, 0x00};
    /**
     * Two-byte opcodes compared with bytes 8 and 9 of each reply, both here and in Stick5Request.
     */
    public static final byte[] opCodeSystemInfos = {0x09, 0x00};
    public static final byte[] opCodeSystemStatus = {0x23, 0x00};
    private static final byte[] opButtonSimulation = {0x23, 0x00};
    private static final byte[] opSceneTriggering = {0x23, 0x00};

    /**
     * Sent as the last 4 bytes of the version frame in ByteBuffer's default big-endian order, so
     * 13 goes out as 00 00 00 0D.
     */
    private static int STATUS_VERSION = 13;

    /**
     * Length of the two-byte opcodes, used when sizing the simulation and keep-alive frames.
     */
    private int opCodeSize = 2;

    /**
     * 32-byte login field of the authentication frame; loginValue is copied into its start and the
     * remaining bytes stay zero.
     */
    private byte[] login = new byte[32];
    private byte[] loginValue = {0x72, 0x65, 0x6d, 0x6f, 0x74, 0x65};

    private final byte[] opCodequit = {0x3c};
    /**
     * Scratch fields shared by the button methods; each of them overwrites all three before
     * calling sendSimulationDatagram, so no value carries over from a previous press.
     */
    private final byte[] simulationButtonId = {0x00};
    private final byte[] simulationButtonEvent = {0x00};
    private final byte[] simulationValue = {0x00, 0x00};

    private byte[] simulationOpCode = {0x65, 0x00};
    private byte[] tcpAliveOpCode = {0x12, 0x00};

    private NetworkDeviceListener listener = null;
    public final ArrayList<Object> data;
    /**
     * True between the first onSlide call and endSlide, so only the first step of a slide sends a
     * push-down event.
     */
    protected boolean isMove = false;
    private boolean isConnected = false;
    /**
     * Watchdog flag: set by every incoming message and cleared by checkReceivedData after each
     * keep-alive; it starts true so the first check sends a keep-alive instead of reporting an
     * error.
     */
    private boolean receivedData = true;

    /**
     * port is used for every socket lookup; a port of 0 makes connect report the WAN/Remote error
     * instead of connecting.
     */
    public Stick5(String name, InetAddress inetAddress, int port) {
        super(name, inetAddress);
        connectPort = port;
        data = new ArrayList<>();
    }

    @Override
    public void setListener(NetworkDeviceListener listener) {
        this.listener = listener;
    }

    public void checkAuthentification() {
        sendSaltDatagram();
    }

    @Override
    public void connect() {
        // The listener is attached before the port check, so callbacks from the shared socket
        // reach this object even when connect returns early.
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        clientHandler.setListener(this);
        if (connectPort == 0) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_WAN_REMOTE_DESACTIVATED, "Wan & Remote need to be activated in settings."));
            return;
        }

        try {
            // An already open socket is reused and only starts listening; any failure from connect
            // or listen is reported as one socket exception.
            if (!clientHandler.isconnected()) clientHandler.connect();
            clientHandler.listen();
        } catch (Exception e) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION, "Connection with server failed."));
        }
    }

    @Override
    public void disconnect() {
        // The quit frame is sent before the socket is closed, because sending it needs the open
        // connection.
        sendDatagramQuit();
        isConnected = false;
        authentified = false;
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            clientHandler.disconnect();
        } catch (Exception e) {
            if (listener != null)
                listener.onNetworkErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION, "Connection with server failed."));
        }
    }

    public boolean isConnected() {
        // Reads the live socket state instead of the isConnected field, which onDisconnect leaves
        // untouched.
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        return (clientHandler != null) && clientHandler.isconnected();
    }
//TCPCallback
    @Override
    public void onConnected(TCPConnection connection, InetAddress address, int port) {
        isConnected = true;
        // Starts the handshake by sending the version frame.
        sendVersionDatagram();
    }

    @Override
    public void onDisconnect(TCPConnection connection) {

    }

    @Override
    public void onReceiveData(TCPConnection connection, byte[] message) {
        Stick5Request request = new Stick5Request();
        // Any message counts as a sign of life for checkReceivedData, even one that later fails to
        // parse or is invalid.
        receivedData = true;
        try {
            request.dataToRequest(message);
        } catch (UnsupportedEncodingException e) {
            if (listener != null) listener.onErrorOccured(e);
            return;
        }
        // Replies whose first 8 bytes differ from deviceId, or that are too short for their
        // opcode, stop here.
        if (!request.valid) return;

        if (Arrays.equals(request.opCode, opCodeSystemStatus)) {
            // A status frame also refreshes the authentication flag from its byte 12.
            authentified = request.isAuthentificated;
            if (listener != null) listener.notifyChanges(request);
        } else if (Arrays.equals(request.opCode, opCodeSystemInfos)) {
            if (listener != null) listener.needAuthentification(true);
        } else if (Arrays.equals(request.opCode, opCodeSaltMessage)) {
            if (request.authStatus != 0) return;
            // The device's timestamp and 32-byte salt are echoed back inside the signed login
            // frame.
            sendAuthentificationDatagram(request.saltMessage, request.timeStampReply);
        } else if (Arrays.equals(request.opCode, opCodeAuthenRequest)) {
            if (request.isAuthentificated) {
                authentified = true;
                if (listener != null)
                    listener.onAuthentificationResult(true);
            } else {
                if (request.authStatus == 10) {
                    if (listener != null) {
                        listener.onAuthentificationResult(false);
                    }
                } else {
                    if (listener != null) {
                        listener.onAuthentificationResult(false);
                    }
                }
            }
        }
    }

    @Override
    public void onErrorOccurred(TCPConnection connection, Exception error) {
        Log.e("Error TCP", "" + error.getMessage());
    }

    @Override
    public void onNetworkErrorOccurred(TCPConnection connection, NetworkException error) {
        if (listener != null)
            listener.onNetworkErrorOccured(error);
    }

    @Override
    public void onListenIsReady(TCPConnection connection) {

    }

    @Override
    public void onStopListening(TCPConnection connection) {

    }

    //Send data
    public void pressPowerButton() {
        simulationButtonId[0] = (byte) powerbutton;
        simulationButtonEvent[0] = (byte) click;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    /**
     * The first call sends a push-down on the slider, and every call then sends a slide event. The
     * value goes out little-endian in two bytes, so 300 (0x012C) becomes 2C 01 and only bits 0 to
     * 15 are kept.
     */
    public void onSlide(int value) {
        if (!isMove) {
            simulationButtonId[0] = 12;
            simulationButtonEvent[0] = 0x02;
            simulationValue[0] = (byte) (value & 0xFF);
            simulationValue[1] = (byte) (value >> 8);
            sendSimulationDatagram();
        }
        isMove = true;
        simulationButtonId[0] = 12;
        simulationButtonEvent[0] = 0x07;
        simulationValue[0] = (byte) (value & 0xFF);
        simulationValue[1] = (byte) (value >> 8);
        sendSimulationDatagram();
    }

    /**
     * Sends push-up with the final value and clears isMove, so the next onSlide starts with a
     * push-down again.
     */
    public void endSlide(int value) {
        simulationButtonId[0] = 12;
        simulationButtonEvent[0] = 0x03;
        simulationValue[0] = (byte) (value & 0xFF);
        simulationValue[1] = (byte) (value >> 8);
        sendSimulationDatagram();
        isMove = false;
    }

    private void sendVersionDatagram() {
        // 14-byte frame made of deviceId, opcode and STATUS_VERSION as a big-endian int, since
        // this buffer keeps the default order.
        ByteBuffer answerBuffer = ByteBuffer.allocate(8 + opCodeSystemInfos.length + 4);
        answerBuffer.put(deviceId);
        answerBuffer.put(Stick5.opCodeSystemInfos);
        answerBuffer.putInt(STATUS_VERSION);
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            clientHandler.sendData(answerBuffer.array());
        } catch(Exception e) {
            if(listener != null) listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    private void sendDatagramQuit() {
        // 13 bytes are allocated but only 9 are written (8-byte deviceId plus the 1-byte quit
        // code), so the last 4 stay zero.
        ByteBuffer answerBuffer = ByteBuffer.allocate(13);
        answerBuffer.put(deviceId);
        answerBuffer.put(opCodequit);
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            clientHandler.sendData(answerBuffer.array());
        } catch(Exception e) {
            if(listener != null) listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    private void sendSimulationDatagram() {
        // 8 + 2 + 1 + 1 + 2 = 14 bytes: deviceId, simulation opcode, button ID, event code and two
        // value bytes.
        ByteBuffer answerBuffer = ByteBuffer.allocate(deviceId.length + opCodeSize + simulationButtonId.length + simulationButtonEvent.length + simulationValue.length);
        answerBuffer.put(deviceId);
        answerBuffer.put(simulationOpCode);
        answerBuffer.put(simulationButtonId);
        answerBuffer.put(simulationButtonEvent);
        answerBuffer.put(simulationValue);
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            clientHandler.sendData(answerBuffer.array());
        } catch(Exception e) {
            if(listener != null) listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    public void sendTcpAlive() {
        // 18-byte keep-alive made of deviceId, the keep-alive opcode and the fixed 8-byte stamp.
        ByteBuffer answerBuffer = ByteBuffer.allocate(deviceId.length + opCodeSize + stamp.length);
        answerBuffer.put(deviceId);
        answerBuffer.put(tcpAliveOpCode);
        answerBuffer.put(stamp);
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            clientHandler.sendData(answerBuffer.array());
        } catch(Exception e) {
            if(listener != null) listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    /**
     * Acts as a watchdog when called at a fixed interval. If nothing arrived since the last call,
     * it reports a lost connection. Otherwise it sends a keep-alive and clears the flag, so the
     * next call can tell whether anything came back.
     */
    public void checkReceivedData() {
        Log.i("info", "received data :" + receivedData);

        if (!receivedData) {
            listener.onErrorOccured(new Exception(new NetworkException(NetworkException.NETWORK_EXCEPTION_NO_INTERNET_CONNECTION)));
        } else {
            sendTcpAlive();
            receivedData = false;
        }
    }

    /**
     * b picks push-down (true) or push-up (false); d picks the increase (11) or decrease (10)
     * dimmer button.
     */
    public void pushDimmerButton(boolean b, boolean d) {
        simulationButtonId[0] = (byte) (d ?
                increaseDimmerButton : decreaseDimmerButton);
        simulationButtonEvent[0] = (byte) (b ? pushDown : pushUp);
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    public void pressSceneButton(Integer button) {
        // button is an index into scenesButtons, so 2 sends ID 3; indices outside 0 to 5 throw
        // ArrayIndexOutOfBoundsException, and null throws on unboxing.
        simulationButtonId[0] = (byte) scenesButtons[button];
        simulationButtonEvent[0] = (byte) click;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    public void pressHandButton() {
        simulationButtonId[0] = (byte) handButton;
        simulationButtonEvent[0] = (byte) click;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    public void pressDimmerButton(boolean d) {
        simulationButtonId[0] = (byte) (d ? increaseDimmerButton : decreaseDimmerButton);
        simulationButtonEvent[0] = (byte) click;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    /**
     * Same button choice as pressDimmerButton but with the long-touch event (5);
     * releaseDimmerButton sends the matching push-up.
     */
    public void longPressDimmerButton(boolean d) {
        simulationButtonId[0] = (byte) (d ? increaseDimmerButton : decreaseDimmerButton);
        simulationButtonEvent[0] = (byte) longTouch;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    public void releaseDimmerButton(boolean d) {
        simulationButtonId[0] = (byte) (d ? increaseDimmerButton : decreaseDimmerButton);
        simulationButtonEvent[0] = (byte) pushUp;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    /**
     * b selects increase (9) or decrease (8) saturation; the long-press and release variants below
     * use the same choice.
     */
    public void pressSaturationButton(boolean b) {
        simulationButtonId[0] = (byte) (b ? increaseSaturationButton : decreaseSaturationButton);
        simulationButtonEvent[0] = (byte) click;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    public void longPressSaturationButton(boolean b) {
        simulationButtonId[0] = (byte) (b ? increaseSaturationButton : decreaseSaturationButton);
        simulationButtonEvent[0] = (byte) longTouch;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    public void releaseSaturationButton(boolean b) {
        simulationButtonId[0] = (byte) (b ? increaseSaturationButton : decreaseSaturationButton);
        simulationButtonEvent[0] = (byte) pushUp;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    /**
     * Same index mapping as pressSceneButton, with the long-touch event.
     */
    public void longPressButtonScenes(Integer button) {
        simulationButtonId[0] = (byte) scenesButtons[button];
        simulationButtonEvent[0] = (byte) longTouch;
        simulationValue[0] = simulationValue[1] = 0;
        sendSimulationDatagram();
    }

    private void sendSaltDatagram() {
        // 18 bytes made of deviceId, the salt opcode and the current time in milliseconds; the
        // little-endian order only affects the long, which goes out low byte first.
        ByteBuffer answerBuffer = ByteBuffer.allocate(deviceId.length + opCodeSaltMessage.length + 8);
        answerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        answerBuffer.put(deviceId);
        answerBuffer.put(Stick5.opCodeSaltMessage);
        answerBuffer.putLong(System.currentTimeMillis());
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            clientHandler.sendData(answerBuffer.array());
        } catch(Exception e) {
            if(listener != null) listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

    private void sendAuthentificationDatagram(byte[] salt, long timeStamp) {
        // Fills the start of the 32-byte login field; the rest stays zero.
        System.arraycopy(loginValue, 0, login, 0, loginValue.length);
        // With the 32-byte salt from Stick5Request, the frame is 8 + 2 + 8 + 32 + 32 = 82 bytes
        // before the HMAC is appended.
        ByteBuffer answerBuffer = ByteBuffer.allocate(login.length + deviceId.length + opCodeAuthenRequest.length + 8 + salt.length);
        answerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        answerBuffer.put(deviceId);
        answerBuffer.put(Stick5.opCodeAuthenRequest);
        // This is the timestamp read from the salt reply, written little-endian, not a fresh clock
        // value.
        answerBuffer.putLong(timeStamp);
        answerBuffer.put(login);
        answerBuffer.put(salt);
        // The message is signed with an HMAC keyed by the fixed prefix plus the device password
        byte[] hmac = HmacUtils.hmac(notEmptyPassword + getPassword(), answerBuffer.array());
        // The signature covers every byte of the unsigned frame and is appended after it.
        ByteBuffer signedBuffer = ByteBuffer.allocate(answerBuffer.capacity() + hmac.length);
        signedBuffer.put(answerBuffer.array());
        signedBuffer.put(hmac);
        TCPConnection clientHandler = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
        try {
            clientHandler.sendData(signedBuffer.array());
        } catch(Exception e) {
            if(listener != null) listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
        }
    }

}
