/*
 * Emulates a remote-control panel over UDP: each push or release call sets or clears one bit in a
 * scene or zone button mask and sends the whole current state in a 13-byte datagram, while slider
 * calls send a value followed by a reset. connect() gets the socket shared per port from the
 * SocketManager singleton, registers this object for its callbacks, starts listening and sends an
 * init datagram. Incoming datagrams are parsed with RequestStick1 and handed to the
 * Stick1Listener, which also receives connection and listening errors. enumerate() is static and
 * builds a discovery payload without an instance.
 */
package project.gartaro.dassdk.devices.stick1;

import android.util.Log;

import java.net.InetAddress;

import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.network.SocketManager;
import project.gartaro.dassdk.network.udp.UDPConnection;
import project.gartaro.dassdk.network.udp.UDPListener;

public class Stick1 extends NetworkDevice implements UDPListener
{
    /**
     * Same value as the connectPort set in the constructor; enumerate() itself does not read it.
     */
    public static int enumPort = 2430;

    // Stick1 ids
    public static final byte[] deviceId = {0x53, 0x74, 0x69, 0x63, 0x6b, 0x5f, 0x55, 0x31};
    // Stick identification
    public static final byte[] opCodeEnumerate = {0x00, 0x00, 0x00, 0x00};
    public static final byte[] opCodePollReply = {0x01, 0x00};

    // Stick1 listener
    public interface Stick1Listener
    {
        /**
         * Called from onConnectionFailed and onStopListening with the exception reported by the
         * socket.
         */
        void fireErrorPopup(Exception error);
        /**
         * Called for every received datagram, including ones whose valid flag is false.
         */
        void notifyChanges(RequestStick1 stick1Request);
    }

    /**
     * While null, received data and socket errors are dropped.
     */
    private Stick1Listener listener = null;

    /**
     * Bits of zoneButtonMask, sent as byte 11 of each datagram.
     */
    private final byte buttonPower = 0x08;
    private final byte buttonSelect = 0x04;
    private final byte buttonNext = 0x02;
    private final byte buttonPrev = 0x01;

    /**
     * Bits of sceneButtonMask, sent as byte 10; button4 and buttonPower share 0x08 but live in
     * different masks, so they never collide.
     */
    private final byte button8 = (byte) 0x80;
    private final byte button7 = 0x40;
    private final byte button6 = 0x20;
    private final byte button5 = 0x10;
    private final byte button4 = 0x08;
    private static byte button3 = 0x04;
    private static byte button2 = 0x02;
    private static byte button1 = 0x01;

    /**
     * The masks hold every button currently pressed, so several can be down at once and each
     * datagram reports all of them.
     */
    private byte sceneButtonMask = 0x00;
    private byte zoneButtonMask = 0x00;
    /**
     * -1 means no slider value; it goes on the wire as 0xFF.
     */
    private byte sliderValue = -1;

    // LED
    public byte sceneLedMask = 0x00;

    /**
     * All getUDPSocket lookups for this device use connectPort.
     */
    public Stick1(String name, InetAddress inetAddress) {
        super(name, inetAddress);
        connectPort = 2430;
    }

    /**
     * Returns deviceId followed by opCodeEnumerate, 8 + 4 = 12 bytes, in a newly allocated array.
     */
    public static byte[] enumerate () {

        int output_len  = Stick1.deviceId.length + Stick1.opCodeEnumerate.length;
        byte[] outputBytes = new byte[output_len];

        System.arraycopy(Stick1.deviceId, 0, outputBytes, 0, Stick1.deviceId.length);
        System.arraycopy(Stick1.opCodeEnumerate, 0,
                outputBytes, Stick1.deviceId.length, Stick1.opCodeEnumerate.length);

        byte[] returnByte = new byte[output_len];
        int index = 0;

        for (byte b : outputBytes) returnByte[index++] = b;

        return returnByte;
    }

    @Override
    public void connect ()
    {
        UDPConnection udpConnection = SocketManager.getInstance().getUDPSocket(connectPort, this);
        udpConnection.setListener(this);

        // An already open socket counts as authenticated at once; a closed one is opened here, and
        // authentified is set later by onConnectionSuccess.
        if(!udpConnection.isClosed()) {
            authentified = true;
        }
        else{

            udpConnection.connect();
        }

        udpConnection.listen();

        // The init datagram goes out right after listen(); onListenIsReady sends it again when the
        // socket reports it is ready.
        sendInitDatagram();
    }

