package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.ShutterController;

/**
 * ShutterManager
 * This class handles the list of all ShutterController in the default fixture
 *
 */
public class ShutterManager extends GenericManager<ShutterController> {

    public static ManagerType type = ManagerType.MANAGER_SHUTTER_CHANNELS;

    protected ShutterManager(String managerName, ManagerType managerType) {
        super(managerName, managerType);
    }

    /**
     * Call strobe method of all the ShutterController
     *
     * @param value The strobe value
     */
    public void strobe(int value){
        // Locks the shared list so the loop never sees it change while every shutter is strobed
        // with one value.
        synchronized (controllersList) {
            for (ShutterController shutter : controllersList) {
                shutter.strobe(value);
            }
        }
    }

    /**
     * Call open method of all the ShutterController
     */
    public void open(){
        // All shutters open under one lock, so a concurrent add or remove waits until the loop
        // ends.
        synchronized (controllersList) {
            for (ShutterController shutter : controllersList) {
                shutter.open();
            }
        }
    }

    /**
     * Call close method of all the ShutterController
     */
    public void close(){
        // Same locking rule as open and strobe; with an empty list this does nothing.
        synchronized (controllersList) {
            for (ShutterController shutter : controllersList) {
                shutter.close();
            }
        }
    }

}
