package project.gartaro.dassdk.network.tcp;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import project.gartaro.dassdk.network.NetworkException;

/**
 * Classe représentant une connection TCP
 */
public class TCPConnection
{
    private static final String EXECUTOR_DISCONNECT = "disconnect";
    private static final String EXECUTOR_SEND = "send";
    private static final String EXECUTOR_CONNECT = "connect";
    private static final String EXECUTOR_RECONNECT = "reconnect";
    private long _startListeningTime;
    private long _lastReceivedTime;
    private Thread _threadListener;
    private Thread _threadAnalyser;
    private Socket _socket;
    private TCPListener _listener;
    private DataInputStream _inputByte;
    private DataOutputStream _outputByte;
    // Filled by the reader thread and emptied by the analyser thread.
    private final List<byte[]> _datas = Collections.synchronizedList(new ArrayList<byte[]>());
    // The 8-byte id that starts every frame of this peer, taken from its first frame.
    private byte[] _frameId;
    private boolean _isStarted;
    private int _reconnectionCounter = 0;
    private int _currentPort = 0;
    private InetAddress _inetAddress;
    private SocketAddress _sockaddr;

    /**
     * Constructeur de la classe TCPConnection
     * @param port
     * @param _inetAddress
     */
    public TCPConnection(int port, InetAddress _inetAddress)
    {
        _socket = null;
        _listener = null;
        _isStarted = false;
        _currentPort = port;
        this._inetAddress = _inetAddress;
    }

    /**
     * Démarre les threads de lecture des octets
     */
    public void listen()
    {
        startThread();
    }

