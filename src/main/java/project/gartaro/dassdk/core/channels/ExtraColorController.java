package project.gartaro.dassdk.core.channels;

import java.util.ArrayList;

import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLPreset;
import project.gartaro.dassdk.core.ssl.SSLType;

/**
 * Extra color Dashboard Controller. It allows to change white, cold white, warm white, amber and colour temperature
 */
public class ExtraColorController extends GenericController {
    /**
     * Stored for symmetry with the other controllers; applyDimmer here does not scale any output
     * by it.
     */
    private int dimmer = MAX_VIRTUAL_DIMMER_VALUE;
    private int white = 0;
    private int coldWhite = 0;
    private int warmWhite = 0;
    /**
     * Defaults to 0 as an int field, like the other levels.
     */
    private int amber;
    private int colourTemperature = 0;

    /**
     * Constructor
     * @param fixture fixture linked
     * @param type SSLType
     */
    public ExtraColorController(Fixture fixture, SSLType type) {
        super(fixture, type);

    }

    /**
     * Collects the presets with valid colors of all channels and presets handled by this controller.
     * @return list of presets with valid colors
     */
    public ArrayList<SSLPreset> getListPresetValidColor() {

        ArrayList<SSLPreset> listPresetValidColor = new ArrayList<>();

        if ((listChannel != null) && (listChannelSet != null)) {

            for (SSLType.SSLChannelType type : listChannelSet) {

                for (Channel channel : listChannel.get(type)) {

                    listPresetValidColor.addAll(channel.getSSLChannel().getPresetsWithValidColors());


                }
            }


            for (SSLType.SSLPresetType type : listPresetSet) {

                for (Preset preset : listPreset.get(type)) {

                    listPresetValidColor.addAll(preset.getChannel().getSSLChannel().getPresetsWithValidColors());


                }
            }
        }

        return listPresetValidColor;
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

        this.dimmer = dimmer;

        // The new dimmer value does not change any white output, because applyDimmer ignores it.
        applyDimmer(this.dimmer, updateFixture);

    }

    /**
     * Change extra colours and Update DMX
     *
     * @param white the white level
     * @param coldWhite the coldWhite level
     * @param warmWhite the warmWhite level
     * @param colourTemperature the colourTemperature level
     * @param amber the amber level
     */
    public void setExtraColours(int white, int coldWhite, int warmWhite, int colourTemperature, int amber) {

        // Argument order differs from this method's own parameters: the six-argument overload
        // takes amber before colourTemperature.
        this.setExtraColours(white, coldWhite, warmWhite, amber, colourTemperature, true);

    }

    /**
     * @param white        White level
     * @param coldWhite        Cold white level
     * @param warmWhite        Warm white level
     * @param amber        Amber level
     * @param colourTemperature        Colour temperature level
     * @param updateFixture true to send DMX packet
     */
    public void setExtraColours(int white, int coldWhite, int warmWhite, int amber, int colourTemperature, boolean updateFixture) {

        this.white = white;
        this.coldWhite = coldWhite;
        this.warmWhite = warmWhite;
        this.amber = amber;
        this.colourTemperature = colourTemperature;

        // Re-sends every extra colour level at once, not just the ones that changed.
        applyDimmer(this.dimmer, updateFixture);

    }

    /**
     * Writes the extra colour levels to the white channels, chosen by each channel's max colour.
     * @param dimmer dimmer value
     * @param updateFixture true to send DMX packet
     */
    void applyDimmer(int dimmer, boolean updateFixture) {


        ArrayList<Channel> listChannelWhite = listChannel.get(SSLType.SSLChannelType.SSL_CH_WHITE);
        if (listChannelWhite != null) {
            for (Channel channel : listChannelWhite) {
                // SSLCHANNELCOLORMAX must be a decimal integer. A missing or non-numeric attribute
                // makes parseInt throw, and no later channel is written.
                int rgbValue = Integer.parseInt(channel.getSSLChannel().getAttribute("SSLCHANNELCOLORMAX"));
                // The channel's max colour decides which stored level it receives. Several
                // channels with the same value all get the same level.
                switch(rgbValue){
                    case SSLType.SSLChannelType.CH_COLD_WHITE_MAX_COLOR_VALUE:
                        channel.setValue(coldWhite, false);
                        break;
                    case SSLType.SSLChannelType.CH_AMBER_MAX_COLOR_VALUE:
                        channel.setValue(amber, false);
                        break;
                    case SSLType.SSLChannelType.CH_WARM_WHITE_MAX_COLOR_VALUE:
                        channel.setValue(warmWhite, false);
                        break;
                    case SSLType.SSLChannelType.CH_WHITE_MAX_COLOR_VALUE:
                        channel.setValue(white, false);
                        break;
                    // Any channel whose value matches none of the listed ones is driven by the
                    // colour temperature level.
                    default:
                        channel.setValue(colourTemperature, false);
                        break;
                }

            }
        }

        // One send after all white channels are written.
        if (updateFixture)
            updateFixture();

    }



}
