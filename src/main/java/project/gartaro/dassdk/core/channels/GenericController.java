/*
 * Groups a fixture's channels and presets by SSL type and turns one virtual level into DMX bytes
 * for them. addChannel and addPreset fill per-type lists, each with a parallel list of reusable
 * triplets. onParseFinished captures the key sets that updateFixture walks, sending (0, address,
 * value) triplets to the fixture. setValue and applyPreset spread a level of up to 65025 over
 * plain, MSB and LSB channels, then call updateFixture once.
 */
package project.gartaro.dassdk.core.channels;

import static project.gartaro.dassdk.core.channels.ControllerType.CONTROLLER_NO_TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLPreset;
import project.gartaro.dassdk.core.ssl.SSLType;
import project.gartaro.dassdk.core.ssl.SSLType.SSLChannelType;
import project.gartaro.dassdk.core.ssl.SSLType.SSLPresetType;
import project.gartaro.dassdk.resources.objects.Triplet;

/**
 * Generic controller class that provides virtual entities.
 */
public class GenericController
{

	/**
	 * 0xff * 0xff is 65025, so dividing by 0xFF gives exactly 255 for a plain 8-bit channel at
	 * full level.
	 */
	protected static final int MAX_VIRTUAL_DIMMER_VALUE = 0xff * 0xff;
	protected static final int MIN_VIRTUAL_DIMMER_VALUE = 0;

	protected Fixture fixture;

	public ArrayList<Channel> listChannels = new ArrayList<Channel>();

	protected HashMap<SSLChannelType, ArrayList<Channel>> listChannel;
	protected HashMap<SSLPresetType, ArrayList<Preset>> listPreset;

	/**
	 * Holds both channel-type and preset-type keys. For each key the triplet list matches the
	 * channel or preset list in length and order, and updateFixture pairs them by index.
	 */
	private HashMap<Enum, ArrayList<Triplet<Integer, Integer, Integer>>> listTriplet;
	private ArrayList<Triplet<Integer, Integer, Integer>> listValues;

	protected Set<SSLChannelType> listChannelSet;
	protected Set<SSLPresetType> listPresetSet;

	protected SSLType associatedType;

	protected String name = "No name";
	protected ControllerType controllerType = CONTROLLER_NO_TYPE;

	protected Integer beam = -1;

	protected int valueController; //stor the value of intensity
	protected int minValue = 0;
	protected int maxValue = 255;

	public GenericController(Fixture fixture, SSLType t)
	{
		this.associatedType = t;
		this.controllerType = t.getControllerType();
		this.name = controllerType.getName();

		this.fixture = fixture;

		listChannel = new HashMap<SSLChannelType, ArrayList<Channel>>();
		listPreset = new HashMap<SSLPresetType, ArrayList<Preset>>();
		listTriplet = new HashMap<Enum, ArrayList<Triplet<Integer, Integer, Integer>>>();
		listValues = new ArrayList<Triplet<Integer, Integer, Integer>>();
	}

	public final void updateFixture()
	{
		if (fixture == null)
			return;

		// Locking listValues stops one call from clearing the list while another fills it; the
		// send to the fixture happens after the lock is released.
		synchronized (listValues)
		{
			listValues.clear();

			// Both key sets stay null until onParseFinished runs, so before that the fixture
			// receives an empty list.
			if (listChannelSet != null)
			{
				for (SSLChannelType key : listChannelSet)
				{
					for (int i = 0; i < listChannel.get(key).size(); i++)
					{
						Channel particularChannel = listChannel.get(key).get(i);
						// The stored triplet objects are rewritten and added as they are, so each
						// call hands the fixture the same instances as the previous call.
						Triplet<Integer, Integer, Integer> t = listTriplet.get(key).get(i);
						t.setValue1(0);
						t.setValue2(particularChannel.getAddress());
						t.setValue3(particularChannel.getValue());
						listValues.add(t);
					}
				}
			}

			if (listPresetSet != null)
			{
				for (SSLPresetType key : listPresetSet)
				{
					for (int i = 0; i < listPreset.get(key).size(); i++)
					{
						Channel particularChannel = listPreset.get(key).get(i).getChannel();
						Triplet<Integer, Integer, Integer> t = listTriplet.get(key).get(i);
						t.setValue1(0);
						t.setValue2(particularChannel.getAddress());
						t.setValue3(particularChannel.getValue());
						listValues.add(t);
					}
				}
			}
		}

		fixture.setDatas(listValues);
	}

