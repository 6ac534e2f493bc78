/*
 * Decodes one UDP datagram from the device into public fields, so the device class can pass the
 * result to its listener. The first 8 bytes must match the device id for valid to become true.
 * Bytes 8 and 9 become opCode. Scene, zone, dimmer, speed and colour are updated only for a
 * trigger opcode in a packet of at least 24 bytes. Fields that a call does not touch keep their
 * earlier values.
 */
package project.gartaro.dassdk.devices.siudi7b;

import android.util.Log;

import java.util.Arrays;

import project.gartaro.dassdk.devices.DeviceRequest;

public class RequestSiudi7B extends DeviceRequest {

    //state
    public boolean valid = false;
    public short mode = 0;
    public short state = 0;
    public byte[] opCode;

    public String name = "";
    public int currentScene = 0;
    public int currentZone = 0;
    public int dimmerValue = 0;
    public int speedValue = 0;
    public static int stateScene;
    public int redValue = 0;
    public int greenValue = 0;
    public int blueValue = 0;
    public int alphaValue = 0;

    /**
     * Returns this same object. A null array or one shorter than 10 bytes leaves every field
     * except valid unchanged.
     */
    RequestSiudi7B dataToRequest(byte[] request) {
        valid = false;

        if (request == null || request.length < 10) {
            return this;
        }

        byte[] deviceId = {request[0], request[1], request[2], request[3], request[4], request[5], request[6], request[7]};

        // valid is reset on every call and set again only when the id matches.
        if (Arrays.equals(deviceId, Siudi7B.deviceId)) {
            valid = true;
        }

        // opCode is replaced even when the id does not match, so a trigger opcode does not by
        // itself mean the packet came from this device type.
        opCode = new byte[]{request[8], request[9]};

        if (Arrays.equals(opCode, Siudi7B.opCodeTrigger) && request.length >= 24) {
            // Bytes 10 and 11 form one unsigned index, split into scene and zone by 50; index 120
            // gives scene 20, zone 2.
            currentScene = ((request[10] & 0xFF) + (request[11] & 0xFF) * 256) % 50;
            currentZone = ((request[10] & 0xFF) + (request[11] & 0xFF) * 256) / 50;
            // Byte 12 is skipped, and byte 13 is stored signed, unlike the other fields.
            stateScene = request[13];

            // Both values are little-endian: bytes E8 03 give 232 + 3 * 256 = 1000.
            int dimmerval = (request[14] & 0xFF) + (request[15] & 0xFF) * 256;
            int speedval = (request[16] & 0xFF) + (request[17] & 0xFF) * 256;
            Log.i("siudi 7", "dimmer " + dimmerval + " speed " + speedval);

            // Anything above 1000 is clamped to 1000.
            dimmerValue = dimmerval;
            if (dimmerValue > 1000) {
                dimmerValue = 1000;
            }
            speedValue = speedval;
            if (speedValue > 1000) {
                speedValue = 1000;
            }

            // Colour bytes are read in blue, green, red, alpha order, and bytes 18 and 19 are not
            // read.
            blueValue = request[20] & 0xFF;
            greenValue = request[21] & 0xFF;
            redValue = request[22] & 0xFF;
            alphaValue = request[23] & 0xFF;
        }

        return this;
    }
}
