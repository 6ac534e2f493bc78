package project.gartaro.dassdk.core.ssl;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * SSLChannel
 * This class handle an SSL channel and its corresponding methods
 *
 */
public class SSLChannel {
    private boolean isExtraColorWhite = false;
    private HashMap<String, String> listAttribute;
    private int address;
    private String name;
    private SSLType.SSLChannelType channelType;
    private ArrayList<Integer> listBeams;
    private ArrayList<SSLPreset> listPresets;
    private ArrayList<SSLPreset> listPresetsValidColor;
    private boolean isLSB;
    private boolean isMSB;

    /**
     * SSLChannel constructor parsing an XML channel element
     *
     * @param xmlElement The element to parse
     * @param address The address of the channel
     */
    public SSLChannel(Element xmlElement, int address) {

        // Holds every attribute not turned into a field, plus the colour maximum, keyed by
        // attribute name.
        listAttribute = new HashMap<>();

        for(Attribute att : xmlElement.getAttributes()) {
            // Attributes are matched by exact name; an unknown name falls through to the generic
            // map.
            if(att.getName().equals("SSLCHANNELTYPE"))
                this.channelType = SSLType.SSLChannelType.fromId(Integer.parseInt(att.getValue()));
            else if(att.getName().equals("SSLCHANNELNAME"))
                this.name = att.getValue();
            else if(att.getName().equals("SSLCHANNELLSB") && att.getValue().equals("1")) {
                // The flag is set only when the value is exactly "1"; any other value leaves it
                // false and stores nothing.
                this.isLSB = true;
            }
            else if(att.getName().equals("SSLCHANNELMSB") && att.getValue().equals("1")) {
                this.isMSB = true;
            }
            else if(att.getName().equals("SSLCHANNELCOLORMAX")) {
                // The value is read as a packed colour integer; a non-numeric value throws
                // NumberFormatException.
                int color = Integer.parseInt(att.getValue());
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                // A colour maximum whose components are all 230 or more (out of 255) is white.
                if(r >= 230 && g >= 230 && b >= 230) {
                    this.isExtraColorWhite = true;
                }

                // The raw colour text is still kept so getAttribute can return it.
                listAttribute.put(att.getName(), att.getValue());
            }
            else
                listAttribute.put(att.getName(), att.getValue());
        }

        this.address = address;
        this.listBeams = new ArrayList<>();
        this.listPresets = new ArrayList<>();
        this.listPresetsValidColor = new ArrayList<>();
        Element xmlPresets = xmlElement.getChild("SSLPRESETS");
        Element xmlBeams = xmlElement.getChild("SSLBEAMS");

        if(xmlBeams != null){
            List<Element> xmlBeamList = xmlBeams.getChildren();

            for (Element xmlBeam : xmlBeamList) {
                // Each beam child must carry a numeric SSLBEAMINDEX; a missing or non-numeric one
                // throws.
                listBeams.add(Integer.parseInt(xmlBeam.getAttributeValue("SSLBEAMINDEX")));
            }
        }

        if (xmlPresets != null) {
            List<Element> xmlPresetList = xmlPresets.getChildren();

            for (Element xmlPreset : xmlPresetList) {
                SSLPreset preset = new SSLPreset(xmlPreset);
                // Colour presets go in both lists, so the sorted colour list is a subset of the
                // full preset list.
                if(preset.isColorPreset())
                    this.listPresetsValidColor.add(preset);
                // The full list keeps document order, which getSSLPresetForValue relies on.
                this.listPresets.add(preset);
            }

            // This list is created above and is never null here; sorting uses SSLPreset's natural
            // ordering.
            if (this.listPresetsValidColor != null) {
                Collections.sort(this.listPresetsValidColor);
            }
        }
    }

    /**
     * Gives the text "null" for a missing attribute instead of a null reference, so callers
     * compare strings without null checks.
     */
    public String getAttribute(String attribute) {
        String value = listAttribute.get(attribute);
        if(value == null) {
            return "null";
        }
        return value;
    }

    /**
     * Getter for the list of programmable colors.
     *
     * @return A sorted list of the SSLPresets that are color presets
     *
     */
    public ArrayList<SSLPreset> getPresetsWithValidColors() {
        return this.listPresetsValidColor;
    }

    /**
     * Getter for the address of the SSL Channel
     *
     * @return The address of the SSL Channel
     */
    public int getAddress() {
        return this.address;
    }

    /**
     * Getter for the list of associated beams
     *
     * @return The list of associated beams
     */
    public ArrayList<Integer> getListBeam() {
        return this.listBeams;
    }

    /**
     * Getter for the list of presets
     *
     * @return The list of presets
     */
    public ArrayList<SSLPreset> getPresets() {
        return this.listPresets;
    }

    /**
     * Getter for the name of the SSL Channel
     *
     * @return The name of the SSL Channel
     */
    public  String getName() {
        return this.name;
    }

    /**
     * Getter for the SSLType of the SSL Channel
     *
     * @return The SSLType of the SSL Channel
     */
    public SSLType.SSLChannelType getType() {
        return this.channelType;
    }

    /**
     * Getter for the preset whose DMX range contains a given value
     *
     * @param value The DMX value
     * @return The SSLPreset covering the value, or null if none does
     */
    public SSLPreset getSSLPresetForValue(int value) {
        // Presets are scanned in document order, so when ranges overlap the first match wins. Both
        // bounds are inclusive: a preset from 10 to 20 covers 10 and 20.
        for (SSLPreset preset : this.listPresets) {
            if (value >= preset.getDMXStart() && value <= preset.getDMXEnd()) {
                return preset;
            }
        }

        return null;
    }

    public boolean isLSB() {
        return isLSB;
    }

    public boolean isMSB() {
        return isMSB;
    }

    public boolean isExtraColorWhite() {
        return isExtraColorWhite;
    }

    @Override
    public String toString() {

        StringBuilder strChannel = new StringBuilder();

        strChannel.append("---").append(" Channel ").append(name).append(" ---\n");
        strChannel.append("------").append(" Address : ").append(address).append(" ------\n");
        strChannel.append("------").append(" Type : ").append(channelType).append(" ------\n");

        return strChannel.toString();
    }
}
