package project.gartaro.dassdk.core;

import android.util.Log;

import java.util.Arrays;

/**
 * This class presents a colour in 10 different values (Red, Green, Blue,
 * White, Cold White, Warm White, Amber, Colour Temperature, Dimmer, and Other).
 * It is designed as an easy to use representation of a colour that can be generically set on
 * any profile type.
 */
public class SimpleSDKColour {

    private static final String LOG_TAG = "SimpleSDKColour";

    public static final int CHANNEL_COUNT = 10;

    /**
     * These indexes are positions in channelArray and must each stay below CHANNEL_COUNT and
     * differ from one another.
     */
    public static final int CHANNEL_INDEX_RED = 0;
    public static final int CHANNEL_INDEX_GREEN = 1;
    public static final int CHANNEL_INDEX_BLUE = 2;
    public static final int CHANNEL_INDEX_WHITE = 3;
    public static final int CHANNEL_INDEX_COLD_WHITE = 4;
    public static final int CHANNEL_INDEX_WARM_WHITE = 5;
    public static final int CHANNEL_INDEX_AMBER = 6;
    public static final int CHANNEL_INDEX_COLOUR_TEMPERATURE = 7;
    public static final int CHANNEL_INDEX_DIMMER = 8;
    public static final int CHANNEL_INDEX_OTHER = 9;

    /**
     * The range limits are only given here; the setters below neither clamp nor check values
     * against them.
     */
    public static final int CHANNEL_VALUE_MAX = 0xFF;
    public static final int CHANNEL_VALUE_MIN = 0;

    /**
     * Holds the colour channel information, one value per channel index.
     */
    private Integer[] channelArray = new Integer[CHANNEL_COUNT];

    /**
     * Default constructor.  Will construct with all nulls.
     */
    public SimpleSDKColour() {
    }

    /**
     * Constructor using RGB values passed in.  All other channels will be null.
     *
     * @param r Red component.
     * @param g Green component.
     * @param b Blue component.
     */
    public SimpleSDKColour(Integer r, Integer g, Integer b) {
        // Calling this() keeps a single construction path; the array is already sized with all
        // channels null.
        this();
        // Set colours
        channelArray[CHANNEL_INDEX_RED] = r;
        channelArray[CHANNEL_INDEX_GREEN] = g;
        channelArray[CHANNEL_INDEX_BLUE] = b;
    }

    /**
     * Constructor using RGB + Extra Channel values passed in.
     *
     * @param r  Red component.
     * @param g  Green component.
     * @param b  Blue component.
     * @param w  White component.
     * @param cw Cold White component.
     * @param ww Warm White component.
     * @param a  Amber component.
     * @param ct CT component.
     * @param d  Dimmer component.
     * @param o  Other component.
     */
    public SimpleSDKColour(Integer r, Integer g, Integer b, Integer w, Integer cw, Integer ww, Integer a, Integer ct, Integer d, Integer o) {
        this(r, g, b);
        // Set the extra channels
        channelArray[CHANNEL_INDEX_WHITE] = w;
        channelArray[CHANNEL_INDEX_COLD_WHITE] = cw;
        channelArray[CHANNEL_INDEX_WARM_WHITE] = ww;
        channelArray[CHANNEL_INDEX_AMBER] = a;
        channelArray[CHANNEL_INDEX_COLOUR_TEMPERATURE] = ct;
        channelArray[CHANNEL_INDEX_DIMMER] = d;
        channelArray[CHANNEL_INDEX_OTHER] = o;
    }

    /**
     * Setter - Set the value of one individual channel value.
     */
    public void setChannel(int index, Integer value) {
        // An index outside 0 to CHANNEL_COUNT - 1 throws ArrayIndexOutOfBoundsException, and no
        // range check is made on the value.
        channelArray[index] = value;
    }

    /**
     * A null string leaves the channel as it was, while a string that is not an integer is logged
     * and stores 0. For example, "12" stores 12 and "abc" stores 0.
     */
    public void setChannel(int index, String valueString) {
        if (valueString != null) {
            Integer value;
            try {
                value = Integer.parseInt(valueString);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Invalid channel value: " + valueString, e);
                value = 0;
            }
            setChannel(index, value);
        }
    }

