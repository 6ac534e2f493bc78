/*
 * SDK-wide constants: the log tag, the 255 * 255 (65025) range used as calibration bounds, a
 * version string, and debug switches.
 */
package project.gartaro.dassdk;

public class DasSdk 
{
    public static String LOG_TAG = "SDK_LOG_TAG";

    // DMX
    public static final int SIXTHEEN_BITS_VALUE = 255 * 255;
    public static String DLM_VERSION = "4";
    
    /**
     * Both are compile-time false, so any code guarded by them is skipped.
     */
    public final static boolean DEBUG_STROBE_SETTINGS = false;
    public final static boolean DEBUG_STROBE_TICKS = false;
}
