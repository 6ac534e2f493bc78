package project.gartaro.dassdk.devices;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.devices.Siudi11.Siudi11A;
import project.gartaro.dassdk.devices.Siudi11.Siudi11B;
import project.gartaro.dassdk.devices.Siudi11.Siudi11C;
import project.gartaro.dassdk.devices.Siudi11.Siudi11D;
import project.gartaro.dassdk.devices.dina1.Dina1;
import project.gartaro.dassdk.devices.dina1.Dina2;
import project.gartaro.dassdk.devices.siudi10.Siudi10;
import project.gartaro.dassdk.devices.siudi7b.Siudi7B;
import project.gartaro.dassdk.devices.stick1.Stick1;
import project.gartaro.dassdk.devices.stick3.Stick3;
import project.gartaro.dassdk.devices.stick5.Stick5;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.network.NetworkUtility;
import project.gartaro.dassdk.network.SocketManager;
import project.gartaro.dassdk.network.udp.UDPConnection;
import project.gartaro.dassdk.network.udp.UDPListener;

/**
 * Enumerates the network devices by UDP broadcast and builds a
 * {@link NetworkDevice} for each reply.
 */
public class Enumerator implements UDPListener {

    /**
     * OP Code appended to the generic device id for enumeration.
     */
    private static byte[] opCodeEnumerate = new byte[]{0, 0, 0, 0};
    /**
     * OP Code of a poll reply.
     */
    private byte[] opCodePollReply = new byte[]{(byte) 0xC9, (byte) 0x00};
    /**
     * Second OP Code of a poll reply.
     */
    private byte[] OpCodePollReply2 = new byte[]{(byte) 0x01, (byte) 0x00};

    /**
     * Enum lock
     */
    private static final ReentrantLock enumerationLock = new ReentrantLock();

    /**
     * List of device classes to enumerate.
     */
    private ArrayList<Class<?>> enumeratedType = new ArrayList<>();

    /**
     * Port of the UDP socket requested from SocketManager.
     */
    static int enumPort = 2430;

    private EnumeratorListener enumerationListener;

    /**
     * Dummy constructor.
     */
    public Enumerator() {
    }

    /**
     * Get the OP Code and the builded data for enumerate devices.
     *
     * @return The byte array representing the built data.
     */
    private static byte[] dataEnumerateDevices() {
            // Request = 8-byte all-device id followed by the 4-byte op code, 12 bytes in all.
            byte[] tmpData = new byte[NetworkDevice.allDeviceId.length + opCodeEnumerate.length];

            System.arraycopy(NetworkDevice.allDeviceId, 0, tmpData, 0, NetworkDevice.allDeviceId.length);
            System.arraycopy(opCodeEnumerate, 0, tmpData,
                    NetworkDevice.allDeviceId.length, opCodeEnumerate.length);


            // Plain byte-for-byte copy, so byteData equals tmpData.
            byte[] byteData = new byte[tmpData.length];
            int bytePosition = 0;
            for (int i = 0; i < byteData.length; i++) {
                byteData[bytePosition] = tmpData[i];
                bytePosition++;
            }

            return byteData;
    }

    /**
     * Enumerate the network devices for all interfaces.
     */
    public final static void enumerate(EnumeratorListener enumerationListener, ArrayList<String> customDefinedInterface) {
        EnumerateProcess task = new EnumerateProcess();
        task.execute(enumerationListener, customDefinedInterface);
    }

    /**
     * Enumerate the network devices for all interfaces.
     */
    private static class EnumerateProcess extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            EnumeratorListener enumerationListener = (EnumeratorListener) params[0];
            // Unchecked cast; params must be in the order listener, interface list.
            ArrayList<String> customDefinedInterface = (ArrayList<String>) params[1];

