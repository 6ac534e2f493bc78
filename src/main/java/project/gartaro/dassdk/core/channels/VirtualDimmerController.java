package project.gartaro.dassdk.core.channels;

import project.gartaro.dassdk.core.DMXTimer;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.ssl.SSLLibrary;
import project.gartaro.dassdk.core.ssl.SSLType;

/**
 * Drives a fixture's dimming through its colour controller and, while strobing, toggles that
 * dimmer on the DMX timer instead of using a hardware strobe channel.
 */
public class VirtualDimmerController extends DimmerController implements DMXTimer.DMXTimerListener {

    //==============================================================================================
    // Class constants
    //==============================================================================================

    public static final String LOG_TAG = "VirtualDimmerController";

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

    private ColorController colorController;

    //==============================================================================================
    // Class Initializers
    //==============================================================================================

    public VirtualDimmerController(Fixture fixture, SSLType sslType, SSLLibrary sslLibrary,
                                   ColorController colorController_) {
        super(fixture, sslType);

        this.colorController = colorController_;

        // The shortest flash interval becomes three timer periods, 20 * 3 = 60 ms, replacing the
        // 80 set on the field.
        this.minimumFlashInterval = flashPeriod*3;

        // Lamp type is read once here; an LED fixture keeps its dimmer untouched by
        // setVirtualDimmerValue while strobing.
        if (sslLibrary.getLampType().equals("LED")) {
            isLedLampType = true;
        }

        // Registration makes onTimerTick run for this instance from now on, even before strobe is
        // called.
        DMXTimer.addListener(this);
    }

    //==============================================================================================
    // Setters and Getters
    //==============================================================================================

    public void setMaximumStrobeSpeed(int maximumStrobeSpeed) {
        this.maximumStrobeSpeed = maximumStrobeSpeed;
    }

    /**
     * While strobing, non-LED fixtures get the value straight away; LED fixtures only store it as
     * the flash level.
     */
    public void setVirtualDimmerValue(int value, boolean needToUpdate) {

        if (colorController != null) {
            if (virtualStrobeOn) {
                if (!isLedLampType) {
                    colorController.setDimmer(value, needToUpdate);
                }

            } else {
                colorController.setDimmer(value, needToUpdate);
            }

            // The stored flash level is always kept within 0 to 0xFF * 0xFF, whether or not it was
            // sent.
            flashOnValue = clamp(value, MIN_VIRTUAL_DIMMER_VALUE, MAX_VIRTUAL_DIMMER_VALUE);

        }
    }

    //==============================================================================================
    // Public Api
    //==============================================================================================

    public void open(boolean needToUpdate) {
        // Unlike close, open does not check for a null colour controller.
        colorController.isStrobe = false;

        int maxColorControlValue = colorController.getDimmer();
        // The dimmer level is capped at the maximum strobe speed before it is used as the open
        // level.
        if (maxColorControlValue > maximumStrobeSpeed) {
            maxColorControlValue = maximumStrobeSpeed;
        }

        // A zero dimmer level would leave the fixture dark, so full scale 0xFF * 0xFF is used
        // instead.
        int openValue = maxColorControlValue > 0 ?
                maxColorControlValue : MAX_VIRTUAL_DIMMER_VALUE;
        colorController.setDimmer(openValue, needToUpdate);
        this.needToUpdate = needToUpdate;

        virtualStrobeOn = false;
    }

    public void close(boolean needToUpdate) {

        if (colorController != null) {
            colorController.isStrobe = false;
            colorController.setDimmer(0, needToUpdate);
            this.needToUpdate = needToUpdate;

            virtualStrobeOn = false;
        }
    }

    public void strobe(int flashValue, boolean needToUpdate) {
        colorController.isStrobe = true;
        this.needToUpdate = needToUpdate;

        // Higher flashValue gives a shorter interval: 0 maps to 700 ms and maximumStrobeSpeed maps
        // to minimumFlashInterval.
        currentFlashInterval = interpolateBounded(maximumFlashInterval, minimumFlashInterval, 0,
                maximumStrobeSpeed, flashValue);

        virtualStrobeOn = true;
    }

    // The flashes are applied straight to the colour controller: its setDimmer holds levels back
    // while isStrobe is set.
    public void flashOn() {
        colorController.applyDimmer(flashOnValue, true);
    }

    public void flashOff() {
        colorController.applyDimmer(flashOffValue, true);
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
    // GenericController Class Overrides
    //==============================================================================================
    /**
     * A virtual dimmer has no dimmer channel: its level goes to the colour controller.
     */
    @Override
    public void setDimmer(int dimmer, boolean updateFixture) {
        setVirtualDimmerValue(dimmer, updateFixture);
    }

    @Override
    public int getDimmer() {
        return colorController.getDimmer();
    }

    //==============================================================================================
    // DMXTimer class Callback
    //==============================================================================================
    @Override
    public void onTimerTick(int ignored) {
        if (virtualStrobeOn) {
            timerTickCount += 1;

            /**
             *  When is need to send a strobe command then is gonna send multiples times the same
             *  rounded value between on and off to fill the minimum strobe command lenght to guarantee
             *  that the fixture set the strobe, this mean we need to count how many commands we send
             *  to set the value on minimum strobe time is 2 commands, before set a new value
             *  is reasonable to send two times a value to synchronize correctly
             */
            if (timerTickCount >= (currentFlashInterval / 40.0)) {
                // Once due, the on value is sent on two ticks in a row and the off value on the
                // third, after which counting starts over.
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
