package project.gartaro.dassdk.core.channels;

import java.util.ArrayList;

import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLType;

/**
 * Dimmer Dashboard Controller. It allows to change the dimmer level
 */
public class DimmerController extends GenericController  {

    /**
     * Log Tag
     */
    private static final String LOG_TAG = "DimmerController";

    /**
     * Constructor
     * @param fixture fixture linked
     * @param type SSLType
     */
    public DimmerController(Fixture fixture, SSLType type) {
        super(fixture, type);

    }

    public void isStrobe(boolean value){

    }

    /**
     * Change Dimmer and Update DMX
     *
     * @param dimmer the dimmer level
     */
    public void setDimmer(int dimmer) {

        this.setDimmer(dimmer, true);

    }

    /**
     * @param dimmer        Dimmer value
     * @param updateFixture true to send DMX packet
     */
    public void setDimmer(int dimmer, boolean updateFixture) {

        // The level is stored in the inherited valueController, so getDimmer reads that same
        // field.
        this.valueController = dimmer;

        applyDimmer(this.valueController, updateFixture);

    }

    /**
     * Get DImmer value
     *
     * @return Dimmer
     */
    public int getDimmer() {
        return valueController;
    }


    /**
     * Applies the dimmer and updates DMX.
     * @param dimmer dimmer value
     */
    void applyDimmer(int dimmer) {
        applyDimmer(dimmer, true);
    }


    /**
     * Writes the dimmer value to the dimmer presets and channels.
     * @param dimmer dimmer value
     * @param updateFixture true to send DMX packet
     */
    void applyDimmer(int dimmer, boolean updateFixture) {

        // Splits a 16-bit level into bytes. For example, 0x1234 gives MSB 0x12 and LSB 0x34.
        int dimmervalueLSB = dimmer & 0xFF;
        int dimmervalueMSB = (dimmer >> 8) & 0xFF;

        // SSL_PRESET
        ArrayList<Preset> listPresetDimmer = listPreset.get(SSLType.SSLPresetType.SSL_PR_DIMMER);

        if (listPresetDimmer != null) {

            for (Preset preset : listPresetDimmer) {

                // Coarse value: channels with neither flag get dimmer / 255 (65025 gives 255), LSB
                // channels get the low byte, and others get the high byte. That value is then
                // scaled from minValue..maxValue into the preset's DMXStart..DMXEnd.
                int targetValue =  ((!preset.getChannel().getSSLChannel().isLSB() && !preset.getChannel().getSSLChannel().isMSB()) ? dimmer /255 : ((preset.getChannel().getSSLChannel().isLSB())?dimmervalueLSB:((!preset.getChannel().getSSLChannel().isMSB() && (preset.getChannel().getSSLChannel().isLSB() || preset.getChannel().getSSLChannel().isMSB()))?0:dimmervalueMSB)))  *  (preset.getSslPreset().getDMXEnd() - preset.getSslPreset().getDMXStart()) / (maxValue - minValue)  + preset.getSslPreset().getDMXStart() ;

                // Presets whose parameters run downward are mirrored within their DMX range.
                if (preset.getSslPreset().getParamMax() < preset.getSslPreset().getParamMin()){
                    targetValue = preset.getSslPreset().getDMXEnd() - targetValue + preset.getSslPreset().getDMXStart();
                }

                preset.getChannel().setValue(targetValue,false);
            }
        }

        ArrayList<Channel> listChannelDimmer = listChannel.get(SSLType.SSLChannelType.SSL_CH_DIMMER);
        if (listChannelDimmer != null) {
            for (Channel channel : listChannelDimmer) {
                // An LSB channel gets the low byte, an MSB channel the high byte and an 8-bit
                // channel dimmer / 255, as in the preset path above (65025 gives 255).
                channel.setValue((channel.getSSLChannel().isLSB())?dimmervalueLSB:((!channel.getSSLChannel().isMSB())?dimmer / 255:dimmervalueMSB), false);
            }
        }

        if (updateFixture)
            updateFixture();

    }

}
