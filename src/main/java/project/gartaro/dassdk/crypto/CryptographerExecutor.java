/*
 * Runs one encode or decode job off the main thread as an AsyncTask and reports the outcome
 * through a CryptographerListener. doInBackground unpacks the job map built by Cryptographer,
 * takes the supplied lock or a shared class-wide lock, and transforms the bytes with ARACrypt
 * using a key from a small table. onPostExecute then calls onDecodeResult with the decoded String
 * or onEncodeResult with the target File. The key index is static and persists between tasks, so
 * decoding starts from the last key that matched and tries the others in turn.
 */
package project.gartaro.dassdk.crypto;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Encode or decode data in background.
 */
public class CryptographerExecutor extends AsyncTask<HashMap<Cryptographer.mapType, Object>, Void, Boolean> {

    private Cryptographer.actionType action;
    private String data;
    private CryptographerListener listener;
    private File encodedFile;
    private Integer tag;
    /**
     * Created by the first constructor call and shared by all instances, so jobs that supply no
     * lock of their own run one at a time.
     */
    private static ReentrantLock _lock;

    private final static int DEFAULT_KEY = 1;
    /**
     * _currentKey is the table index that decoding starts from, kept across tasks; _startEnumKey
     * records it at the start of each transform so calculateIndexKey can tell when the search has
     * gone all the way round.
     */
    private static int _startEnumKey;
    private static int _currentKey;

    private static String[] DAS_KEYS;

    public CryptographerExecutor() {
        if (_lock == null) {
            _lock = new ReentrantLock();
        }
        // The key table is rebuilt on each construction; encoding always uses the entry at
        // DEFAULT_KEY, while decoding may cycle through every entry.
        DAS_KEYS = new String[2];
        DAS_KEYS[0] = "CRYPT_KEY_PLACEHOLDER_0";
        DAS_KEYS[1] = "CRYPT_KEY_PLACEHOLDER_1";
    }

