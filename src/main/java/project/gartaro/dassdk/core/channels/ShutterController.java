/*
 * Drives a fixture's shutter: open and close write fixed presets, while strobe and flashStrobe
 * scale a value into the DMX range of strobe or flash presets. Presets are scanned per preset-type
 * list from the parent. Raw SSL_CH_SHUTTER channels are set alongside them: 255 on open, 0 on
 * close and a value byte for strobes. calculateValue reads hasMSBOrLSB as setChannelValue last
 * left it and sets the strobe bounds itself through setMinMaxDmxValue. A flush of true ends every
 * operation with updateFixture.
 */
package project.gartaro.dassdk.core.channels;

import java.util.ArrayList;
import java.util.Iterator;

import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLType;

public class ShutterController extends GenericController {

    /**
     * Lower and upper DMX bound of the preset being scaled. For a reversed param range they are
     * swapped, so DMX 10..200 gives min 200 and max 10, and the output falls as the value rises.
     */
    private int maxDmxValueStrobe = 0;

    private int minDmxValueStrobe = 0;

    /**
     * Set when the first half of an MSB/LSB pair has been written in a scan, so the second half
     * ends it; strobe and flashStrobe reset it.
     */
    private boolean msbOrLsbDone = false;

    private boolean hasMSBOrLSB = false;

    public ShutterController(Fixture fixture, SSLType sslType) {
        super(fixture, sslType);
    }

    public void open() {
        open(true);
    }

    public void open(boolean flush) {
        // Within each preset-type list the first open or strobe-off preset wins. A list without
        // one falls back to its first default preset, and a list with neither is left alone.
        for (ArrayList<Preset> presetList : listPreset.values()) {
            boolean added = false;
            for (Preset preset : presetList) {
                if ((preset.getSslPreset().getType() == SSLType.SSLPresetType.SSL_PR_SHUTTER_OPEN) || (preset.getSslPreset().getType() == SSLType.SSLPresetType.SSL_PR_SHUTTER_STROB_OFF)) {
                    preset.getChannel().setPresetValue(preset.getSslPreset(), false);
                    added = true;
                    break;
                }
            }
            if (!added) {
                Iterator<Preset> iterator = presetList.iterator();
                while (iterator.hasNext()) {
                    Preset preset = iterator.next();
                    if (preset.getSslPreset().isDefaultPreset()) {
                        preset.getChannel().setPresetValue(preset.getSslPreset(), false);
                        break;
                    }
                }
            }
        }
        // Only the first shutter channel in each channel list is opened fully.
        for (ArrayList<Channel> channels : listChannel.values()) {
            for (Channel channel : channels) {
                if (channel.getType() == SSLType.SSLChannelType.SSL_CH_SHUTTER) {
                    channel.setValue(255, false);
                    break;
                }
            }
        }
        if (flush) {
            updateFixture();
        }

    }

    public void close() {
        close(true);
    }

    public void close(boolean flush) {
        // Unlike open, every closed preset is written, with no break after the first.
        for (ArrayList<Preset> presetList : listPreset.values()) {
            for (Preset preset : presetList) {
                if (preset.getSslPreset().getType() == SSLType.SSLPresetType.SSL_PR_SHUTTER_CLOSED) {
                    preset.getChannel().setPresetValue(preset.getSslPreset(), false);
                }
            }
        }
        for (ArrayList<Channel> channels : listChannel.values()) {
            for (Channel channel : channels) {
                if (channel.getType() == SSLType.SSLChannelType.SSL_CH_SHUTTER) {
                    channel.setValue(0, false);
                    break;
                }
            }
        }
        if (flush) {
            updateFixture();
        }
    }

    public void strobe(int value) {
        strobe(value, true);
    }

    /**
     * Values below minValue are raised to minValue and values above maxValue * 255 are lowered
     * to it, the top of the range.
     */
    public void strobe(int value, boolean flush) {
        if (value < this.minValue) {
            value = this.minValue;
        }
        if (value > this.maxValue * 255) {
            value = this.maxValue * 255;
        }
        // Each call writes both halves of an MSB/LSB pair again.
        msbOrLsbDone = false;
        // Set once a strobe preset ends the scan, which then also stops the outer loop over preset
        // lists; flash presets met before that point are written with the same value in their own
        // range.
        Boolean hasChange = false;
        for (ArrayList<Preset> presetList : listPreset.values()) {
            for (Preset preset : presetList) {
                if (preset.getSslPreset().getType() == SSLType.SSLPresetType.SSL_PR_SHUTTER_STROB) {
                    hasChange = setChannelValue(preset, value);
                    if (hasChange) {
                        break;
                    }
                } else if (preset.getSslPreset().getType() == SSLType.SSLPresetType.SSL_PR_SHUTTER_FLASH) {
                    calculateValue(null, preset, value);
                }
            }
            if (hasChange) {
                break;
            }
        }
        for (ArrayList<Channel> channels : listChannel.values()) {
            for (Channel channel : channels) {
                if (channel.getType() == SSLType.SSLChannelType.SSL_CH_SHUTTER) {
                    calculateValue(channel, null, value);
                    break;
                }
            }
        }
        if (flush) {
            updateFixture();
        }
    }

