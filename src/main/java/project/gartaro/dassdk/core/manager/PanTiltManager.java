/*
 * Sends one pan and tilt pair to every pan/tilt controller it holds, holding the list lock for the
 * whole loop.
 */
package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.PanTiltController;

public class PanTiltManager extends GenericManager<PanTiltController> {

    static public ManagerType type = ManagerType.MANAGER_PAN_TILT_CHANNELS;

    //==============================================================================================
    // Class Initializers
    //==============================================================================================

    public PanTiltManager(String name) {
        // Resolves to this class's static type field, which hides GenericManager.type and is set
        // at class initialisation. Because it is public and not final, reassigning it changes the
        // type of managers built afterwards.
        super(name, type);
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================

    public void setPanTilt(int pan, int tilt) {
        synchronized (this.controllersList) {
            for ( PanTiltController controller : this.controllersList) {
                controller.setPanTilt(pan, tilt);
            }
        }
    }
}
