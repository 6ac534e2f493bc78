package project.gartaro.dassdk.file;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.network.NetworkUtility;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * File helper class able to handle different file specific function
 * such as create, delete, copy, write, read and download
 */
public class FileManager {
    /**
     * Lazily set by getInstance; there is no synchronization, so two threads calling getInstance
     * at the same time can each build their own instance.
     */
    private static FileManager _fileManager;

    /**
     * Static so that every instance and every background operation shares one lock. It is created
     * lazily both here and in getFileLock.
     */
    private static ReentrantLock _lock;

    /**
     * File manager class constructor.
     */
    private FileManager() {
        // getFileLock can already have created the lock before any instance exists, so the
        // constructor only fills it in when it is still null.
        if (_lock == null)
            _lock = new ReentrantLock();
    }

    /**
     * Function returning an instance of the file manager.
     *
     * @return fileManager instance.
     */
    public static FileManager getInstance() {
        // This check-then-create is not atomic, so the first call should happen from a single
        // thread.
        if (_fileManager == null) {
            _fileManager = new FileManager();
        }
        return _fileManager;
    }

    /**
     * Function returning a new file based on the named parameter.
     *
     * @param pathName path name of the file to create.
     * @return the file, created if it did not exist yet.
     */
    public File createFile(String pathName, OnCreateFileListener listener, int tag) throws FileManagerException {
        // A null and an empty name are reported with separate exception types so that callers can
        // tell them apart.
        if (pathName == null) {
            throw new FileManagerException(
                    FileManagerException.FILE_MANAGEMENT_EXCEPTION_FILE_CREATE_STRING_NAME_IS_NULL,null);
        }
        if (pathName.equals("")) {
            throw new FileManagerException(
                    FileManagerException.FILE_MANAGEMENT_EXCEPTION_FILE_CREATE_STRING_NAME_IS_EMPTY,null);
        }
        File file = new File(pathName);
        boolean fileCreated = false;
        try {
            // An existing file is passed to the listener as created=true and returned untouched.
            // Callers therefore cannot tell reuse apart from a new creation.
            if (file.exists()) {
                if (listener != null)
                    listener.onCreateFileComplete(file, true, tag);
                return file;
            }
            // createNewFile returns false without throwing if the file appeared in the meantime.
            // The listener still receives that false value.
            fileCreated = file.createNewFile();
            if (listener != null)
                listener.onCreateFileComplete(file, fileCreated, tag);
        } catch (IOException e) {
            // The path is added to the message because the IOException message alone often lacks
            // it.
            throw new FileManagerException(
                    FileManagerException.FILE_MANAGEMENT_EXCEPTION_FILE_WAS_NOT_CREATED,
                    pathName + "  :  " + e.getMessage());
        }
        return file;
    }

    /**
     * Function returning a new file based on the named parameter.
     *
     * @param pathName folder pathName of the file to create.
     * @return the folder file.
     */
    public File createFolder(String pathName) throws FileManagerException {
        // A null pathName fails here with a NullPointerException, not a FileManagerException.
        if (pathName.equals(""))
            throw new FileManagerException(
                    FileManagerException.FILE_MANAGEMENT_EXCEPTION_FILE_CREATE_STRING_NAME_IS_EMPTY,null);
        File folder = new File(pathName);
        boolean success = true;
        if (!folder.exists()) {
            // A mkdirs failure is only printed. The File is returned whether or not the folder now
            // exists.
            success = folder.mkdirs();
            if (success) {
                System.out.println("Success folder");
            } else {
                System.out.println("Failed folder");
            }
        }
        return folder;
    }

    /**
     * Function deleting a file.
     *
     * @param file file to delete.
     */
    public void deleteFile(File file, OnDeleteFileListener listener, int tag) throws FileManagerException {
        if (file == null) {
            throw new FileManagerException(
                    FileManagerException.FILE_MANAGEMENT_EXCEPTION_FILE_IS_NULL,null);
        }
        // The listener is mandatory, so the null check on the listener further down can never be
        // false.
        if (listener == null)
            throw new FileManagerException(
                    FileManagerException.FILE_MANAGEMENT_EXCEPTION_GENERIC_LISTENER_NULL,null);
        boolean result = false;
        try {
            // Deletion shares the lock with the background operations that receive LOCK, so a file
            // is not removed while one of them holds the lock.
            getFileLock().lockInterruptibly();
            if (file.exists()) {
                result = file.delete();
                if (listener != null) {
                    listener.onDeleteFileComplete(result, tag);
                }
            } else {
                // This throws while the lock is held; the finally block still releases it.
                throw new FileManagerException(
                        FileManagerException.FILE_MANAGEMENT_EXCEPTION_FILE_DOES_NOT_EXIST,null);
            }
        } catch (InterruptedException e) {
            // The stack trace is carried as the message, so the interrupt's origin survives in the
            // exception.
            throw new FileManagerException(
                    SdkException.SDK_EXCEPTION_INTERRUPT_THREAD,
                    Log.getStackTraceString(e));
        } finally {
            // The lock is not acquired if lockInterruptibly is interrupted, so it is released only
            // when this thread actually holds it.
            if (getFileLock().isHeldByCurrentThread())
                getFileLock().unlock();
        }
    }