    public void flashStrobe(int value) {
        flashStrobe(value, true);
    }

    /**
     * Clamps as strobe does, but targets flash presets and writes strobe presets alongside; a
     * flash write ends only the current list's scan, not the outer loop.
     */
    public void flashStrobe(int value, boolean flush) {
        if (value < this.minValue) {
            value = this.minValue;
        }
        if (value > this.maxValue * 255) {
            value = this.maxValue * 255;
        }
        msbOrLsbDone = false;
        for (ArrayList<Preset> presetList : listPreset.values()) {
            for (Preset preset : presetList) {
                if (preset.getSslPreset().getType() == SSLType.SSLPresetType.SSL_PR_SHUTTER_FLASH) {
                    if (setChannelValue(preset, value)) {
                        break;
                    }
                } else if (preset.getSslPreset().getType() == SSLType.SSLPresetType.SSL_PR_SHUTTER_STROB) {
                    if (preset.getSslPreset().getParamMin() > preset.getSslPreset().getParamMax()) {
                        calculateValue(null, preset, value);
                    } else {
                        calculateValue(null, preset, value);
                    }
                }
            }
        }
        for (ArrayList<Channel> channels : listChannel.values()) {
            for (Channel channel : channels) {
                if (channel.getType() == SSLType.SSLChannelType.SSL_CH_SHUTTER) {
                    calculateValue(channel, null, value);
                    break;
                }
            }
        }
        if (flush) {
            updateFixture();
        }
    }

    /**
     * Returns false after the first half of a 16-bit pair so the caller keeps scanning for the
     * other half, and true otherwise; the hasMSBOrLSB set here is what calculateValue reads.
     */
    private boolean setChannelValue(Preset preset, int value) {
        hasMSBOrLSB = preset.getChannel().getSSLChannel().isLSB() || preset.getChannel().getSSLChannel().isMSB();
        setMinMaxDmxValue(preset);
        calculateValue(null, preset, value);
        if (hasMSBOrLSB) {
            if (!msbOrLsbDone) {
                msbOrLsbDone = true;
                return false;
            }
            return true;
        }
        return true;
    }

    private void setMinMaxDmxValue(Preset preset) {
        if (preset.getSslPreset().getParamMin() > preset.getSslPreset().getParamMax()) {
            maxDmxValueStrobe = preset.getSslPreset().getDMXStart();
            minDmxValueStrobe = preset.getSslPreset().getDMXEnd();
        } else {
            minDmxValueStrobe = preset.getSslPreset().getDMXStart();
            maxDmxValueStrobe = preset.getSslPreset().getDMXEnd();
        }
    }

    /**
     * Exactly one of channel and preset is used: a non-null channel takes a raw byte, otherwise
     * the preset's channel gets the value scaled into its strobe bounds; if both are null, nothing
     * is written.
     */
    private void calculateValue(Channel channel, Preset preset, int value) {
        int leastSignificantByte = value & 255;
        int mostSignificantByte = value >> 8 & 255;
        if (channel != null) {
            if (channel.getSSLChannel().isLSB()) {
                value = leastSignificantByte;
            } else {
                value = channel.getSSLChannel().isMSB() ? mostSignificantByte : value / 255;
            }
            // A raw shutter channel has no preset bounds: the byte spans its whole DMX range,
            // scaled by 255 on an 8-bit channel like the preset path.
            channel.setValue(value, false);
        } else {
            if (preset != null) {
                setMinMaxDmxValue(preset);
                if (hasMSBOrLSB) {
                    // With hasMSBOrLSB set, a channel that is not LSB is treated as MSB and gets
                    // the high byte.
                    value = preset.getChannel().getSSLChannel().isLSB() ? leastSignificantByte : (preset.getChannel().getSSLChannel().isMSB() || (!preset.getChannel().getSSLChannel().isLSB() && !preset.getChannel().getSSLChannel().isMSB())) ? mostSignificantByte : value;
                } else {
                    value /= 255;
                }
                // Example with minValue 0, maxValue 255, an 8-bit channel and DMX 10..200: value
                // 25500 becomes 100, and 10 + 100 * 190 / 255 = 10 + 74 = 84.
                int dmxValue = minDmxValueStrobe + (value * (this.maxDmxValueStrobe - minDmxValueStrobe) / (this.maxValue - this.minValue));
                preset.getChannel().setValue(dmxValue, false);
            }
        }
    }
}