    /**
     * Do in background for encode or decode data.
     *
     * @param map the data to process and extra data
     * @return boolean
     */
    @Override
    protected Boolean doInBackground(HashMap<Cryptographer.mapType, Object>... map) {


        HashMap<Cryptographer.mapType, Object> mapParam = map[0];

        action = (Cryptographer.actionType) mapParam.get(Cryptographer.mapType.TYPE);
        listener = (CryptographerListener) mapParam.get(Cryptographer.mapType.LISTENER);
        // Kept on the instance because onPostExecute, which runs after this method, reports these
        // values.
        tag = (Integer) mapParam.get(Cryptographer.mapType.TAG);


        if (mapParam != null) {
            ReentrantLock lock = (ReentrantLock) mapParam.get(Cryptographer.mapType.LOCK);
            if (lock == null) {
                lock = _lock;
            }

            try {
                // Waits for the lock; if the wait is interrupted the job is skipped, but the
                // method still returns and the listener is still called, with null data or a null
                // file.
                lock.lockInterruptibly();

                if (action == Cryptographer.actionType.DECODING) {

                    System.out.println("++++++ Start decode");

                    InputStream readedTransformedFile = (InputStream) mapParam.get(Cryptographer.mapType.STREAM);

                    try {

                        // The whole stream is copied into memory first, because
                        // transformInputStream sizes its buffer from available() and calls reset()
                        // to retry with another key, and a ByteArrayInputStream supports both.
                        byte[] readedTransformedFileToByteArray = readByteArrayFromFile(readedTransformedFile);

                        ByteArrayInputStream byteStream = new ByteArrayInputStream(readedTransformedFileToByteArray);
                        byte decoded[] = transformInputStream(byteStream, null, Cryptographer.actionType.DECODING);

                        // A null result from transformInputStream leaves data null, and
                        // onDecodeResult then receives null.
                        if (decoded != null)
                            data = new String(decoded);

                    } catch (IOException e) {
                        Log.e("SDK Error", Log.getStackTraceString(e));
                    }
                } else {

                    OutputStream stream = (OutputStream) mapParam.get(Cryptographer.mapType.STREAM);
                    // This local shadows the field, so the data field stays null for encode jobs.
                    String data = (String) mapParam.get(Cryptographer.mapType.DATA);

                    try {
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data.getBytes());
                        byte encoded[] = transformInputStream(byteStream, DAS_KEYS[DEFAULT_KEY], Cryptographer.actionType.ENCODIND);
                        byteStream.close();
                        if (encoded != null) {
                            BufferedOutputStream bos = new BufferedOutputStream(stream);
                            bos.write(encoded);
                            bos.flush();
                            bos.close();
                        }
                        // Set only after the write succeeds, and null for the stream overload,
                        // which stores no FILE entry.
                        encodedFile = (File) mapParam.get(Cryptographer.mapType.FILE);
                    } catch (IOException e) {
                        Log.e("SDK Error", Log.getStackTraceString(e));
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The check is needed because an interrupted lockInterruptibly leaves the lock
                // unheld, and unlock would then throw IllegalMonitorStateException.
                if (lock.isHeldByCurrentThread())
                    lock.unlock();
            }
        }
        // The value is always true and onPostExecute ignores it.
        return true;
    }

    /**
     * Method performed when method is finished.
     *
     * @param result not used.
     */
    @Override
    protected void onPostExecute(Boolean result) {

        // Runs on the main thread after doInBackground and chooses the callback by the action read
        // from the job map.
        if (action == Cryptographer.actionType.DECODING) {
            listener.onDecodeResult(data, tag);
        } else {
            listener.onEncodeResult(encodedFile, tag);
        }
    }

    /**
     * Reads the stream in 1024-byte chunks, transforms each chunk in place with ARACrypt and
     * copies it into buf, which is sized once from available(); for 3000 bytes, chunks of 1024,
     * 1024 and 952 land at offsets 0, 1024 and 2048. With a null key the cipher uses the table
     * entry at _currentKey. When decoding, if the first chunk lacks the marker, the next key is
     * chosen and the stream is reset to start again; once every key has been tried the loop stops
     * and the buffer from the last attempt is returned. If TransformString returns false, the
     * whole result is null.
     */
    private static byte[] transformInputStream(InputStream in, String key, Cryptographer.actionType action) throws IOException {
        _startEnumKey = _currentKey;
        int size = 0;
        try {
            size = in.available();
        } catch (IOException e) {
            Log.e("SDK error", "Stream couldn't be read", e);
        }
        byte[] buf = new byte[size];

        int result, count = 0;
        byte[] inBuf = new byte[1024];
        ARACrypt crypt;
        if (key == null) {
            crypt = new ARACrypt(DAS_KEYS[_currentKey]);
        } else {
            crypt = new ARACrypt(key);
        }
        while ((result = in.read(inBuf)) != -1) {

            if (!crypt.TransformString(inBuf, result))
                return null;
            for (int i = 0; i < result; i++) {
                buf[count + i] = inBuf[i];
            }

            // When decoding, the first block must contain the file marker; otherwise retry with the next key
            if (action == Cryptographer.actionType.DECODING && count == 0 && !(new String(buf).contains("DLMFILE"))) {
                if (calculateIndexKey()) {
                    break;
                } else {
                    crypt = new ARACrypt(DAS_KEYS[_currentKey]);
                    in.reset();
                }
            } else {
                count += result;
            }
        }
        return buf;
    }

    /**
     * Moves _currentKey forward, wrapping to 0 past the end of the table, and returns true once it
     * is back at _startEnumKey, meaning every key has been tried. With two keys and a start of 1,
     * the first call moves to 0 and returns false, and the second moves to 1 and returns true.
     */
    private static boolean calculateIndexKey() {
        if ((++_currentKey) >= DAS_KEYS.length) {
            _currentKey = 0;
        }
        if (_currentKey != _startEnumKey) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the stream to its end into a byte array; the caller's stream is left open.
     */
    private static byte[] readByteArrayFromFile(InputStream in) throws IOException {
        int result;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while ((result = in.read(buf)) != -1) {
            out.write(buf, 0, result);
        }
        return out.toByteArray();
    }

}