            try {
                // Serialises enumerations across tasks. An interrupted wait reports the error and
                // skips the run.
                enumerationLock.lockInterruptibly();
                performEnumerate(enumerationListener, customDefinedInterface);
            } catch (InterruptedException e) {
                if (enumerationListener != null) {
                    enumerationListener.onErrorOccured(e);
                }
            } finally {
                // Guard needed because the lock is not held when lockInterruptibly was
                // interrupted.
                if (enumerationLock.isHeldByCurrentThread()) enumerationLock.unlock();
            }
            return null;
        }
    }

    /**
     * Enumerate the network devices for all interfaces.
     */
    private static final void performEnumerate(EnumeratorListener enumerationListener, ArrayList<String> customDefinedInterface) {
        Log.i("info", "refresh");

        /**
         * Build generic data for enumeration
         */
        byte[] dataEnumerateAll = dataEnumerateDevices();

        /**
         * Build Stick 1 data for enumeration
         */
        byte[] dataEnumerateS1 = Stick1.enumerate();

        byte[] dataEnumerateSD = Siudi7B.enumerate();

        /**
         * Network broadcast address.
         */
        String broadCastAddr;

        try {
            broadCastAddr = NetworkUtility.getBroadcastSubNetIp();
        } catch (SocketException e) {
            if (enumerationListener != null) {
                enumerationListener.onErrorOccured(e);
            }

            // Falls back to the limited broadcast address so enumeration still goes ahead.
            broadCastAddr = "255.255.255.255";
        }

        // The system property lightpad.discovery, when set, points the broadcast sends at the
        // address it names instead.
        String allDevicesAddr = System.getProperty("lightpad.discovery", "255.255.255.255");
        if (System.getProperty("lightpad.discovery") != null) {
            broadCastAddr = allDevicesAddr;
        }

        Enumerator enumerator = new Enumerator();
        enumerator.enumerationListener = enumerationListener;

        System.currentTimeMillis();
        int numberOfRetry = 0;

        /**
         * The enumeration requests are sent 11 times.
         */
        do {
            numberOfRetry++;

            try {

                /**
                 * Prepare some variable to be use
                 */
                UDPConnection udpExchanger;
                // A null socket skips this round silently.
                udpExchanger = SocketManager.getInstance().getUDPSocket(enumPort, enumerator);

                /**
                 * We hopefully found a valid UDP socket to initiate the
                 * enumeration
                 */
                if (udpExchanger != null) {

                    if (udpExchanger.isClosed()) {
                        if (!udpExchanger.connect() && enumerationListener != null) {
                            enumerationListener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_IS_NOT_INITIALISED));
                        }
                    }

                    if (udpExchanger.isClosed() && enumerationListener != null) {
                        enumerationListener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_IS_NOT_INITIALISED));
                    }

                    // Listening starts before sending so that fast replies are not missed.
                    udpExchanger.listen();
                    try {
                        /*** For any interfaces ***/

                        /**
                         * Send an UDP request to all UDP-open port to the
                         * optimized broadcast receptive range.
                         */
                        udpExchanger.sendData(InetAddress.getByName(broadCastAddr), dataEnumerateAll, false);

                        /**
                         * Send an UDP request to all UDP-open port to the all
                         * receptive range.
                         */
                        udpExchanger.sendData(InetAddress.getByName(allDevicesAddr), dataEnumerateAll, false);

                        /**
                         * Send an UDP request to all UDP-open port to the
                         * optimized broadcast receptive range.
                         */
                        udpExchanger.sendData(InetAddress.getByName(broadCastAddr), dataEnumerateS1, false);

                        /**
                         * Send an UDP request to all UDP-open port to the all
                         * receptive range.
                         */
                        udpExchanger.sendData(InetAddress.getByName(allDevicesAddr), dataEnumerateS1, false);

                        /**
                         * Send an UDP request to all UDP-open port to the
                         * optimized broadcast receptive range.
                         */
                        udpExchanger.sendData(InetAddress.getByName(broadCastAddr), dataEnumerateSD, false);

                        /**
                         * Send an UDP request to all UDP-open port to the all
                         * receptive range.
                         */
                        udpExchanger.sendData(InetAddress.getByName(allDevicesAddr), dataEnumerateSD, false);


                        /**
                         * Send the UDP requests to each custom defined
                         * interface.
                         */
                        for (String interfaceIp : customDefinedInterface) {
                            udpExchanger.sendData(InetAddress.getByName(interfaceIp), dataEnumerateAll, false);

                            udpExchanger.sendData(InetAddress.getByName(interfaceIp), dataEnumerateS1, false);

                            udpExchanger.sendData(InetAddress.getByName(interfaceIp), dataEnumerateSD, false);
                        }

                        // Gives devices 250 ms to reply before the next round.
                        Thread.sleep(250L);
                    } catch (UnknownHostException e) {
                        if (enumerationListener != null) {
                            enumerationListener.onErrorOccured(e);
                        }
                    }
                }
            } catch (Exception e) {
                if (enumerationListener != null) {
                    enumerationListener.onErrorOccured(e);
                }
            }
        } while (numberOfRetry <= 10);

        /**
         * We fire the event when enumeration is terminated.
         */
        if (enumerationListener != null) {
            enumerationListener.onEnumerateEnd();
        }
    }


    @Override
    public void onReceiveData(InetAddress addr, byte[] data) {
        try {
            if (addr != null) {

                EnumerationRequest answer = new EnumerationRequest();
                answer.dataToRequest(data);

                NetworkDevice device = createDevice(answer, addr);

                if (Arrays.equals(answer.opCode, Stick3.opCodePollReply) || Arrays.equals(answer.opCode,
                        Stick3.opCodePollReply2)) {

                    // Stored as hundredths, so 200 becomes 2 after integer division.
                    device.setFirmwareVersion(answer.firmwareVersion / 100);
                    device.setPassword(answer.password);
                }

                device.setSerialNumber(answer.serial32);

                if (enumerationListener != null) {
                    // Unknown ids give an empty name and a zero serial, so they are filtered out
                    // here.
                    if ((device.getSerialNumber() != 0) && !device.getName().equals("")) {
                        enumerationListener.onAddNetworkDevice(device);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            if (enumerationListener != null) {
                enumerationListener.onErrorOccured(e);
            }
        }
    }

    @Override
    public void onListenIsReady() {

    }

    @Override
    public void onConnectionFailed(Exception e) {

    }

    @Override
    public void onConnectionSuccess() {

    }

    @Override
    public void onErrorOccured(Exception e) {

    }

    @Override
    public void onStopListening(Exception e) {

    }

    @Override
    public void onUDPSocketClose() {

    }

    /**
     * Build the device matching the enumerated device id.
     */
    NetworkDevice createDevice(EnumerationRequest answer, InetAddress addr) {

        // Id bytes are decoded with the platform charset, matching EnumerationRequest.
        String deviceType = new String(answer.idDevice);

        if (deviceType.equals(DeviceType.Stick_U1.getName())) {

            return new Stick1(answer.name, addr);
        } else if (deviceType.equals(DeviceType.STICK_3A.getName())) {

            return new Stick3(answer.name,
                    addr, answer.port);
        } else if (deviceType.equals(DeviceType.STICK_5A.getName())) {

            return new Stick5(answer.name,
                    addr, answer.port);
        } else if (deviceType.equals(DeviceType.SIUDI_7B.getName())) {

            return new Siudi7B(answer.name, addr);
        } else if (deviceType.equals(DeviceType.SIUDI_10.getName())) {

            return new Siudi10(answer.name,
                    addr, answer.port);
        } else if (deviceType.equals(DeviceType.SIUDI11A.getName())) {

            return new Siudi11A(answer.name,
                    addr, answer.port);
        } else if (deviceType.equals(DeviceType.SIUDI11B.getName())) {

            return new Siudi11B(answer.name,
                    addr, answer.port);
        } else if (deviceType.equals(DeviceType.SIUDI11C.getName())) {

            return new Siudi11C(answer.name,
                    addr, answer.port);
        } else if (deviceType.equals(DeviceType.SIUDI11D.getName())) {

            return new Siudi11D(answer.name,
                    addr, answer.port);
        } else if (deviceType.equals(DeviceType.DINA_1A.getName())) {

            return new Dina1(answer.name,
                    addr, answer.port);
        }
        else if (deviceType.equals(DeviceType.DINA_2A.getName())) {

            return new Dina2(answer.name,
                    addr, answer.port);
        }
        else {
            return new NetworkDevice("", addr);
        }
    }
}
