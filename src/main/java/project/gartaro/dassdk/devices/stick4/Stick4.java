/*
 * Sends this device's button and slider state to its remote address as small UDP datagrams, and
 * passes incoming datagrams to a single Stick4Listener. connect gets the shared socket for
 * connectPort from SocketManager, registers this object and starts listening; once listening is
 * ready, the init packet goes out. Each push or release method sets or clears one bit in the scene
 * or zone mask and then sends the full state, so every packet carries all held buttons plus the
 * slider byte. Inbound data is parsed by RequestStick4 and forwarded without filtering.
 */
package project.gartaro.dassdk.devices.stick4;

import java.net.InetAddress;

import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.network.SocketManager;
import project.gartaro.dassdk.network.udp.UDPConnection;
import project.gartaro.dassdk.network.udp.UDPListener;

public class Stick4 extends NetworkDevice implements UDPListener {

    public static int enumPort = 2430;
    public static final byte[] deviceId = new byte[]{'S', 't', 'i', 'c', 'k', '_', '5', 'A'};
    public static final byte[] opCodeEnumerate = new byte[]{0x00, 0x00, 0x00, 0x00};
    public static final byte[] opCodePollReply = new byte[]{0x01, 0x00};

    // button definition
    private final byte buttonPower = 0x08;
    /**
     * Together with power, these zone bits fill the low four bits of zoneButtonMask; scene buttons
     * 1 to 8 use bits 0 to 7 of sceneButtonMask.
     */
    private final byte buttonSelect = 0x04;
    private final byte buttonNext = 0x02;
    private final byte buttonPrev = 0x01;
    private static byte button3 = 0x04;
    private static byte button2 = 0x02;
    private static byte button1 = 0x01;

    private final byte button8 = (byte)0x80;
    private final byte button7 = 0x40;
    private final byte button6 = 0x20;
    private final byte button5 = 0x10;
    private final byte button4 = 0x08;

    private Stick4Listener listener = null;
    /**
     * Held-button state. Each mask is sent whole in every packet, so a bit stays set until its
     * release method clears it.
     */
    private byte sceneButtonMask = 0x00;
    private byte zoneButtonMask = 0x00;
    /**
     * (byte) 255 is stored as -1. Slide methods restore this byte after each value they send.
     */
    private byte sliderValue = (byte) 255;
    public byte sceneLedMask = 0x00;

    public Stick4(String name, InetAddress address) {
        super(name, address);
        connectPort = 2430;
    }

    // UDPListener

    @Override
    public void onReceiveData(InetAddress address, byte[] data) {
        // A new object is made per datagram, so state stays 0 for packets shorter than 14 bytes
        // instead of repeating an earlier value. Requests with valid false are forwarded too.
        RequestStick4 request = new RequestStick4();
        request = request.dataToRequest(data);
        if (listener != null)
            listener.notifyChanges(request);
    }

    @Override
    public void onConnectionSuccess() {
        authentified = true;
    }

    @Override
    public void connect() {
        // The socket is shared per port. If it is already open, authentified is set without
        // connecting again, and listen is called in both cases.
        UDPConnection connection = SocketManager.getInstance().getUDPSocket(connectPort, this);
        connection.setListener(this);
        if (!connection.isClosed()) {
            authentified = true;
        } else
            connection.connect();

        connection.listen();
    }

