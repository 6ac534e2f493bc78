/*
 * Copies the per-role channel values of SimpleSDKColour objects into a flat int array, at the
 * fixture unit's start address plus the offset the unit gives for each role. setColours and
 * setColour fill the array from offset 0 and then pass it to fixtureUnit.setData. applyColours and
 * applyColour only fill it, and they let a caller add an extra startAddress offset.
 */
package project.gartaro.dassdk.core.channels;

import project.gartaro.dassdk.core.FixtureUnit;
import project.gartaro.dassdk.core.SimpleSDKColour;

public class SimpleColourController {

    private FixtureUnit fixtureUnit;

    public SimpleColourController(FixtureUnit fixtureUnit) {
        this.fixtureUnit = fixtureUnit;
    }

    /**
     * Colours go to consecutive blocks of getChannelCount channels: with unit start 10 and a
     * channel count of 4, colours[0] starts at 10 and colours[1] at 14.
     */
    public void setColours(SimpleSDKColour[] colours, int[] channels) {
        applyColours(colours, channels, 0);
        fixtureUnit.setData(channels);
    }

    public void setColour(SimpleSDKColour colour, int[] channels) {
        applyColour(colour, channels, 0);
        fixtureUnit.setData(channels);
    }

    public void applyColours(SimpleSDKColour[] colours, int[] channels, int startAddress) {
        // With no fixture unit the array is left unchanged.
        if (fixtureUnit != null) {
            int channelSize = fixtureUnit.getChannelCount();
            int start = startAddress + fixtureUnit.getStartAddress();
            for (int pointer = 0; pointer < colours.length; pointer++) {
                applyColourChannels(colours[pointer], start, channels);
                start += channelSize;
            }
        }
    }

    void applyColour(SimpleSDKColour colour, int[] channels, int startAddress) {
        if (fixtureUnit != null) {
            int start = startAddress + fixtureUnit.getStartAddress();
            applyColourChannels(colour, start, channels);
        }
    }

    private void applyColourChannels(SimpleSDKColour rgbColour, int startAddress, int[] channels) {
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_RED, startAddress, fixtureUnit.getRedIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_GREEN, startAddress, fixtureUnit.getGreenIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_BLUE, startAddress, fixtureUnit.getBlueIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_WHITE, startAddress, fixtureUnit.getWhiteIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_COLD_WHITE, startAddress, fixtureUnit.getColdWhiteIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_WARM_WHITE, startAddress, fixtureUnit.getWarmWhiteIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_WARM_WHITE, startAddress, fixtureUnit.getWarmWhiteIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_AMBER, startAddress, fixtureUnit.getAmberIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_COLOUR_TEMPERATURE, startAddress, fixtureUnit.getColourTemperatureIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_DIMMER, startAddress, fixtureUnit.getDimmerIndex(), channels);
        applyColourChannel(rgbColour, SimpleSDKColour.CHANNEL_INDEX_OTHER, startAddress, fixtureUnit.getOtherIndex(), channels);
    }

    /**
     * A negative mapping means the unit has no channel for this role, and a null value leaves that
     * slot as it is; otherwise the array must reach startAddress + mapping, or Java throws
     * ArrayIndexOutOfBoundsException.
     */
    private void applyColourChannel(SimpleSDKColour rgbColour, int channel, int startAddress, int mapping, int[] channels) {
        Integer value = rgbColour.getChannel(channel);
        if (mapping >= 0 && value != null) {
            channels[startAddress + mapping] = value;
        }
    }
}
