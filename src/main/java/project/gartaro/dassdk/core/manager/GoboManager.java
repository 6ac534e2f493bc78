package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.GoboController;

/**
 * Sends gobo rotation commands to every registered gobo controller.
 */
public class GoboManager extends GenericManager<GoboController> {

    //==============================================================================================
    // Class Initializers
    //==============================================================================================

    public GoboManager(String name, ManagerType type) {
        super(name, type);
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================
    /**
     * Call the gobo controller left rotation method at this controller
     */
    public void leftRotation(int value) {
        // Each call holds the list lock while it loops over the controllers.
        synchronized (this.controllersList) {

            for (GoboController controller : controllersList) {

                controller.leftRotation(value);

            }

        }
    }

    /**
     * Call the gobo controller right rotation method at this controller
     */
    public void rightRotation(int value) {
        synchronized (this.controllersList) {

            for (GoboController controller : this.controllersList) {

                controller.rightRotation(value);

            }

        }
    }

    /**
     * Call the gobo controller No Rotation at this controller
     */
    public void noRotation() {
        synchronized (this.controllersList) {

            for (GoboController goboController : this.controllersList) {

                goboController.noRotation();

            }

        }
    }
}
