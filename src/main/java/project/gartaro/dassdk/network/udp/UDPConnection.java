package project.gartaro.dassdk.network.udp;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

import project.gartaro.dassdk.network.NetworkException;

public class UDPConnection
{
    private static final int LENGHT_LISTEN_THREAD = 0;
    private static final int SOCKET_BUFFER_SIZE = 1024;

    private UDPListener _listener;
    private DatagramSocket _socket;
    private Thread _threadListener;
    private Thread _threadAnalyser;
    private ArrayList<DataTram> _datas = new ArrayList<>();
    private boolean _isStop;
    private int _currentPort = 0;


    // CONSTRUCTOR
    public UDPConnection(int port)
    {
        _isStop = true;
        _currentPort = port;
    }

    public boolean connect()
    {
        try
        {
            if(_socket != null)
            {
                _socket.close();
                _socket = null;
            }

            // Binding after setReuseAddress lets several sockets share the port; a socket made
            // with null is not yet bound.
            _socket = new DatagramSocket(null);
            _socket.setReuseAddress(true);
            _socket.setBroadcast(true);
            _socket.bind(new InetSocketAddress(_currentPort));

            if(_listener != null)
                _listener.onConnectionSuccess();

            return true;
        }
        catch (SocketException e)
        {
            if(_listener != null)
                _listener.onConnectionFailed(e);

            return false;
        }
    }

    public void disconnect()
    {
        stopListening();

        if(_socket != null && !_socket.isClosed())
            _socket.close();

        if(_listener != null)
            _listener.onUDPSocketClose();
    }

    public void listen()
    {
        startListening();
    }


