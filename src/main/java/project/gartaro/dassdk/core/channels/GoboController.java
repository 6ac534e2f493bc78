/*
 * Drives gobo rotation by writing a scaled level into the channels behind gobo rotation presets.
 * leftRotation and rightRotation pick presets by effect type, reset msbOrLsbDone, and let
 * setValueToChanel write presets until it signals a stop. calculateValueRotation maps the level
 * into each preset's DMX span. noRotation instead writes the default of rotation-off or index
 * presets found on the channels. Both flags are shared by all of these calls, so each pass resets
 * msbOrLsbDone before its loop.
 */
package project.gartaro.dassdk.core.channels;

import static project.gartaro.dassdk.core.channels.ControllerType.CONTROLLER_GOBO_ROT;
import static project.gartaro.dassdk.core.ssl.SSLType.SSLChannelType.SSL_CH_GOBO_ROT;
import static project.gartaro.dassdk.core.ssl.SSLType.SSLPresetType.SSL_PR_GOBO_INDEX;
import static project.gartaro.dassdk.core.ssl.SSLType.SSLPresetType.SSL_PR_GOBO_ROT;
import static project.gartaro.dassdk.core.ssl.SSLType.SSLPresetType.SSL_PR_ROT_OFF;

import java.util.ArrayList;

import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLPreset;
import project.gartaro.dassdk.core.ssl.SSLType;

/**
 * Class implementing Gobo rotation control.
 */
public class GoboController extends GenericController
{
	private boolean hasMSBOrLSB = false;

	private boolean msbOrLsbDone;

	public GoboController(Fixture fixture, SSLType t)
	{
		super(fixture, t);
	}

	public void leftRotation(int value)
	{
		leftRotation(value, true);
	}

	public void leftRotation(int value, boolean flush)
	{
		valueController = value;
		ArrayList<Preset> presets = listPreset.get(SSL_PR_GOBO_ROT);
		if (presets != null)
		{
			msbOrLsbDone = false;
			for (Preset p : presets)
			{
				// Left rotation uses presets whose effect type is true; rightRotation uses those
				// where it is false.
				if (p.getSslPreset().getEffectType() == true)
				{
					if (setValueToChanel(p, value))
						break;
				}
			}
		}
		if (flush)
			updateFixture();
	}

	public void rightRotation(int value)
	{
		rightRotation(value, true);
	}

	public void rightRotation(int value, boolean flush)
	{
		valueController = value;
		ArrayList<Preset> presets = listPreset.get(SSL_PR_GOBO_ROT);
		if (presets != null)
		{
			msbOrLsbDone = false;
			for (Preset p : presets)
			{
				if (p.getSslPreset().getEffectType() == false)
				{
					if (setValueToChanel(p, value))
						break;
				}
			}
		}
		if (flush)
			updateFixture();
	}

	/**
	 * Returns true to end the caller's loop, using msbOrLsbDone set on the first byte channel. A
	 * pass therefore stops at the first plain channel or at the second MSB/LSB channel.
	 */
	private boolean setValueToChanel(Preset preset, int value)
	{
		hasMSBOrLSB = preset.getChannel().getSSLChannel().isLSB() || preset.getChannel().getSSLChannel().isMSB();

		int valueP = calculateValueRotation(preset, value);
		preset.getChannel().setValue(valueP, false);

		if (hasMSBOrLSB)
		{
			if (!msbOrLsbDone)
			{
				msbOrLsbDone = true;
				return false;
			}
			else
				return true;
		}
		else
			return true;
	}

