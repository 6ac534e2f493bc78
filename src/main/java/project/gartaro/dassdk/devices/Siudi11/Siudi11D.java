/*
 * Declares a Dina1 variant that keeps all Dina1 behaviour and only overwrites the eight-byte
 * identifier checked against incoming replies.
 */
package project.gartaro.dassdk.devices.Siudi11;

import android.util.Log;

import java.net.InetAddress;

import project.gartaro.dassdk.devices.dina1.Dina1;

public class Siudi11D extends Dina1 {
	
	public Siudi11D(String name, InetAddress deviceAddress, int asciiPort) {
		super(name, deviceAddress,asciiPort);
		deviceId = new byte[]{83, 105, 117, 100, 105, 49, 49, 68};
		Log.i("init sidui11", "siudi11"+new String(deviceId));
	}

}
