/*
 * Defines the SSL library's error kind: three shared ExceptionType constants for an out-of-range
 * mode, a negative mode and missing arguments, all mapped to the same BAD_SSL_FORMAT string
 * resource, plus constructors that pass a type and an optional message up to SdkException.
 */
package project.gartaro.dassdk.core.ssl;

import project.gartaro.dassdk.R;
import project.gartaro.dassdk.resources.exceptions.ExceptionType;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * Exception raised by the SSL library. Three exception types
 * are defined here to manage different situations.
 *
 *
 */

public class SSLLibraryException extends SdkException
{
    public static ExceptionType SSL_LIBRARY_EXCEPTION_MODE_NOT_IN_RANGE = new ExceptionType("Mode is out of range.", R.string.BAD_SSL_FORMAT);
    public static ExceptionType SSL_LIBRARY_EXCEPTION_MODE_CANT_BE_NEGATIVE  = new ExceptionType("Mode is negative.", R.string.BAD_SSL_FORMAT);
    public static ExceptionType SSL_LIBRARY_EXCEPTION_MISSING_ARGUMENT  = new ExceptionType("Missing some arguments.", R.string.BAD_SSL_FORMAT);

    /**
     * Runs SdkException's no-argument constructor, so no ExceptionType is attached.
     */
    public SSLLibraryException() {}
    public SSLLibraryException(ExceptionType pVal,String pMessage) { super(pVal, pMessage); }
    public SSLLibraryException(ExceptionType pVal) { super(pVal); }
}
