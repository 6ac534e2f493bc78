package project.gartaro.dassdk.network;

import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.network.tcp.TCPConnection;
import project.gartaro.dassdk.network.udp.UDPConnection;
import project.gartaro.dassdk.network.udp.UDPListener;

/**
 * <p>
 *  {@link SocketManager} manage all sockets
 * </p>
 *
 */
public class SocketManager {


    /**
     * Instance of singleton
     */
    private static SocketManager instance = null;

    /**
     * Contain all UDP Socket
     */
    private final HashMap<Integer, UDPConnection> listUDPConnection;
    /**
     * Contain all TCP Socket
     */
    private final HashMap<String, TCPConnection> listTCPConnection;

    private final ReentrantLock lockSocket;

    /**
     * SocketManager is a singleton
     */
    private SocketManager() {
        this.listUDPConnection = new HashMap<>();
        this.listTCPConnection = new HashMap<>();
        this.lockSocket = new ReentrantLock();
    }

    /**
     * @return instance of the SocketManager
     */
    public static SocketManager getInstance() {
        // Lazy creation without synchronisation; two threads calling at the same moment could each
        // build an instance.
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Create a new UDP socket if the socket does not exist, otherwise reuse a existing UDP socket
     * @param port of the socket
     * @param listener for the socket
     * @return a UDP socket with open connection, or null when the wait for the lock is interrupted
     */
    public UDPConnection getUDPSocket(int port, UDPListener listener){

        UDPConnection udpConnection = null;
        try {
            lockSocket.lockInterruptibly();
            // A port maps to at most one connection. A new connection gets the listener only when
            // it is first created; an existing one is reused as is.
            if (!this.listUDPConnection.containsKey(port) || this.listUDPConnection.get(port)==null){
                UDPConnection newConnection = new UDPConnection(port);
                newConnection.setListener(listener);

                this.listUDPConnection.put(port, newConnection);
            }
            udpConnection = this.listUDPConnection.get(port);
            // A reused connection that was closed is reopened under the lock, so callers always
            // get a connected socket unless interrupted.
            if(udpConnection.isClosed()){
                udpConnection.connect();
            }

        } catch (InterruptedException e) {
            if(listener!=null){
                listener.onConnectionFailed(e);
            }
        } finally {
            if (lockSocket.isHeldByCurrentThread()) lockSocket.unlock();
        }
        // The latest caller's listener replaces the previous one, so one port only ever notifies
        // its most recent caller. After an interrupted wait there is no connection to give.
        if (udpConnection != null)
            udpConnection.setListener(listener);
        return udpConnection;
    }

    /**
     * Get the list of all UDP Socket
     *
     * @return the list of all UDP socket
     */
    public ArrayList<UDPConnection> getAllUDPSocket() {
        // Copies the values into a new list, so callers can iterate without holding the lock.
        Collection<UDPConnection> connections = this.listUDPConnection.values();
        return new ArrayList<UDPConnection>(connections);
    }

    /**
     * Get the list of all TCP Socket
     *
     * @return the list of all TCP socket
     */
    public ArrayList<TCPConnection> getAllTCPSocket() {
        Collection<TCPConnection> connections = this.listTCPConnection.values();
        return new ArrayList<TCPConnection>(connections);
    }


    /**
     * Get the instance for TCP connection
     */
    public TCPConnection getTCPSocket(InetAddress dstAddress, int dstPort) {

        String key = "";
        TCPConnection tcpConnection;
        if(dstAddress != null) {
            // The key is "address-port". With a null address the key stays empty, so every
            // null-address request shares one entry.
            key = dstAddress.getHostAddress() + "-" + dstPort;
        }
        try {
            lockSocket.lockInterruptibly();
            // Connections are created but never connected here, unlike the UDP path.
            if (!this.listTCPConnection.containsKey(key)) {
                tcpConnection = new TCPConnection(dstPort, dstAddress);

                this.listTCPConnection.put(key, tcpConnection);
            }

        } catch (InterruptedException e) {
            System.err.println(Log.getStackTraceString(e));
        } finally {
            if (lockSocket.isHeldByCurrentThread()) lockSocket.unlock();
        }

        // Read after the lock is released. If the wait was interrupted and no entry exists, this
        // returns null.
        return this.listTCPConnection.get(key);
    }
}
