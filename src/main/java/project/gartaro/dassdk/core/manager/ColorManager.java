/*
 * Groups colour controllers and pushes one RGB triple to each of them.
 * GenericManager.getDefaultManager builds the default instance the first time
 * MANAGER_COLOR_CHANNELS is requested.
 */
package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.ColorController;

public class ColorManager extends GenericManager<ColorController> {

    /**
     * This public static field hides GenericManager.type; the constructor passes the constant
     * directly and does not read it.
     */
    static public ManagerType type = ManagerType.MANAGER_COLOR_CHANNELS;

    //==============================================================================================
    // Class Initializers
    //==============================================================================================

    public ColorManager(String name) {
        super(name, ManagerType.MANAGER_COLOR_CHANNELS);
    }



    //==============================================================================================
    // Public Api
    //==============================================================================================
    public void setRGB(int r, int g, int b) {
        // Holds the list's own monitor for the whole loop, the same lock that addControllers and
        // removeAllControllersForFixture take on this list.
        synchronized (this.controllersList) {
            for (ColorController controller : this.controllersList) {
                controller.setRGB(r, g, b);
            }
        }
    }
}
