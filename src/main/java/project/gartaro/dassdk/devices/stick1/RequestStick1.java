/*
 * Parses one Stick1 datagram into public fields: an eight-byte device id, then a little-endian
 * 16-bit opcode and mode, then an optional state. Each call rewrites the fields and returns the
 * same object, so it can be chained after construction.
 */
package project.gartaro.dassdk.devices.stick1;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class RequestStick1
{
    public boolean valid = false;
    public short opCode = 0;
    public short mode = 0;
    public short state = 0;

    public String name = "";

    RequestStick1 dataToRequest(byte[] data)
    {
        valid = false;

        // Twelve bytes is the minimum (id at bytes 0 to 7, opcode at 8 to 9, mode at 10 to 11);
        // shorter or null input leaves valid false and every other field unchanged.
        if (data == null || data.length < 12) {
            return this;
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

        // Check if the message contains the device id
        if (Arrays.equals(id, Stick1.deviceId)){
            // A mismatched id only leaves valid false; opcode and mode are still parsed below, so
            // callers must check valid before using them.
            valid = true;
        }

        // Parsing OpCode data
        ByteBuffer bbOpCode = ByteBuffer.wrap(data, 8, 2);
        bbOpCode.order(ByteOrder.LITTLE_ENDIAN);
        // Example: bytes 8 and 9 of 0x01 0x00 give opCode 1.
        opCode = bbOpCode.getShort();

        // Parsing Mode data
        ByteBuffer bbMode = ByteBuffer.wrap(data, 10, 2);
        bbMode.order(ByteOrder.LITTLE_ENDIAN);
        mode = bbMode.getShort();

        // Parsing State data if exist
        if (data.length >= 14) {
            ByteBuffer bbState = ByteBuffer.wrap(data, 12, 2);
            bbState.order(ByteOrder.LITTLE_ENDIAN);
            state = bbState.getShort();
        }

        return this;
    }
}
