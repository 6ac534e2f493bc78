/*
 * Moves a fixture's prism between its presets: it selects a prism type, rotates a self-rotating
 * prism left or right with a given value, or stops rotation. Each operation scans the presets the
 * parent grouped under one preset type, writes the chosen ones through setValueToChanel and, when
 * flush is true, ends with updateFixture so callers can batch several calls by passing false. The
 * msbOrLsbDone and hasMSBOrLSB fields carry state across one scan. On a 16-bit channel pair this
 * lets both the MSB and the LSB preset be written before the scan stops, and each scan resets
 * msbOrLsbDone first.
 */
package project.gartaro.dassdk.core.channels;

import java.util.ArrayList;

import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLPreset;
import project.gartaro.dassdk.core.ssl.SSLPrismType;
import project.gartaro.dassdk.core.ssl.SSLType;

public class PrismController extends GenericController {

    /**
     * True once the first half of a 16-bit pair has been written in the current scan, so the next
     * paired write ends it.
     */
    private boolean msbOrLsbDone;

    /**
     * Whether the channel just written is one half of a 16-bit pair; set before each write by
     * setValueToChanel and noRotation.
     */
    private boolean hasMSBOrLSB = false;

    public PrismController(Fixture fixture, SSLType sslType) {
        super(fixture, sslType);
    }

    public void leftRotation(int value) {
        leftRotation(value, true);
    }

