/*
 * Writes two 16-bit values to the roller X and Y channel groups, passing each to the inherited
 * setChannelValue as its low and high byte (0x1234 as 0x34 and 0x12), then calls updateFixture
 * when flush is true.
 */
package project.gartaro.dassdk.core.channels;

import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.ssl.SSLType;

public class RollerController extends PanTiltController {

    private int[] bitValues = {0, 0};

    public RollerController(Fixture fixture, SSLType sslType) {
        super(fixture, sslType);
    }

    public void setRoller(int valuePan, int valueTilt, boolean flush) {
        setChannelValue(listChannel.get(SSLType.SSLChannelType.SSL_CH_ROLLER_X), (valuePan & 255), (valuePan >> 8 & 255));
        setChannelValue(listChannel.get(SSLType.SSLChannelType.SSL_CH_ROLLER_Y), (valueTilt & 255), (valueTilt >> 8 & 255));
        if (flush) {
            updateFixture();
        }
    }
}