    /**
     * Function using a connection to a server to download a specific file and paste it in the file parameter.
     *
     * @param address url address of the file to download.
     */
    public void downloadFile(Context context, String address, Integer fileSize, File contentFile, OnDownloadContentListener listener, int tag) throws FileManagerException, NetworkException {
        // verify network connectivity
        if (!NetworkUtility.isNetworkAvailable(context)) {
            // Connectivity is checked before any argument validation, so an offline device reports
            // a network error even when the arguments are also invalid.
            throw new NetworkException(NetworkException.NETWORK_EXCEPTION_NO_INTERNET_CONNECTION, "Please verify your internet connection");
        }
        if (address == null) {
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_URL_MAL_FORMED, "URL is null");
        }
        if (address.isEmpty()) {
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_URL_MAL_FORMED, "URL string is empty");
        }
        if (!URLUtil.isValidUrl(address)) {
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_URL_MAL_FORMED, "URL is not valid");
        }
        if (contentFile == null) {
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_PASTE_FILE_IS_NULL,null);
        }
        if (listener == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_GENERIC_LISTENER_NULL,null);
        // Background operations take their inputs from an untyped map keyed by mapType. Keys and
        // value types must match what FileManagerExecutor reads.
        HashMap<mapType, Object> map = new HashMap<>();
        map.put(mapType.TYPE, actionType.DOWNLOAD_FILE);
        map.put(mapType.FILE1, contentFile);
        // fileSize may be null; the executor then reports the size the server announces.
        map.put(mapType.FILE1SIZE, fileSize);
        map.put(mapType.DATA, address);
        map.put(mapType.LISTENER, listener);
        map.put(mapType.LOCK, getFileLock());
        map.put(mapType.TAG, tag);
        // The work runs asynchronously; the result and any errors reach the caller only through
        // the listener.
        new FileManagerExecutor().execute(map);
    }

    /**
     * Function copying a file to another file.
     *
     * @param fileToCopy file to copy.
     * @param fileToPaste file where data is copied.
     */
    public void copyFileToFile(File fileToCopy, File fileToPaste, OnCopyFileListener listener, int tag) throws FileManagerException {
        if (fileToCopy == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_COPY_FILE_IS_NULL,null);
        if (fileToPaste == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_PASTE_FILE_IS_NULL,null);
        if (listener == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_GENERIC_LISTENER_NULL,null);
        HashMap<mapType, Object> map = new HashMap<>();
        map.put(mapType.TYPE, actionType.COPY_FILE);
        map.put(mapType.FILE1, fileToCopy);
        map.put(mapType.FILE2, fileToPaste);
        map.put(mapType.LISTENER, listener);
        map.put(mapType.LOCK, getFileLock());
        map.put(mapType.TAG, tag);
        new FileManagerExecutor().execute(map);
    }

    /**
     * Function duplicating a file.
     *
     * @param fileToCopy file to duplicate.
     */
    public void duplicateFile(File fileToCopy, OnCopyFileListener listener, int tag) throws FileManagerException {
        // A null source is reported as PASTE_FILE_IS_NULL here, whereas copyFileToFile uses
        // COPY_FILE_IS_NULL.
        if (fileToCopy == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_PASTE_FILE_IS_NULL,null);
        if (listener == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_GENERIC_LISTENER_NULL,null);
        // The target is created synchronously before the copy is queued, so the new empty file
        // exists even if the copy later fails. It is made in the folder of the copied file.
        File fileToPaste = createFile(new File(fileToCopy.getParentFile(), getAutoGeneratedName(fileToCopy.getPath())).getPath(), null, tag);
        HashMap<mapType, Object> map = new HashMap<>();
        map.put(mapType.TYPE, actionType.DUPLICATE);
        map.put(mapType.FILE1, fileToCopy);
        map.put(mapType.FILE2, fileToPaste);
        map.put(mapType.LISTENER, listener);
        map.put(mapType.LOCK, getFileLock());
        map.put(mapType.TAG, tag);
        new FileManagerExecutor().execute(map);
    }

    /**
     * Function using to rename a file. File path or name has to be different from the initial one.
     *
     * @param file file to rename.
     * @param name new name of the file including its path.
     * @return true if the operation is a success, false otherwise
     */
    public boolean renameFile(File file, String name) throws FileManagerException {
        try {
            // Rename holds the shared lock so that it cannot interleave with the other locked
            // operations.
            getFileLock().lockInterruptibly();
            File newFile = new File(name);
            // The target must not exist; an existing target raises FILE_ALREADY_EXIST instead of
            // being overwritten.
            if (!newFile.exists()) {
                return file.renameTo(newFile);
            } else {
                throw new FileManagerException(
                        FileManagerException.FILE_MANAGEMENT_EXCEPTION_FILE_ALREADY_EXIST,name);
            }
        } catch (InterruptedException e) {
            // An interrupt is reported as a false return here, whereas deleteFile throws on
            // interrupt.
            return false;
        } finally {
            if (getFileLock().isHeldByCurrentThread())
                getFileLock().unlock();
        }
    }

    /**
     * Function writing data into a file.
     *
     * @param data string data to write.
     * @param fileToWrite file where data is written.
     */
    public void write(String data, File fileToWrite, OnWriteListener listener, int tag) throws FileManagerException {
        if (data == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_DATA_IS_NULL,null);
        if (data.equals(""))
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_DATA_IS_EMPTY,null);
        // Uses the platform default charset to encode the string.
        write(data.getBytes(), fileToWrite, listener, tag);
    }

    /**
     * Function writing data into a file.
     *
     * @param data byte array to write.
     * @param fileToWrite file where data is written.
     */
    public void write(byte[] data, File fileToWrite, OnWriteListener listener, int tag) throws FileManagerException {
        if (data == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_DATA_IS_NULL,null);
        if (data.length == 0)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_DATA_IS_EMPTY,null);
        if (fileToWrite == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_PASTE_FILE_IS_NULL,null);
        if (listener == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_GENERIC_LISTENER_NULL,null);
        HashMap<mapType, Object> map = new HashMap<>();
        map.put(mapType.TYPE, actionType.WRITE_FILE);
        map.put(mapType.FILE1, fileToWrite);
        map.put(mapType.DATA, data);
        map.put(mapType.LISTENER, listener);
        map.put(mapType.LOCK, getFileLock());
        map.put(mapType.TAG, tag);
        new FileManagerExecutor().execute(map);
    }

    /**
     * Function reading the content of a file.
     *
     * @param fileToRead file to read.
     */
    public void read(File fileToRead, OnReadListener listener, int tag) throws FileManagerException {
        if (fileToRead == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_PASTE_FILE_IS_NULL,null);
        if (listener == null)
            throw new FileManagerException(FileManagerException.FILE_MANAGEMENT_EXCEPTION_GENERIC_LISTENER_NULL,null);
        HashMap<mapType, Object> map = new HashMap<>();
        // The executor dispatches on this value.
        map.put(mapType.TYPE, actionType.READ_FILE);
        map.put(mapType.FILE1, fileToRead);
        map.put(mapType.LISTENER, listener);
        map.put(mapType.LOCK, getFileLock());
        map.put(mapType.TAG, tag);
        new FileManagerExecutor().execute(map);
    }

    /**
     * Retrieve the file manager lock needed for thread safety.
     *
     * @return the shared file lock
     */
    public static ReentrantLock getFileLock() {
        // The lock is created lazily so that it exists even when getFileLock is called before any
        // instance. The creation is unsynchronized.
        if (_lock == null)
            _lock = new ReentrantLock();
        return _lock;
    }


    /**
     * Function to auto-generate a name without specifying the name
     *
     * @param path the name of the file including its path
     * @return the name for the new file
     */
    public String getAutoGeneratedName(String path) {
        // index is -1 when there is no slash, so start becomes "" and fileName is the whole path.
        int index = path.lastIndexOf("/");
        String start = path.substring(0, index + 1);
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        String ext = "";
        String rawName = fileName;
        boolean hasExt = false;
        if (fileName.contains(".")) {
            rawName = fileName.substring(0, fileName.lastIndexOf("."));
            ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
        // For a dotfile such as ".cfg", the part before the dot is empty, so the whole name is
        // kept and no extension is split off.
        if (rawName.length() == 0 && fileName.length() > 0) {
            rawName = fileName;
            ext = "";
        }
        if (ext.length() > 0) {
            hasExt = true;
        }

        String genName = "";
        // A trailing "(n)" with an integer inside is incremented. For example "report (2)" gives
        // "report (3)"; any other parentheses get " (1)" appended.
        if (rawName.contains("(") && rawName.contains(")")) {
            int openIndex = rawName.lastIndexOf('(');
            int closeIndex = rawName.lastIndexOf(')');
            // A '(' after the last ')' means there is no closed counter at the end.
            if (openIndex > closeIndex) {
                genName = generateName(rawName, 0);
            } else {
                if (closeIndex == rawName.length() - 1) {
                    // baseName keeps any space before '(', and generateName removes one trailing
                    // space from it.
                    String baseName = rawName.substring(0, openIndex);
                    String intName = rawName.substring(openIndex + 1, closeIndex);
                    if (isInteger(intName, 10)) {
                        int nb = Integer.parseInt(intName);
                        genName = generateName(baseName, nb);
                    } else {
                        genName = generateName(rawName, 0);
                    }
                } else {
                    genName = generateName(rawName, 0);
                }
            }
        } else {
            if (rawName.equals(""))
                genName = generateName(fileName, 0);
            else
                genName = generateName(rawName, 0);
        }
        // Example: "a/b.txt" gives "b (1).txt".
        if (hasExt) {
            genName += "." + ext;
        }
        File file = new File(start + genName);
        if (file.exists()) {
            // On a clash the next candidate is tried recursively in the same folder.
            return getAutoGeneratedName(start + genName);
        } else {
            return genName;
        }
    }

    /**
     * Check if a string is an integer
     *
     * @param s string to check
     * @param radix radix of the string
     * @return true if the string is an integer, false otherwise
     */
    private boolean isInteger(String s, int radix) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            // A leading '-' is allowed, so "(-1)" counts as an integer. parseInt can still
            // overflow on very long digit runs.
            if (i == 0 && s.charAt(i) == '-') {
                if (s.length() == 1) return false;
                else continue;
            }
            if (Character.digit(s.charAt(i), radix) < 0) return false;
        }
        return true;
    }

    /**
     * Function to generate the name of a new file or folder
     *
     * @param name name suggestion
     * @param nb number incrementation
     * @return name including number incrementation
     */
    private String generateName(String name, int nb) {
        // Only a single trailing space is removed.
        if (name.endsWith(" ")) {
            name = name.substring(0, name.length() - 1);
        }
        // nb is the current counter, so the result always carries nb+1. For example nb=0 gives "
        // (1)"; an empty name, as left by "(2)", gives "(3)".
        return (name.isEmpty() ? "(" : name + " (") + (nb + 1) + ")";
    }



    /**
     * Listener to copy file operation
     */
    public interface OnCopyFileListener extends FileManagerListener {
        void onCopyComplete(File file, boolean result, int tag);
        void onDuplicateComplete(File file, boolean result, int tag);
    }

    /**
     * Listener for writting operations
     */
    public interface OnWriteListener extends FileManagerListener {
        void onWriteComplete(File file, boolean result, int tag);
    }

    /**
     * Listener for reading operations
     */
    public interface OnReadListener extends FileManagerListener {
        void onReadComplete(File file, byte[] data, int tag);
    }

    /**
     * Listener for file removal completion
     */
    public interface OnDeleteFileListener extends FileManagerListener {
        void onDeleteFileComplete(boolean deleted, int tag);
    }

    /**
     * Listener for file creation completion or error
     */
    public interface OnCreateFileListener extends FileManagerListener {
        void onCreateFileComplete(File file, boolean created, int tag);
    }

    /**
     * Listener for folder creation completion or error
     */
    public interface OnCreateFolderListener extends FileManagerListener {
        void onCreateFolderComplete(File file, boolean created, int tag);
    }

    /**
     * Listener for file download completion
     */
    public interface OnDownloadContentListener extends FileManagerListener {
        void onDownloadComplete(File file, boolean created, int tag);
        /**
         * Reports progress while a download runs; the meaning of chunk is defined by the executor.
         */
        void onDownloadProgress(File file, int current, int total, int chunk, int tag);
    }

    /**
     * Generic listener for file manager
     */
    public interface FileManagerListener {
        /**
         * Errors raised on the background path arrive here, not as thrown exceptions.
         */
        void onErrorOccured(SdkException exception, File file, int tag);
    }

    /**
     * Type of operation that the file handler can perform
     */
    public enum actionType {
        CREATE_FILE,
        DELETE_FILE,
        DUPLICATE,
        COPY_FILE,
        WRITE_FILE,
        READ_FILE,
        CLEAR_FILE,
        /**
         * CLEAR_FILE, READ_FILE, DELETE_FILE and CREATE_FILE-as-read depend on how
         * FileManagerExecutor interprets them.
         */
        DOWNLOAD_FILE
    }

    /**
     * Enum for the type of value in map
     */
    public enum mapType {
        TYPE,
        FILE1,
        FILE2,
        FILE1SIZE,
        /**
         * FILE2SIZE is never put by FileManager.
         */
        FILE2SIZE,
        DATA,
        LOCK,
        LISTENER,
        TAG
    }
}
