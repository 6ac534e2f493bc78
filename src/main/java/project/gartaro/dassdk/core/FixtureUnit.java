/*
 * Describes one fixture's channel layout for a chosen SSL mode. The static factory builds the unit
 * and at once reads the library's channel list for that mode. It records the address of each red,
 * green, blue, white-family, dimmer or other channel in its own index field and counts the
 * channels as it goes. A simple colour controller is then created around the parsed unit, and
 * setData hands a value array to the DMX timer for the unit's universe.
 */
package project.gartaro.dassdk.core;

import android.util.Log;

import project.gartaro.dassdk.DasSdk;
import project.gartaro.dassdk.core.channels.SimpleColourController;
import project.gartaro.dassdk.core.ssl.SSLChannel;
import project.gartaro.dassdk.core.ssl.SSLLibrary;
import project.gartaro.dassdk.core.ssl.SSLLibraryException;
import project.gartaro.dassdk.core.ssl.SSLType;

public class FixtureUnit
{
    public String name;

    /**
     * A value of -1 means the mode has no channel of that kind. parseSSL overwrites it with the
     * channel's address, so if a mode has two channels of one kind the later address wins while
     * both are counted.
     */
    private int redIndex = -1;
    private int greenIndex = -1;
    private int blueIndex = -1;
    private int whiteIndex = -1;
    private int warmWhiteIndex = -1;
    private int coldWhiteIndex = -1;
    private int amberIndex = -1;
    private int colourTemperatureIndex = -1;
    private int dimmerIndex = -1;
    private int otherIndex = -1;
    private int startAddress;
    private int universe;
    private SSLLibrary sslLibrary;
    private int sslMode;

    protected SimpleColourController simpleColourController;

    /**
     * Counts every channel in the mode, recognised or not, so it can be larger than the number of
     * index fields set; it is never reset.
     */
    private int channelCount;


    /**
     * Create a fixture unit and parse the associated SSL information.
     */

    public static FixtureUnit createFixtureUnit(String name, SSLLibrary sslLibrary, int sslMode, int universe, int startAddress) throws SSLLibraryException
    {
        FixtureUnit fixtureUnit;
        Log.d(DasSdk.LOG_TAG, "Create fixture unit, start address : " + startAddress + ", universe : " + universe + ", mode : " + sslMode );
        fixtureUnit = new FixtureUnit(name, sslLibrary, sslMode, universe, startAddress);
        // Parsing runs only here, right after construction. An SSLLibraryException from reading
        // the channel list propagates, and no unit is returned.
        fixtureUnit.parseSSL();
        return fixtureUnit;
    }


    private FixtureUnit(String name, SSLLibrary sslLibrary, int sslMode, int universe, int startAddress )
    {
        this.name = name;
        this.sslLibrary = sslLibrary;
        this.startAddress = startAddress;
        this.sslMode = sslMode;
        this.universe = universe;

    }


    /**
     * Runs once per unit from the factory. Later calls to setSslMode or setSslLibrary do not
     * re-run it, so the indices keep describing the mode that was parsed at creation.
     */
    private void parseSSL() throws SSLLibraryException
    {
        int colourMax;

        for (SSLChannel channel : sslLibrary.getChannelList(sslMode) )
        {
            SSLType.SSLChannelType channelType = channel.getType();
            switch (channelType)
            {
                case SSL_CH_RED:
                    redIndex = channel.getAddress();
                    channelCount++;
                    break;
                case SSL_CH_GREEN:
                    greenIndex = channel.getAddress();
                    channelCount++;
                    break;
                case SSL_CH_BLUE:
                    blueIndex = channel.getAddress();
                    channelCount++;
                    break;
                case SSL_CH_DIMMER:
                    dimmerIndex = channel.getAddress();
                    channelCount++;
                    break;
                case SSL_CH_WHITE: // have to check colorMax to know which one it is, COLD WHITE, WHITE, WARM WHITE, AMBER, COLOUR TEMPERATURE
                    // White-type channels are told apart by their colour-max attribute. A value
                    // matching none of the four constants is taken as colour temperature. A
                    // missing or non-numeric attribute makes parseInt throw NumberFormatException,
                    // which ends the parse.
                    colourMax = Integer.parseInt(channel.getAttribute("SSLCHANNELCOLORMAX"));
                    switch (colourMax)
                    {
                        case SSLType.SSLChannelType.CH_WHITE_MAX_COLOR_VALUE:
                            whiteIndex = channel.getAddress();
                            channelCount++;
                            break;
                        case SSLType.SSLChannelType.CH_WARM_WHITE_MAX_COLOR_VALUE:
                            warmWhiteIndex = channel.getAddress();
                            channelCount++;
                            break;
                        case SSLType.SSLChannelType.CH_COLD_WHITE_MAX_COLOR_VALUE:
                            coldWhiteIndex = channel.getAddress();
                            channelCount++;
                            break;
                        case SSLType.SSLChannelType.CH_AMBER_MAX_COLOR_VALUE:
                            amberIndex = channel.getAddress();
                            channelCount++;
                            break;
                        default:
                            colourTemperatureIndex = channel.getAddress();
                            channelCount++;
                    }
                    break;
                default:
                    otherIndex = channel.getAddress();
                    channelCount++;
            }
            // The controller is rebuilt on each pass, so the instance kept is the one made after
            // the last channel; with an empty channel list it stays null.
            simpleColourController = new SimpleColourController(this);
        }
    }


    public void setData( int[] listValue )
    {
        // Locks the caller's array while DMXTimer reads it for this unit's universe, so other code
        // that synchronizes on the same array cannot change it during the update.
        synchronized (listValue)
        {
            DMXTimer.updateData( listValue, universe);
        }
    }


    public int getRedIndex() {
        return redIndex;
    }

    public int getGreenIndex() {
        return greenIndex;
    }

    public int getBlueIndex() {
        return blueIndex;
    }

    public int getWhiteIndex() {
        return whiteIndex;
    }

    public int getWarmWhiteIndex() {
        return warmWhiteIndex;
    }

    public int getColdWhiteIndex() {
        return coldWhiteIndex;
    }

    public int getAmberIndex() {
        return amberIndex;
    }

    public int getColourTemperatureIndex() {
        return colourTemperatureIndex;
    }

    public int getDimmerIndex() {
        return dimmerIndex;
    }

    public int getOtherIndex() {
        return otherIndex;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public void setStartAddress ( int startAddress ) {
        this.startAddress = startAddress;
    }

    public int getUniverse() { return universe;}

    public void setUniverse(int universe) { this.universe = universe;}

    public int getSslMode() { return sslMode;}

    public void setSslMode(int sslMode) {this.sslMode = sslMode;}

    public SSLLibrary getSslLibrary() {return sslLibrary;}

    public void setSslLibrary(SSLLibrary sslLibrary) {this.sslLibrary = sslLibrary;}

    public String getName() {
        return name;
    }

    public void setName( String name) {
        this.name = name;
    }


    public SimpleColourController getSimpleColourController() { return simpleColourController;}

    public void setSimpleColourController( SimpleColourController spc) { this.simpleColourController = spc;}

    public int getChannelCount(){return channelCount;}
}
