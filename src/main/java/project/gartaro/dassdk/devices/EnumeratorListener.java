package project.gartaro.dassdk.devices;

/**
 * Listener executed when enumeration is call.
 */
public interface EnumeratorListener {

    /**
     * Called when an error is occured during enumeration.
     */
    public void onErrorOccured(Exception exception);

    /**
     * Called for each device detected.
     */
    public void onAddNetworkDevice(NetworkDevice device);

    /**
     * Called when the process is finished.
     */
    public void onEnumerateEnd();
}
