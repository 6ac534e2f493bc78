/*
 * Maps numeric channel and preset codes to enum constants that each carry a ControllerType, so a
 * raw code can be turned into the controller that handles it. Both enums implement SSLType, which
 * lets callers ask for the controller type without knowing which of the two kinds they hold.
 * Channel codes are resolved by searching for a matching id, while preset codes are resolved by
 * array position. Codes with no constant fall back to the enum's UNDEF constant, whose controller
 * type is CONTROLLER_NO_TYPE.
 */
package project.gartaro.dassdk.core.ssl;

import project.gartaro.dassdk.core.channels.ControllerType;

/**
 * Shared contract for the two code enums below: code that only needs to route a value to a
 * controller can hold either kind as an SSLType.
 */
public interface SSLType {

    /**
     * Many codes share one controller type, such as PAN and TILT both giving
     * CONTROLLER_PAN_TILT_CHANNELS, so the result cannot be mapped back to a single code.
     */
    ControllerType getControllerType();

    /**
     * Channel codes run 0 to 36 and then 40 to 43, so for the last four constants the id no longer
     * equals ordinal(); for example SSL_CH_HUE has ordinal 37 but id 40.
     */
    enum SSLChannelType implements SSLType{
        SSL_CH_UNDEF (0, ControllerType.CONTROLLER_NO_TYPE),
        SSL_CH_PAN(1, ControllerType.CONTROLLER_PAN_TILT_CHANNELS),
        SSL_CH_TILT (2, ControllerType.CONTROLLER_PAN_TILT_CHANNELS),
        SSL_CH_ROLLER_X (3, ControllerType.CONTROLLER_ROLLER_CHANNELS),
        SSL_CH_ROLLER_Y (4, ControllerType.CONTROLLER_ROLLER_CHANNELS),
        SSL_CH_COLOR (5, ControllerType.CONTROLLER_COLOR_CHANNELS),
        /**
         * COLOR_ROT, LAMP, FILTER and ANIMATION_WHEEL all map to CONTROLLER_NO_TYPE, the same as
         * SSL_CH_UNDEF, so the controller type alone cannot tell them apart from an unknown code.
         */
        SSL_CH_COLOR_ROT(6, ControllerType.CONTROLLER_NO_TYPE),
        SSL_CH_DIMMER (7, ControllerType.CONTROLLER_DIMMER_CHANNELS),
        SSL_CH_GOBO (8, ControllerType.CONTROLLER_GOBO),
        SSL_CH_GOBO_ROT(9, ControllerType.CONTROLLER_GOBO_ROT),
        SSL_CH_GOBO_INDEX(10, ControllerType.CONTROLLER_GOBO_INDEX),
        SSL_CH_GOBO_SHAKE(11, ControllerType.CONTROLLER_GOBO_SHAKE),
        SSL_CH_GOBO_WHEEL_ROT(12, ControllerType.CONTROLLER_GOBO_WHEEL_ROT),
        SSL_CH_IRIS(13, ControllerType.CONTROLLER_IRIS_CHANNELS),
        SSL_CH_ZOOM(14, ControllerType.CONTROLLER_ZOOM_CHANNELS),
        SSL_CH_SHUTTER (15, ControllerType.CONTROLLER_SHUTTER_CHANNELS),
        SSL_CH_FOCUS (16, ControllerType.CONTROLLER_FOCUS_CHANNELS),
        SSL_CH_FROST (17, ControllerType.CONTROLLER_FROST_CHANNELS),
        SSL_CH_SPEED(18, ControllerType.CONTROLLER_SPEED_CHANNELS),
        SSL_CH_PRISM(19, ControllerType.CONTROLLER_PRISM),
        SSL_CH_PRISM_ROT(20, ControllerType.CONTROLLER_PRISM_ROT),
        SSL_CH_PRISM_INDEX(21, ControllerType.CONTROLLER_PRISM_INDEX),
        SSL_CH_LAMP (22, ControllerType.CONTROLLER_NO_TYPE),
        SSL_CH_FILTER (23, ControllerType.CONTROLLER_NO_TYPE),
        SSL_CH_SMOKE (24, ControllerType.CONTROLLER_SMOKE_CHANNELS),
        SSL_CH_RED(25, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_GREEN(26, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_BLUE(27, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_CYAN(28, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_MAGENTA(29, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_YELLOW(30, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_WHITE(31, ControllerType.CONTROLLER_EXTRA_COLOR_CHANNELS),
        SSL_CH_GOBO_BOUNCE (32, ControllerType.CONTROLLER_GOBO_BOUNCE),
        SSL_CH_BLADE_WHEEL(33, ControllerType.CONTROLLER_BLADE_CHANNELS),
        SSL_CH_BLADE_ROT(34, ControllerType.CONTROLLER_BLADE_CHANNELS),
        SSL_CH_BLADE_MOVE(35, ControllerType.CONTROLLER_BLADE_CHANNELS),
        SSL_CH_ANIMATION_WHEEL(36, ControllerType.CONTROLLER_NO_TYPE),

        /**
         * No constant has id 37, 38 or 39; fromId returns SSL_CH_UNDEF for those codes.
         */
        SSL_CH_HUE(40, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_SAT(41, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_CH_BRIGHT(42, ControllerType.CONTROLLER_COLOR_CHANNELS),
        /**
         * This is the only channel mapped to VIRTUAL_CONTROLLER_SHUTTER_CHANNELS, while
         * SSL_CH_SHUTTER uses CONTROLLER_SHUTTER_CHANNELS.
         */
        SSL_CH_VIRTUAL_STROBE(43, ControllerType.VIRTUAL_CONTROLLER_SHUTTER_CHANNELS);

        /**
         * Static int constants kept on the enum itself; callers reach them as
         * SSLChannelType.CH_AMBER_MAX_COLOR_VALUE and so on, and no constant's id or controller
         * type depends on them.
         */
        public static final int CH_AMBER_MAX_COLOR_VALUE = 0xFF9A00;
        public static final int CH_WHITE_MAX_COLOR_VALUE = 0xFFFFFF;
        public static final int CH_COLD_WHITE_MAX_COLOR_VALUE = 0xC4FFFF;
        public static final int CH_WARM_WHITE_MAX_COLOR_VALUE = 0xFFD68F;
        /**
         * The numeric code passed to fromId and returned by getValue, which must stay unique
         * across constants for fromId to be unambiguous.
         */
        private final int id;
        private final ControllerType controllerType;

        SSLChannelType(int id, ControllerType controllerType){
            this.id = id;
            this.controllerType = controllerType;
        }

        /**
         * Walks every constant in declaration order and returns the first whose id matches, so it
         * keeps working across the 37 to 39 gap. It never returns null: fromId(40) gives
         * SSL_CH_HUE, while fromId(38) or fromId(-1) gives SSL_CH_UNDEF. Because fromId(0) also
         * gives SSL_CH_UNDEF, a caller cannot tell an explicit 0 from an unknown code. Each call
         * to values() builds a fresh array, and the search is linear in the number of constants.
         */
        public static SSLChannelType fromId(int id){
            for (SSLChannelType type : values()){
                if (type.getValue() == id){
                    return type;
                }
            }
            return SSL_CH_UNDEF;
        }

        public int getValue() {
            return this.id;
        }

        public ControllerType getControllerType(){
            return controllerType;
        }
    }

    /**
     * Preset codes run 0 to 62 with no gaps and are declared in that order, so each constant's id
     * equals its ordinal(); getSSLPresetTypeFromInt depends on this.
     */
    enum SSLPresetType implements SSLType {
        SSL_PR_UNDEF(0, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_COLOR(1, ControllerType.CONTROLLER_COLOR_CHANNELS),
        SSL_PR_HALFCOLOR(2, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_COLOR_ROT(3, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_DIMMER(4, ControllerType.CONTROLLER_DIMMER_CHANNELS),
        SSL_PR_DIMMER_FIX(5, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_DIMMER_PULSE(6, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_GOBO(7, ControllerType.CONTROLLER_GOBO),
        SSL_PR_GOBO_ROT(8, ControllerType.CONTROLLER_GOBO_ROT),
        SSL_PR_GOBO_INDEX(9, ControllerType.CONTROLLER_GOBO_INDEX),
        SSL_PR_GOBO_SHAKE(10, ControllerType.CONTROLLER_GOBO_SHAKE),
        SSL_PR_GOBO_WHEEL_ROT(11, ControllerType.CONTROLLER_GOBO_WHEEL_ROT),
        SSL_PR_IRIS(12, ControllerType.CONTROLLER_IRIS_CHANNELS),
        SSL_PR_IRIS_FIX(13, ControllerType.CONTROLLER_IRIS_CHANNELS),
        SSL_PR_IRIS_PULSE(14, ControllerType.CONTROLLER_IRIS_CHANNELS),
        SSL_PR_ZOOM(15, ControllerType.CONTROLLER_ZOOM_CHANNELS),
        SSL_PR_ZOOM_FIX(16, ControllerType.CONTROLLER_ZOOM_CHANNELS),
        SSL_PR_LAMP_ON(17, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_LAMP_OFF(18, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_SHUTTER_OPEN(19, ControllerType.CONTROLLER_SHUTTER_CHANNELS),
        SSL_PR_SHUTTER_CLOSED(20, ControllerType.CONTROLLER_SHUTTER_CHANNELS),
        SSL_PR_SHUTTER_STROB(21, ControllerType.CONTROLLER_SHUTTER_CHANNELS),
        SSL_PR_SHUTTER_FLASH(22, ControllerType.CONTROLLER_SHUTTER_CHANNELS),
        SSL_PR_BLACKOUT_MOVING(23, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_FOCUS(24, ControllerType.CONTROLLER_FOCUS_CHANNELS),
        SSL_PR_FOCUS_FIX(25, ControllerType.CONTROLLER_FOCUS_CHANNELS),
        SSL_PR_FROST(26, ControllerType.CONTROLLER_FROST_CHANNELS),
        SSL_PR_FROST_FIX(27, ControllerType.CONTROLLER_FROST_CHANNELS),
        SSL_PR_SPEED(28, ControllerType.CONTROLLER_SPEED_CHANNELS),
        SSL_PR_SPEED_TRACKING(29, ControllerType.CONTROLLER_SPEED_CHANNELS),
        SSL_PR_SPEED_FIX(30, ControllerType.CONTROLLER_SPEED_CHANNELS),
        SSL_PR_PRISM(31, ControllerType.CONTROLLER_PRISM),
        SSL_PR_PRISM_ROT(32, ControllerType.CONTROLLER_PRISM_ROT),
        SSL_PR_PRISM_INDEX(33, ControllerType.CONTROLLER_PRISM_INDEX),
        SSL_PR_FILTER(34, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_FILTER_FIX(35, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_ROLLER_ROT(36, ControllerType.CONTROLLER_ROLLER_CHANNELS),
        SSL_PR_SMOKE(37, ControllerType.CONTROLLER_SMOKE_CHANNELS),
        SSL_PR_SMOKE_FIX(38, ControllerType.CONTROLLER_SMOKE_CHANNELS),
        SSL_PR_FROST_PULSE(39, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_ROT_OFF(40, ControllerType.CONTROLLER_GOBO_ROT),
        SSL_PR_LAMP_RESET(41, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_SHUTTER_STROB_OFF(42, ControllerType.CONTROLLER_SHUTTER_CHANNELS),
        SSL_PR_TRICOLOR(43, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_QUADCOLOR(44, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_COLOR_INDEX(45, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_ANIMATION(46, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLACKOUT_GOBOWHEEL(47, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLACKOUT_COLORWHEEL(48, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLACKOUT_WHEEL_CHANGING(49, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_SHUTTER_STROB_GOBO(50, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_WHEEL_ROT(51, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_WHEEL_INDEX(52, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_MOVE_TOP(53, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_MOVE_RIGHT(54, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_MOVE_BOTTOM(55, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_MOVE_LEFT(56, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_ROT_TOP(57, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_ROT_RIGHT(58, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_ROT_LEFT(59, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_BLADE_ROT_BOTTOM(60, ControllerType.CONTROLLER_NO_TYPE),
        SSL_PR_GOBO_BOUNCE(61, ControllerType.CONTROLLER_GOBO_BOUNCE),
        SSL_PR_ROLLER_TILT(62, ControllerType.CONTROLLER_ROLLER_CHANNELS);

        private final int id;
        private final ControllerType controllerType;

        SSLPresetType(int id, ControllerType controllerType){
            this.id = id;
            this.controllerType = controllerType;
        }

        /**
         * Indexes values() by position instead of comparing ids. The answer is right only while
         * every id equals its ordinal, so adding a constant out of numeric order, or skipping a
         * number, makes this return the wrong preset. For example, 21 gives SSL_PR_SHUTTER_STROB,
         * and both 63 and -1 give SSL_PR_UNDEF.
         */
        public static SSLPresetType getSSLPresetTypeFromInt(int value){
            // The range check comes before the array access so out-of-range codes return
            // SSL_PR_UNDEF instead of throwing ArrayIndexOutOfBoundsException; values() is built
            // afresh on each of its two calls here.
            if(value < 0 || value >= SSLPresetType.values().length) return SSL_PR_UNDEF;
            return SSLPresetType.values()[value];
        }

        /**
         * Returns the declared id, which for this enum is numerically the same as ordinal().
         */
        public int getValue() {
            return this.id;
        }

        @Override
        public ControllerType getControllerType(){
            return controllerType;
        }
    }
}
