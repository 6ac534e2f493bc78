/*
 * Holds one lighting preset read from an XML element: its DMX value range and default, display
 * flags, optional color, parameter bounds, prism kind, random flag and icon file name. The
 * constructor reads attributes from a JDOM Element, requiring some and applying others only when
 * present. It routes values through the setters, so derived data such as the HSV copy of the color
 * and the stripped icon name are computed the same way as in later updates. compareTo sorts
 * presets by the hue of that HSV copy.
 */
package project.gartaro.dassdk.core.ssl;

import android.graphics.Color;

import org.jdom2.Element;

import project.gartaro.dassdk.resources.objects.Pair;

/**
 * This class contains all informations about a preset.
 *
 */

public class SSLPreset implements Comparable<SSLPreset>
{
	/**
	 * Always set by the constructor, so the getDMX getters can unbox it after construction.
	 */
	private Pair<Integer, Integer> dmxStartEnd = null;  // Start and end of range
    private int dmxDefaultValue = 0;                    // Default value for the DMX (for the start)
	private boolean showDimmer = false;                 // Whether the dimmer is shown
    private boolean isDefaultPreset = false;            // This preset is a preset predefined
    private boolean isColorPreset = false;              // This preset is a color
	/**
	 * Refilled in place by setDefaultColor. It stays all zero for presets with no SSLPRESETCOLOR
	 * attribute, which gives them hue 0 in compareTo.
	 */
	private float[] defaultPresetColorHSV = new float[3];
    private int defaultColor = 0;                       // Default color for this preset
	private boolean effectType = false;                 // If this preset is an effect type
    private boolean selfRotary = false;                 // If this preset is able to rotate by itself

    private String name;                                // The name of preset
	private SSLType.SSLPresetType type;                        // Preset type
	private int paramMax, paramMin;
	private SSLPrismType sslPrismType = SSLPrismType.NO_PRISM;
	private boolean random = false;
    private String iconName;

