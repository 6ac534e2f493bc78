package project.gartaro.dassdk.core.channels;

import project.gartaro.dassdk.core.DMXTimer;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.ssl.SSLLibrary;
import project.gartaro.dassdk.core.ssl.SSLType;

/**
 * Gives a shutter to fixtures without one by driving their dimmer controller; the timer flashing
 * only runs for LED fixtures.
 */
public class VirtualShutterController extends ShutterController implements DMXTimer.DMXTimerListener {

    //==============================================================================================
    // Class constants
    //==============================================================================================

    public static final String LOG_TAG = "VirtualShutterControl.";

    //==============================================================================================
    // Class members
    //==============================================================================================

    private boolean virtualStrobeOn = false;
    private int maximumStrobeSpeed = 0xFF * 0xFF;
    private boolean needToUpdate = false;

    private long maximumFlashInterval = 700;//in ms
    private long minimumFlashInterval = 80;//in ms
    private long currentFlashInterval = 80;//in ms
    private long flashPeriod = 20;//in ms

    private int timerTickCount = 0;
    private int strobeTimerTickCount = 0;

    private boolean isLedLampType = false;

    private int flashOnValue = MAX_VIRTUAL_DIMMER_VALUE;
    private int flashOffValue = 0;

    private DimmerController dimmerController;

    //==============================================================================================
    // Class Initializers
    //==============================================================================================

    public VirtualShutterController(Fixture fixture, SSLType sslType, SSLLibrary sslLibrary,
                                    DimmerController dimmerController_) {
        super(fixture, sslType);

        this.dimmerController = dimmerController_;

        // As in the dimmer version, the minimum interval becomes 20 * 3 = 60 ms.
        this.minimumFlashInterval = flashPeriod * 3;

        if (sslLibrary.getLampType().equals("LED")) {
            isLedLampType = true;
        }

        DMXTimer.addListener(this);
    }

    //==============================================================================================
    // Setters and Getters
    //==============================================================================================

    public void setVirtualDimmerValue(boolean needToUpdate, int value) {

        if (dimmerController != null) {
            // The value is sent only when not strobing, not an LED fixture, and needToUpdate is
            // true; needToUpdate is also passed on as the update flag.
            if (!virtualStrobeOn && !isLedLampType && needToUpdate) {
                dimmerController.setDimmer(value, needToUpdate);
            }

            // The flash level is stored clamped to 0 to 0xFF * 0xFF even when nothing is sent.
            flashOnValue = clamp(value, MIN_VIRTUAL_DIMMER_VALUE, MAX_VIRTUAL_DIMMER_VALUE);
        }
    }

    public void setMaximumStrobeSpeed(int maximumStrobeSpeed) {
        this.maximumStrobeSpeed = maximumStrobeSpeed;
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================
    @Override
    public void open(boolean needToUpdate) {
        // Neither open nor close checks for a null dimmer controller.
        dimmerController.isStrobe(false);
        // A zero dimmer value is replaced by full scale 0xFF * 0xFF so that opening lights the
        // fixture.
        dimmerController.setDimmer(dimmerController.getValueController() > 0 ?
                dimmerController.getValueController() : MAX_VIRTUAL_DIMMER_VALUE, needToUpdate);
        this.needToUpdate = needToUpdate;

        virtualStrobeOn = false;
    }

    @Override
    public void close(boolean needToUpdate) {
        dimmerController.isStrobe(false);
        dimmerController.setDimmer(0, needToUpdate);
        this.needToUpdate = needToUpdate;

        virtualStrobeOn = false;
    }

    @Override
    public void strobe(int flashValue, boolean needToUpdate) {
        dimmerController.isStrobe(true);
        this.needToUpdate = needToUpdate;

        // Maps flashValue from 0 to maximumStrobeSpeed onto 700 ms down to the minimum interval.
        currentFlashInterval = interpolateBounded(maximumFlashInterval, minimumFlashInterval, 0,
                maximumStrobeSpeed, flashValue);

        virtualStrobeOn = true;
    }

    private void flashOn() {
        dimmerController.setDimmer(flashOnValue, true);
    }

    private void flashOff() {
        dimmerController.setDimmer(flashOffValue, true);
    }

    @Override
    public void onDataChange(int universe, int address, byte value) {
        //Do nothing
    }

    @Override
    public void onDataChange(int universe, int[] values) {
        //Do nothing
    }

    //==============================================================================================
    // DMXTimer class Callback
    //==============================================================================================
    @Override
    public void onTimerTick(int ignored) {
        if (virtualStrobeOn) {
            // Non-LED fixtures get the strobe flag set but are never toggled by this timer.
            if (isLedLampType) {

                timerTickCount += 1;

                /**
                 *  When is need to send a strobe command then is gonna send multiples times the same
                 *  rounded value between on and off to fill the minimum strobe command lenght to guarantee
                 *  that the fixture set the strobe, this mean we need to count how many commands we send
                 *  to set the value on minimum strobe time is 2 commands, before set a new value
                 *  is reasonable to send two times a value to synchronize correctly
                 */
                if (timerTickCount >= (currentFlashInterval / 40.0)) {
                    if (strobeTimerTickCount < 2) {
                        strobeTimerTickCount += 1;
                        flashOn();//turn on
                    } else {
                        flashOff();//turn off
                        timerTickCount = 0;
                        strobeTimerTickCount = 0;
                    }
                }
            }
        }
    }
}
