/*
 * Downloads the remote SSL catalogue as JSON on a background thread and rebuilds the static
 * SSLLibrary registry from it. doInBackground opens the URL, following at most one 301/302/303
 * redirect, then clears SSLLibrary. It streams the "librariesSSL" array with a Jackson token
 * parser, and for each entry registers an SSLRemoteFile under its SSLRemoteBrand, creating the
 * brand the first time its name appears. The optional RemoteSSLListener receives null after a full
 * parse, or a NetworkException or SdkException describing the failure. The task's Boolean result
 * is true only when the path through parsing and closing the stream finishes without an exception.
 */
package project.gartaro.dassdk.core.ssl;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import project.gartaro.dassdk.DasSdk;
import project.gartaro.dassdk.core.ssl.remotessl.SSLRemoteBrand;
import project.gartaro.dassdk.core.ssl.remotessl.SSLRemoteFile;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * This task allows to retrieve the list of available remote SSL's.
 *
 */

class SSLLibraryLoader extends AsyncTask<Void, Void, Boolean>
{
    /**
     * The catalogue address; the system property lightpad.library.url replaces it.
     */
    static String URL_LIBRAIRIES = "https://library.example/?action=LibrarySSL_getLibraries";
    /**
     * May be null; every listener call below is guarded, so a null listener just runs the load
     * without reporting.
     */
    SSLLibrary.RemoteSSLListener listener;

