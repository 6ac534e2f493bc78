package project.gartaro.dassdk.core.manager;

import project.gartaro.dassdk.core.channels.IrisController;

/**
 * Iris commands go to every registered controller. The overloads without a flag force a send, and
 * those without a value use 0xFF * 0xFF.
 */
public class IrisManager extends GenericManager<IrisController> {

    //==============================================================================================
    // Class Initializers
    //==============================================================================================
    public IrisManager(String name, ManagerType type) {
        super(name,type);
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================
    /**
     * Call open method on controllers associated for this manager with max value and a forcesend
     * value as true
     */
    public void open() {
        // Same as open(0xFF * 0xFF, true).
        open(true);
    }

    /**
     * Call open method on controllers associated for this manager with max value
     * @param forceSend a flag to know if this change on controller need a directly send value
     */
    public void open(boolean forceSend) {
        open(0xFF * 0xFF, forceSend);
    }

    /**
     * Call open method on controllers associated for this manager with specifical value
     * @param maxValue An specifical max value for open the iris
     */
    public void open(int maxValue) {
        open(maxValue, true);
    }

    /**
     * Call open method on controllers associated for this manager with specifical value
     * @param maxValue An specifical max value for open the iris
     * @param forceSend A flag used to know if this change on controller need a directly send value
     */
    public void open(int maxValue, boolean forceSend) {
        // Every open and close overload ends up here while holding the list lock.
        synchronized (this.controllersList) {
            for (IrisController controller : this.controllersList) {
                controller.open(maxValue, forceSend);
            }
        }
    }

    /**
     * Closes the iris on controllers associated for this manager with send command
     */
    public void close() {
        close(true);
    }
    /**
     * Closes the iris by calling open with a value of 0 on controllers associated for this manager
     * @param forceSend a flag to know if this change on controller need a directly send value
     */
    public void close(boolean forceSend) {
        // Closing is the same as opening with a value of 0; there is no separate close on the
        // controller.
        this.open(0, forceSend);
    }

    /**
     * Call pulseOpen method on controllers associated for this manager with max value and send
     * command
     */
    public void pulseOpen() {
        pulseOpen(true);
    }

    /**
     * Call pulseOpen on controllers associated for this manager with max value
     * @param forceSend a flag to know if this change on controller need a directly send value
     */
    public void pulseOpen(boolean forceSend) {
        // Pulse commands use full scale 0xFF * 0xFF unless a value is given.
        pulseOpen(0xFF * 0xFF, forceSend);
    }

    /**
     * Call pulseOpen on controllers associated for this manager with specific value
     * @param maxValue An specifical max value for open the iris
     */
    public void pulseOpen(int maxValue) {
        pulseOpen(maxValue, true);
    }

    /**
     * Call pulseOpen on controllers associated for this manager with specific value
     * @param maxValue An specifical max value for open the iris
     * @param forceSend a flag to know if this change on controller need a directly send value
     */
    public void pulseOpen(int maxValue, boolean forceSend) {
        synchronized (this.controllersList) {
            for (IrisController controller : this.controllersList) {
                controller.pulseOpen(maxValue, forceSend);
            }
        }
    }

    /**
     * Call pulseClose method on controllers associated for this manager with max value and send
     * command
     */
    public void pulseClose() {
        pulseClose(true);
    }

    /**
     * Call pulseClose on controllers associated for this manager with max value
     * @param forceSend A flag to know if this change on controller need a directly send value
     */
    public void pulseClose(boolean forceSend) {
        pulseClose(0xFF * 0xFF, forceSend);
    }

    /**
     * Call pulseClose on controllers associated for this manager with specific value
     * @param maxValue An specifical max value for close the iris
     */
    public void pulseClose(int maxValue) {
        pulseClose(maxValue, true);
    }

    /**
     * Call pulseClose on controllers associated for this manager with specific value
     * @param maxValue An specifical max value for close the iris
     * @param forceSend A flag to know if this change on controller need a directly send value
     */
    public void pulseClose(int maxValue, boolean forceSend) {
        synchronized (this.controllersList) {
            for (IrisController controller : this.controllersList) {
                controller.pulseClose(maxValue, forceSend);
            }
        }
    }

    /**
     * Call pulseRandom method on controllers associated for this manager with max value and send
     * command
     */
    public void pulseRandom() {
        pulseRandom(true);
    }

    /**
     * Call pulseRandom on controllers associated for this manager with max value
     * @param forceSend A flag to know if this change on controller need a directly send value
     */
    public void pulseRandom(boolean forceSend) {
        // pulseRandom follows the same defaults: full scale and a forced send.
        pulseRandom(0xFF * 0xFF, forceSend);
    }

    /**
     * Call pulseRandom on controllers associated for this manager with specific value
     * @param maxValue An specifical max value for pulse Randomly the iris
     */
    public void pulseRandom(int maxValue) {
        pulseRandom(maxValue, true);
    }

    /**
     * Call pulseRandom on controllers associated for this manager with specific value
     * @param maxValue An specifical max value for pulse Randomly the iris
     * @param forceSend A flag to know if this change on controller need a directly send value
     */
    public void pulseRandom(int maxValue, boolean forceSend) {
        synchronized (this.controllersList) {
            for (IrisController controller: this.controllersList) {
                controller.pulseRandom(maxValue, forceSend);
            }
        }
    }
}
