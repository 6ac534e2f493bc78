package project.gartaro.dassdk.core.channels;

import android.graphics.Color;

import java.util.ArrayList;

import project.gartaro.dassdk.core.Channel;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLPreset;
import project.gartaro.dassdk.core.ssl.SSLType;

/**
 * RGB Dasboard Controller. It allow to change color in RGB
 */
public class ColorController extends GenericController {

    /**
     * Log Tag
     */
    private static final String LOG_TAG = "ColorController";

    /**
     * When true, setDimmer and the colour-mixing branch of setRGB update the channel values but
     * never send DMX, whatever updateFixture says.
     */
    public boolean isStrobe;

    /**
     * Kept on a 0..255 scale: setRGB divides its inputs by 255 before storing them here.
     */
    private int[] rgb = new int[]{0, 0, 0}; //RGB
    /**
     * Full level on the same 0..65025 scale used by applyDimmer, so a fresh controller starts at
     * full brightness.
     */
    private int dimmer = MAX_VIRTUAL_DIMMER_VALUE;

    private float[] hsv = new float[3]; // HSV
    private float[] hsvOriginal = new float[3]; // HSV

    private String firstColorChannelName = "";
    private Boolean firstColorFound = false;


    /**
     * Constructor
     * @param fixture fixture linked
     * @param type SSLType
     */
    public ColorController(Fixture fixture, SSLType type) {
        super(fixture, type);

    }

