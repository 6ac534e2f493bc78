/*
 * Simulates a Stick 5 controller in memory: one scene is created for each scene element in the
 * stick5.xml asset. Button and slider events edit the current scene's hue, saturation and dimmer,
 * or the on/off state. Each handler then calls initLed, which builds a fresh system-status
 * Stick5Request from that state and passes it to the listener stored by setListener. connect
 * selects the first scene and sends the first status.
 */
package com.gartaro.lightpad.core.demo;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.devices.stick5.Stick5;
import project.gartaro.dassdk.devices.stick5.Stick5Request;
import project.gartaro.dassdk.object.CircularArrayList;

public class Stick5Demo extends Stick5
{
    //region -- Attribut --
    private final CircularArrayList<Stick5DemoScene> scenes = new CircularArrayList<>();

    /**
     * Kept in this class; initLed notifies only this field, so statuses are delivered only once
     * setListener has been called.
     */
    private NetworkDevice.NetworkDeviceListener listener = null;

    /**
     * Starts on; the power button toggles it, and any in-range scene button sets it back to true.
     */
    private boolean isOn = true;
    //endregion

    //region -- Constructor --
    public Stick5Demo(Context context)
    {
        super("Stick 5 Demo", null, 80);

        setAuthentified(true);

        try
        {
            initScene(context);
        }
        catch (IOException | JDOMException e)
        {
            // If the asset cannot be read, the stack trace is printed and no scenes are added, and
            // initLed sends nothing while the list is empty.
            System.err.println(Log.getStackTraceString(e));
        }
    }
    //endregion

    //region -- Static --
    public static Stick5Demo newInstance(Context context, Element xml)
    {
        Stick5Demo device = new Stick5Demo(context);
        device.setName(xml.getChildText(NetworkDeviceXml.XML_NODE__NAME));
        device.setAuthentified(true);

        try
        {
            device.initScene(context);
        }
        catch (IOException | JDOMException e)
        {
            System.err.println(Log.getStackTraceString(e));
        }

        return device;
    }

    //endregion

    //region -- Override --
    @Override
    public void setListener(NetworkDevice.NetworkDeviceListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void connect()
    {
        // With scenes loaded, the first becomes current and a status is sent; with none, connect
        // does nothing.
        if(scenes.size() > 0)
        {
            scenes.setCurrentIndex(0);
            initLed();
        }
    }

    @Override
    public void pressPowerButton()
    {
        // updateBlackout sets isOn to the opposite of its argument, so passing isOn toggles the
        // power.
        updateBlackout(isOn);
    }

    @Override
    public void pressSceneButton(Integer button)
    {
        updateScene(button, (byte) 1);
    }

    @Override
    public void longPressButtonScenes(Integer button)
    {
        // A long press acts the same as a short press.
        updateScene(button, (byte) 1);
    }

    @Override
    public void pressHandButton()
    {
        initLed();
    }

    @Override
    public void pressDimmerButton(boolean d)
    {
        // True raises the dimmer and false lowers it.
        if (scenes.size() > 0)
            scenes.current().dimmerValue = step(scenes.current().dimmerValue, d);
        initLed();
    }

    @Override
    public void longPressDimmerButton(boolean d)
    {
        // Long presses and releases change nothing and only resend the current status.
        initLed();
    }

    @Override
    public void releaseDimmerButton(boolean d)
    {
        initLed();
    }

    @Override
    public void pressSaturationButton(boolean b)
    {
        if (scenes.size() > 0)
            scenes.current().saturationValue = step(scenes.current().saturationValue, b);
        initLed();
    }

    @Override
    public void longPressSaturationButton(boolean b)
    {
        initLed();
    }

    @Override
    public void releaseSaturationButton(boolean b)
    {
        initLed();
    }

    @Override
    public void onSlide(int value)
    {
        updateSlider(value);
    }

    @Override
    public void endSlide(int value)
    {
        updateSlider(value);
    }
    //endregion

    //region -- Private --

    private void updateMode()
    {

    }

    private void updatePage()
    {

    }

    // Each press steps a dimmer or saturation value by 10 %, within 0 to 100 %.
    private static int step(int value, boolean up)
    {
        // For example, 95 raised gives 100, and 5 lowered gives 0.
        return Math.max(0, Math.min(100, value + (up ? 10 : -10)));
    }

    private void updateBlackout(boolean update)
    {
        isOn = !update;
        initLed();
    }

    // The hue ring's value, 0 to 1530 for a full turn, is the current scene's colour.
    private void updateSlider(int value)
    {
        if (scenes.size() > 0)
            scenes.current().colorValue = value;
        initLed();
    }

    // A scene button selects its scene and turns the demo on.
    private void updateScene(int index, byte state)
    {
        // An index past the last scene changes nothing, yet the status is still resent.
        if (scenes.size() > index)
        {
            scenes.setCurrentIndex(index);
            isOn = true;
        }
        initLed();
    }

    private void initScene(Context context) throws IOException, JDOMException
    {
        // Without a context no scenes are created. Only the number of scene elements matters: each
        // one adds a scene with the default values.
        if(context != null)
        {
            Document document = new SAXBuilder().build(context.getAssets().open("stick5.xml"));
            Element xmlRoot = document.getRootElement();

            for (Element sceneElement : xmlRoot.getChildren(NetworkDeviceXml.XML_NODE__SCENE))
            {
                scenes.add(new Stick5DemoScene());
            }
        }
    }

    private void initLed()
    {
        if (scenes.size() == 0)
            return;

        // The current scene's LED is the bit of its index in the status frame's scene state, and the
        // colour is its hue (0 to 1530), saturation and dimmer (%); while off both are off.
        Stick5DemoScene scene = scenes.current();
        // For example, hue 765 maps to 765*360/1530 = 180 degrees; the defaults of 50 give about
        // 11.8 degrees at half saturation and half brightness.
        int color = isOn ? Color.HSVToColor(new float[]{scene.colorValue * 360f / 1530, scene.saturationValue / 100f, scene.dimmerValue / 100f}) : Color.BLACK;
        Stick5Request request = new Stick5Request();
        request.valid = true;
        request.opCode = Stick5.opCodeSystemStatus;
        // For example, scene index 2 sets the bit worth 4.
        request.stateScene = isOn ? 1 << scenes.getCurrentIndex() : 0;
        request.redColor = Color.red(color);
        request.greenColor = Color.green(color);
        request.blueColor = Color.blue(color);

        if (listener != null)
            listener.notifyChanges(request);
    }

    //endregion
}
