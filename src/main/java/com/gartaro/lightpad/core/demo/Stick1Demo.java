/*
 * Simulates a Stick1 controller without hardware, turning button and slider events into
 * RequestStick1 commands that are passed to the registered listener. Pages and their scenes are
 * built from the bundled stick1.xml asset at construction, and each scene keeps its own dimmer,
 * speed and color slider values. Pushes on prev, next and select only move state (page index or
 * mode), and the matching release sends the commands, so pushes and releases must come in pairs.
 * connect() resets to the first page and scene and replays the whole LED state through updatePage
 * and updateMode. The private update methods all return early when no pages were loaded, while the
 * on/off release still sends its own command.
 */
package com.gartaro.lightpad.core.demo;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.devices.stick1.RequestStick1;
import project.gartaro.dassdk.devices.stick1.Stick1;
import project.gartaro.dassdk.object.CircularArrayList;

public class Stick1Demo extends Stick1 {

    /**
     * Selects what the slider drives; pushButtonSelect cycles DIMMER, SPEED, COLOR and back to
     * DIMMER.
     */
    enum Stick1Mode {DIMMER, SPEED, COLOR}

    /**
     * One entry per page element in stick1.xml; it stays empty when no context is given or the
     * asset cannot be opened, which turns every update method into a no-op.
     */
    private final CircularArrayList<Stick1DemoPage> pages = new CircularArrayList<>();
    /**
     * Receives every command; while it is null, commands are still built but then dropped.
     */
    private Stick1Listener listener = null;
    private Stick1Mode currentMode = Stick1Mode.DIMMER;
    /**
     * Starts true, so the first on/off release turns the demo off and sends a blackout with state
     * 1.
     */
    private boolean isOn = true;

    /**
     * Only the name child of the given element is read; the page and scene layout always comes
     * from the asset.
     */
    public static Stick1Demo newInstance(Context context, Element xml) {
        Stick1Demo stick = new Stick1Demo(context);
        stick.setName(xml.getChildText(NetworkDeviceXml.XML_NODE__NAME));
        return stick;
    }

    public Stick1Demo(Context context) {
        super("Stick 1 Demo", null);
        setAuthentified(true);
        // Load failures are only printed, so the demo keeps whatever pages were added before the
        // error, which is none if the asset could not be opened.
        try {
            initScene(context);
        } catch (IOException | JDOMException e) {
            System.err.println(Log.getStackTraceString(e));
        }
        setSerialNumber(-2);
    }

    /**
     * Each page element becomes a page holding one default scene per scene element. Nothing inside
     * a scene element is read, so every scene starts at 50 for all three values, and a null
     * context leaves the list untouched.
     */
    private void initScene(Context context) throws IOException, JDOMException {
        if (context != null) {
            InputStream inputStream = context.getAssets().open("stick1.xml");
            Document doc = new SAXBuilder().build(inputStream);
            Element xml = doc.getRootElement();

            // Cleared so that a repeated call replaces the pages instead of appending a second
            // set.
            pages.clear();
            for (Element elementPage : xml.getChildren(NetworkDeviceXml.XML_NODE__PAGE)) {
                Stick1DemoPage page = new Stick1DemoPage();
                for (Element elementScene : elementPage.getChildren(NetworkDeviceXml.XML_NODE__SCENE)) {
                    Stick1DemoScene scene = new Stick1DemoScene();
                    page.addScene(scene);
                }
                pages.add(page);
            }
        }
    }


    @Override
    public void setListener(Stick1Listener listener) {
        this.listener = listener;
    }

    @Override
    public void connect() {
        // The page index is reset even with no pages, but resetting the scene index and replaying
        // the LEDs need at least one page.
        pages.setCurrentIndex(0);
        if (pages.size() > 0) {
            pages.current().getScenes().setCurrentIndex(0);
            initLed();
        }
    }

    /**
     * Sends the page command together with its scene and slider value, then the mode command and
     * the stored value for the current mode again.
     */
    private void initLed() {
        updatePage();
        updateMode();
    }


    @Override
    public void pushButtonOnOff() {
    }

    @Override
    public void releaseButtonOnOff() {
        // Toggled before sending, so the checks below see the new state.
        isOn = !isOn;

        RequestStick1 cmd = new RequestStick1();
        cmd.valid = true;
        cmd.opCode = ByteBuffer.wrap(new byte[]{0x00, 0x6B}).getShort(); // 107
        cmd.mode = ByteBuffer.wrap(new byte[]{0x00, 0x00}).getShort();
        cmd.state = ByteBuffer.wrap(new byte[]{0x00, 0x00}).getShort();

        if (listener != null) {
            listener.notifyChanges(cmd);
        }

        // Switching back on replays the full LED state before the blackout is cleared with state
        // 0; switching off only sends the blackout with state 1.
        if (isOn) {
            initLed();
        }
        updateBlackout(!isOn);
    }