    @Override
    public void disconnect() {
        UDPConnection connection = SocketManager.getInstance().getUDPSocket(connectPort, this);
        if (connection != null) {
            connection.setListener(this);
            connection.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(Exception reason) {
        if (listener != null)
            listener.fireErrorPopup(reason);
    }

    @Override
    public void onListenIsReady() {
        sendInitDatagram();
    }

    @Override
    public void onStopListening(Exception reason) {
        if (listener != null)
            listener.fireErrorPopup(reason);
    }

    @Override
    public void onErrorOccured(Exception reason) {
    }

    @Override
    public void onUDPSocketClose() {
    }

    // Stick4

    public interface Stick4Listener {
        void notifyChanges(RequestStick4 request);
        /**
         * Receives the exceptions from a failed connection and from stopped listening.
         */
        public void fireErrorPopup(Exception e);
    }

    public void setListener(Stick4Listener listener ) {
        this.listener = listener;
    }

    public void pushButtonOnOff() {
        zoneButtonMask |= buttonPower;
        sendDatagram();
    }

    public void releaseButtonOnOff() {
        // XOR with 0xFF inverts the bit, e.g. 0x08 ^ 0xFF = 0xF7, so the AND clears only that bit.
        // The compound assignment narrows the int result back to byte.
        zoneButtonMask &= (buttonPower ^ 0xFF);
        sendDatagram();
    }

    public void pushButton1() {
        sceneButtonMask |= button1;
        sendDatagram();
    }

    public void releaseButton1() {
        sceneButtonMask &= (button1 ^ 0xFF);
        sendDatagram();
    }

    public void pushButton2() {
        sceneButtonMask |= button2;
        sendDatagram();
    }

    public void releaseButton2() {
        sceneButtonMask &= (button2 ^ 0xFF);
        sendDatagram();
    }

    public void pushButton3() {
        sceneButtonMask |= button3;
        sendDatagram();
    }

    public void releaseButton3() {
        sceneButtonMask &= (button3 ^ 0xFF);
        sendDatagram();
    }

    public void pushButton4() {
        sceneButtonMask |= button4;
        sendDatagram();
    }

    public void releaseButton4() {
        sceneButtonMask &= (button4 ^ 0xFF);
        sendDatagram();
    }

    public void pushButton5() {
        sceneButtonMask |= button5;
        sendDatagram();
    }

    public void releaseButton5() {
        sceneButtonMask &= (button5 ^ 0xFF);
        sendDatagram();
    }

    public void pushButton6() {
        sceneButtonMask |= button6;
        sendDatagram();
    }

    public void releaseButton6() {
        sceneButtonMask &= (button6 ^ 0xFF);
        sendDatagram();
    }

    public void pushButton7() {
        sceneButtonMask |= button7;
        sendDatagram();
    }

    public void releaseButton7() {
        sceneButtonMask &= (button7 ^ 0xFF);
        sendDatagram();
    }

    public void pushButton8() {
        sceneButtonMask |= button8;
        sendDatagram();
    }

    public void releaseButton8() {
        // button8 is -128, whose int form 0xFFFFFF80 ^ 0xFF gives 0xFFFFFF7F. Narrowed to 0x7F, it
        // clears bit 7.
        sceneButtonMask &= (byte)(button8 ^ 0xFF);
        sendDatagram();
    }

    public void pushButtonPrev() {
        zoneButtonMask |= buttonPrev;
        sendDatagram();
    }

    public void releaseButtonPrev() {
        // 0x01 ^ (byte)0xFF is 0x01 ^ -1 = 0xFFFFFFFE. Narrowed to 0xFE, it clears bit 0 just as
        // the other release methods do.
        zoneButtonMask &= (buttonPrev ^ (byte) 0xFF);
        sendDatagram();
    }

    public void pushButtonNext() {
        zoneButtonMask |= buttonNext;
        sendDatagram();
    }

    public void releaseButtonNext() {
        zoneButtonMask &= (buttonNext ^ 0xFF);
        sendDatagram();
    }

    public void pushButtonSelect() {
        zoneButtonMask |= buttonSelect;
        sendDatagram();
    }

    public void releaseButtonSelect() {
        zoneButtonMask &= (buttonSelect ^ 0xFF);
        sendDatagram();
    }


    /**
     * Drops any held buttons and sends the start value, then sends a second packet with the slider
     * back at 0xFF. The int keeps only its low byte, e.g. 200 becomes 0xC8.
     */
    public void beganSlide(int startValue) {
        sceneButtonMask = 0x00;
        zoneButtonMask = 0x00;
        sliderValue = (byte) startValue;
        sendDatagram();

        sceneButtonMask = 0x00;
        zoneButtonMask = 0x00;
        sliderValue = (byte) 0xFF;
        sendDatagram();
    }

    public void onSlide(int value) {
        // sliderValue is a signed byte held at -1 between calls, so this check skips sending only
        // when value is -1. For example, value 255 compares -1 with 255 and still sends.
        if (sliderValue != value) {
            sceneButtonMask = 0x00;
            zoneButtonMask = 0x00;
            sliderValue = (byte) value;
            sendDatagram();

            sceneButtonMask = 0x00;
            zoneButtonMask = 0x00;
            sliderValue = (byte) 0xFF;
            sendDatagram();
        }
    }

    public void endSlide(int value) {
        // Clears both masks and sends the slider at 0xFF, the same state left after each slide
        // step.
        sceneButtonMask = 0x00;
        zoneButtonMask = 0x00;
        sliderValue = (byte) 0xFF;
        sendDatagram();
    }

    private void sendDatagram(){
        UDPConnection connection = SocketManager.getInstance().getUDPSocket(connectPort, this);
        byte[] stick4Name = deviceId;
        // Packet layout, 13 bytes: the 8-byte deviceId, 0x65, 0x00, scene mask, zone mask and
        // slider byte.
        byte[] buffer = new byte[stick4Name.length + 5];
        System.arraycopy(stick4Name, 0, buffer, 0, stick4Name.length);
        int startPos = stick4Name.length;
        buffer[startPos++] = 0x65;
        buffer[startPos++] = 0x00;
        buffer[startPos++] = sceneButtonMask;
        buffer[startPos++] = zoneButtonMask;
        buffer[startPos++] = sliderValue;
        connection.sendData(inetAddress, buffer, true);
    }

    private void sendInitDatagram(){
        UDPConnection connection = SocketManager.getInstance().getUDPSocket(connectPort, this);
        byte[] stick4Name = deviceId;
        // Init packet, 10 bytes: deviceId followed by 0x6C, 0x00, with no button or slider state.
        byte[] buffer = new byte[stick4Name.length + 2];
        System.arraycopy(stick4Name, 0, buffer, 0, stick4Name.length);
        int startPos = stick4Name.length;
        buffer[startPos++] = 0x6C;
        buffer[startPos++] = 0x00;
        connection.sendData(inetAddress, buffer, true);
    }
}
