/*
 * Sets pan and tilt from 16-bit positions by splitting each into a high and a low byte and writing
 * them to the pan and tilt channels. When a channel list is missing, it falls back to roller tilt
 * presets. One updateFixture follows unless flush is false. The calibration object is only stored
 * and returned here.
 */
package project.gartaro.dassdk.core.channels;

import static project.gartaro.dassdk.core.ssl.SSLType.SSLChannelType.SSL_CH_PAN;
import static project.gartaro.dassdk.core.ssl.SSLType.SSLChannelType.SSL_CH_TILT;

import java.util.ArrayList;

import project.gartaro.dassdk.core.Calibration;
import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLType;
import project.gartaro.dassdk.core.ssl.SSLType.SSLPresetType;

/**
 * Class that implements Pan and Tilt controls.
 */
public class PanTiltController extends GenericController
{
	private Calibration mCalibration = new Calibration();

	public PanTiltController(Fixture fixture, SSLType t)
	{
		super(fixture, t);
	}

	/**
	 * @param pan move
	 * @param tilt move
	 */
	public void setPanTilt(int pan, int tilt)
	{
		setPanTilt(pan, tilt, true);
	}

	public void setPanTilt(int pan, int tilt, boolean flush)
	{
		// Pan 4660 (0x1234) gives MSB 18 and LSB 52; a plain 8-bit channel without a byte flag
		// receives the MSB, 18.
		int MSBPan = (pan >> 8) & 0xFF;
		int LSBPan = pan & 0xFF;
		setChannelValue(listChannel.get(SSL_CH_PAN), LSBPan, MSBPan);
		int MSBTilt = (tilt >> 8) & 0xFF;
		int LSBTilt = tilt & 0xFF;
		setChannelValue(listChannel.get(SSL_CH_TILT), LSBTilt, MSBTilt);
		if (flush)
		{
			updateFixture();
		}
	}

	protected void setChannelValue(ArrayList<Channel> mChannels, int LSB, int MSB)
	{
		if (mChannels != null)
		{
			for (Channel mChannel : mChannels)
			{
				if (mChannel.getSSLChannel().isLSB())
					mChannel.setValue(LSB, false);
				else if (mChannel.getSSLChannel().isMSB() || !(mChannel.getSSLChannel().isLSB() || mChannel.getSSLChannel().isMSB()))
				{
					mChannel.setValue(MSB, false);
				}
			}
		}
		else if (getPresets() != null)
		{
			// Reached only when mChannels is null, since getPresets never returns null. If both
			// pan and tilt lists are missing, the tilt call runs last, so the roller tilt presets
			// keep the tilt bytes.
			for (Preset mPreset : getPresets())
			{
				if (mPreset.getSslPreset().getType() == SSLPresetType.SSL_PR_ROLLER_TILT)
				{
					if (mPreset.getChannel().getSSLChannel().isLSB())
						mPreset.getChannel().setValue(LSB, false);
					else if (mPreset.getChannel().getSSLChannel().isMSB()
							|| !(mPreset.getChannel().getSSLChannel().isLSB() || mPreset.getChannel().getSSLChannel().isMSB()))
					{
						mPreset.getChannel().setValue(MSB, false);
					}
				}
			}
		}
	}

	public void setCalibration(Calibration calibration)
	{
		mCalibration = calibration;
	}

	public Calibration getCalibration()
	{
		return mCalibration;
	}

}