    /**
     * Collects the presets with valid colors of all channels and presets handled by this controller.
     * @return list of presets with valid colors
     */
    public ArrayList<SSLPreset> getListPresetValidColor() {

        // Duplicates are kept: a preset reachable through several channels is added once per
        // channel.
        ArrayList<SSLPreset> listPresetValidColor = new ArrayList<>();

        if ((listChannel != null) && (listChannelSet != null)) {

            for (SSLType.SSLChannelType type : listChannelSet) {

                // Assumes every type in listChannelSet has a list in listChannel; a missing entry
                // would make this loop fail.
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

        // Strobe forces updateFixture to false, so the new level is stored but not sent.
        applyDimmer(this.dimmer, (isStrobe) ? false : updateFixture);

    }

    /**
     * Get DImmer value
     *
     * @return Dimmer
     */
    public int getDimmer() {
        return dimmer;
    }


    /**
     * @param r Red
     * @param b Blue
     * @param g Green
     */
    public void setRGB(int r, int g, int b) {

        setRGB(r, g, b, true);

    }


    /**
     * Change RGB values
     *
     * @param r             Red
     * @param b             Blue
     * @param g             Green
     * @param updateFixture true for update the DMX frame
     */
    public void setRGB(int r, int g, int b, boolean updateFixture) {

        // Inputs are on a 0..65025 scale: 65025 / 255 = 255. Integer division drops the remainder,
        // so any value below 255 becomes 0.
        rgb[0] = r / 255;
        rgb[1] = g / 255;
        rgb[2] = b / 255;

        // If color is not mixed, use the preset
        if (!haveColorMixing()) {

            Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);

            hsvOriginal[0] = hsv[0];
            hsvOriginal[1] = hsv[1];
            hsvOriginal[2] = hsv[2];

            // Update color channels (eg color wheel, etc) depending on colour selected)

            ArrayList<Channel> colorsChannel = getChannel(SSLType.SSLChannelType.SSL_CH_COLOR);

            if (colorsChannel != null) {

                for (Channel channel:colorsChannel){

                    if (channel.getType().equals(SSLType.SSLChannelType.SSL_CH_COLOR)){

                            double gap       = 99999;

                            for(SSLPreset sslPreset: channel.getSSLChannel().getPresets()){

                                if(sslPreset.getType() == SSLType.SSLPresetType.SSL_PR_COLOR){

                                    float[] value = sslPreset.getDefaultColorHSV();

                                    // Distance weights: value ×2, saturation ×0.4, hue ×0.1. Hue
                                    // is in degrees, so a 180° hue gap adds 18, while a full value
                                    // gap adds only 2.
                                    float currentGap = Math.abs(hsv[2] - value[2]) * 2;
                                    currentGap += Math.abs(hsv[1] - value[1]) * 0.4;
                                    currentGap += Math.abs(hsv[0] - value[0]) * 0.1;

                                    // Each closer preset is applied as soon as it is found
                                    if(currentGap < gap){

                                        // A preset is written each time a closer one is found, so
                                        // the channel ends on the closest one. The last write
                                        // wins.
                                        channel.setPresetValue(sslPreset, false);
                                        gap          = currentGap;
                                    }
                                }
                            }
                    }
                }
            }



            double gap = 99999;
            Channel channelNearestPreset = null;
            Preset nearestPreset         = null;
            SSLPreset colSSLPreset       = null;

            for(Preset preset: getPresets()) {

                // Scanning stops at the first preset whose channel differs from the current best's
                // channel. Presets after that point are never compared.
                if ((channelNearestPreset != null) && (channelNearestPreset != preset.getChannel())){
                    break;
                }

                SSLPreset sslPreset = preset.getSslPreset();

                if(sslPreset.getType() == SSLType.SSLPresetType.SSL_PR_COLOR){

                    float[] value = sslPreset.getDefaultColorHSV();

                    double currentGap = Math.abs(hsv[2] - value[2]) * 2 + Math.abs(hsv[1] - value[1]) * 0.4 + Math.abs(hsv[0] - value[0]) * 0.1;

                    if(currentGap < gap){
                        channelNearestPreset = preset.getChannel();
                        nearestPreset        = preset;
                        colSSLPreset         = sslPreset;

                        gap                  = currentGap;
                    }
                }
            }

            // Update with the nearest preset
            if ((colSSLPreset != null) && (nearestPreset != null)) {

                // Written without sending. The single updateFixture below sends everything at
                // once.
                nearestPreset.getChannel().setPresetValue(colSSLPreset, false);
            }

            if (updateFixture) {
                updateFixture();
            }

        } else {

            // Apply Dimmer
            applyDimmer(dimmer, (isStrobe) ? false : updateFixture);
        }
    }


    /**
     * Applies the dimmer to the current color and updates DMX.
     * @param dimmer dimmer value
     */
    void applyDimmer(int dimmer) {
        applyDimmer(dimmer, true);
    }


    /**
     * Scales the current color by the dimmer and writes it to the RGB and CMY channels.
     * @param dimmer dimmer value
     * @param updateFixture true to send DMX packet
     */
    void applyDimmer(int dimmer, boolean updateFixture) {


        // RGB 2 HSV
        Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);

        // Keeps the undimmed HSV so that only the brightness (V) is scaled below.
        hsvOriginal[0] = hsv[0];
        hsvOriginal[1] = hsv[1];
        hsvOriginal[2] = hsv[2];

        // Dimmer runs from 0 to 65025. For example, dimmer 32512 roughly halves V, and 65025
        // leaves it unchanged.
        hsv[2] = hsvOriginal[2] * dimmer / MAX_VIRTUAL_DIMMER_VALUE;

        // HSV 2 RGB
        int value = Color.HSVToColor(hsv);

        int r = Color.red(value);
        int g = Color.green(value);
        int b = Color.blue(value);


        ArrayList<Channel> listChannelRed = listChannel.get(SSLType.SSLChannelType.SSL_CH_RED);
        if (listChannelRed != null) {
            for (Channel channel : listChannelRed) {
                // Every channel is written with false so the fixture is sent at most once, at the
                // end.
                channel.setValue(r, false);
            }
        }

        ArrayList<Channel> listChannelGreen = listChannel.get(SSLType.SSLChannelType.SSL_CH_GREEN);
        if (listChannelGreen != null) {
            for (Channel channel : listChannelGreen) {
                channel.setValue(g, false);
            }
        }

        ArrayList<Channel> listChannelBlue = listChannel.get(SSLType.SSLChannelType.SSL_CH_BLUE);
        if (listChannelBlue != null) {
            for (Channel channel : listChannelBlue) {
                channel.setValue(b, false);
            }
        }


        ArrayList<Channel> listChannelCyan = listChannel.get(SSLType.SSLChannelType.SSL_CH_CYAN);
        if (listChannelCyan != null) {
            for (Channel channel : listChannelCyan) {
                // CMY channels get the complement of RGB: red 255 gives cyan 0, and red 0 gives
                // cyan 255.
                channel.setValue(255 - r, false);
            }
        }


        ArrayList<Channel> listChannelMagenta = listChannel.get(SSLType.SSLChannelType.SSL_CH_MAGENTA);
        if (listChannelMagenta != null) {
            for (Channel channel : listChannelMagenta) {
                channel.setValue(255 - g, false);
            }
        }

        ArrayList<Channel> listChannelYellow = listChannel.get(SSLType.SSLChannelType.SSL_CH_YELLOW);
        if (listChannelYellow != null) {
            for (Channel channel : listChannelYellow) {
                channel.setValue(255 - b, false);
            }
        }


        // Sending last ensures all RGB and CMY writes go out in one frame.
        if (updateFixture)
            updateFixture();

    }

    /**
     * Tells whether the fixture has RGB or CMY color mixing channels.
     * @return true if color mixing is available
     */
    public boolean haveColorMixing() {

        // RGB
        if ((listChannel.get(SSLType.SSLChannelType.SSL_CH_RED) != null) && (listChannel.get(SSLType.SSLChannelType.SSL_CH_GREEN) != null) && (listChannel.get(SSLType.SSLChannelType.SSL_CH_BLUE) != null)) {

            return true;
        }

        // CMY
        return (listChannel.get(SSLType.SSLChannelType.SSL_CH_CYAN) != null) && (listChannel.get(SSLType.SSLChannelType.SSL_CH_MAGENTA) != null) && (listChannel.get(SSLType.SSLChannelType.SSL_CH_YELLOW) != null);
    }



}
