package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.RollerController;

/**
 * RollerManager
 * This class handles the list of all RollerController in the default fixture
 *
 */
public class RollerManager extends GenericManager<RollerController>{

    public static ManagerType type = ManagerType.MANAGER_ROLLER_CHANNELS;

    public RollerManager(String managerName) {
        super(managerName, type);
    }

    /**
     * Set the pan tilt of all the RollerController
     *
     * @param position The value to move the pan to
     * @param tilt The value to move the tilt to
     */
    public void setRoller(int position, int tilt, boolean lock){
        // Holding the list's lock keeps controllers from being added or removed mid-loop; the lock
        // flag is not passed on.
        synchronized (controllersList) {
            for (RollerController roller : controllersList) {
                // The position argument is what each controller receives as its X roller value.
                roller.setRoller(position, tilt, true);
            }
        }
    }
}
