/*
 * Sends dimmer commands to the dimmer controllers it holds, each call holding the list lock for
 * its whole loop. Strobe, open and close reach only VirtualDimmerController instances, which route
 * levels into their fixture's colour controller and run their flashes off the DMX timer.
 */
package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.ControllerType;
import project.gartaro.dassdk.core.channels.DimmerController;
import project.gartaro.dassdk.core.channels.VirtualDimmerController;

/**
 * {@link GenericManager} extention, it has an specialized API to meet the needs for this type of
 * control
 */
public class DimmerManager extends GenericManager<DimmerController> {

    //==============================================================================================
    // Class Initializers
    //==============================================================================================
    protected DimmerManager(String name, ManagerType type) {
        // Protected, so outside this package only a subclass can construct one; getDefaultManager
        // builds the default using the type's display name as the manager name.
        super(name, type);
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================
    public void setDimmer(int value) {
        synchronized (controllersList) {
            for (DimmerController controller : controllersList) {
                controller.setDimmer(value);
            }
        }
    }

    /**
     * Strobes the virtual dimmers of fixtures that have no shutter channel
     */
    public void strobe(int value, boolean needToUpdate_) {
        synchronized (controllersList) {
            for (DimmerController controller : controllersList) {
                // A virtual dimmer strobes only when its fixture has no shutter channel
                // controllers; plain DimmerControllers are never strobed here.
                if (controller instanceof VirtualDimmerController &&
                        controller.getFixture().getControllers(ControllerType.CONTROLLER_SHUTTER_CHANNELS).isEmpty()) {
                    ((VirtualDimmerController) controller).strobe(value, needToUpdate_);
                }
            }
        }
    }

    public void open(boolean needToUpdate_) {
        synchronized (controllersList) {
            for (DimmerController controller : controllersList) {
                // Unlike strobe, open and close do not check for a shutter controller. Both clear
                // the colour controller's strobe flag and stop the virtual strobe, so the next
                // timer tick sends no flash.
                if (controller instanceof VirtualDimmerController) {
                    ((VirtualDimmerController) controller).open(needToUpdate_);
                }
            }
        }
    }

    public void close(boolean needToUpdate_) {
        synchronized (controllersList) {
            for (DimmerController controller : controllersList) {
                if (controller instanceof VirtualDimmerController) {
                    ((VirtualDimmerController) controller).close(needToUpdate_);
                }
            }
        }
    }
}
