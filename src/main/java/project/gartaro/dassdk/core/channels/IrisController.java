/*
 * Opens, closes and pulses an iris by writing a scaled level into the channels of matching
 * presets. Each action resets msbOrLsbDone and walks all presets from getPresets in HashMap key
 * order. It filters them by preset type, effect type and random flag, and lets setValueToChanel
 * write them until it returns true. close reuses open with level 0, while the pulse actions
 * default to full level 65025.
 */
package project.gartaro.dassdk.core.channels;

import static project.gartaro.dassdk.core.ssl.SSLType.SSLPresetType.SSL_PR_IRIS_PULSE;

import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLType;

/**
 * Class implementing Iris controls.
 */
public class IrisController extends GenericController
{
	public IrisController(Fixture fixture, SSLType t)
	{
		super(fixture, t);
	}

	public void open()
	{
		open(true);
	}

	public void open(boolean flush)
	{
		open(MAX_VIRTUAL_DIMMER_VALUE, flush);
	}

	public void open(int value)
	{
		open(value, true);
	}

	public void open(int value, boolean flush)
	{
		valueController = value;
		msbOrLsbDone = false;
		for (Preset mPreset : getPresets())
		{
			// Every preset that is not an iris pulse counts here. With level 0, as close passes,
			// each one reaches DMXStart, or DMXEnd when mirrored.
			if (mPreset.getSslPreset().getType() != SSL_PR_IRIS_PULSE)
			{
				if (setValueToChanel(mPreset, value))
					break;
			}
		}
		if (flush)
			updateFixture();
	}

	public void close()
	{
		close(true);
	}

	public void close(boolean flush)
	{
		open(MIN_VIRTUAL_DIMMER_VALUE, flush);
	}

	// ! pulse open
	public void pulseOpen()
	{
		pulseOpen(true);
	}

	public void pulseOpen(boolean flush)
	{
		pulseOpen(MAX_VIRTUAL_DIMMER_VALUE, flush);
	}

	public void pulseOpen(int value)
	{
		pulseOpen(value, true);
	}

	public void pulseOpen(int value, boolean flush)
	{
		valueController = value;
		msbOrLsbDone = false;
		for (Preset mPreset : getPresets())
		{
			// pulseOpen takes non-random pulse presets with effect type false; pulseClose takes
			// those with true; pulseRandom takes any random pulse preset.
			if (mPreset.getSslPreset().getType() == SSL_PR_IRIS_PULSE && mPreset.getSslPreset().getEffectType() == false
					&& mPreset.getSslPreset().getRandom() == false)
			{
				if (setValueToChanel(mPreset, value))
					break;
			}
		}
		if (flush)
			updateFixture();
	}

	// ! pulse close
	public void pulseClose()
	{
		pulseClose(true);
	}

	public void pulseClose(boolean flush)
	{
		pulseClose(MAX_VIRTUAL_DIMMER_VALUE, flush);
	}

	public void pulseClose(int value)
	{
		pulseClose(value, true);
	}

	public void pulseClose(int value, boolean flush)
	{
		valueController = value;
		msbOrLsbDone = false;
		for (Preset mPreset : getPresets())
		{
			if (mPreset.getSslPreset().getType() == SSL_PR_IRIS_PULSE && mPreset.getSslPreset().getEffectType() == true
					&& mPreset.getSslPreset().getRandom() == false)
			{
				if (setValueToChanel(mPreset, value))
					break;
			}
		}
		if (flush)
			updateFixture();
	}

	public void pulseRandom()
	{
		pulseRandom(true);
	}

	public void pulseRandom(boolean flush)
	{
		pulseRandom(MAX_VIRTUAL_DIMMER_VALUE, flush);
	}

	public void pulseRandom(int value)
	{
		pulseRandom(value, true);
	}

	public void pulseRandom(int value, boolean flush)
	{
		valueController = value;
		msbOrLsbDone = false;
		for (Preset mPreset : getPresets())
		{
			if (mPreset.getSslPreset().getType() == SSL_PR_IRIS_PULSE && mPreset.getSslPreset().getRandom() == true)
			{
				if (setValueToChanel(mPreset, value))
					break;
			}
		}
		if (flush)
			updateFixture();
	}

	private boolean hasMSBOrLSB = false;
	private boolean msbOrLsbDone = false;

	/**
	 * Returns true to stop the caller's loop. It stops at once for a plain channel, and on the
	 * second MSB/LSB channel, using msbOrLsbDone set on the first.
	 */
	private boolean setValueToChanel(Preset mPreset, int value)
	{
		hasMSBOrLSB = mPreset.getChannel().getSSLChannel().isLSB() || mPreset.getChannel().getSSLChannel().isMSB();

		int valueP = calculateValueOn16Bits(mPreset, value);
		mPreset.getChannel().setValue(valueP, false);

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
	private int calculateValueOn16Bits(Preset mPreset, int value)
	{
		// Unlike the gobo version, the plain-channel level is not clamped and the scaling is done
		// in float, rounded at the end. 128 over 10..120 gives 65.2, then 65; full level 65025
		// gives 255 and so DMXEnd.
		float particularValue = (hasMSBOrLSB ? mPreset.getChannel().getSSLChannel().isLSB() ? value & 0xff : mPreset
				.getChannel().getSSLChannel().isMSB() ? value >> 8 & 0xff : (mPreset.getChannel().getSSLChannel().isLSB() || mPreset
				.getChannel().getSSLChannel().isMSB()) ? 0 : value >> 8 & 0xff : (value / 0xFF));
		float valueP = ((particularValue * (mPreset.getSslPreset().getDMXEnd() - mPreset.getSslPreset().getDMXStart()) / (maxValue - minValue)) + mPreset
				.getSslPreset().getDMXStart());
		return Math.round(mPreset.getSslPreset().getParamMax() < mPreset.getSslPreset().getParamMin() ? mPreset.getSslPreset()
				.getDMXEnd()
				- valueP + mPreset.getSslPreset().getDMXStart() : valueP);
	}
}