    @Override
    public void disconnect ()
    {
        UDPConnection udpConnection = SocketManager.getInstance().getUDPSocket(connectPort, this);
        // Only the listener is removed: the shared socket stays open for discovery on the same port.
        if (udpConnection != null) udpConnection.setListener(null);
    }

    @SuppressWarnings("unused")
    public void setListener(Stick1Listener listener) {
        this.listener = listener;
    }

    // push power button present in the remote controller
    @SuppressWarnings("unused")
    public void pushButtonOnOff()
    {
        // Example: with prev already held (0x01), pushing power makes the mask 0x09, and both held
        // buttons are sent.
        zoneButtonMask |= buttonPower;
        sendDatagram();
    }

    // release power button present in the remote controller
    @SuppressWarnings("unused")
    public void releaseButtonOnOff()
    {
        // The ~ widens to int 0xFFFFFFF7 and the compound assignment narrows back to a byte, so
        // 0x09 becomes 0x01.
        zoneButtonMask &= ~(buttonPower);
        sendDatagram();
    }

    // press button 1
    @SuppressWarnings("unused")
    public void pushButton1()
    {
        // Numbered buttons share sceneButtonMask: pushing 1 then 2 sends 0x01 then 0x03, and
        // releasing 1 afterwards sends 0x02.
        sceneButtonMask |= button1;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton1()
    {
        sceneButtonMask &= ~(button1);
        sendDatagram();
    }

    // press button 2
    @SuppressWarnings("unused")
    public void pushButton2()
    {
        sceneButtonMask |= button2;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton2()
    {
        sceneButtonMask &= ~(button2);
        sendDatagram();
    }

    // press button 3
    @SuppressWarnings("unused")
    public void pushButton3()
    {
        sceneButtonMask |= button3;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton3()
    {
        sceneButtonMask &= ~(button3);
        sendDatagram();
    }

    // press button 4
    @SuppressWarnings("unused")
    public void pushButton4()
    {
        sceneButtonMask |= button4;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton4()
    {
        sceneButtonMask &= ~(button4);
        sendDatagram();
    }

    // press button 5
    @SuppressWarnings("unused")
    public void pushButton5()
    {
        sceneButtonMask |= button5;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton5()
    {
        sceneButtonMask &= ~(button5);
        sendDatagram();
    }

    // press button 6
    @SuppressWarnings("unused")
    public void pushButton6()
    {
        sceneButtonMask |= button6;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton6()
    {
        sceneButtonMask &= ~(button6);
        sendDatagram();
    }

    // press button 7
    @SuppressWarnings("unused")
    public void pushButton7()
    {
        sceneButtonMask |= button7;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton7()
    {
        sceneButtonMask &= ~(button7);
        sendDatagram();
    }

    // press button 8
    @SuppressWarnings("unused")
    public void pushButton8()
    {
        // button8 is 0x80, which is -128 as a signed byte; OR and AND work on the bits, so the
        // sign does not matter.
        sceneButtonMask |= button8;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButton8()
    {
        sceneButtonMask &= ~(button8);
        sendDatagram();
    }

    // press button previous
    @SuppressWarnings("unused")
    public void pushButtonPrev()
    {
        zoneButtonMask |= buttonPrev;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButtonPrev()
    {
        zoneButtonMask &= ~(buttonPrev);
        sendDatagram();
    }

    // press button next
    @SuppressWarnings("unused")
    public void pushButtonNext()
    {
        zoneButtonMask |= buttonNext;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButtonNext()
    {
        zoneButtonMask &= ~(buttonNext);
        sendDatagram();
    }

    // press button select
    @SuppressWarnings("unused")
    public void pushButtonSelect()
    {
        zoneButtonMask |= buttonSelect;
        sendDatagram();
    }

    @SuppressWarnings("unused")
    public void releaseButtonSelect()
    {
        zoneButtonMask &= ~(buttonSelect);
        sendDatagram();
    }

    // begin slide
    @SuppressWarnings("unused")
    public void beganSlide(int slidePercent)
    {
        // Clearing both masks first means a slide also releases any buttons still held.
        sceneButtonMask = 0;
        zoneButtonMask = 0;

        // The int is cast to a byte: 0 to 100 pass unchanged, while values above 127 wrap (200
        // becomes -56).
        sliderValue = (byte) slidePercent;
        sendDatagram();

        // The second datagram puts the slider back to -1, so each call ends with no slider value
        // pending and later button datagrams carry none.
        sceneButtonMask = 0;
        zoneButtonMask = 0;
        sliderValue = -1;
        sendDatagram();
    }

    // on slide
    @SuppressWarnings("unused")
    public void onSlide(int slidePercent)
    {
        if (sliderValue != slidePercent) {

            // Same two-datagram sequence as beganSlide.
            sceneButtonMask = 0;
            zoneButtonMask = 0;
            sliderValue = (byte) slidePercent;
            sendDatagram();

            sceneButtonMask = 0;
            zoneButtonMask = 0;
            sliderValue = -1;
            sendDatagram();
        }
    }

    // end slide
    @SuppressWarnings("unused")
    public void endSlide(int slidePercent)
    {
        // slidePercent is ignored; one datagram with cleared masks and slider -1 is sent.
        sceneButtonMask = 0;
        zoneButtonMask = 0;
        sliderValue = -1;
        sendDatagram();
     }

    private void sendDatagram() {

        // The socket is looked up on every send, so the datagram goes through the one shared on
        // connectPort.
        UDPConnection udpConnection = SocketManager.getInstance().getUDPSocket(connectPort, this);

        // Layout: bytes 0 to 7 deviceId, 8 and 9 opcode, 10 scene mask, 11 zone mask, 12 slider
        // value.
        byte[] outPutData = new byte[Stick1.deviceId.length + 5];

        System.arraycopy(Stick1.deviceId, 0, outPutData, 0, Stick1.deviceId.length);

        outPutData[8] = 0x65;
        outPutData[9] = 0x00;
        outPutData[10] = sceneButtonMask;
        outPutData[11] = zoneButtonMask;
        outPutData[12] = sliderValue;

        udpConnection.sendData(inetAddress, outPutData, true);
    }

    // Stick 1 initialization packet
    //
    // bytes sent 53 74 69 63 6b 5f 55 31 6c 00
    // string sent Stick_U1l\0
    private void sendInitDatagram() {

        UDPConnection udpConnection = SocketManager.getInstance().getUDPSocket(connectPort, this);

        byte[] outPutData = new byte[Stick1.deviceId.length + 2];

        System.arraycopy(Stick1.deviceId, 0, outPutData, 0, Stick1.deviceId.length);

        outPutData[8] = 0x6c;
        outPutData[9] = 0x00;

        udpConnection.sendData(inetAddress, outPutData, true);
    }

    @Override
    public void onErrorOccured(Exception e)
    {
        // The SDK's exceptions always carry a message, which Log.i needs.
        Log.i("onErrorOccured", e.getMessage());
    }

    @Override
    public void onListenIsReady() {sendInitDatagram();}

    @Override
    public void onConnectionSuccess()
    {
        // Reached when connect() had to open the socket itself.
        authentified = true;
    }

    @Override
    public void onUDPSocketClose() {
    }

    @Override
    public void onConnectionFailed(Exception e)
    {
        // Connection and listening errors reach the app only through the listener; onErrorOccured
        // just logs.
        if(listener!=null)
            listener.fireErrorPopup(e);
    }

    @Override
    public void onStopListening(Exception e)
    {
        if(listener!=null)
            listener.fireErrorPopup(e);
    }

    @Override
    public void onReceiveData(InetAddress inetAddress, byte[] data)
    {
        // Parse the received data and notify the listener
        RequestStick1 response = new RequestStick1();
        // Parsing happens before the listener check, and invalid packets are forwarded too, so the
        // listener must test valid.
        response.dataToRequest(data);

        if(listener ==null)
            return;

        listener.notifyChanges(response);
    }
}
