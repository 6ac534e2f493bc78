/*
 * Talks to a networked scene and zone controller over one TCP connection obtained through
 * SocketManager, and reports results to a NetworkDeviceListener. onConnected sends a version
 * datagram, and a system-infos reply asks the listener for authentication. checkAuthentification
 * sends a timestamped salt request; a salt reply with status 0 triggers an HMAC-signed login, and
 * a successful login reply subscribes to zone-status updates. Outgoing datagrams start with the
 * 8-byte deviceId and an opcode, and replies are parsed by Siudi10Request and dispatched by opcode
 * in onReceiveData. receivedData and checkReceivedData form a keep-alive watchdog, while
 * isReconnecting holds back zone notifications until a reconnection logs in again.
 */
package project.gartaro.dassdk.devices.siudi10;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import project.gartaro.dassdk.crypto.HmacUtils;
import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.network.NetworkException;
import project.gartaro.dassdk.network.SocketManager;
import project.gartaro.dassdk.network.tcp.TCPConnection;
import project.gartaro.dassdk.network.tcp.TCPListener;

public class Siudi10 extends NetworkDevice implements TCPListener {

	/** Static code */
	private static final String notEmptyPassword = "HMAC_KEY_PLACEHOLDER";
	/**
	 * Every datagram sent here begins with these 8 bytes, and Siudi10Request marks a reply valid
	 * only when its first 8 bytes equal them.
	 */
	public static final byte[] deviceId = new byte[] {(byte) 0x53,(byte) 0x49,(byte) 0x55,(byte) 0x44,(byte) 0x49,(byte) 0x31,(byte) 0x30,(byte) 0x41};
	public static final byte[] opCodeEnumerate = new byte[] { 0x0, 0x0, 0x0, 0x0 };
	/**
	 * Fixed 8 bytes placed after the opcode in the keep-alive and zone-status datagrams; the salt
	 * and login datagrams carry a timestamp at that position instead.
	 */
	private static final byte[] stamp = new byte[] {0x22, 0x17, (byte) 0xd2, (byte) 0x3e, 0x58, 0x01, 0x00, 0x00};
	public static final byte[] opCodePollReply = new byte[] {(byte) 0xc9,(byte) 0x00};
	public static final byte[] opCodePollReply2 = new byte[] {(byte) 0x01,(byte) 0x00};
	public static final byte[] opCodeSaltMessage = new byte[] {(byte) 0x47,(byte) 0x00};
	public static final byte[] opCodeAuthenRequest = new byte[] {(byte) 0x48,(byte) 0x00};
	public static final byte[] opCodeSystemInfos = new byte[] {(byte) 0x09,(byte) 0x00};
	public static final byte[] opCodeSystemStatus = new byte[] {(byte) 0x23,(byte) 0x00};
	public static final byte[] opCodeZoneStatus = new byte[] {(byte) 0x25,(byte) 0x00};
	/**
	 * Opcode of the 24-byte datagram built by sendTriggerDatagram.
	 */
	private static final byte[] opCodeTriggering = new byte[] {(byte) 0x6d,(byte) 0x00};
	
	
	/**
	 * Appended after opCodeSystemInfos, giving a 14-byte version datagram (8 + 2 + 4).
	 */
	private static byte[] STATUS_VERSION={(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x0d};
	/**
	 * Matches the length of tcpAliveOpCode and sizes the keep-alive buffer.
	 */
	private int opCodeSize = 2;

	/** Authentification */
	private byte[] login = new byte[32];
	/**
	 * Copied into the start of the 32-byte login field before signing; the remaining bytes of that
	 * field stay zero.
	 */
	private byte[] loginValue = new byte[] { 0x72, 0x65, 0x6d, 0x6f, 0x74, 0x65 };
	
	/** KeepAlive */
	private byte[] tcpAliveOpCode = new byte[] { 0x12, 0x00 };

	/** Quit datagram */
	private final byte[] opCodequit = new byte[] { 0x3c };
	
	/** Listener */
	private NetworkDeviceListener listener = null;

	public final ArrayList<Object> data;

	/** Attribute */
	protected boolean isMove = false;
	/**
	 * Set in onConnected and cleared in disconnect, but isConnected() asks the socket and does not
	 * read this field.
	 */
	private boolean isConnected = false;
	/**
	 * Set by reconnect() and cleared, when a listener is set, by a successful login reply or by
	 * onDisconnect; while it is true, zone-status replies are not forwarded.
	 */
	private boolean isReconnecting = false;
	/**
	 * Watchdog flag: every received packet sets it, and checkReceivedData clears it after sending
	 * a keep-alive. It starts true, so the first check sends a keep-alive rather than reporting an
	 * error.
	 */
	private boolean receivedData = true;

	/* ######## Triggering ######## */

	/** Trigger's operation */
	private byte[] triggerCommand = {0x0};
	/**
	 * Scene number, low byte first; the setters keep only its low 16 bits, so scene 300 is stored
	 * as 0x2C, 0x01.
	 */
	private byte[] triggerScene = {0x0,0x0};
	private byte[] triggerZone = {0x0};
	/**
	 * Written only by editDimmer and stored low byte first, so every later trigger resends the
	 * last dimmer value.
	 */
	private byte[] triggerDimmerVal = {0x0,0x0};
	private byte[] triggerSpeedVal = {0x0,0x0};
	private byte[] triggerColorVal = {0x0,0x0,0x0,0x0};
	/**
	 * One zero byte, written twice between the speed and color fields of the trigger datagram.
	 */
	private byte[] empty = { 0x0 };

	/* ******************************** */

	/** Constructor */
	public Siudi10(String name, InetAddress ip, int port) {
		super(name, ip);
		connectPort = port;

		data = new ArrayList<Object>();
	}

	@Override
	public void setListener(NetworkDeviceListener listener) {
		this.listener = listener;
	}

	/** Checks Authentification status */
	public void checkAuthentification() {
		// Sends only the salt request; the rest of the handshake runs in onReceiveData as the salt
		// and login replies arrive.
		sendSaltDatagram();
	}

	@Override
	public void connect() {

		// Every method here looks up the connection by inetAddress and connectPort, so they all
		// act on whatever SocketManager holds for that pair.
		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		socket.setListener(this);

		// With port 0 the error is reported and no connection is attempted.
		if (connectPort == 0) {
			if (listener != null)
				listener.onNetworkErrorOccured(new NetworkException(
						NetworkException.NETWORK_EXCEPTION_WAN_REMOTE_DESACTIVATED,
						"Wan & Remote need to be activated in settings."));
			return;
		}

		try {
			// An already open socket is not connected again, but listening still starts, so
			// replies reach onReceiveData in both cases.
			if (!socket.isconnected()) {
				socket.connect();
			}

			socket.listen();

		} catch (Exception e) {
			if (listener != null) {
				listener.onNetworkErrorOccured(new NetworkException(
						NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION,
						"Connection with server failed."));
			}
		}
	}

	@Override
	public void reconnect (){
		// Set before the port check, so it stays true even when the method returns early below.
		isReconnecting = true;
		Log.i("siudi10","reconnect");
		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		socket.setListener(this);

		if (connectPort == 0) {
			if (listener != null)
				listener.onNetworkErrorOccured(new NetworkException(
						NetworkException.NETWORK_EXCEPTION_WAN_REMOTE_DESACTIVATED,
						"Wan & Remote need to be activated in settings."));
			return;
		}

		try {
			// Success is not reported here; onReceiveData reports it once a fresh login reply
			// succeeds.
			socket.reconnect();

		} catch (Exception e) {
			if (listener != null) {
				listener.onNetworkErrorOccured(new NetworkException(
						NetworkException.NETWORK_EXCEPTION_RECONNECTION_FAILED));
			}
		}
	}

	@Override
	public void disconnect() {
		// The quit datagram goes out first, while the socket is still open to carry it.
		sendDatagramQuit();
		isConnected = false;

		// Cleared so that a later connection has to repeat the salt and login handshake.
		authentified = false;

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		socket.setListener(null);
		try {
			socket.disconnect();
		} catch (Exception e) {
			if (listener != null) {
				listener.onNetworkErrorOccured(new NetworkException(
						NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION,
						"Connection with server failed."));
			}
		}
	}


	@Override
	public void onConnected(TCPConnection conn, InetAddress client, int remotePort) {
		isConnected = true;

		// First step of the handshake; the device's system-infos reply leads to
		// needAuthentification.
		sendVersionDatagram();

	}

	@Override
	public void onListenIsReady(TCPConnection conn) {

	}

	@Override
	public void onStopListening(TCPConnection conn) {

	}

	@Override
	public void onDisconnect(TCPConnection conn) {
		// Only a drop during a reconnection is reported to the listener; a drop in normal
		// operation is not reported here.
		if(isReconnecting()) {
			if (listener != null) {
				listener.onFailReconnection();
				isReconnecting = false;
			}
		}
	}

	@Override
	public void onReceiveData(TCPConnection conn, byte[] data) {
		Siudi10Request req = new Siudi10Request();
		// Any packet, even one that later fails to parse or validate, counts as traffic for the
		// watchdog.
		receivedData = true;
		try {
			req.dataToRequest(data);
		} catch (UnsupportedEncodingException e) {
			if (listener != null) {
				listener.onErrorOccured(e);
			}
			return;
		}

		// Drops packets whose first 8 bytes differ from deviceId, or that are too short for their
		// opcode.
		if (!req.valid) {
			return;
		}

		Log.i("Siudi10","OP CODE" + Arrays.toString(req.opCode));
		/* If data is zoneStatus (ui changes) */
		if (Arrays.equals(req.opCode, opCodeZoneStatus)) {
			// Zone updates that arrive during a reconnection are dropped until a successful login
			// clears isReconnecting.
			if(!isReconnecting) {
				if (listener != null)
					listener.notifyChanges(req);
			}

		} else if (Arrays.equals(req.opCode, opCodeSystemInfos)) {
			/* Need authentification */
			if(listener != null)
				listener.needAuthentification(true);


		} else if (Arrays.equals(req.opCode, opCodeSaltMessage)) {
			/* If is salt message, send auth */
			if(req.authStatus == 0) {
				// The timestamp parsed from the salt reply is echoed back in the login datagram
				// together with the 32-byte salt.
				sendAuthentificationDatagram(req.saltMessage, req.timeStampReply);

			}else {
				// A salt reply with a nonzero status ends handling without notifying the listener.
				return;
			}
		} else if (Arrays.equals(req.opCode, opCodeAuthenRequest)) {
			/* If received auth message */
			if (req.isAuthentificated) {

				/* Notify connection success */
				authentified = true;
				if (listener != null){
					listener.onAuthentificationResult(true);
					// A reconnection counts as successful only after the new login succeeds, not
					// when the socket reconnects.
					if(isReconnecting()) {
						listener.onSuccessReconnection();
						isReconnecting = false;
					}

				}

				/*
				 * Registering for modifications (after successfull
				 * authentification)
				 */

				sendQueryZoneStatusDatagram(new byte[] { 0x0, 0x0 });

			} else {
				if (req.authStatus == 10) {
					if (listener != null) {
						listener.onAuthentificationResult(false);
					}
				} else {

					if (listener != null) {
						listener.onAuthentificationResult(false);
					}
				}
			}

		}
	}

	@Override
	public void onErrorOccurred(TCPConnection conn, Exception e) {
		// These errors are only logged; the listener is not told.
		Log.e("Error TCP", "" + e.getMessage());
	}

	@Override
	public void onNetworkErrorOccurred(TCPConnection conn, NetworkException e) {
		if (listener != null) {
			listener.onNetworkErrorOccured(e);
		}
	}

	/**
	 * Trigger command 1 for scene i; like the other trigger methods, it sends every other trigger
	 * field with its current value, including any dimmer set earlier.
	 */
	public void changesScene(int i) {
		triggerScene[0] 		= (byte) (i & 0xFF);
		triggerScene[1] 		= (byte) (i >> 8);
		triggerCommand[0]	= 1;
		sendTriggerDatagram();
	}

	/**
	 * Command 5 sets a dimmer for the given scene; the value is written low byte first, so 200
	 * becomes 0xC8, 0x00.
	 */
	public void editDimmer(int value, int scene) {
		triggerScene[0] 			= (byte) (scene & 0xFF);
		triggerScene[1] 			= (byte) (scene >> 8);
		triggerCommand[0]		= 5;
		triggerDimmerVal[0] 	= (byte) (value & 0xFF);
		triggerDimmerVal[1] 	= (byte) (value >> 8);
		sendTriggerDatagram();
	}

	/**
	 * Command 4 for scene i, with the scene encoded as in changesScene.
	 */
	public void resetScene(int i) {
		triggerScene[0] 		= (byte) (i & 0xFF);
		triggerScene[1] 		= (byte) (i >> 8);
		triggerCommand[0]	= 4;
		sendTriggerDatagram();
	}

	/**
	 * Command 2 for scene i.
	 */
	public void pauseScene(int i){
		triggerScene[0] = (byte) (i & 0xFF);
		triggerScene[1] = (byte) (i >> 8);
		triggerCommand[0] = 2;
		sendTriggerDatagram();
	}

	/* ===== Sending DATAGRAMS ===== */

	/* Sending version */
	private void sendVersionDatagram() {

		// 14 bytes: the 8-byte id, the 2-byte opcode and the 4-byte STATUS_VERSION.
		ByteBuffer buffer = ByteBuffer.allocate(deviceId.length + opCodeSystemInfos.length + STATUS_VERSION.length);
		buffer.put(deviceId);
		buffer.put(opCodeSystemInfos);
		buffer.put(STATUS_VERSION);

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		try {
			socket.sendData(buffer.array());
		} catch (Exception e) {

			// Send failures here and in the other senders go to onErrorOccured, not to
			// onNetworkErrorOccured.
			if (listener != null) {
				listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
			}
		}
	}

	/* Quit datagram */

	private void sendDatagramQuit() {

		// 13 bytes: device id, quit opcode, zero padding
		ByteBuffer buffer = ByteBuffer.allocate(13);
		buffer.put(deviceId);
		buffer.put(opCodequit);

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		try {
			socket.sendData(buffer.array());
		} catch (Exception e) {

			if (listener != null) {
				listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
			}
		}
	}

	/* TCPConnection ping */
	public void sendTcpAlive() {

		// 18 bytes: the id, the keep-alive opcode and then the fixed stamp.
		ByteBuffer buffer = ByteBuffer.allocate(deviceId.length + opCodeSize + stamp.length);
		buffer.put(deviceId);
		buffer.put(tcpAliveOpCode);
		buffer.put(stamp);

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		try {
			socket.sendData(buffer.array());
		} catch (Exception e) {

			if (listener != null) {
				listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
			}
		}
	}

	/**
	 * One watchdog step: if nothing arrived since the previous call, it reports a no-connection
	 * error and sends nothing; otherwise it sends a keep-alive and clears the flag, so a packet
	 * must arrive before the next call.
	 */
	public void checkReceivedData() {
		if(!receivedData) {
			listener.onErrorOccured(new Exception(new NetworkException(NetworkException.NETWORK_EXCEPTION_NO_INTERNET_CONNECTION)));

		}else {
			sendTcpAlive();
			receivedData = false;
		}
	}

	/* Query zone */
	private void sendQueryZoneStatusDatagram(byte[] value) {

		// After login this is sent with two zero bytes as value, giving 8 + 2 + 8 + 2 = 20 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(deviceId.length + opCodeZoneStatus.length + stamp.length + value.length);
		buffer.put(deviceId);
		buffer.put(opCodeZoneStatus);
		buffer.put(stamp);
		buffer.put(value);

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		try {
			socket.sendData(buffer.array());
		} catch (Exception e) {

			if (listener != null) {
				listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
			}
		}

	}

	/* Sending trigger */
	private void sendTriggerDatagram() {

		// 8 + 2 + 2 + 1 + 1 + 2 + 2 + 1 + 1 + 4 = 24 bytes, in the order written below.
		ByteBuffer buffer = ByteBuffer.allocate(
				deviceId.length + opCodeTriggering.length + triggerScene.length + triggerZone.length
						+ triggerCommand.length + triggerDimmerVal.length + triggerSpeedVal.length + empty.length
						+ empty.length + triggerColorVal.length);

		buffer.put(deviceId);
		buffer.put(opCodeTriggering);
		buffer.put(triggerScene);
		buffer.put(triggerZone);
		buffer.put(triggerCommand);
		buffer.put(triggerDimmerVal);
		buffer.put(triggerSpeedVal);
		buffer.put(empty);
		buffer.put(empty);
		buffer.put(triggerColorVal);

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		try {
			socket.sendData(buffer.array());
		} catch (Exception e) {

			if (listener != null) {
				listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
			}
		}

	}

	/* Salt message */
	private void sendSaltDatagram() {

		ByteBuffer buffer = ByteBuffer.allocate(deviceId.length + opCodeSaltMessage.length + 8);
		// With little-endian order, putLong writes the least significant byte of the millisecond
		// clock first; the datagram is 18 bytes.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(deviceId);
		buffer.put(opCodeSaltMessage);
		buffer.putLong(System.currentTimeMillis());

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		try {
			socket.sendData(buffer.array());
		} catch (Exception e) {

			if (listener != null) {
				listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
			}
		}
	}

	/* Authentification */
	private void sendAuthentificationDatagram(byte[] salt_msg, long timestamp) {

		// Copies the same login bytes into the zero-filled 32-byte field on every call.
		System.arraycopy(loginValue, 0, login, 0, loginValue.length);

		// id (8) + opcode (2) + echoed timestamp (8) + login (32) + salt; with the 32-byte salt
		// the part to be signed is 82 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(login.length + deviceId.length + opCodeAuthenRequest.length + 8
				+ salt_msg.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(deviceId);
		buffer.put(opCodeAuthenRequest);
		buffer.putLong(timestamp);
		buffer.put(login);
		buffer.put(salt_msg);

		// The key is the class constant followed by the device password, and the HMAC covers the
		// whole message, including the id and the opcode.
		byte[] hashed = HmacUtils.hmac(notEmptyPassword + getPassword(), buffer.array());

		/* Message followed by its HMAC */
		ByteBuffer signedBuffer = ByteBuffer.allocate(buffer.capacity() + hashed.length);
		signedBuffer.put(buffer.array());
		signedBuffer.put(hashed);

		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		try {
			socket.sendData(signedBuffer.array());
		} catch (Exception e) {

			if (listener != null) {
				listener.onErrorOccured(new NetworkException(NetworkException.NETWORK_EXCEPTION_SOCKET_EXCEPTION));
			}
		}

	}


	public boolean isConnected() {
		// Returns false when SocketManager has no socket for this address and port.
		TCPConnection socket = SocketManager.getInstance().getTCPSocket(inetAddress, connectPort);
		return socket != null && socket.isconnected();
	}

	public boolean isReconnecting() {
		return isReconnecting;
	}


}