	public String getName()
	{
		return name;
	}

	public void addChannel(Channel channel)
	{
		SSLChannelType type = channel.getType();

		if (listChannel.get(type) == null)
		{
			listChannel.put(type, new ArrayList<Channel>());
			listTriplet.put(type, new ArrayList<Triplet<Integer, Integer, Integer>>());
		}

		// Duplicate channels are ignored, which keeps the triplet list in step. addPreset has no
		// such check, so adding a preset twice yields two entries.
		if (!listChannel.get(type).contains(channel))
		{
			listChannel.get(type).add(channel);
			listTriplet.get(type).add(new Triplet<Integer, Integer, Integer>(0, 0, 0));
		}
	}

	public void addPreset(Preset preset)
	{
		SSLPresetType type = preset.getSslPreset().getType();

		if (listPreset.get(type) == null)
		{
			listPreset.put(type, new ArrayList<Preset>());
			listTriplet.put(type, new ArrayList<Triplet<Integer, Integer, Integer>>());
		}

		listPreset.get(type).add(preset);
		listTriplet.get(type).add(new Triplet<Integer, Integer, Integer>(0, 0, 0));
	}

	public Fixture getFixture()
	{
		return fixture;
	}

	public ArrayList<Channel> getChannel(SSLChannelType type)
	{
		return listChannel.get(type);
	}

	public ArrayList<Channel> getChannels()
	{
		// Refills the public listChannels field in place, so every call returns the same list
		// object and earlier results change with it.
		listChannels.clear();

		for (SSLChannelType key : listChannel.keySet())
		{
			listChannels.addAll(listChannel.get(key));
		}

		return listChannels;
	}

	public void onParseFinished()
	{
		// keySet returns live views of the maps, so types added after this call still appear in
		// updateFixture.
		listChannelSet = listChannel.keySet();
		listPresetSet = listPreset.keySet();
	}

	public ArrayList<Preset> getPresets()
	{
		ArrayList<Preset> psets = new ArrayList<Preset>();

		for (SSLPresetType key : listPreset.keySet())
		{
			psets.addAll(listPreset.get(key));
		}

		return psets;
	}

	public Integer getBeam()
	{
		return beam;
	}

	public void setBeam(Integer beam)
	{
		this.beam = beam;
	}

	public ControllerType getType()
	{
		return controllerType;
	}

	public void applyPreset(SSLPreset sslPreset)
	{
		// Presets are looked up under the controller's associated type, not under the type of the
		// preset passed in.
		ArrayList<Preset> presets = listPreset.get(associatedType);
		// A default of 200 gives 51000: a plain channel gets 51000 / 255 = 200, an MSB channel 199
		// and an LSB channel 56.
		int value = sslPreset.getDmxDefaultValue() * 0xff;
		int mostSignificantByte = (value >> 8) & 0xFF;
		int leastSignificantByte = value & 0xFF;

		valueController = value;

		// Only the presets matching the given SSL preset are updated
		if (presets != null)
		{
			for (Preset ps : presets)
			{
				if (ps.getSslPreset().equals(sslPreset))
				{
					if (!ps.getChannel().getSSLChannel().isLSB() && !ps.getChannel().getSSLChannel().isMSB())
					{
						ps.getChannel().setValue(value / 0xFF, false);
					}
					else if (ps.getChannel().getSSLChannel().isLSB())
					{
						ps.getChannel().setValue(leastSignificantByte, false);
					}
					else if (ps.getChannel().getSSLChannel().isMSB() || !(ps.getChannel().getSSLChannel().isLSB() || ps.getChannel().getSSLChannel().isMSB()))
					{
						ps.getChannel().setValue(mostSignificantByte, false);
					}
				}
			}
		}

		updateFixture();
	}

