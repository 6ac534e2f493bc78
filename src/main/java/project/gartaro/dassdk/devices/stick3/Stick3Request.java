/*
 * Decodes a datagram from a Stick3 device into public fields, following the firmware version given
 * at construction. dataToRequest checks the eight-byte id, reads a one-byte (before version 2) or
 * two-byte opcode, then parses one of four layouts: system status, protocol version, salt message
 * with timestamp, or authentication reply. Length or id failures set valid to false and return; an
 * opcode matching none of the four leaves valid untouched and parses nothing more.
 */
package project.gartaro.dassdk.devices.stick3;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import project.gartaro.dassdk.devices.DeviceRequest;

public class Stick3Request extends DeviceRequest
{
    public boolean valid = true;
    /**
     * Compared as two bytes in both modes: version 2 replaces it with bytes 8 and 9, older
     * firmware fills only index 0 and leaves index 1 at zero.
     */
    public byte[] opCode = new byte[2];
    public int versionProtocol = 0;
    public short sceneNumber = 0;
    public String sceneName = "";
    public int zoneNumber = 0;
    public String zoneName = "";
    public short dimmerValue = 0;
    public int redColor = 0;
    public int greenColor = 0;
    public int blueColor = 0;
    public short speedValue = 0;
    public boolean speedIconVisible = false;
    public boolean colorIconVisible = false;
    public boolean dimmerIconVisible = false;
    public int clientCount = 0;
    public boolean isLiveMode = false;
    public int currentScreen = 0;
    public int statusLed = 0;
    public int zoneCount = 0;
    public int sceneState = 0;

    public boolean imageDisplay = false;
    public boolean imageFullScreen = false;

    /**
     * Extra color ids stay -1 unless a version 2 status packet is long enough to carry them.
     */
    public short extraColorId1 = -1;
    public int extraColorValue1 = 0;

    public short extraColorId2 = -1;
    public int extraColorValue2 = 0;

    public short extraColorId3 = -1;
    public int extraColorValue3 = 0;

    public boolean isAuthentificated = false;

    /**
     * Keeps this default until a version reply overwrites it.
     */
    public int statusVersion = Stick3.REMOTE_CONTROL_VERSION2;

    public byte[] saltMessage;

    public long timeStampReply = 0;

    public int authStatus = 0;

    // One byte shift from firmware version 2 (two-byte opcode)
    private int shiftBit = 0;

    // Stick3 remote communication protocol version
    private int stickFirmwareVersion = 0;

    public Stick3Request(int stickVersion)
    {
        stickFirmwareVersion = stickVersion;
    }