    /**
     * Démarre l'écoute des octets entrant en UDP
     */
    private void startListening()
    {
        // Cleared before both loops start: the analyser loops only while it is false, and a failed
        // socket check below sets it again through stopListening.
        _isStop = false;

        if(_threadListener == null || _threadListener.getState() == Thread.State.TERMINATED)
        {
            _threadListener = new Thread(new Runnable() {

                @Override
                public void run()
                {
                    if(_listener != null)
                        _listener.onListenIsReady();

                    if(_socket == null)
                    {
                        stopListening();

                        if(_listener != null)
                            _listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_IS_NOT_INITIALISED, null));

                        return;
                    }
                    else if(_socket.isClosed())
                    {
                        stopListening();

                        if(_listener != null)
                            _listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_IS_NOT_INITIALISED, null));

                        return;
                    }
                    else
                    {
                        try
                        {
                            // A timeout of 0 makes receive wait forever, so this thread ends only
                            // when the socket closes or an error stops it.
                            _socket.setSoTimeout(0);
                        }
                        catch (SocketException e)
                        {
                            stopListening();

                            if(_listener != null)
                                _listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION, Log.getStackTraceString(e)));

                            return;
                        }
                    }

                    while(!_isStop)
                    {
                        try {
                            final byte[] buffer = new byte[SOCKET_BUFFER_SIZE];
                            final DatagramPacket paquet = new DatagramPacket(buffer, buffer.length);
                            // Each datagram gets its own buffer, so queued data is not overwritten
                            // by the next receive.
                            _socket.receive(paquet);

                            if(paquet.getAddress() != null)
                            {
                                synchronized (_datas)
                                {
                                    // Only the received length is handed on; datagrams longer
                                    // than the buffer are cut off.
                                    _datas.add(new DataTram(paquet.getAddress(), Arrays.copyOf(paquet.getData(), paquet.getLength())));
                                }
                            }
                        } catch (SocketTimeoutException e) {
                        } catch (IOException e) {
                            // A socket closed by disconnect() ends the receive once stopped: that
                            // is no error.
                            if(_isStop)
                                return;

                            // After an IO error _isStop is true, so the loop stops instead of
                            // spinning on a failed socket.
                            stopListening();

                            if(_listener != null)
                                _listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_IO_EXCEPTION, Log.getStackTraceString(e)));
                        }
                    }
                }
            });

            // Top priority helps keep the socket drained quickly.
            _threadListener.setPriority(Thread.MAX_PRIORITY);
            _threadListener.start();
        }

        if(_threadAnalyser == null || _threadAnalyser.getState() == Thread.State.TERMINATED)
        {
            _threadAnalyser = new Thread(new Runnable() {

                @Override
                public void run()
                {
                    while(!_isStop)
                    {
                        // The size is read outside the lock; a null result from the guarded remove
                        // is skipped.
                        if(_datas.size() > 0)
                        {
                            DataTram data = null;

                            synchronized (_datas)
                            {
                                try { data = _datas.remove(0); } catch (Exception e) { }
                            }

                            if(_listener != null && data != null) {
                                _listener.onReceiveData(data.getInetAddress(), data.getData());
                            }
                        }
                        else
                        {
                            try { Thread.sleep(100); } catch (InterruptedException e) { }
                        }
                    }
                }
            });

            _threadAnalyser.start();
        }
    }

    /**
     * Permet d'arrêter le listener en UDP
     */
    public void stopListening()
    {
        _isStop = true;

        if(_threadListener != null)
        {
            _threadListener.interrupt();
            _threadAnalyser.interrupt();

            _threadListener = null;
            _threadAnalyser = null;
        }
    }

    /**
     * Retourne TRUE si la connexion du socket est fermée, sinon retourne FALSE.
     * @return retourne TRUE si la connexion du socket est fermée, sinon retourne FALSE
     */
    public boolean isClosed()
    {
        return _socket == null || _socket.isClosed();
    }

    /**
     * Permet de définir le listener de la classe UDPConnection
     * @param listener
     */
    public void setListener(UDPListener listener)
    {
        _listener = listener;
    }

    /**
     * Permet d'envoyer des données en UDP.
     * @param address adresse IP de destination
     * @param data données à envoyer
     */
    public void sendData(final InetAddress address, byte[] data)
    {
        sendData(address, data, false);
    }

    /**
     * Permet d'envoyer des données en UDP.
     * @param address adresse IP de destination
     * @param data données à envoyer
     * @param async paramètre qui défini si on l'envoie de façon async
     */
    public void sendData(final InetAddress address, byte[] data, boolean async)
    {
        // Packets always go to the same port number this socket is bound to.
        final DatagramPacket sendPacket = new DatagramPacket(data, data.length, address, _currentPort);

        if(async)
        {
            class SendDataTask extends AsyncTask<Integer, Integer, Boolean>
            {
                @Override
                protected Boolean doInBackground(Integer... ports)
                {
                    try
                    {
                        // On envoie le paquet à l'adresse de destination
                        if(_socket != null && address != null)
                            _socket.send(sendPacket);
                    }
                    catch (IOException e)
                    {
                        Log.e("Error", Log.getStackTraceString(e));
                    }

                    return true;
                }
            }

            // As in TCP, later APIs need THREAD_POOL_EXECUTOR to send in parallel; the call
            // returns without waiting.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                new SendDataTask().execute(_currentPort);
            else
                new SendDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _currentPort);
        }
        else
        {
            try
            {
                // On envoie le paquet à l'adresse de destination
                if(_socket != null)
                    _socket.send(sendPacket);
            }
            catch (IOException | NullPointerException e)
            {
                Log.e("Error", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Classe DataTram qui permet d'associer des trames à une adresse IP source
     */
    private static class DataTram
    {
        private InetAddress _inetAddress;
        private byte[] _tramByte;

        /**
         * Contructeur de la classe DataTram
         * @param address
         * @param data
         */
        public DataTram(InetAddress address, byte[] data)
        {
            _inetAddress = address;
            _tramByte = data;
        }

        /**
         * Permet de connaitre les données associées à la source
         * @return
         */
        public byte[] getData()
        {
            return _tramByte;
        }

        /**
         * Permet de connaitre la source de la trame
         * @return
         */
        public InetAddress getInetAddress()
        {
            return _inetAddress;
        }
    }
}
