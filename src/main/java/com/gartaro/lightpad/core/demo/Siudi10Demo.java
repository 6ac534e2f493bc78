/*
 * Fakes a Siudi10 device. It keeps its own listener, adds one placeholder scene per scene element
 * of the siudi10.xml asset, and answers connect and changesScene by updating one request and
 * passing it to that listener. Scenes load only when a context is given. The three-argument
 * constructor loads nothing and sets no authentication, so newInstance does both itself.
 * setListener must run before connect or changesScene.
 */
package com.gartaro.lightpad.core.demo;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.devices.siudi10.Siudi10;
import project.gartaro.dassdk.devices.siudi10.Siudi10Request;
import project.gartaro.dassdk.object.CircularArrayList;

public class Siudi10Demo extends Siudi10
{

    /**
     * Set only through the setListener override below; until then it is null and notifying through
     * it throws.
     */
    private NetworkDevice.NetworkDeviceListener listener = null;
    /**
     * Only the number of entries matters here: connect reads its size to choose the first scene.
     */
    private final CircularArrayList<Stick5DemoScene> scenes = new CircularArrayList<>();

    Siudi10Request request = new Siudi10Request();

    public Siudi10Demo(Context context)
    {
        // No address is given, so nothing here opens a connection.
        super("Suidi10 Demo", null, 80);
        this.setAuthentified(true);

        try
        {
            this.initScene(context);
        }
        catch (IOException | JDOMException e)
        {
            System.err.println(Log.getStackTraceString(e));
        }
    }

    public static Siudi10Demo newInstance(Context context, final Element args)
    {
        // Built without the context, so the asset is loaded once, by the initScene below.
        Siudi10Demo device = new Siudi10Demo("Suidi10 Demo", null, 80);
        device.setName(args.getChildText(NetworkDeviceXml.XML_NODE__NAME));
        // Needed because the three-argument constructor does not set authentication.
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

    public Siudi10Demo(final String name, InetAddress ip, int port)
    {
        super(name, ip, port);
    }

    @Override
    public void setListener(NetworkDevice.NetworkDeviceListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void connect()
    {
        // currentScene is set to 1 below even when no scenes were loaded.
        if (scenes.size() > 0)
            scenes.setCurrentIndex(0);

        request.currentScene = 1;
        request.valid = true;
        listener.notifyChanges(request);
    }

    private void initScene(Context context) throws IOException, JDOMException
    {
        // A null context loads no scenes and raises no error.
        if (context != null)
        {
            SAXBuilder builder = new SAXBuilder();
            Document document = builder.build(context.getAssets().open("siudi10.xml"));
            Element root = document.getRootElement();
            List<Element> allScenes = root.getChildren(NetworkDeviceXml.XML_NODE__SCENE);
            for (Element current : allScenes)
            {
                // Takes nothing from the element; each scene starts with its own defaults.
                scenes.add(new Stick5DemoScene());
            }
        }
    }

    @Override
    public void changesScene(int id)
    {

        // id is stored as given, with no check against the loaded scenes.
        request.currentScene = id;
        listener.notifyChanges(request);
    }

    @Override
    public void resetScene(int id)
    {

    }

    @Override
    public void pauseScene(int id)
    {

    }

    @Override
    public void editDimmer(int value, int index)
    {

    }
}