    void dataToRequest(byte[] data) throws UnsupportedEncodingException
    {
        // The minimum is id plus opcode: 8 + 2 = 10 bytes from version 2, 8 + 1 = 9 before.
        if (data == null || data.length < (stickFirmwareVersion >= 2 ? 10 : 9)) {
            valid = false;
            return;
        }

        byte[] id = new byte[8];

        id[0] = data[0];
        id[1] = data[1];
        id[2] = data[2];
        id[3] = data[3];
        id[4] = data[4];
        id[5] = data[5];
        id[6] = data[6];
        id[7] = data[7];

        // Check if the message is for stick3
        if (!Arrays.equals(id, Stick3.deviceId)) {
            valid = false;
            return;
        }

        if (stickFirmwareVersion >= 2) {
            opCode = new byte[]{data[8], data[9]};
            // shiftBit 1 moves every status offset one byte later, e.g. the sceneNumber low byte
            // is read at 10 on old firmware and at 11 on version 2.
            shiftBit = 1;
        }
        else {
            opCode[0] = data[8];
        }

        if (Arrays.equals(opCode, Stick3.opCodeSystemStatus)) {

            // The last byte read in this branch is data[54 + shiftBit], so 55 or 56 bytes are
            // required.
            if (data.length < 55 + shiftBit) {
                valid = false;
                return;
            }

            // Parsing of the command

            versionProtocol = data[9 + shiftBit];

            if (versionProtocol == 0) {
                versionProtocol = data[10];
            }

            // Swapping the two bytes and reading big-endian decodes a little-endian short: data[10
            // + s] = 0x05 and data[11 + s] = 0x01 give 0x0105 = 261.
            byte[] sceneNumberBytes = new byte[]{
                    data[11 + shiftBit], data[10 + shiftBit]
            };

            ByteBuffer sceneNumberBuffer = ByteBuffer.wrap(sceneNumberBytes);
            sceneNumber = sceneNumberBuffer.getShort();

            byte[] sceneNameReceivedBytes = new byte[12];
            System.arraycopy(data, 12 + shiftBit, sceneNameReceivedBytes, 0, 12);

            // Names are fixed 12-byte fields; the trailing padding is cut off.
            sceneName = new String(sceneNameReceivedBytes, "ISO-8859-1").trim();

            // zoneNumber, clientCount, currentScreen, statusLed, zoneCount and sceneState take the
            // raw signed byte, so wire values 128 to 255 come out negative.
            zoneNumber = data[24 + shiftBit];

            byte[] zoneNameReceivedBytes = new byte[12];
            System.arraycopy(data, 25 + shiftBit, zoneNameReceivedBytes, 0, 12);

            zoneName = new String(zoneNameReceivedBytes, "ISO-8859-1").trim();

            // Same little-endian swap as sceneNumber, over bytes 37 and 38 plus the shift.
            byte[] dimmerValueReceivedBytes = new byte[]{
                    data[38 + shiftBit], data[37 + shiftBit]
            };
            ByteBuffer dimmerValueBuffer = ByteBuffer.wrap(dimmerValueReceivedBytes);
            dimmerValue = dimmerValueBuffer.getShort();

            // Color components are unsigned bytes
            redColor   = data[39 + shiftBit] & 0xff;
            greenColor = data[40 + shiftBit] & 0xff;
            blueColor  = data[41 + shiftBit] & 0xff;

            // Speed uses the same little-endian swap over bytes 42 and 43 plus the shift.
            byte[] speedReceivedBytes = new byte[]{
                    data[43 + shiftBit], data[42 + shiftBit]
            };
            ByteBuffer speedValueBuffer = ByteBuffer.wrap(speedReceivedBytes);

            speedValue = speedValueBuffer.getShort();

            // The >= 1 test is on a signed byte: 1 to 127 count as true, 0 and 0x80 to 0xFF as
            // false.
            speedIconVisible = data[44 + shiftBit] >= 1;
            colorIconVisible = data[45 + shiftBit] >= 1;
            dimmerIconVisible = data[46 + shiftBit] >= 1;

            clientCount = data[47 + shiftBit];
            isLiveMode = (data[48 + shiftBit] >= 1);

            currentScreen = data[49 + shiftBit];

            statusLed = data[50 + shiftBit];

            zoneCount = data[51 + shiftBit];

            sceneState = data[52 + shiftBit];

            // Only a byte of exactly 1 sets these two flags.
            imageDisplay = (data[53 + shiftBit] == 1);
            imageFullScreen = (data[54 + shiftBit] == 1);

            // Protocol version 2 fields
            if (data.length > 63 + shiftBit && stickFirmwareVersion >= 2) {
                // Extra color 1
                byte[] extraColorId1Bytes = new byte[]{
                        data[56 + shiftBit], data[55 + shiftBit]
                };
                // Each extra color is a little-endian 16-bit id followed by an unsigned one-byte
                // value, three records at 55, 58 and 61 plus the shift; the guard above ensures
                // index 63 + shiftBit exists.
                ByteBuffer extraColorId1Buffer = ByteBuffer.wrap(extraColorId1Bytes);
                extraColorId1 = extraColorId1Buffer.getShort();
                extraColorValue1 = data[57 + shiftBit] & 0xff;

                // Extra color 2
                byte[] extraColorId2Bytes = new byte[]{
                        data[59 + shiftBit], data[58 + shiftBit]
                };
                ByteBuffer extraColorId2Buffer = ByteBuffer.wrap(extraColorId2Bytes);
                extraColorId2 = extraColorId2Buffer.getShort();
                extraColorValue2 = data[60 + shiftBit] & 0xff;

                // Extra color 3
                byte[] extraColorId3Bytes = new byte[]{
                        data[62 + shiftBit], data[61 + shiftBit]
                };
                ByteBuffer extraColorId3Buffer = ByteBuffer.wrap(extraColorId3Bytes);
                extraColorId3 = extraColorId3Buffer.getShort();
                extraColorValue3 = data[63 + shiftBit] & 0xff;
            }

            if (data.length > 64 + shiftBit) {
                // Any nonzero byte after the extra colors counts as authenticated.
                isAuthentificated = (data[64 + shiftBit] & 0xff) != 0;
            }
        }
        // Protocol version verification
        else if (Arrays.equals(opCode, Stick3.opCodeStatusVersion)) {

            // The version reply holds a big-endian int (ByteBuffer's default order) at bytes 10 to
            // 13, so 14 bytes are needed.
            if (data.length < 14) {
                valid = false;
                return;
            }

            ByteBuffer versionBuffer = ByteBuffer.wrap(data, 10, 4);

            statusVersion = versionBuffer.getInt();
        }
        // Get vector salt reply
        else if (Arrays.equals(opCode, Stick3.opCodeSaltMessage)) {

            // The salt reply holds a little-endian 64-bit timestamp at bytes 10 to 17 and 32 salt
            // bytes at 22 to 53, hence 54; bytes 18 to 21 are not read.
            if (data.length < 54) {
                valid = false;
                return;
            }

            ByteBuffer pollReplyTimeStamp = ByteBuffer.wrap(data, 10, 8);
            pollReplyTimeStamp.order(ByteOrder.LITTLE_ENDIAN);
            timeStampReply = pollReplyTimeStamp.getLong();

            ByteBuffer saltMessageBuffer = ByteBuffer.allocate(32);

            saltMessageBuffer.put(data, 22, saltMessageBuffer.capacity());
            // array() returns the buffer's own backing array, so saltMessage is a 32-byte copy
            // independent of data.
            saltMessage = saltMessageBuffer.array();

        }
        // Get authen reply
        else if (Arrays.equals(opCode, Stick3.opCodeAuthenRequest)) {

            // The auth reply has the same timestamp at 10 to 17, then a big-endian int status at
            // 18 to 21, so 22 bytes are needed.
            if (data.length < 22) {
                valid = false;
                return;
            }

            ByteBuffer pollReplyTimeStamp = ByteBuffer.wrap(data, 10, 8);
            pollReplyTimeStamp.order(ByteOrder.LITTLE_ENDIAN);
            timeStampReply = pollReplyTimeStamp.getLong();

            ByteBuffer pollReplyAuth = ByteBuffer.wrap(data, 18, 4);
            authStatus = pollReplyAuth.getInt();

            // Only status 0 sets isAuthentificated; any other value leaves it as it was, false by
            // default.
            if(authStatus == 0)
                isAuthentificated = true;

        }
    }
}