    @Override
    public void pushButton1() {
    }

    @Override
    public void pushButton2() {
    }

    @Override
    public void pushButton3() {
    }

    @Override
    public void pushButton4() {
    }

    @Override
    public void pushButton5() {
    }

    @Override
    public void pushButton6() {
    }

    @Override
    public void pushButton7() {
    }

    @Override
    public void pushButton8() {
    }

    /**
     * Buttons 1 to 8 map to scene indexes 0 to 7 and send one bit each, from 0x01 up to 0x80, as
     * the state.
     */
    @Override
    public void releaseButton1() {
        updateScene(1, (byte) 0x01);
    }

    @Override
    public void releaseButton2() {
        updateScene(2, (byte) 0x02);
    }

    @Override
    public void releaseButton3() {
        updateScene(3, (byte) 0x04);
    }

    @Override
    public void releaseButton4() {
        updateScene(4, (byte) 0x08);
    }

    @Override
    public void releaseButton5() {
        updateScene(5, (byte) 0x10);
    }

    @Override
    public void releaseButton6() {
        updateScene(6, (byte) 0x20);
    }

    @Override
    public void releaseButton7() {
        updateScene(7, (byte) 0x40);
    }

    @Override
    public void releaseButton8() {
        updateScene(8, (byte) 0x80);
    }


    /**
     * Push only moves the page; the release then sends the page and its scene so the LEDs follow
     * the change.
     */
    @Override
    public void pushButtonPrev() {
        if (pages.size() == 0) {
            return;
        }
        pages.previous();
    }

    @Override
    public void releaseButtonPrev() {
        if (pages.size() == 0) {
            return;
        }
        updatePage();
    }

    @Override
    public void pushButtonNext() {
        if (pages.size() == 0) {
            return;
        }
        pages.next();
    }

    @Override
    public void releaseButtonNext() {
        if (pages.size() == 0) {
            return;
        }
        updatePage();
    }

    /**
     * Only the mode changes here; releaseButtonSelect sends it along with the stored value for the
     * new mode.
     */
    @Override
    public void pushButtonSelect() {
        if (currentMode == Stick1Mode.DIMMER) {
            currentMode = Stick1Mode.SPEED;
        } else if (currentMode == Stick1Mode.SPEED) {
            currentMode = Stick1Mode.COLOR;
        } else if (currentMode == Stick1Mode.COLOR) {
            currentMode = Stick1Mode.DIMMER;
        }
    }

    @Override
    public void releaseButtonSelect() {
        updateMode();
    }

    @Override
    public void beganSlide(int position) {
    }

    /**
     * Every intermediate position is sent, exactly as at the end of a slide.
     */
    @Override
    public void onSlide(int position) {
        endSlide(position);
    }

    @Override
    public void endSlide(int position) {
        updateSlider(position);
    }

    // PRIVATE
    private void updateBlackout(boolean state) {
        if (pages.size() == 0) {
            return;
        }

        RequestStick1 cmd = new RequestStick1();
        cmd.valid = true;
        cmd.opCode = ByteBuffer.wrap(new byte[]{0x00, 0x66}).getShort(); // 102
        cmd.mode = ByteBuffer.wrap(new byte[]{0x00, 0x00}).getShort();
        // Blackout is state 1, and clearing it is state 0.
        cmd.state = ByteBuffer.wrap(new byte[]{0x00, (state ? (byte) 0x01: (byte) 0x00)}).getShort();

        if (listener != null) {
            listener.notifyChanges(cmd);
        }
    }

    /**
     * Stores the position in the current scene under the current mode, then sends it scaled by
     * ten. The mode numbers used here (DIMMER 2, SPEED 2, COLOR 1) differ from those sent by
     * updateMode.
     */
    private void updateSlider(int position) {
        if (pages.size() == 0) {
            return;
        }

        if (pages.current().getScenes().size() > 0) {
            Stick1DemoScene sceneDemo = pages.current().getScenes().current();

            int mode = 0;

            switch (currentMode) {
                case DIMMER:
                    mode = 2;
                    sceneDemo.dimmerValue = position;
                    break;
                case SPEED:
                    mode = 2;
                    sceneDemo.speedValue = position;
                    break;
                case COLOR:
                    mode = 1;
                    sceneDemo.colorValue = position;
                    break;
            }


            // Position 50 gives 500, which splits into high byte 1 and low byte 244; getShort
            // reads these back big-endian as 500.
            int value = position * 10;

            RequestStick1 cmd = new RequestStick1();
            cmd.valid = true;
            cmd.opCode = ByteBuffer.wrap(new byte[]{0x00, 0x6A}).getShort(); // 106
            cmd.mode = ByteBuffer.wrap(new byte[]{0x00, (byte) mode}).getShort();
            // value split into high and low byte
            final byte highByte = (byte) (value / 256);
            final byte lowByte = (byte) (value % 256);
            cmd.state = ByteBuffer.wrap(new byte[]{highByte, lowByte}).getShort();

            if (listener != null) {
                listener.notifyChanges(cmd);
            }
        }
    }

