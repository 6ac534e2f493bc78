/*
 * Parses one reply frame. Bytes 0 to 7 are compared with Stick5.deviceId, bytes 8 and 9 select the
 * opcode, and dataToRequest then fills only the fields for that opcode. A frame shorter than its
 * opcode needs leaves every field at its default, including valid = false.
 */
package project.gartaro.dassdk.devices.stick5;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import project.gartaro.dassdk.devices.DeviceRequest;

public class Stick5Request extends DeviceRequest {
    public boolean valid = false;
    public byte[] opCode = new byte[2];

    public boolean isAuthentificated = false;
    public int authStatus = 0;
    public long timeStampReply = 0;
    public byte[] saltMessage;

    public byte[] structureVersion = new byte[2];


    //infos
    public int stateScene;
    public int redColor = 0;
    public int greenColor = 0;
    public int blueColor = 0;

    public void dataToRequest(byte[] message) throws UnsupportedEncodingException {

        // Both length checks run before any payload indexing, so short frames return early instead
        // of throwing.
        if (message == null || message.length < 10) return;
        byte[] receivedId = new byte[]{message[0], message[1], message[2], message[3], message[4], message[5], message[6], message[7]};
        byte[] receivedOpCode = new byte[]{message[8], message[9]};
        if (message.length < requiredLength(receivedOpCode)) return;
        // The opcode and payload are still parsed when the ID differs; only valid records the
        // mismatch.
        if (Arrays.equals(receivedId, Stick5.deviceId)) valid = true;
        opCode = receivedOpCode;
        if (Arrays.equals(opCode, Stick5.opCodeSystemStatus)) {
            getStickInfos(message);
        } else if (Arrays.equals(opCode, Stick5.opCodeSaltMessage)) {
            // Salt layout: a little-endian timestamp in bytes 10 to 17 and the salt in bytes 22 to
            // 53; bytes 18 to 21 are skipped.
            ByteBuffer bb = ByteBuffer.wrap(message, 10, 8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            timeStampReply = bb.getLong();
            bb = ByteBuffer.allocate(32);
            bb.put(message, 22, bb.capacity());
            saltMessage = bb.array();
        } else if (Arrays.equals(opCode, Stick5.opCodeAuthenRequest)) {
            ByteBuffer bb = ByteBuffer.wrap(message, 10, 8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            timeStampReply = bb.getLong();
            // A fresh wrap is big-endian, so the status in bytes 18 to 21 is read big-endian; 0
            // means authenticated.
            bb = ByteBuffer.wrap(message, 18, 4);
            authStatus = bb.getInt();
            if (authStatus == 0) isAuthentificated = true;
        }
    }

    private static int requiredLength(byte[] code) {
        if (Arrays.equals(code, Stick5.opCodeSystemStatus)) return 17;
        if (Arrays.equals(code, Stick5.opCodeSaltMessage)) return 22 + 32;
        if (Arrays.equals(code, Stick5.opCodeAuthenRequest)) return 22;
        return 10;
    }

    /**
     * Status layout: version in bytes 10 and 11, authentication flag in byte 12 (any nonzero value
     * counts), scene in byte 13 kept signed, and red, green and blue in bytes 14 to 16 masked to 0
     * to 255.
     */
    private void getStickInfos(byte[] m) {
        structureVersion = new byte[]{m[10], m[11]};
        isAuthentificated = (m[12] & 0xff) != 0;
        stateScene = m[13];
        redColor = m[14] & 0xff;
        greenColor = m[15] & 0xff;
        blueColor = m[16] & 0xff;

    }
}
