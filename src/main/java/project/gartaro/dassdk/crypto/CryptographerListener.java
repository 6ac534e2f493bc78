package project.gartaro.dassdk.crypto;

import java.io.File;

/**
 * Listener for Cryptographer.
 */
public interface CryptographerListener {

    /**
     * Return the file previously encoded.
     *
     * @param encodedFile the encoded file
     */
    void onEncodeResult(File encodedFile, int tag);

    /**
     * Return the String previously decoded.
     *
     * @param decodedData the decoded data.
     */
    void onDecodeResult(String decodedData, int tag);

}
