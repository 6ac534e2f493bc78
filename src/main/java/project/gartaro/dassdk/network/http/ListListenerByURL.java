package project.gartaro.dassdk.network.http;

import java.net.URL;
import java.util.ArrayList;

/**
 * Store Listeners by URL
 */
class ListListenerByURL {

    private URL url;
    private ArrayList<HttpListener> listListener;

    /**
     * Init ArrayList and set URL.
     * @param url Item URL
     */
    public ListListenerByURL(URL url) {
        this.url = url;
        this.listListener = new ArrayList<HttpListener>();
    }

    /**   @return Return URL */
    public URL getURL() {
        return url;
    }

    /**
     * Add a listener on the URL
     * @param listener Adding listener
     */
    public void add(HttpListener listener) {

        // A listener is added only once per URL, so it is notified once per download.
        if (!listListener.contains(listener)) {
            listListener.add(listener);
        }
    }

    public HttpListener getListener(int i) {
        return listListener.get(i);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<HttpListener> getListListener() {
        return listListener;
    }

    /** Remove all listener on the URL */
    public void clear() {
        listListener.clear();
    }
}
