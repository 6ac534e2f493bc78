package project.gartaro.dassdk.network.udp;

import java.net.InetAddress;

public interface UDPListener
{
    /**
     * Méthode appelée lorsque la connexion en UDP est établie
     */
    void onConnectionSuccess();

    /**
     * Méthode appelée si une erreur se produit lors de la connexion en UDP
     * @param exception
     */
    void onConnectionFailed(Exception exception);

    /**
     * Méthode appelée lorsqu'on se met à écouter en UDP
     */
    void onListenIsReady();

    /**
     * Méthode appelée lorsqu'on arrête l'écoute du réseau UDP
     * @param exception erreur éventuelle qui a surgit
     */
    void onStopListening(Exception exception);

    /**
     * Méthode appelée lorsqu'une donnée est reçue en UDP
     * @param address
     * @param data
     */
    void onReceiveData(InetAddress address, byte[] data);

    /**
     * Méthode appelée lorsqu'une exception survient durant le processus de connexion en UDP
     * @param e
     */
    void onErrorOccured(Exception e);

    /**
     * Méthode appelée lorsqu'on ferme le socket en UDP
     */
    void onUDPSocketClose();
}
