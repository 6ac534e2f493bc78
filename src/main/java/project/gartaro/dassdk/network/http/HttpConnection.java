package project.gartaro.dassdk.network.http;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 *   This class downloads data for specific addresses in a background thread and
 *   calls back the listeners when data is downloaded.
 * </p>
 */
public class HttpConnection {

    private ArrayList<ListListenerByURL> listURL;

    private ReentrantLock dataIsLock;
    private boolean stopThread;

    private static HttpConnection instance;

    /**
     * Init instance
     */
    public static void initInstance() {
        // getInstance() returns null until this runs. Calling it again starts another download
        // thread, and the old thread keeps running.
        instance = new HttpConnection();
    }

    /**
     * @return The shared instance
     */
    public static HttpConnection getInstance() {
        return instance;
    }

    public static void destroyInstance() {
        instance = null;
    }


    /**
     * Create instance and start the thread that waits for data to download
     */
    private HttpConnection() {
        listURL = new ArrayList<ListListenerByURL>();
        dataIsLock = new ReentrantLock();
        stopThread = false;
        startThreadData();
    }

    /**
     * Add an url on the list
     *
     * @param url address of data
     * @param dataIsLoadedListener call back
     */
    public void getData(URL url, HttpListener dataIsLoadedListener) {

        if (url == null)
            return;

        try {
            dataIsLock.lock();

            ListListenerByURL byURL = null;
            for (int i = 0; i < listURL.size(); i++) {
                // sameFile compares URLs without their fragment, so requests that differ only in
                // fragment share one download.
                if (listURL.get(i).getURL().sameFile(url)) {
                    byURL = listURL.get(i);
                }
            }
            if (byURL == null) {
                byURL = new ListListenerByURL(url);
                listURL.add(byURL);
            }

            byURL.add(dataIsLoadedListener);
        }
        finally {
            dataIsLock.unlock();
        }

    }

    /**
     * Download the data in a background thread when items are in the list and notify all listeners.
     */
    private void startThreadData() {

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                while (!stopThread) {

                    // The list is checked without the lock; while it is empty the thread polls
                    // every second.
                    if (listURL.size() == 0) {
                        /**
                         * Wait if there is no data to download
                         */
                        try {
                            Thread.sleep(1000);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    // Only the head entry is downloaded at a time; requests are served in FIFO
                    // order.
                    ListListenerByURL listByURL = listURL.get(0);

                    HttpURLConnection urlConnection = null;
                    try {
                        dataIsLock.lock();
                        urlConnection = (HttpURLConnection) listByURL.getURL().openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        in.mark(Integer.MAX_VALUE);
                        for (HttpListener listener : listByURL.getListListener()) {
                            /**
                             * Return data to all listener
                             */
                            if (listener != null) {
                                listener.onDataIsLoaded(in, listByURL.getURL());
                                // Resets the shared stream to the mark set above so the next
                                // listener can read it from the start.
                                in.reset();
                            }
                        }
                        /**
                         * Data is downloaded remove the item from the list
                         */
                        if (listURL.size() > 0) {
                            listURL.remove(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed download is dropped too, so it does not hold the head of the
                        // list and starve the requests behind it.
                        listURL.remove(listByURL);
                    } finally {
                        // Null when opening the connection failed.
                        if (urlConnection != null)
                            urlConnection.disconnect();
                        dataIsLock.unlock();
                    }
                }
            }
        });
        th.start();
    }

    /**
     * Clear all data to be downloaded.
     */
    public void resetConnection() {
        try {
            dataIsLock.lock();
            listURL.clear();
        } finally {
            dataIsLock.unlock();
        }
    }
}