    /**
     * Stores value in valueController, then applies it to the prism rotation presets whose effect
     * type flag is set; rightRotation takes those with the flag clear, and self-rotating prism
     * presets follow under the same flag.
     */
    public void leftRotation(int value, boolean flush) {
        valueController = value;
        ArrayList<Preset> presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_PRISM_ROT);
        if (presets != null) {
            msbOrLsbDone = false;
            for (Preset preset : presets) {
                if (preset.getSslPreset().getEffectType())
                    if (setValueToChanel(preset, value))
                        break;
            }
        }
        // A second scan with msbOrLsbDone reset, so the prism presets pair their own halves apart
        // from the rotation presets.
        presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_PRISM);
        if (presets != null) {
            msbOrLsbDone = false;
            for (Preset preset : presets) {
                if (preset.getSslPreset().getEffectType() && preset.getSslPreset().getSelfRotary()) {
                    // Self-rotating prism presets only apply when their prism type matches the
                    // preset the channel's current value falls in, so rotation never swaps the
                    // prism itself; a value in no preset has no prism to rotate.
                    SSLPreset current = preset.getChannel().getSSLChannel().getSSLPresetForValue(preset.getChannel().getValue());
                    if (current == null || preset.getSslPreset().getPrismType() != current.getPrismType())
                        continue;
                    if (setValueToChanel(preset, value)) {
                        break;
                    }
                }
            }
        }
        if (flush) {
            updateFixture();
        }
    }

    public void rightRotation(int value) {
        rightRotation(value, true);
    }

    /**
     * Mirror of leftRotation: presets with the effect type flag set are skipped here, and null
     * presets in the prism scan are passed over.
     */
    public void rightRotation(int value, boolean flush) {
        valueController = value;
        ArrayList<Preset> presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_PRISM_ROT);
        if (presets != null) {
            msbOrLsbDone = false;
            for (Preset preset : presets) {
                if (preset.getSslPreset().getEffectType())
                    continue;
                if (setValueToChanel(preset, value))
                    break;
            }
        }
        presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_PRISM);
        if (presets != null) {
            msbOrLsbDone = false;
            for (Preset preset : presets) {
                if (preset == null || preset.getSslPreset() == null)
                    continue;
                if (preset.getSslPreset().getEffectType())
                    continue;
                if (preset.getSslPreset().getSelfRotary()) {
                    SSLPreset current = preset.getChannel().getSSLChannel().getSSLPresetForValue(preset.getChannel().getValue());
                    // As in leftRotation, only the self-rotating preset of the prism type now
                    // selected receives the value.
                    if (current == null || preset.getSslPreset().getPrismType() != current.getPrismType())
                        continue;
                    if (setValueToChanel(preset, value))
                        break;
                }
            }
        }
        if (flush) {
            updateFixture();
        }
    }

    public void noRotation() {
        noRotation(true);
    }

    public void noRotation(boolean flush) {
        // Rotation channels are reset only for a controller of type CONTROLLER_PRISM_ROT, but the
        // prism presets below are reset in every case.
        if (getType() == ControllerType.CONTROLLER_PRISM_ROT) {
            ArrayList<Channel> channelList = getChannel(SSLType.SSLChannelType.SSL_CH_PRISM_ROT);
            if (channelList != null) {
                for (Channel channel : channelList) {
                    // Reset per channel: on a 16-bit channel the loop writes the first off preset,
                    // keeps going and stops at the second, while an 8-bit channel stops at the
                    // first.
                    msbOrLsbDone = false;
                    for (SSLPreset preset : channel.getSSLChannel().getPresets()) {
                        if (preset.getType() == SSLType.SSLPresetType.SSL_PR_ROT_OFF) {
                            hasMSBOrLSB = channel.getSSLChannel().isLSB() || channel.getSSLChannel().isMSB();
                            channel.setValue(preset.getDmxDefaultValue(), false);
                            if (hasMSBOrLSB) {
                                if (!msbOrLsbDone) {
                                    msbOrLsbDone = true;
                                } else {
                                    break;
                                }
                            } else
                                break;
                        }
                    }
                }
            }
            // The channel of each prism rotation preset also gets its first off preset, whatever
            // channel type it carries.
            ArrayList<Preset> presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_PRISM_ROT);
            if (presets != null) {
                msbOrLsbDone = false;
                for (Preset preset : presets) {
                    for (SSLPreset sslPreset : preset.getChannel().getSSLChannel().getPresets()) {
                        if (sslPreset.getType() == SSLType.SSLPresetType.SSL_PR_ROT_OFF) {
                            // The off preset's own value, as the channel pass above writes it.
                            preset.getChannel().setValue(sslPreset.getDmxDefaultValue(), false);
                            break;
                        }
                    }
                }
            }
        }
        ArrayList<Preset> presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_PRISM);
        if (presets != null) {
            msbOrLsbDone = false;
            for (Preset preset : presets) {
                if (preset == null || preset.getSslPreset() == null)
                    continue;
                // A channel whose current value lies in no preset has no prism type to compare, so
                // it is skipped.
                if (preset.getChannel().getSSLChannel().getSSLPresetForValue(preset.getChannel().getValue()) == null)
                    continue;
                // Stopping means moving to the fixed, non-rotating preset of the prism type now
                // selected, passing that preset's default DMX value through the usual scaling.
                if (!preset.getSslPreset().getSelfRotary()) {
                    if (preset.getSslPreset().getPrismType() != preset.getChannel().getSSLChannel().getSSLPresetForValue(preset.getChannel().getValue()).getPrismType())
                        continue;
                    if (setValueToChanel(preset, preset.getSslPreset().getDmxDefaultValue()))
                        break;
                }
            }
        }
        if (flush) {
            updateFixture();
        }
    }

    public void setPrism(SSLPrismType prismType) {
        setPrism(prismType, true);
    }

    /**
     * Writes the first non-rotating prism preset of prismType, or both halves on a 16-bit pair; if
     * none matches, no channel changes, but flush still calls updateFixture.
     */
    public void setPrism(SSLPrismType prismType, boolean flush) {
        ArrayList<Preset> presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_PRISM);
        if (presets != null) {
            msbOrLsbDone = false;
            for (Preset preset : presets) {
                if (preset.getSslPreset().getSelfRotary())
                    continue;
                if (prismType == preset.getSslPreset().getPrismType()) {
                    if (setValueToChanel(preset, preset.getSslPreset().getDmxDefaultValue()))
                        break;
                }
            }
        }
        if (flush) {
            updateFixture();
        }
    }

    private boolean setValueToChanel(Preset preset, int value) {
        // Recomputed for each preset, because the pairing check and calculateValueOn16Bits both
        // depend on that preset's own channel.
        hasMSBOrLSB = preset.getChannel().getSSLChannel().isLSB() || preset.getChannel().getSSLChannel().isMSB();
        int newValue = calculateValueOn16Bits(preset, value);
        preset.getChannel().setValue(newValue, false);
        // Returns false after the first half of a pair so the caller's loop goes on to the other
        // half, and true otherwise to stop the loop.
        if (hasMSBOrLSB && !msbOrLsbDone) {
            msbOrLsbDone = true;
            return false;
        }
        return true;
    }

    /**
     * Maps value onto the preset's DMX range. On a 16-bit channel, the LSB gets value & 255 and
     * the MSB gets value >> 8, e.g. 0x1234 gives 0x34 and 0x12. An 8-bit channel gets value / 255,
     * so 65025 becomes 255, held at 255 up to 65535. A reversed param range mirrors the result
     * within DMXStart..DMXEnd.
     */
    private int calculateValueOn16Bits(Preset preset, int value) {
        int newValue = value & 255;
        int mostSignificantByte = value >> 8 & 255;
        if (hasMSBOrLSB) {
            // hasMSBOrLSB holds here, so a channel that is not LSB is treated as MSB and gets the
            // high byte.
            newValue = preset.getChannel().getSSLChannel().isLSB() ? newValue : (preset.getChannel().getSSLChannel().isMSB() || (!preset.getChannel().getSSLChannel().isLSB() && !preset.getChannel().getSSLChannel().isMSB())) ? mostSignificantByte : 0;
        } else {
            newValue = clamp(value / 255, minValue, maxValue);
        }
        // Example with minValue 0, maxValue 255, an 8-bit channel and DMX 20..120: value 25500
        // gives 100, and 100 * 100 / 255 = 39, plus 20 is 59; a reversed param range then gives
        // 120 - 59 + 20 = 81.
        int dmxValue = (newValue * (preset.getSslPreset().getDMXEnd() - preset.getSslPreset().getDMXStart()) / (this.maxValue - this.minValue)) + preset.getSslPreset().getDMXStart();
        if (preset.getSslPreset().getParamMax() < preset.getSslPreset().getParamMin()) {
            dmxValue = (preset.getSslPreset().getDMXEnd() - dmxValue) + preset.getSslPreset().getDMXStart();
        }
        return dmxValue;
    }
}