    /**
     * Initialise et lance les threads de lecture des octets
     */
    private void startThread()
    {
        // Must be set before the analyser starts, since it loops only while this flag is true.
        _isStarted = true;
        _startListeningTime = System.currentTimeMillis();

        // A thread still running is reused rather than doubled, so calling listen() again does not
        // start a second reader.
        if(_threadListener == null || _threadListener.getState() == Thread.State.TERMINATED)
        {
            _threadListener = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // One read takes at most 1024 bytes, so reads are gathered until nothing more
                    // is waiting, then cut into frames at each start of the peer's id: one message
                    // reaches onReceiveData as one frame, even when reads split or merge messages.
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream pending = new ByteArrayOutputStream();
                    int size = 1;

                    try
                    {
                        if(_listener != null)
                            _listener.onListenIsReady(TCPConnection.this);

                        // The loop needs connect() to have succeeded first; with no socket or
                        // input stream it fails at once and the failure goes to onErrorOccurred.
                        while(size > 0 && !_socket.isClosed())
                        {
                            size = _inputByte.read(buffer);
                            // read returns -1 at end of stream, and write then throws, so the
                            // loop ends through the catch and onStopListening is reported there.
                            pending.write(buffer, 0, size);

                            if(_inputByte.available() == 0)
                            {
                                addFrames(pending.toByteArray());
                                pending.reset();
                            }
                        }
                    }
                    catch(Exception exception)
                    {
                        // After disconnect() the closed socket ends the read: no error, and
                        // disconnect() has already reported onStopListening.
                        if(_listener != null && _isStarted)
                        {
                            _listener.onErrorOccurred(TCPConnection.this, exception);
                            _listener.onStopListening(TCPConnection.this);
                        }
                    }
                }
            });

            _threadListener.start();
        }

        // Same guard for the analyser thread.
        if(_threadAnalyser == null || _threadAnalyser.getState() == Thread.State.TERMINATED)
        {
            _threadAnalyser = new Thread(new Runnable() {

                @Override
                public void run()
                {
                    while(_isStarted)
                    {
                        // Time since the last frame was handed on, or since listen() when none has
                        // come yet.
                        _lastReceivedTime = System.currentTimeMillis() - _startListeningTime;

                        if(_datas.size() > 0)
                        {
                            // Held while a frame is handed on, so reconnect() waits until what
                            // the frame makes the device send has gone out on the old socket.
                            // The list is checked again inside, since reconnect() may have
                            // cleared it meanwhile.
                            synchronized(TCPConnection.this)
                            {
                                final byte[] frame = _datas.isEmpty() ? null : _datas.remove(0);

                                if(frame != null)
                                {
                                    if(_listener != null)
                                        _listener.onReceiveData(TCPConnection.this, frame);
                                }
                            }

                            // Handing on a frame resets the idle clock, so only silence counts
                            // toward the timeout.
                            _startListeningTime = System.currentTimeMillis();
                        }
                        else
                        {
                            // Short poll so frames go out quickly without a busy loop;
                            // interruption only shortens the wait, and the loop ends when
                            // _isStarted turns false.
                            try { Thread.sleep(10); } catch (InterruptedException e) { }
                        }

                        // Fires once per 30000 ms of silence: the idle clock starts again here.
                        if(_lastReceivedTime > 30000)
                        {
                            _startListeningTime = System.currentTimeMillis();

                            if(_listener != null)
                                _listener.onNetworkErrorOccurred(TCPConnection.this, new NetworkException(NetworkException.NETWORK_EXCEPTION_IO_EXCEPTION));
                        }
                    }
                }
            });

            _threadAnalyser.start();
        }
    }

    /**
     * Cuts received bytes into frames, each from one start of the peer's id to the next.
     * @param data bytes received
     */
    private void addFrames(byte[] data)
    {
        if(_frameId == null && data.length >= 8)
            _frameId = Arrays.copyOf(data, 8);

        int start = 0;

        for(int i = 1; _frameId != null && i <= data.length - _frameId.length; i++)
        {
            if(Arrays.equals(Arrays.copyOfRange(data, i, i + _frameId.length), _frameId))
            {
                _datas.add(Arrays.copyOfRange(data, start, i));
                start = i;
            }
        }

        _datas.add(Arrays.copyOfRange(data, start, data.length));
    }

    /**
     * Se connecte à la machine désignée
     */
    public void connect() throws ExecutionException, InterruptedException
    {
        final AsyncTaskConnection connection = new AsyncTaskConnection();

        // Before API 11, execute() already runs tasks in parallel; later, executeOnExecutor keeps
        // the task off the serial queue.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            connection.execute(EXECUTOR_CONNECT).get();
        else
            connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, EXECUTOR_CONNECT).get();
    }

    /**
     * Relance la connexion TCP
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public synchronized void reconnect() throws ExecutionException, InterruptedException
    {
        final AsyncTaskConnection connection = new AsyncTaskConnection();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            connection.execute(EXECUTOR_RECONNECT).get();
        else
            connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, EXECUTOR_RECONNECT).get();
    }

    /**
     * Deconnecte le TCPConnection
     */
    public void disconnect() throws ExecutionException, InterruptedException
    {
        final AsyncTaskConnection connection = new AsyncTaskConnection();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            connection.execute(EXECUTOR_DISCONNECT).get();
        else
            connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, EXECUTOR_DISCONNECT).get();
    }

    /**
     * Retourne TRUE si connecté, FALSE si déconnecté
     * @return
     */
    public boolean isconnected()
    {
        // Vérifie la valeur du socket et la connection
        boolean isConnected = (_socket != null);

        if(_socket != null)
        {
            try
            {
                isConnected = !_socket.isClosed();
            }
            catch (Exception e)
            {
                Log.e("Message: ", e.getMessage());
            }
        }

        return isConnected;
    }

    /**
     * Permet d'arrêter les threads de lecture des octets
     */
    private void stopListening()
    {
        _isStarted = false;

        if(_threadListener != null)
        {
            _threadListener.interrupt();
            // Assumes both threads were created together; _threadAnalyser is only checked through
            // _threadListener.
            _threadAnalyser.interrupt();

            _threadListener = null;
            _threadAnalyser = null;

            _isStarted = false;
        }

        if(_listener != null)
            _listener.onStopListening(TCPConnection.this);
    }

    /**
     * Permet de tenter une reconnection avec la machine
     */
    private void tryReconnection()
    {
        // At most three tries per reconnect, since the counter is reset to 0 before each one.
        if(_reconnectionCounter < 3)
        {
            try
            {
                // Incrémente le compteur de reconnection
                _reconnectionCounter++;

                // A fresh socket each try, because a socket whose connect failed cannot be used
                // again.
                _socket = new Socket();
                _socket.setReuseAddress(true);
                _socket.setTcpNoDelay(true);
                // Reuses the address stored by the last connect, with the new socket's streams.
                _socket.connect(_sockaddr, 5 * 1000);
                _outputByte = new DataOutputStream(_socket.getOutputStream());
                _inputByte = new DataInputStream(_socket.getInputStream());

            }
            catch (IOException e)
            {
                // A failed connect leaves the socket unconnected, so this path retries.
                if(!_socket.isConnected())
                {
                    tryReconnection();
                }
                else
                {
                    if(_listener != null)
                        _listener.onNetworkErrorOccurred(TCPConnection.this, new NetworkException(NetworkException.NETWORK_EXCEPTION_RECONNECTION_FAILED));
                }
            }
        }
    }

    /**
     * Définie le listener à appelé pour les appels aux méthodes
     * @param listener
     */
    public void setListener(TCPListener listener)
    {
        _listener = listener;
    }

    /**
     * Permet d'envoyer des données en TCP
     * @param data
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public void sendData(final String data) throws ExecutionException, InterruptedException
    {
        sendData(data.getBytes());
    }

    /**
     * Permet d'envoyer des données en TCP
     * @param data
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public void sendData(final byte[] data) throws ExecutionException, InterruptedException
    {
        // Throws NullPointerException if connect() was never called; sends nothing if the connect
        // failed.
        if(_socket.isConnected())
        {
            final AsyncTaskSender asyncTaskSender = new AsyncTaskSender();
            // The first parameter is the command tag and the second is the payload; get() waits
            // until the write and flush are done.
            asyncTaskSender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, EXECUTOR_SEND.getBytes(), data).get();
        }
    }

    /**
     * Class AsyncTaskConnection
     * Création d'une classe pour gérer les activités en fond
     */
    private class AsyncTaskConnection extends AsyncTask<String, String, String>
    {
        /**
         * Traitement en tâche de fond de l'asyncTaskConnection
         * @param params le paramètre d'entrée
         * @return null
         */
        @Override
        protected String doInBackground(String... params)
        {
            switch(params[0])
            {
                case EXECUTOR_CONNECT:
                    try
                    {
                        // The target is kept in _sockaddr so tryReconnection can use it later.
                        _sockaddr = new InetSocketAddress(_inetAddress, _currentPort);
                        _socket = new Socket();
                        _socket.setReuseAddress(true);
                        _socket.setTcpNoDelay(true);
                        // The connect times out after 5 seconds.
                        _socket.connect(_sockaddr, 5 * 1000);
                        _outputByte = new DataOutputStream(_socket.getOutputStream());
                        _inputByte = new DataInputStream(_socket.getInputStream());
                    }
                    catch (IOException e)
                    {
                        if(_listener != null)
                            _listener.onErrorOccurred(TCPConnection.this, e);
                    }

                    // Runs even after an IOException; onConnected fires only when the socket
                    // really connected.
                    if(_socket.isConnected() && _listener != null)
                        _listener.onConnected(TCPConnection.this, _inetAddress, _currentPort);

                    break;

                case EXECUTOR_RECONNECT:
                    // The old socket is closed and its reader awaited, so the reader started
                    // below reads the new socket's stream, and frames of the old one are dropped.
                    try
                    {
                        if(_socket != null)
                            _socket.close();

                        if(_threadListener != null)
                            _threadListener.join(5 * 1000);
                    }
                    catch (IOException | InterruptedException e)
                    {
                        if(_listener != null)
                            _listener.onErrorOccurred(TCPConnection.this, e);
                    }

                    _datas.clear();

                    _reconnectionCounter = 0;
                    tryReconnection();

                    if(_socket != null && _socket.isConnected())
                    {
                        startThread();

                        if(_listener != null)
                            _listener.onConnected(TCPConnection.this, _inetAddress, _currentPort);
                    }
                    else
                    {
                        if(_listener != null)
                            _listener.onDisconnect(TCPConnection.this);
                        stopListening();
                    }

                    break;

                case EXECUTOR_DISCONNECT:
                    // Threads stop before the streams close, so the reader sees the close as an
                    // ending and not a fresh read.
                    stopListening();

                    try
                    {
                        if(_outputByte != null)
                            _outputByte.close();

                        if(_inputByte != null)
                            _inputByte.close();

                        if(_socket != null)
                            _socket.close();

                        if(_listener != null)
                            _listener.onDisconnect(TCPConnection.this);
                    }
                    catch (IOException e)
                    {
                        if(_listener != null)
                            _listener.onErrorOccurred(TCPConnection.this, e);
                    }

                    break;
            }

            return null;
        }
    }

    /**
     * Class AsyncTaskSender
     * Création d'une classe pour gérer les envois en fond
     */
    private class AsyncTaskSender extends AsyncTask<byte[], String, String>
    {
        /**
         * Traitement en tâche de fond de l'asyncTaskSender
         * @param params le paramètre d'entrée
         * @return null
         */
        @Override
        protected String doInBackground(byte[]... params)
        {
            // The sender runs only when tagged with "send"; other tags do nothing.
            if(new String(params[0]).equals(EXECUTOR_SEND))
            {
                try
                {
                    final byte[] tramToSend = params[1];

                    // On envoie
                    _outputByte.write(tramToSend);
                    _outputByte.flush();
                }
                catch (IOException e)
                {
                    if(_listener != null)
                        _listener.onErrorOccurred(TCPConnection.this, e);
                }
            }

            return null;
        }
    }
}
