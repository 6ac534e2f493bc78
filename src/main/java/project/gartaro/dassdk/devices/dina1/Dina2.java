package project.gartaro.dassdk.devices.dina1;

import android.util.Log;

import java.net.InetAddress;

/**
 * It inherits from Dina1.java and just changes its device id.
 */
public class Dina2 extends Dina1 {
    
    public Dina2(String name, InetAddress deviceAddress,int asciiPort) {
        super(name, deviceAddress,asciiPort);
        // Replies are checked against this id in Dina1Request.dataToRequest.
        deviceId = new byte[] {(byte) 68, (byte) 105, (byte) 110, (byte) 97, (byte) 95, (byte) 95, (byte) 50, (byte) 65};
        Log.i("init dina2", "dina2"+new String(deviceId));
    }

}