    /**
     * Getter - Get the value of an individual channel.
     */
    public Integer getChannel(int index) {
        return channelArray[index];
    }

    /**
     * Getter - Get the value of an individual channel as a string.
     */
    public String getChannelString(int index) {
        // This returns null, not "null", for a channel that is not set.
        String value = null;
        Integer intValue = getChannel(index);
        if (intValue != null) {
            value = String.valueOf(intValue);
        }
        return value;
    }

    /**
     * Setter - Set the value of all the channel values to the same provided value.
     */
    public void setAllChannels(Integer value) {
        // Passing null clears every channel back to not set.
        Arrays.fill(channelArray, value);
    }

    /**
     * Getter - Get the value of the red colour.
     */
    public Integer getRed() {
        return getChannel(CHANNEL_INDEX_RED);
    }

    /**
     * Setter - Set the value of the red colour.
     */
    public void setRed(Integer red) {
        setChannel(CHANNEL_INDEX_RED, red);
    }

    /**
     * Getter - Get the value of the green colour.
     */
    public Integer getGreen() {
        return getChannel(CHANNEL_INDEX_GREEN);
    }

    /**
     * Setter - Set the value of the green colour.
     */
    public void setGreen(Integer green) {
        setChannel(CHANNEL_INDEX_GREEN, green);
    }

    /**
     * Getter - Get the value of the blue colour.
     */
    public Integer getBlue() {
        return getChannel(CHANNEL_INDEX_BLUE);
    }

    /**
     * Setter - Set the value of the blue colour.
     */
    public void setBlue(Integer blue) {
        setChannel(CHANNEL_INDEX_BLUE, blue);
    }

    /**
     * Getter - Get the value of the white colour.
     */
    public Integer getWhite() {
        return getChannel(CHANNEL_INDEX_WHITE);
    }

    /**
     * Setter - Set the value of the white colour.
     */
    public void setWhite(Integer white) {
        setChannel(CHANNEL_INDEX_WHITE, white);
    }

    /**
     * Getter - Get the value of the cold white colour.
     */
    public Integer getColdWhite() {
        return getChannel(CHANNEL_INDEX_COLD_WHITE);
    }

    /**
     * Setter - Set the value of the cold white colour.
     */
    public void setColdWhite(Integer coldWhite) {
        setChannel(CHANNEL_INDEX_COLD_WHITE, coldWhite);
    }

    /**
     * Getter - Get the value of the warm white colour.
     */
    public Integer getWarmWhite() {
        return getChannel(CHANNEL_INDEX_WARM_WHITE);
    }

    /**
     * Setter - Set the value of the warm white colour.
     */
    public void setWarmWhite(Integer warmWhite) {
        setChannel(CHANNEL_INDEX_WARM_WHITE, warmWhite);
    }

    /**
     * Getter - Get the value of the amber colour.
     */
    public Integer getAmber() {
        return getChannel(CHANNEL_INDEX_AMBER);
    }

    /**
     * Setter - Set the value of the amber colour.
     */
    public void setAmber(Integer amber) {
        setChannel(CHANNEL_INDEX_AMBER, amber);
    }

    /**
     * Getter - Get the value of the colour temperature colour.
     */
    public Integer getColourTemperature() {
        return getChannel(CHANNEL_INDEX_COLOUR_TEMPERATURE);
    }

    /**
     * Setter - Set the value of the colour temperature colour.
     */
    public void setColourTemperature(Integer colourTemperature) {
        setChannel(CHANNEL_INDEX_COLOUR_TEMPERATURE, colourTemperature);
    }

    /**
     * Getter - Get the value of the dimmer colour.
     */
    public Integer getDimmer() {
        return getChannel(CHANNEL_INDEX_DIMMER);
    }

    /**
     * Setter - Set the value of the dimmer colour.
     */
    public void setDimmer(Integer dimmer) {
        setChannel(CHANNEL_INDEX_DIMMER, dimmer);
    }

    /**
     * Getter - Get the value of the other colour.
     */
    public Integer getOther() {
        return getChannel(CHANNEL_INDEX_OTHER);
    }

    /**
     * Setter - Set the value of the other colour.
     */
    public void setOther(Integer other) {
        setChannel(CHANNEL_INDEX_OTHER, other);
    }
}