	/**
	 * Does not filter by preset: the scaled default goes through setValue, which writes every
	 * channel and preset under the associated type.
	 */
	public void applyPreset(SSLPreset sslPreset, boolean flush)
	{
		setValue(sslPreset.getDmxDefaultValue() * 0xff, flush);
	}

	public void setValue(int value)
	{
		setValue(value, true);
	}

	public void setValue(int value, boolean flush)
	{
		valueController = value;

		int particularValue = 0;
		// The high byte of the virtual value, e.g. 51000 gives 199 as in applyPreset.
		int mostSignificantByte = (value >> 8) & 0xFF;
		int leastSignificantByte = value & 0xFF;

		// Update simple channels
		ArrayList<Channel> channels = listChannel.get(associatedType);
		if (channels != null)
		{
			for (Channel c : channels)
			{
				if (!c.getSSLChannel().isLSB() && !c.getSSLChannel().isMSB())
				{
					particularValue = (value / 0xFF);
					c.setValue(particularValue, false);
				}
				else if (c.getSSLChannel().isLSB())
				{
					particularValue = leastSignificantByte;
					c.setValue(particularValue, false);
				}
				else if (c.getSSLChannel().isMSB() || (!c.getSSLChannel().isLSB() && c.getSSLChannel().isMSB()))
				{
					particularValue = mostSignificantByte;
					c.setValue(particularValue, false);
				}
			}
		}

		// Update preset channels
		ArrayList<Preset> presets = listPreset.get(associatedType);
		if (presets != null)
		{
			for (Preset ps : presets)
			{
				if (!ps.getChannel().getSSLChannel().isLSB() && !ps.getChannel().getSSLChannel().isMSB())
				{
					particularValue = (value / 0xFF);
					ps.getChannel().setValue(particularValue, false);
				}
				else if (ps.getChannel().getSSLChannel().isLSB())
				{
					particularValue = leastSignificantByte;
					ps.getChannel().setValue(particularValue, false);
				}
				else if (ps.getChannel().getSSLChannel().isMSB() || (!ps.getChannel().getSSLChannel().isLSB() && ps.getChannel().getSSLChannel().isMSB()))
				{
					particularValue = mostSignificantByte;
					ps.getChannel().setValue(particularValue, false);
				}
			}
		}

		// Every channel above was written with its own flush off, so a call sends at most once,
		// and only when flush is true.
		if (flush)
		{
			updateFixture();
		}
	}

	public int getValueController()
	{
		return valueController;
	}

	protected static int clamp(int value, int min, int max)
	{
		if (value < min)
		{
			return min;
		}
		else if (value > max)
		{
			return max;
		}

		return value;
	}

	/**
	 * Maps where currentValue lies between startPosition and endPosition onto
	 * startValue..endValue, clamped to the ends; for example, 5 over positions 0..10 maps the
	 * range 0..100 to 50.
	 */
	protected static long interpolateBounded(long startValue, long endValue, int startPosition, int endPosition, int currentValue)
	{
		long delta = endValue - startValue;

		// The division is floating point, so equal positions do not throw. A current value above
		// them gives 1 (endValue) and one below gives 0. An equal one gives NaN, which turns delta
		// into 0 and returns startValue.
		float ratio = (float) (currentValue - startPosition) / (endPosition - startPosition);
		if (ratio < 0.F)
			ratio = 0.F;
		else if (ratio > 1.F)
			ratio = 1.F;

		delta *= ratio;
		return startValue + delta;
	}
}