	/**
	 * SSLPRESETTYPE, SSLPRESETDMXSTART, SSLPRESETDMXEND, SSLPRESETDMXDEFAULT, SSLPRESETSHOWDIMMER
	 * and SSLPRESETDEFAULTPRESET are required. A missing numeric attribute makes Integer.parseInt
	 * throw NumberFormatException, and a missing flag makes equals throw NullPointerException.
	 * Each flag is true only for the exact text "1".
	 */
	public SSLPreset(Element elementPreset)
	{
		this.type = SSLType.SSLPresetType.getSSLPresetTypeFromInt(Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETTYPE")));
		this.name = elementPreset.getAttributeValue("SSLPRESETNAME");
		this.setDMXStartEnd(new Pair<Integer, Integer>(Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETDMXSTART")),
													   Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETDMXEND"))));
		this.setDmxDefaultValue(Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETDMXDEFAULT")));
		this.showDimmer(elementPreset.getAttributeValue("SSLPRESETSHOWDIMMER").equals("1"));
        this.isDefaultPreset(elementPreset.getAttributeValue("SSLPRESETDEFAULTPRESET").equals("1"));
        if (elementPreset.getAttributeValue("SSLPRESETSELFROTARY") != null)
            this.setSelfRotary(elementPreset.getAttributeValue("SSLPRESETSELFROTARY").equals("1"));
        if (elementPreset.getAttributeValue("SSLPRESETEFFECTTYPE") != null)
            this.setEffectType(elementPreset.getAttributeValue("SSLPRESETEFFECTTYPE").equals("1"));
        if (elementPreset.getAttributeValue("SSLPRESETPARAMMIN") != null)
            this.setParamMin(Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETPARAMMIN")));
        if (elementPreset.getAttributeValue("SSLPRESETPARAMMAX") != null)
            this.setParamMax(Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETPARAMMAX")));
		// The attribute's presence alone marks a color preset; its value is parsed as a decimal
		// int holding a packed color.
		if (elementPreset.getAttributeValue("SSLPRESETCOLOR") != null)
        {
            isColorPreset = true;
			this.setDefaultColor(Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETCOLOR")));
        }
		if (elementPreset.getAttributeValue("SSLPRESETPRISMTYPE") != null)
		{
			// The number is an index in SSLPrismType's declaration order, so 2 gives PRISM_3F; a
			// value outside 0..13 throws ArrayIndexOutOfBoundsException.
			int prismType = Integer.parseInt(elementPreset.getAttributeValue("SSLPRESETPRISMTYPE"));
			this.setPrismType(SSLPrismType.values()[prismType]);
		}
		if (elementPreset.getAttributeValue("SSLPRESETRANDOM") != null)
			this.setRandom(elementPreset.getAttributeValue("SSLPRESETRANDOM").equals("1"));
        if (elementPreset.getAttributeValue("SSLPRESETICON") != null) {
            // The "" default never applies here, because the attribute was just checked to be
            // non-null.
            this.setIconName(elementPreset.getAttributeValue("SSLPRESETICON", ""));
        }
	}

    /**
     * Only the constructor sets this flag; calling setDefaultColor later leaves it unchanged.
     */
    public boolean isColorPreset() {
        return isColorPreset;
    }

    public void setDMXStartEnd(int pDMXStart, int pDMXEnd)
	{ this.dmxStartEnd = new Pair<Integer, Integer>(pDMXStart, pDMXEnd); }

	public void setDMXStartEnd(Pair<Integer, Integer> dmxStartEnd) { this.dmxStartEnd = dmxStartEnd; }
	public int getDMXStart() { return dmxStartEnd.getValue1(); }
	public int getDMXEnd() { return dmxStartEnd.getValue2(); }
	/**
	 * End minus start, so start 10 and end 20 give 10; the result is negative if end is below
	 * start.
	 */
	public int getDMXRange() { return dmxStartEnd.getValue2() - dmxStartEnd.getValue1(); }

	/**
	 * Stores the packed color and recomputes the HSV array in place. Because getDefaultColorHSV
	 * returns that same array without copying, callers holding it see the new values.
	 */
	public void setDefaultColor(int pDefaultColor)
	{
        this.defaultColor = pDefaultColor;

		int[] rgb = {Color.red(pDefaultColor), Color.green(pDefaultColor), Color.blue(pDefaultColor)};
		Color.RGBToHSV(rgb[2], rgb[1], rgb[0], defaultPresetColorHSV);
	}
	
	public float[] getDefaultColorHSV() { return defaultPresetColorHSV; }
    public int getDefaultColor() { return defaultColor; }
	public String getName() { return name; }

    public void setDmxDefaultValue(int dmxDefaultValue) { this.dmxDefaultValue = dmxDefaultValue; }
    public int getDmxDefaultValue() { return dmxDefaultValue; }

	public void showDimmer(boolean pShowDimmer) { this.showDimmer = pShowDimmer; }
	public boolean showDimmer() { return this.showDimmer; }

    public void isDefaultPreset(boolean pIsDefaultPreset) { this.isDefaultPreset = pIsDefaultPreset; }
    public boolean isDefaultPreset() { return isDefaultPreset; }

    public void setParamMin(int paramMin) { this.paramMin = paramMin; }
    public int getParamMin() { return paramMin; }
    public void setParamMax(int paramMax) { this.paramMax = paramMax; }
    public int getParamMax() { return paramMax; }

	public void setEffectType(boolean effectType) { this.effectType = effectType; }
	public boolean getEffectType() { return this.effectType; }

    public void setSelfRotary(boolean selfRotary) { this.selfRotary = selfRotary; }
    public boolean getSelfRotary() { return this.selfRotary; }

    public void setPrismType(SSLPrismType sslPrismType) { this.sslPrismType = sslPrismType; }
    public SSLPrismType getPrismType() { return this.sslPrismType; }

	public SSLType.SSLPresetType getType() { return type; }

	public boolean getRandom() { return this.random; }
	public void setRandom(boolean random) { this.random = random; }

    public String getIconName() { return iconName; }

    public void setIconName(String iconName) {
        // Keeps only the text after the last separator, which must be non-null. If the name has
        // any backslash, backslash is the separator; otherwise slash is. So "icons\gobo.png" gives
        // "gobo.png", "img/a/b.png" gives "b.png", and "b.png" stays whole because lastIndexOf
        // returns -1 and -1 + 1 is 0.
        String separator = (iconName.lastIndexOf("\\") == -1) ? "/" : "\\";
        this.iconName = iconName.substring(iconName.lastIndexOf(separator) + 1);
    }

    @Override
	public int compareTo(SSLPreset another)
	{
		// Orders by hue alone, element 0 of the HSV array, using Float's natural ordering; presets
		// with equal hue compare as 0.
		return ((Float) this.getDefaultColorHSV()[0]).compareTo(another.getDefaultColorHSV()[0]);
	}
}
