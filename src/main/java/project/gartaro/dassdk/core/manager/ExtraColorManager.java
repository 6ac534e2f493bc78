package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.ExtraColorController;

/**
 * Sends the extra colour channels (UV, white, amber and two more) to every registered controller.
 */
public class ExtraColorManager extends GenericManager<ExtraColorController> {

    static public ManagerType type = ManagerType.MANAGER_EXTRA_COLOR_CHANNELS;

    //==============================================================================================
    // Class Initializers
    //==============================================================================================

    /**
     * {@link GenericManager}'s Constructor for this class
     * @param name for this manager
     */
    public ExtraColorManager(String name) {
        super(name, ManagerType.MANAGER_EXTRA_COLOR_CHANNELS);
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================
    /**
     * Calls the extra color controller for this manager in set extra colour method
     */
    public void setExtraColours(final int uv, final int white, final int amber,
                                final int coldWhite, final int warmWhite) {
        // All five values are passed to each controller while the list lock is held; UV goes to the
        // channels that are none of the listed whites (the colour temperature slot).
        synchronized (controllersList) {

            for (ExtraColorController controller : controllersList) {

                controller.setExtraColours(white, coldWhite, warmWhite, uv, amber);

            }

        }
    }
}
