package project.gartaro.dassdk.network.tcp;

import java.net.InetAddress;

import project.gartaro.dassdk.network.NetworkException;

/**
 * Interface pour une implémentation de connection TCP de client
 */
public interface TCPListener
{
    /**
     * Méthode appelée quand une exception survient durant la connexion ou une réception
     * @param tcpConnection
     * @param exception
     */
    void onErrorOccurred(TCPConnection tcpConnection, Exception exception);

    /**
     * Méthode appelée lorsque la connection TCP se ferme correctement.
     * @param tcpConnection
     */
    void onDisconnect(TCPConnection tcpConnection);

    /**
     * Méthode appelée quand une donnée est reçue en TCP
     * @param tcpConnection
     * @param data
     */
    void onReceiveData(TCPConnection tcpConnection, byte[] data);

    /**
     * Méthode appelée quand on arrête d'écouter en TCP
     * @param tcpConnection
     */
    void onStopListening(TCPConnection tcpConnection);

    /**
     * Méthode appelée quand le socket est connecté
     * @param tcpConnection
     * @param inetAddress
     * @param _currentPort
     */
    void onConnected(TCPConnection tcpConnection, InetAddress inetAddress, int _currentPort);

    /**
     * Méthode appelée quand on commence à écouter une connexion TCP
     * @param tcpConnection
     */
    void onListenIsReady(TCPConnection tcpConnection);

    /**
     * Methode appelée quand une erreur réseau survient durant la connexion ou une réception
     * @param tcpConnection
     * @param networkException
     */
    void onNetworkErrorOccurred(TCPConnection tcpConnection, NetworkException networkException);
}
