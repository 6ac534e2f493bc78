/*
 * Declares the exception type for the network layer, a subclass of SdkException, along with shared
 * ExceptionType constants that each pair an English message with a string resource id. The
 * constructors pass their arguments to SdkException unchanged, so the constants are how callers
 * choose which error is reported.
 */
package project.gartaro.dassdk.network;

import project.gartaro.dassdk.R;
import project.gartaro.dassdk.resources.exceptions.ExceptionType;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * <p>
 *   Network exception for all methods or classes in network part
 * </p>
 */
public class NetworkException extends SdkException {

    /* Exceptions will be thrown in networking classes  */
    public static ExceptionType NETWORK_EXCEPTION_BAD_SERVER_INITIALISATION = new ExceptionType("Server initialisation with bad arguments.", R.string.INTERNAL_ERROR);
    /**
     * The socket, IO and uninitialised-socket types share the CONNECTION_FAILED resource, so they
     * differ only in their message text.
     */
    public static ExceptionType NETWORK_EXCEPTION_SOCKET_EXCEPTION = new ExceptionType("There is a problem with socket.", R.string.CONNECTION_FAILED);
    public static ExceptionType NETWORK_EXCEPTION_IO_EXCEPTION = new ExceptionType("IO error.", R.string.CONNECTION_FAILED);
    public static ExceptionType NETWORK_EXCEPTION_SOCKET_IS_NOT_INITIALISED = new ExceptionType("Socket is not initialized.", R.string.CONNECTION_FAILED);
    /**
     * Invocation-target and illegal-access errors both map to INTERNAL_ERROR, like bad server
     * initialisation and malformed URLs.
     */
    public static ExceptionType NETWORK_EXCEPTION_INVOCATION_TARGET = new ExceptionType("Invocation target.", R.string.INTERNAL_ERROR);
    public static ExceptionType NETWORK_EXCEPTION_ILLEGAL_ACCESS = new ExceptionType("Illegal access.", R.string.INTERNAL_ERROR);
    public static ExceptionType NETWORK_EXCEPTION_NO_INTERNET_CONNECTION = new ExceptionType("Internet connection is not available.", R.string.NO_INTERNET_CONNECTION);
    public static ExceptionType NETWORK_EXCEPTION_MALFORMED_URL = new ExceptionType("URL malformated.", R.string.INTERNAL_ERROR);
    /**
     * The message reads "Wrong settings", while the resource names the deactivated WAN remote.
     */
    public static ExceptionType NETWORK_EXCEPTION_WAN_REMOTE_DESACTIVATED = new ExceptionType("Wrong settings", R.string.WAN_REMOTE_DESACTIVATED);
    public static ExceptionType NETWORK_EXCEPTION_RECONNECTION_FAILED = new ExceptionType("Reconnection failed", R.string.RECONNECTION_FAILED);
    public NetworkException() {
        super();
    }

    /**
     * Passes an extra message along with the chosen type.
     */
    public NetworkException(ExceptionType type, String message) {
        super(type, message);
    }

    public NetworkException(ExceptionType type) {
        super(type);
    }

}
