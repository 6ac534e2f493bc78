/*
 * Static entry points that check their arguments and then hand an encode or decode job to a
 * CryptographerExecutor as a map keyed by mapType. Each method throws a CryptographerException
 * before any work starts if the listener or the stream or file is null, and encoding also throws
 * for null or empty data. The transformation and the listener callback happen later in the
 * executor, so these methods return before the result exists. The lock and the tag pass through
 * the map unchanged: the executor locks on the lock while it works and hands the tag back to the
 * listener so callers can match results to requests.
 */
package project.gartaro.dassdk.crypto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class do all cryptography for everything.
 */
public class Cryptographer {


    /**
     * Encode data into a file.
     *
     * @param data     the data String to encode
     * @param file     the file where to write the encoded data
     * @param listener the listener
     */
    public static void encode(String data, File file, CryptographerListener listener, ReentrantLock lock, Integer tag)
            throws CryptographerException, FileNotFoundException {

        if (listener == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_LISTENER_IS_NULL, null);
        }

        if (data == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_DATA_IS_NULL, null);
        }

        if (data.equals("")) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_DATA_IS_EMPTY, null);
        }

        if (file == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_FILE_IS_NULL, null);
        }

        HashMap<mapType, Object> mapEncode = new HashMap<>();
        mapEncode.put(mapType.TYPE, actionType.ENCODIND);
        // Opening the FileOutputStream here creates or truncates the file at once, on the calling
        // thread, and can throw FileNotFoundException before any background work starts.
        mapEncode.put(mapType.STREAM, new FileOutputStream(file));
        // The FILE entry is what the executor later reports through onEncodeResult.
        mapEncode.put(mapType.FILE, file);
        mapEncode.put(mapType.DATA, data);
        mapEncode.put(mapType.LISTENER, listener);
        mapEncode.put(mapType.LOCK, lock);
        mapEncode.put(mapType.TAG,tag);

        new CryptographerExecutor().execute(mapEncode);
    }

    /**
     * Same checks as the file overload, but writes to a stream the caller supplies; a null stream
     * is reported with the FILE_IS_NULL type.
     */
    public static void encode(String data, OutputStream stream, CryptographerListener listener, ReentrantLock lock,Integer tag) throws CryptographerException {

        if (listener == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_LISTENER_IS_NULL, null);
        }

        if (data == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_DATA_IS_NULL, null);
        }

        if (data.equals("")) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_DATA_IS_EMPTY, null);
        }

        if (stream == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_FILE_IS_NULL, null);
        }

        // No FILE entry is stored, so for this overload the executor passes a null file to
        // onEncodeResult.
        HashMap<mapType, Object> mapEncode = new HashMap<>();
        mapEncode.put(mapType.TYPE, actionType.ENCODIND);
        mapEncode.put(mapType.STREAM, stream);
        mapEncode.put(mapType.DATA, data);
        mapEncode.put(mapType.LISTENER, listener);
        mapEncode.put(mapType.LOCK, lock);
        mapEncode.put(mapType.TAG, tag);

        new CryptographerExecutor().execute(mapEncode);
    }


    /**
     * Decode File inputStream.
     *
     * @param stream   the stream to decode
     * @param listener the listener
     */
    public static void decode(InputStream stream, CryptographerListener listener, ReentrantLock lock, int tag)
            throws CryptographerException {

        if (listener == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_LISTENER_IS_NULL, null);
        }

        if (stream == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_FILE_IS_NULL, null);
        }

        HashMap<mapType, Object> mapDecode = new HashMap<>();
        mapDecode.put(mapType.TYPE, actionType.DECODING);
        mapDecode.put(mapType.STREAM, stream);
        mapDecode.put(mapType.LISTENER, listener);
        mapDecode.put(mapType.LOCK, lock);
        mapDecode.put(mapType.TAG, tag);

        // Returns right away; the decoded String arrives later through onDecodeResult, which
        // AsyncTask calls on the main thread.
        new CryptographerExecutor().execute(mapDecode);
    }

    /**
     * Runs the decode on an executor the caller supplies instead of a new one; an AsyncTask
     * instance can be executed only once, so each call needs a fresh executor.
     */
    public static void decode(InputStream stream, CryptographerExecutor executor, CryptographerListener listener, ReentrantLock lock, int tag)
            throws CryptographerException {

        if (executor==null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_THREAD_NOT_STARTED_EXCEPTION, null);
        }

        if (listener == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_LISTENER_IS_NULL, null);
        }

        if (stream == null) {
            throw new CryptographerException(CryptographerException.CRYPTO_EXCEPTION_FILE_IS_NULL, null);
        }

        HashMap<mapType, Object> mapDecode = new HashMap<>();
        mapDecode.put(mapType.TYPE, actionType.DECODING);
        mapDecode.put(mapType.STREAM, stream);
        mapDecode.put(mapType.LISTENER, listener);
        mapDecode.put(mapType.LOCK, lock);
        mapDecode.put(mapType.TAG, tag);

        executor.execute(mapDecode);
    }

    /**
     * Keys of the job map read by CryptographerExecutor.doInBackground; FILE and DATA are set only
     * for encoding.
     */
    public enum mapType {
        TYPE, STREAM, FILE, DATA, LISTENER, LOCK, TAG,
    }

    public enum actionType {ENCODIND, DECODING}
}