    /**
     * Sends the mode as 0, 1 or 2 in the state, then replays the current scene's stored value for
     * that mode through endSlide, so the slider matches the new mode.
     */
    private void updateMode() {
        if (pages.size() == 0) {
            return;
        }

        Stick1DemoScene sceneDemo = pages.current().getScenes().current();

        int mode = 0;
        int value = 0;

        switch (currentMode) {
            case DIMMER:
                value = sceneDemo.dimmerValue;
                mode = 0;
                break;
            case SPEED:
                value = sceneDemo.speedValue;
                mode = 1;
                break;
            case COLOR:
                value = sceneDemo.colorValue;
                mode = 2;
                break;
        }

        RequestStick1 cmd = new RequestStick1();
        cmd.valid = true;
        cmd.opCode = ByteBuffer.wrap(new byte[]{0x00, 0x69}).getShort(); // 105
        cmd.mode = ByteBuffer.wrap(new byte[]{0x00, 0x00}).getShort();
        cmd.state = ByteBuffer.wrap(new byte[]{0x00, (byte) mode}).getShort();

        if (listener != null) {
            listener.notifyChanges(cmd);
        }

        endSlide(value);
    }

    // mode is the bit flag of the scene's button, sent as the state
    private void updateScene(int button, final byte mode) {
        if (pages.size() == 0) {
            return;
        }

        // A button beyond the page's scene count sends nothing: with 3 scenes, button 5 checks 3 >
        // 4 and stops.
        if (pages.current().getScenes().size() > button - 1) {
            final Stick1DemoScene sceneDemo = pages.current().getScenes().get(button - 1);

            RequestStick1 cmd = new RequestStick1();
            cmd.valid = true;
            cmd.opCode = ByteBuffer.wrap(new byte[]{0x00, 0x67}).getShort(); // 103
            cmd.mode = ByteBuffer.wrap(new byte[]{0x00, 0x00}).getShort();
            cmd.state = ByteBuffer.wrap(new byte[]{0x00, mode}).getShort();

            if (listener != null) {
                listener.notifyChanges(cmd);
            }

            // After the scene command, that scene's stored value for the current mode is sent
            // again as the slider position.
            int value = 0;

            switch (currentMode) {
                case DIMMER:
                    value = sceneDemo.dimmerValue;
                    break;
                case SPEED:
                    value = sceneDemo.speedValue;
                    break;
                case COLOR:
                    value = sceneDemo.colorValue;
                    break;
            }

            endSlide(value);
        }
    }

    /**
     * Sends the page number, then sends the scene button for the page's current scene index along
     * with its slider value.
     */
    private void updatePage() {
        if (pages.size() == 0) {
            return;
        }

        Stick1DemoPage page = pages.current();
        // Page numbers are 1-based, so index 0 is sent as page 1.
        int currentPageIndex = pages.getCurrentIndex() + 1;

        RequestStick1 cmd = new RequestStick1();
        cmd.valid = true;
        cmd.opCode = ByteBuffer.wrap(new byte[]{0x00, 0x68}).getShort(); // 104
        cmd.mode = ByteBuffer.wrap(new byte[]{0x00, 0x00}).getShort();
        cmd.state = ByteBuffer.wrap(new byte[]{0x00, (byte) currentPageIndex}).getShort();

        if (listener != null) {
            listener.notifyChanges(cmd);
        }

        int currentSceneIndex = page.getScenes().getCurrentIndex();
        switch (currentSceneIndex) {
            case 0:
                updateScene(1, (byte) 0x01);
                break;
            case 1:
                updateScene(2, (byte) 0x02);
                break;
            case 2:
                updateScene(3, (byte) 0x04);
                break;
            case 3:
                updateScene(4, (byte) 0x08);
                break;
            case 4:
                updateScene(5, (byte) 0x10);
                break;
            case 5:
                updateScene(6, (byte) 0x20);
                break;
            case 6:
                updateScene(7, (byte) 0x40);
                break;
            case 7:
                updateScene(8, (byte) 0x80);
                break;
            // Scene indexes past 7 fall back to button 1.
            default:
                updateScene(1, (byte) 0x01);
                break;
        }
    }
}
