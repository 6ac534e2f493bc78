/*
 * Parses a raw datagram into the public fields of this object and returns the same instance. valid
 * becomes true only when the first eight bytes equal Stick1.deviceId; opcode, mode and, when
 * present, state are read as little-endian shorts at offsets 8, 10 and 12.
 */
package project.gartaro.dassdk.devices.stick4;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import project.gartaro.dassdk.devices.stick1.Stick1;

public class RequestStick4 {

    public boolean valid = false;
    public short opCode = 0;
    public short mode = 0;
    public short state = 0;
    public String name = "";

    RequestStick4 dataToRequest(byte[] data) {
        ByteBuffer pollBuffer;
        // Reset first so that a short or rejected packet never keeps an earlier true. On the early
        // return, the other fields keep their old values.
        valid = false;

        if (data == null || data.length < 12) {
            return this;
        }

        // Check device id for valid request
        byte[] deviceIdSub = new byte[8];
        deviceIdSub[0] = data[0];
        deviceIdSub[1] = data[1];
        deviceIdSub[2] = data[2];
        deviceIdSub[3] = data[3];
        deviceIdSub[4] = data[4];
        deviceIdSub[5] = data[5];
        deviceIdSub[6] = data[6];
        deviceIdSub[7] = data[7];

        if (Arrays.equals(deviceIdSub, Stick1.deviceId)) {
            valid = true;
        }

        pollBuffer = ByteBuffer.wrap(data, 8, 2);
        pollBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Read even when the id check failed, so callers must test valid. For example, bytes 0x01,
        // 0x00 give opCode 1.
        opCode = pollBuffer.getShort();

        pollBuffer = ByteBuffer.wrap(data, 10, 2);
        pollBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mode = pollBuffer.getShort();
        if (data.length >= 14) {
            pollBuffer = ByteBuffer.wrap(data, 12, 2);
            pollBuffer.order(ByteOrder.LITTLE_ENDIAN);
            state = pollBuffer.getShort();
        }

        return this;
    }
}
