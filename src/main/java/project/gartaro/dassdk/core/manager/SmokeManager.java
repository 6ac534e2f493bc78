package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.SmokeController;

/**
 * SmokeManager
 * This class handles the list of all SmokeController in the default fixture
 *
 */
public class SmokeManager extends GenericManager<SmokeController>{

    /**
     * Static tag for this manager; the constructor passes its own type argument to the superclass
     * instead.
     */
    public static ManagerType type = ManagerType.MANAGER_SMOKE_CHANNELS;

    public SmokeManager(String managerName, ManagerType type) {
        super(managerName, type);
    }

    /**
     * Call smokeOn method of all the SmokeController
     */
    public void smokeOn(){
        // Locks the shared list so machines are switched on one after another without concurrent
        // edits.
        synchronized (controllersList) {
            for (SmokeController smoke : controllersList) {
                smoke.smokeOn();
            }
        }
    }

    /**
     * Call smokeOff method of all the SmokeController
     */
    public void smokeOff(){
        synchronized (controllersList){
            for(SmokeController smoke: controllersList){
                smoke.smokeOff();
            }
        }
    }

    /**
     * Call smokeVolume method of all the SmokeController
     *
     * @param value The volume of the smoke machine
     */
    public void smokeVolume(int value, int duration, int lockTime){
        // Only the volume reaches each machine; duration and lockTime are taken but not forwarded.
        synchronized (controllersList) {
            for (SmokeController smoke : controllersList) {
                smoke.smokeVolume(value);
            }
        }
    }
}
