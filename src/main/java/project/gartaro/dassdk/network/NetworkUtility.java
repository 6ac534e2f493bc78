package project.gartaro.dassdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtility {

    /**
     * Getting broadcast ip where Android device are connected.
     *
     * @return sub network address.
     * @throws SocketException
     */
    public static String getBroadcastSubNetIp() throws SocketException {
        // Set before enumerating interfaces so IPv4 is preferred; only IPv4 interface addresses
        // carry a broadcast address.
        System.setProperty("java.net.preferIPv4Stack", "true");
        Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            NetworkInterface ni = niEnum.nextElement();
            if (!ni.isLoopback()) {
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    InetAddress broadcast = interfaceAddress.getBroadcast();
                    if (broadcast != null) {
                        // InetAddress.toString() gives "hostname/address" and here the host part
                        // is empty, so dropping the first character leaves the bare address. The
                        // first non-loopback interface with a broadcast wins.
                        return broadcast.toString().substring(1);
                    }
                }
            }
        }
        // Returns null when no interface has a broadcast address, for example with no network
        // connection.
        return null;
    }

    /**
     * Determine if InetAddress is on the same network as current local host
     *
     * @param address InetAddress to be checked for network
     * @return true if InetAddress on same local network, otherwise false
     * @throws SocketException if interface can not be found
     */
    public static boolean isSameNetwork(InetAddress address) throws SocketException {

        // check if parameter null
        if (address == null) {
            return false;
        }

        // get InetAddress in byte array form
        byte[] ipAddress = address.getAddress();

        // get all Network Interface, look for one which is not loopback
        // and which InetAddress is same network as param address
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        List<NetworkInterface> interfaceList = Collections.list(interfaces);

        for (NetworkInterface iface : interfaceList) {

            if (iface.isLoopback()) {
                continue;
            }

            for (InterfaceAddress ifaceAddr : iface.getInterfaceAddresses()) {

                float prefixLength = ifaceAddr.getNetworkPrefixLength();
                // A prefix covering every bit (32 for IPv4) would only match the interface's own
                // address, so such entries are skipped.
                if (prefixLength >= ipAddress.length * 8)
                    continue;

                // check length of each InetAddress is equal to param
                byte[] raw = ifaceAddr.getAddress().getAddress();
                // Skips addresses of the other IP family, whose byte count differs, for example 4
                // against 16.
                if (raw.length != ipAddress.length)
                    continue;

                // compare network portions of address
                byte[] maskedAddress1 = new byte[ifaceAddr.getAddress().getAddress().length];
                byte remainder = 0;
                boolean equal = true;

                int index = 0;
                for(byte b1 : ifaceAddr.getAddress().getAddress())
                {
                    byte b2 = ipAddress[index];
                    // prefixLength drops by 8 for each byte. A byte fully inside the prefix is
                    // compared whole, the byte where the prefix ends is shifted to keep only its
                    // prefix bits, and later bytes are zeroed. With /20, byte 3 keeps its top 4
                    // bits (shift 4).
                    if(prefixLength > 0 && prefixLength < 8) {
                        remainder = (byte)(8.0f - prefixLength);
                        b1 = (byte) (b1 >> remainder);
                        b2 = (byte) (b2 >> remainder);
                    }
                    else if(prefixLength <= 0) {
                        b1 = b2 = 0;
                    }

                    maskedAddress1[index] = b1;
                    index++;
                    prefixLength -=8.0;
                    if(b1 != b2) {
                        equal = false;
                    }
                }

                if(equal) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null ConnectivityManager counts as no network. A connecting network counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isInternetAvailable(Context context) {
        if(isNetworkAvailable(context)) {
            try {
                Runtime runtime = Runtime.getRuntime();
                // Starts an external ping and blocks until it exits; exit status 0 means a reply
                // came back. Any failure, such as ping not existing, gives false. The system
                // property lightpad.ping.host replaces the pinged host.
                Process p = runtime.exec("ping -c 1 " + System.getProperty("lightpad.ping.host", "www.google.com"));
                int returnVal = p.waitFor();
                boolean reachable = (returnVal == 0);
                if (reachable) {
                    System.out.println("Internet access");
                    return true;
                }
            } catch (Exception ex) {

            }
        }
        return false;
    }
}
