package com.gartaro.lightpad.core.demo;

import android.content.Context;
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
     * This private field shadows any listener held by the parent class; setListener stores the
     * listener only here.
     */
    private NetworkDevice.NetworkDeviceListener listener = null;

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
            // Load errors are printed and leave the scene list empty, so connect does nothing.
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
            // The constructor has already run initScene and this list is never cleared, so every
            // scene is added twice.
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
        // With no scenes there is nothing to select, so connect does nothing.
        if(scenes.size() > 0)
        {
            scenes.setCurrentIndex(0);
            initLed();
        }
    }
    //endregion

    //region -- Private --

    private void updateMode()
    {

    }

    private void updatePage()
    {

    }

    private void updateBlackout(boolean update)
    {

    }

    private void updateSlider(int index)
    {

    }

    private void updateScene(int index, byte state)
    {
    }

    private void initScene(Context context) throws IOException, JDOMException
    {
        // A null context skips loading and leaves the scene list empty.
        if(context != null)
        {
            Document document = new SAXBuilder().build(context.getAssets().open("stick5.xml"));
            Element xmlRoot = document.getRootElement();

            Stick5DemoScene tmpScene;

            for (Element sceneElement : xmlRoot.getChildren(NetworkDeviceXml.XML_NODE__SCENE))
            {
                // Only the number of scene elements is used; their attributes are ignored.
                tmpScene = new Stick5DemoScene();
                scenes.add(tmpScene);
            }
        }
    }

    private void initLed()
    {
        // The current scene's LED is the bit of its index in the status frame's scene state.
        Stick5Request request = new Stick5Request();
        request.valid = true;
        request.opCode = Stick5.opCodeSystemStatus;
        request.stateScene = 1 << scenes.getCurrentIndex();

        if (listener != null)
            listener.notifyChanges(request);
    }

    //endregion
}
