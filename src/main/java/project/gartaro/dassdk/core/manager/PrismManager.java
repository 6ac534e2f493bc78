/*
 * Sends prism rotation and prism selection commands to every prism controller it holds.
 * getDefaultManager creates a separate instance for each of the plain, rotation and index prism
 * types, so a command reaches only the controllers added to that instance.
 */
package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.PrismController;
import project.gartaro.dassdk.core.ssl.SSLPrismType;

public class PrismManager extends GenericManager<PrismController> {

    //==============================================================================================
    // Class Initializers
    //==============================================================================================

    public PrismManager(String name, ManagerType type) {
        // Declares no static type of its own; the type comes only from the argument.
        super(name,type);
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================
    public void leftRotation(int value) {
        // Each method here holds the list monitor for its whole loop; with an empty list, nothing
        // is sent.
        synchronized (this.controllersList) {

            for (PrismController controller : this.controllersList) {
                controller.leftRotation(value);
            }

        }

    }

    public void rightRotation(int value) {
        synchronized (this.controllersList) {

            for (PrismController controller : this.controllersList) {
                controller.rightRotation(value);
            }

        }

    }

    public void noRotation() {
        synchronized (this.controllersList) {

            for (PrismController controller : this.controllersList) {
                controller.noRotation();
            }

        }
    }

    public void setPrism(SSLPrismType prism) {
        synchronized (this.controllersList) {
            for (PrismController controller : this.controllersList) {
                // The same SSLPrismType object is handed to every controller.
                controller.setPrism(prism);
            }
        }
    }
}
