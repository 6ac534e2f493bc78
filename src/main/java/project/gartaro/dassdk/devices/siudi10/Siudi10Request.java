/*
 * Parses one received packet into public fields that Siudi10.onReceiveData reads. dataToRequest
 * checks the 10-byte header (device id and opcode) and then, for the zone-status, salt or
 * login-reply opcodes, fills the matching fields. valid stays false when the id differs or when
 * the packet is shorter than its opcode needs.
 */
package project.gartaro.dassdk.devices.siudi10;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import project.gartaro.dassdk.devices.DeviceRequest;

public class Siudi10Request extends DeviceRequest {

	/**
	 * True only when the id matched and no length check failed.
	 */
	public boolean valid = false;

	public byte[] opCode = new byte[0x2];

	public boolean isAuthentificated = false;
	public int authStatus = 0x0;
	public long timeStampReply = 0x0;

	// for zone status
	public byte[] structureVersion = new byte[0x2];
	public int redColor = 0x0;
	public int greenColor = 0x0;
	public int blueColor = 0x0;
	public int alphaValue = 0x0;
	public int currentScene = 0x0;
	public int currentZone = 0x0;
	public int dimmerValue = 0x0;
	public int stateScene;

	// for salt message
	public byte[] saltMessage;

	/* Validation */
	public void dataToRequest(byte[] headerData) throws UnsupportedEncodingException {
		// 10 bytes is the minimum: the 8-byte device id plus the 2-byte opcode.
		if (headerData == null || headerData.length < 0xa) {
			valid = false;
			return;
		}

		byte[] deviceID = new byte[0x8];
		deviceID[0x0] = headerData[0x0];
		deviceID[0x1] = headerData[0x1];
		deviceID[0x2] = headerData[0x2];
		deviceID[0x3] = headerData[0x3];
		deviceID[0x4] = headerData[0x4];
		deviceID[0x5] = headerData[0x5];
		deviceID[0x6] = headerData[0x6];
		deviceID[0x7] = headerData[0x7];

		// A mismatched id leaves valid false, but parsing below still goes on.
		if (Arrays.equals(deviceID, Siudi10.deviceId)) {
			valid = true;
		}

		opCode[0] = headerData[0x8];
		opCode[1] = headerData[0x9];

		if (Arrays.equals(opCode, Siudi10.opCodeZoneStatus)) {
			// Zone-status fields reach offset 0x1f, so at least 32 bytes are needed.
			if (headerData.length < 0x20) {
				valid = false;
				return;
			}
			getStickInfos(headerData);

		} else if (Arrays.equals(opCode, Siudi10.opCodeSaltMessage)) {
			// The salt occupies offsets 22 to 53, after the timestamp at offsets 10 to 17; bytes
			// 18 to 21 are not read.
			if (headerData.length < 22 + 32) {
				valid = false;
				return;
			}

			ByteBuffer bytebuffer = ByteBuffer.wrap(headerData, 10, 8);
			bytebuffer.order(ByteOrder.LITTLE_ENDIAN);

			timeStampReply = bytebuffer.getLong();

			ByteBuffer saltMessageBuffer = ByteBuffer.allocate(32);
			saltMessageBuffer.put(headerData, 22, saltMessageBuffer.capacity());

			saltMessage = saltMessageBuffer.array();

		} else if (Arrays.equals(opCode, Siudi10.opCodeAuthenRequest)) {
			if (headerData.length < 22) {
				valid = false;
				return;
			}

			ByteBuffer bytebuffer = ByteBuffer.wrap(headerData, 10, 8);
			bytebuffer.order(ByteOrder.LITTLE_ENDIAN);

			timeStampReply = bytebuffer.getLong();

			// Read in ByteBuffer's default big-endian order, unlike the little-endian timestamp; 0
			// means success.
			ByteBuffer authStatusBuffer = ByteBuffer.wrap(headerData, 18, 4);
			authStatus = authStatusBuffer.getInt();

			if (authStatus == 0) {
				isAuthentificated = true;
			}
		}
	}

	private void getStickInfos(byte[] datas) {
		// Each 2-byte field arrives low byte first; swapping the bytes for a big-endian getShort
		// yields a signed value, so bytes 0x05 at 0x12 and 0x01 at 0x13 give 0x0105 = 261.
		byte[] zone = new byte[] { datas[0x13], datas[0x12] };
		ByteBuffer zoneBuffer = ByteBuffer.wrap(zone);
		currentZone = zoneBuffer.getShort();

		// Scene #
		byte[] scene = new byte[] { datas[0x15], datas[0x14] };
		ByteBuffer sceneBuffer = ByteBuffer.wrap(scene);
		currentScene = sceneBuffer.getShort();

		//Scene State
		stateScene = datas[0x16];

		byte[] dimmer = new byte[] { datas[0x19], datas[0x18] };
		ByteBuffer dimmerBuffer = ByteBuffer.wrap(dimmer);
		dimmerValue = dimmerBuffer.getShort();
		// A negative reading, such as bytes 0xFF 0xFF giving -1, is replaced by 255.
		if (dimmerValue < 0) {
			dimmerValue = 255;
		}
		Log.i("dimmer", dimmerValue + " " + datas[0x19] + " " + datas[0x18]);
		// Color bytes are read as unsigned values, in the order alpha, blue, green, red, from
		// offsets 0x1c to 0x1f.
		alphaValue = datas[0x1c] & 0xff;
		blueColor = datas[0x1d] & 0xff;
		greenColor = datas[0x1e] & 0xff;
		redColor = datas[0x1f] & 0xff;
	}

}
