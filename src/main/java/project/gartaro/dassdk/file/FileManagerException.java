/*
 * Defines the exception that the file manager raises, together with a set of ExceptionType
 * constants that each pair an English description with an Android string resource id. Callers pick
 * one constant and hand it to a constructor, with an optional detail message, and the constructors
 * pass both on to SdkException.
 */
package project.gartaro.dassdk.file;

import project.gartaro.dassdk.R;
import project.gartaro.dassdk.resources.exceptions.ExceptionType;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * Exception type for the file manager operations.
 */
public class FileManagerException extends SdkException {
    /**
     * Several constants share the generic FILE_ERROR resource, so the resource id alone does not
     * tell them apart; only the English text and the constant itself do.
     */
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_MISSING_TYPE_FILE = new ExceptionType("The file type is missing.",R.string.NO_FILE_EXTENSION);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_MANAGER_NOT_INITIALIZED = new ExceptionType("The file manager is lot initialized.",R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_CONTEXT_IS_NULL = new ExceptionType("The context is null.",R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_PATH_FILE_IS_NULL = new ExceptionType("The path file is null.",R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_PATH_WAS_NOT_CREATED = new ExceptionType("The path was not created.",R.string.FILE_ERROR);
    /**
     * This and the empty-name constant share the FILE_NAME_NOT_CORRECT resource and differ only in
     * their English text.
     */
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_CREATE_STRING_NAME_IS_NULL = new ExceptionType("The file name is null.",R.string.FILE_NAME_NOT_CORRECT);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_CREATE_STRING_NAME_IS_EMPTY = new ExceptionType("The file name is empty.",R.string.FILE_NAME_NOT_CORRECT);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_WAS_NOT_CREATED = new ExceptionType("The file was not created.",R.string.CREATE_FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_ALREADY_EXIST = new ExceptionType("The file already exist.",R.string.FILE_ALREADY_EXIST);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_IS_NULL = new ExceptionType("The file is null.",R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_DOES_NOT_EXIST = new ExceptionType("The file does not exist.",R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_FILE_NOT_FOUND = new ExceptionType("The file was not found.",R.string.FILE_ERROR);
    /**
     * Raised by downloadFile for a null, empty or invalid address, and the detail message passed
     * with it says which of the three it was.
     */
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_URL_MAL_FORMED = new ExceptionType("URL for download is wrong.",R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_JSON_ERROR = new ExceptionType("Unable to read Json", R.string.JSON_ERROR);
    /**
     * Raised by deleteFile and by every queued operation when no listener is given, since their
     * results arrive only through the listener.
     */
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_GENERIC_LISTENER_NULL = new ExceptionType("Interface is not implemented.", R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_GENERIC_IO_EXCEPTION = new ExceptionType("IO exception.", R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_COPY_FILE_IS_NULL = new ExceptionType("The file to copy is null.", R.string.FILE_ERROR);
    /**
     * Also used by read and duplicateFile when the file they work from is null, not only when a
     * target file is null.
     */
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_PASTE_FILE_IS_NULL = new ExceptionType("The file to paste is null.", R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_DATA_IS_NULL = new ExceptionType("Data is null.", R.string.FILE_ERROR);
    public static ExceptionType FILE_MANAGEMENT_EXCEPTION_DATA_IS_EMPTY = new ExceptionType("Data is empty.", R.string.FILE_ERROR);

    /**
     * File manager class exception constructor.
     */
    public FileManagerException() {
    }

    /**
     * File manager class exception constructor.
     *
     * @param exceptionType file exception type.
     * @param exceptionMessage file exception message.
     */
    public FileManagerException(ExceptionType exceptionType, String exceptionMessage) {
        // exceptionMessage holds call-specific detail, such as a path joined to an IO message, and
        // FileManager often passes null.
        super(exceptionType, exceptionMessage);
    }

    /**
     * Used when only the type is known and there is no detail to add.
     */
    public FileManagerException(ExceptionType exceptionType){
        super(exceptionType);
    }
}
