/*
 * Defines the error kinds the crypto package raises, each an ExceptionType that pairs an English
 * message with the same CRYPTO_FAILED string resource, and constructors that pass them on to
 * SdkException.
 */
package project.gartaro.dassdk.crypto;

import project.gartaro.dassdk.R;
import project.gartaro.dassdk.resources.exceptions.ExceptionType;
import project.gartaro.dassdk.resources.exceptions.SdkException;

public class CryptographerException extends SdkException {

    /**
     * Public static fields shared by every throw site; Cryptographer passes one of them with a
     * null text.
     */
    public static ExceptionType CRYPTO_EXCEPTION_DATA_IS_NULL = new ExceptionType("Data is null.", R.string.CRYPTO_FAILED);
    public static ExceptionType CRYPTO_EXCEPTION_DATA_IS_EMPTY = new ExceptionType("Data is empty.", R.string.CRYPTO_FAILED);
    public static ExceptionType CRYPTO_EXCEPTION_FILE_IS_NULL = new ExceptionType("File is null.", R.string.CRYPTO_FAILED);
    public static ExceptionType CRYPTO_EXCEPTION_LISTENER_IS_NULL = new ExceptionType("Interface is not implemented.", R.string.CRYPTO_FAILED);
    public static ExceptionType CRYPTO_EXCEPTION_IO_EXCEPTION = new ExceptionType("IO Exception.", R.string.CRYPTO_FAILED);
    /**
     * Thrown by the Cryptographer.decode overload when it is given no executor.
     */
    public static ExceptionType CRYPTO_EXCEPTION_THREAD_NOT_STARTED_EXCEPTION = new ExceptionType("Thread is not started.", R.string.CRYPTO_FAILED);
    public static ExceptionType CRYPTO_EXCEPTION_ARGUMENT_EXCEPTION = new ExceptionType("Argument exception", R.string.CRYPTO_FAILED);

    public CryptographerException() {
    }

    public CryptographerException(ExceptionType exception, String text) {
        super(exception, text);
    }

    public CryptographerException(ExceptionType exception) {
        super(exception);
    }
}
