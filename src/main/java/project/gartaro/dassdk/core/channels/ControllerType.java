/*
 * Lists the kinds of dashboard controller, each constant pairing a readable label with the manager
 * type it is grouped under. The mapping is many to one: blade, shutter and virtual shutter
 * controllers share one manager type, and dimmer and virtual dimmer controllers share another.
 */
package project.gartaro.dassdk.core.channels;

import project.gartaro.dassdk.core.manager.ManagerType;

/**
 * Type of Dashboard Controller
 */
public enum ControllerType {

    /**
     * Maps to the manager's own no-type value, so an untyped controller lands in an untyped
     * manager.
     */
    CONTROLLER_NO_TYPE("No type", ManagerType.MANAGER_NO_TYPE),
    CONTROLLER_COLOR_CHANNELS("Color controller", ManagerType.MANAGER_COLOR_CHANNELS),
    CONTROLLER_EXTRA_COLOR_CHANNELS("Extra color controller", ManagerType.MANAGER_EXTRA_COLOR_CHANNELS),
    CONTROLLER_PAN_TILT_CHANNELS("Pan tilt controller", ManagerType.MANAGER_PAN_TILT_CHANNELS),
    CONTROLLER_ROLLER_CHANNELS("Roller controller", ManagerType.MANAGER_ROLLER_CHANNELS),
    /**
     * Blade has no dedicated manager: its controller is a ShutterController, so it joins the
     * shutter manager.
     */
    CONTROLLER_BLADE_CHANNELS("Blade controller", ManagerType.MANAGER_SHUTTER_CHANNELS),
    CONTROLLER_DIMMER_CHANNELS("Dimmer controller", ManagerType.MANAGER_DIMMER_CHANNELS),
    CONTROLLER_IRIS_CHANNELS("Iris controller", ManagerType.MANAGER_IRIS_CHANNELS),
    CONTROLLER_ZOOM_CHANNELS("Zoom controller", ManagerType.MANAGER_ZOOM_CHANNELS),
    /**
     * Each constant on this line has its own manager type, one to one.
     */
    CONTROLLER_SHUTTER_CHANNELS("Shutter controller", ManagerType.MANAGER_SHUTTER_CHANNELS), CONTROLLER_FOCUS_CHANNELS("Focus controller", ManagerType.MANAGER_FOCUS_CHANNELS), CONTROLLER_FROST_CHANNELS("Frost controller", ManagerType.MANAGER_FROST_CHANNELS), CONTROLLER_SPEED_CHANNELS("Speed controller", ManagerType.MANAGER_SPEED_CHANNELS), CONTROLLER_SMOKE_CHANNELS("Smoke controller", ManagerType.MANAGER_SMOKE_CHANNELS), CONTROLLER_GOBO("Gobo controller", ManagerType.MANAGER_GOBO_CHANNELS),
    CONTROLLER_GOBO_ROT("Gobo rot controller", ManagerType.MANAGER_GOBO_ROT_CHANNELS),
    CONTROLLER_GOBO_INDEX("Gobo index controller", ManagerType.MANAGER_GOBO_INDEX_CHANNELS),
    CONTROLLER_GOBO_SHAKE("Gobo shake controller", ManagerType.MANAGER_GOBO_SHAKE_CHANNELS),
    CONTROLLER_GOBO_WHEEL_ROT("Gobo wheel rot controller", ManagerType.MANAGER_GOBO_WHEEL_ROT_CHANNELS),
    CONTROLLER_GOBO_BOUNCE("Gobo bounce controller", ManagerType.MANAGER_GOBO_BOUNCE_CHANNELS),
    CONTROLLER_PRISM("Prism controller", ManagerType.MANAGER_PRISM_CHANNELS),
    CONTROLLER_PRISM_ROT("Prism rot controller", ManagerType.MANAGER_PRISM_ROT_CHANNELS),
    /**
     * The two virtual controllers reuse the dimmer and shutter manager types, so from the manager
     * type alone they cannot be told apart from the real ones.
     */
    CONTROLLER_PRISM_INDEX("Prism index controller", ManagerType.MANAGER_PRISM_INDEX_CHANNELS), VIRTUAL_CONTROLLER_DIMMER_CHANNELS("Virtual dimmer controller", ManagerType.MANAGER_DIMMER_CHANNELS), VIRTUAL_CONTROLLER_SHUTTER_CHANNELS("Virtual shutter controller", ManagerType.MANAGER_SHUTTER_CHANNELS), CONTROLLER_SIMPLE_COLOUR("Simple colour controller", ManagerType.MANAGER_SIMPLE_COLOUR);

    /**
     * Display label, distinct from the built-in name(): for CONTROLLER_COLOR_CHANNELS this holds
     * "Color controller".
     */
    private final String name;
    /**
     * Every constant passes an enum value here, so this is never null.
     */
    private final ManagerType managerType;

    ControllerType(String name, ManagerType managerType) {
        this.name = name;
        this.managerType = managerType;


    }

    /**
     * Returns the label, not the constant identifier, so it is not suited to valueOf lookups.
     */
    public String getName() {
        return name;
    }

    public ManagerType getManagerType() {
        return managerType;
    }

}