    public SSLLibraryLoader(SSLLibrary.RemoteSSLListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns true after a complete parse and false whenever one of the catch blocks ran.
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
        InputStream inputStream = null;
        JsonParser jParser = null;
        HttpURLConnection connection = null;
        URL url;

        try
        {
            // When set, the system property takes priority over the built-in catalogue address.
            url = new URL(System.getProperty("lightpad.library.url", URL_LIBRAIRIES));

            connection = (HttpURLConnection) url.openConnection();

            int status = connection.getResponseCode();

            // Only 301, 302 and 303 are followed, and only once, because the new connection's
            // status is never checked. Any other non-200 status falls through to getInputStream,
            // which throws IOException for 4xx/5xx codes, so it lands in the IOException branch.
            if (status != HttpURLConnection.HTTP_OK)
            {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    String newUrl = connection.getHeaderField("Location");
                    connection = (HttpURLConnection) new URL(newUrl).openConnection();
                }
            }

            inputStream = connection.getInputStream();

            ObjectMapper mapper = new ObjectMapper();
            mapper.setDateFormat(SSLLibrary.dateFormat);

            // The parser reads the response incrementally, and SSLLibrary is cleared just after
            // this. A failure part-way through therefore leaves the registry holding only the
            // entries registered before the error.
            jParser = mapper.getFactory().createParser(inputStream);

            // reset the actual list (if some)
            SSLLibrary.clear();

            // START_OBJECT
            jParser.nextToken();

            // Persists across tokens: each value token is matched against the most recent field
            // name seen.
            String fieldName;
            // The top level must be an object; a stream that ends before END_OBJECT makes
            // nextToken return null, which is reported as an I/O error.
            while (jParser.nextToken() != JsonToken.END_OBJECT)
            {
                if (jParser.getCurrentToken() == null)
                    throw new IOException("The libraries list ends before its object closes");
                // current token by default is field name
                fieldName = jParser.getCurrentName();

                // Only the "librariesSSL" member is read. Each pass of the inner loop handles one
                // array element, starting at its START_OBJECT.
                if ("librariesSSL".equals(fieldName))
                {
                    // get all librariesSSL
                    while (jParser.nextToken() != JsonToken.END_ARRAY)
                    {
                        // Reset for every array element. An entry that lacks a member still
                        // produces a file, with an empty string or a size of 0 in its place.
                        String  name            = "",
                            brand           = "",
                        type            = "",
                        date            = "",
                        contact         = "",
                        downloadPath    = "";
                        Integer size    = 0;
                        JsonToken jToken = null;

                        // Walks one entry's tokens until its closing END_OBJECT: a field name
                        // updates fieldName, and the value token that follows is stored under that
                        // name.
                        do
                        {
                            // if current token is start object, then get to next one
                            if (jParser.getCurrentToken() == JsonToken.START_OBJECT)
                                jParser.nextToken();

                            // current token is field name, get it
                            if (jParser.getCurrentToken() == JsonToken.FIELD_NAME)
                                fieldName = jParser.getText();

                            // if value is String
                            if (jParser.getCurrentToken() == JsonToken.VALUE_STRING)
                            {
                                // Matching is exact and case-sensitive; a string value under any
                                // other name is dropped.
                                if (fieldName.equals("name"))            name           = jParser.getText();
                                else if (fieldName.equals("brand"))      brand          = jParser.getText();
                                else if (fieldName.equals("type"))       type           = jParser.getText();
                                else if (fieldName.equals("date"))       date           = jParser.getText();
                                else if (fieldName.equals("contact"))    contact        = jParser.getText();
                                else if (fieldName.equals("downloadPath")) downloadPath   = jParser.getText();
                                else if (fieldName.equals("size"))
                                {
                                    Log.e("fieldname: ", fieldName);

                                    // A non-numeric string such as "abc" is logged and leaves size
                                    // at 0, or at any earlier size value in the same entry.
                                    try {
                                        size = Integer.parseInt(jParser.getText());
                                    }
                                    catch (Exception ex)
                                    {
                                        Log.e(DasSdk.LOG_TAG, "" + ex.getMessage());
                                    }
                                }
                            }
                            // else if value is integer
                            else if (jParser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)
                            {
                                // A numeric token is read directly, so "size":2048 and
                                // "size":"2048" both give 2048.
                                if (fieldName.equals("size"))  size = jParser.getIntValue();
                            }

                            // This advance is what ends the do-while: once it reaches the entry's
                            // END_OBJECT, the file is built and the loop exits.
                            jToken = jParser.nextToken();

                            // go to next field
                            if (jToken == JsonToken.END_OBJECT)
                            {
                                // current object is finished now
                                // so create a RemoteFile object

                                // entries of type "1" are skipped
                                if (!type.equals("1"))
                                {
                                    // Brands are looked up by name. The first entry naming a brand
                                    // creates and registers it, and later entries reuse that
                                    // instance, so all files of one brand share one
                                    // SSLRemoteBrand; an empty brand name is handled like any
                                    // other.
                                    if (SSLLibrary.getBrand(brand) == null)
                                        SSLLibrary.addBrand(new SSLRemoteBrand(brand));

                                    SSLRemoteBrand librarySSLBrand = SSLLibrary.getBrand(brand);

                                    SSLRemoteFile libRemoteFile = new SSLRemoteFile(name, date, contact, downloadPath, size, librarySSLBrand);

                                    // The file is recorded in the brand's own list and also
                                    // through SSLLibrary's brand lookup.
                                    librarySSLBrand.addFile(libRemoteFile);
                                    SSLLibrary.addRemoteFileToBrand(libRemoteFile, brand);
                                }
                            }
                        } while (jToken != JsonToken.END_OBJECT);
                    }
                }
            }

            // Success is reported before the stream is closed. If close then throws, the
            // IOException branch also reports an I/O error and the task returns false.
            if (listener != null)
                listener.onRemoteSSLListIsLoaded(null);

            if (inputStream != null)
                inputStream.close();

            // remote SSL list is loaded
            return true;
        }
        catch (MalformedURLException ex)
        {
            // MalformedURLException extends IOException, so it must be caught before the
            // IOException block to get its own error type.
            ex.printStackTrace();

            if (listener != null)
                listener.onRemoteSSLListIsLoaded(new NetworkException(NetworkException.NETWORK_EXCEPTION_MALFORMED_URL, ex.getMessage()));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();

            if (listener != null)
                listener.onRemoteSSLListIsLoaded(new NetworkException(NetworkException.NETWORK_EXCEPTION_IO_EXCEPTION, ex.getMessage()));
        }
        catch (Exception ex)
        {
            // Any other failure, such as a runtime exception while registering entries, is
            // reported as a generic SdkException.
            ex.printStackTrace();

            if (listener != null)
                listener.onRemoteSSLListIsLoaded(new SdkException(SdkException.SDK_EXCEPTION_GENERIC, ex.getMessage()));
        }
        finally
        {
            // Runs on every path and disconnects whichever connection is current, which is the
            // redirected one if a redirect was followed.
            if (connection != null)
                connection.disconnect();
        }

        // remote SSL list has not been loaded
        return false;
    }
}
