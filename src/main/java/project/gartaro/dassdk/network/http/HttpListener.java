package project.gartaro.dassdk.network.http;

import java.io.InputStream;
import java.net.URL;

/**
 * <p>
 *  Interface to catch data when downloaded
 * </p>
 */
public interface HttpListener {
    /**
     * Called on the download thread while the queue lock is held; the stream is shared with other
     * listeners of the same URL.
     */
    public void onDataIsLoaded(InputStream in, URL url);
}