	/**
	 * value & 0xff = leastSignificantByte value >> 8 & 0xff = mostSignificantByte
	 * 
	 * @return correct dmx value
	 */
	private int calculateValueRotation(Preset mPreset, int value)
	{
		// Byte channels take the low or high byte of the level as is. A plain channel takes value
		// / 0xFF clamped to 0..255, so 65025 gives 255.
		int particularValue = (hasMSBOrLSB ? mPreset.getChannel().getSSLChannel().isLSB() ? value & 0xff : mPreset.getChannel()
				.getSSLChannel().isMSB() ? value >> 8 & 0xff : (mPreset.getChannel().getSSLChannel().isLSB() || mPreset.getChannel()
				.getSSLChannel().isMSB()) ? 0 : value >> 8 & 0xff : clamp(value / 0xFF, minValue, maxValue));
		// Maps the byte from 0..255 (maxValue - minValue) into the preset's DMX span, e.g. 128
		// over 10..120 gives 128*110/255 + 10 = 65 with integer division. An 8-bit channel's byte
		// is held at 255, as full 16-bit speed 65535 / 255 gives 257.
		int valueP = ((particularValue * (mPreset.getSslPreset().getDMXEnd() - mPreset.getSslPreset().getDMXStart()) / (maxValue - minValue))
				+ mPreset.getSslPreset().getDMXStart());
		// When paramMax is below paramMin the result is mirrored inside the span: over 10..120 a
		// byte of 50 gives 31, mirrored to 120 - 31 + 10 = 99.
		return mPreset.getSslPreset().getParamMax() < mPreset.getSslPreset().getParamMin() ? mPreset.getSslPreset().getDMXEnd()
				- valueP + mPreset.getSslPreset().getDMXStart() : valueP;
	}

	public void noRotation()
	{
		noRotation(true);
	}

	public void noRotation(boolean flush)
	{
		// Nothing is written unless this controller's type is gobo rotation, but the flush below
		// still runs.
		if (getType() == CONTROLLER_GOBO_ROT)
		{
			ArrayList<Channel> listCh = getChannel(SSL_CH_GOBO_ROT);
			if (listCh != null)
				for (Channel c : listCh)
				{
					// Reset for each channel, so a plain channel's scan ends on its first matching
					// preset and a byte channel's scan ends on its second.
					msbOrLsbDone = false;
					for (SSLPreset p : c.getSSLChannel().getPresets())
					{
						if (p.getType() == SSL_PR_ROT_OFF)
						{
							if (setValueNoRotation(p, c))
								break;
						}
						else if (p.getType() == SSL_PR_GOBO_INDEX)
						{
							if (setValueNoRotation(p, c))
								break;
						}
					}
				}
			{
				// This braced block is not governed by the null check above; it runs whether or
				// not gobo rotation channels exist, walking the channels behind the rotation
				// presets.
				ArrayList<Preset> listPr = listPreset.get(SSL_PR_GOBO_ROT);
				if (listPr != null)
					for (Preset p : listPr)
					{
						msbOrLsbDone = false;
						for (SSLPreset sslPr : p.getChannel().getSSLChannel().getPresets())
						{
							if (sslPr.getType() == SSL_PR_ROT_OFF)
							{
								if (setValueNoRotation(sslPr, p.getChannel()))
									break;
							}
							else if (sslPr.getType() == SSL_PR_GOBO_INDEX)
							{
								if (setValueNoRotation(sslPr, p.getChannel()))
									break;
							}
						}
					}
			}
		}
		if (flush)
			updateFixture();
	}

	private boolean setValueNoRotation(SSLPreset pRot, Channel c)
	{
		// The preset's default is split into bytes for MSB/LSB channels and written whole to a
		// plain channel; a default of 300 gives MSB 1 and LSB 44.
		int mostSignificantByte = (pRot.getDmxDefaultValue() >> 8) & 0xFF;
		int leastSignificantByte = pRot.getDmxDefaultValue() & 0xFF;
		hasMSBOrLSB = c.getSSLChannel().isLSB() || c.getSSLChannel().isMSB();
		int valueP = hasMSBOrLSB ? (c.getSSLChannel().isLSB() ? leastSignificantByte : (c.getSSLChannel().isMSB() ? mostSignificantByte
				: (c.getSSLChannel().isLSB() || c.getSSLChannel().isMSB()) ? 0 : mostSignificantByte)) : pRot.getDmxDefaultValue();
		c.setValue(valueP, false);
		if (hasMSBOrLSB)
		{
			if (!msbOrLsbDone)
			{
				msbOrLsbDone = true;
				return false;
			}
			else
				return true;
		}
		else
			return true;
	}
}
