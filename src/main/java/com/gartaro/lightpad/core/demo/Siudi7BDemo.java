/*
 * Fakes a Siudi7B device from the siudi7.xml asset. Each page element becomes a page holding one
 * placeholder scene per scene element, so only the counts come from the file. connect selects the
 * first page and reports scene 1. triggerScene treats zoneNumber as a page position and checks
 * sceneId against that page's scene count, then notifies the inherited listener with the shared
 * request, so a listener must be set first.
 */
package com.gartaro.lightpad.core.demo;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.devices.siudi7b.RequestSiudi7B;
import project.gartaro.dassdk.devices.siudi7b.Siudi7B;
import project.gartaro.dassdk.object.CircularArrayList;

public class Siudi7BDemo extends Siudi7B
{
    enum Siudi7BMode
    {
        DIMMER,
        SPEED,
        COLOR,
        SCENE
    }

    private final CircularArrayList<Stick1DemoPage> pages = new CircularArrayList<>();
    private RequestSiudi7B request = new RequestSiudi7B();
    /**
     * Starts at DIMMER; no method here changes it.
     */
    private Siudi7BMode currentMode = Siudi7BMode.DIMMER;

    public Siudi7BDemo(Context context)
    {
        // No address is given, so nothing here opens a connection.
        super("SIUDI7 demo", null);
        try
        {
            this.initScene(context);
        }
        catch (IOException e)
        {
            // Failures print only a line; pages keeps whatever was added before the error.
            System.out.println("Error 1");
        }
        catch (JDOMException e)
        {
            System.out.println("Error 2");
        }
    }

    public static Siudi7BDemo newInstance(Context context, final Element args)
    {
        Siudi7BDemo box = new Siudi7BDemo(context);
        box.setName(args.getChildText(NetworkDeviceXml.XML_NODE__NAME));

        return box;
    }

    private void initScene(Context context) throws IOException, JDOMException
    {
        // A null context leaves pages empty, and triggerScene then ignores every zone.
        if (context != null)
        {
            SAXBuilder builder = new SAXBuilder();
            Document document = builder.build(context.getAssets().open("siudi7.xml"));
            Element root = document.getRootElement();
            // Cleared so that a reload doesn't stack pages.
            pages.clear();
            List<Element> allPages = root.getChildren(NetworkDeviceXml.XML_NODE__PAGE);

            for (Element pageElement : allPages)
            {
                Stick1DemoPage page = new Stick1DemoPage();
                List<Element> allScenes = pageElement.getChildren(NetworkDeviceXml.XML_NODE__SCENE);
                for (Element sceneElement : allScenes)
                {
                    // Each scene is a fresh default; nothing from the element is read.
                    page.addScene(new Stick1DemoScene());
                }
                pages.add(page);
            }
        }
    }

    @Override
    public void connect()
    {
        if (pages.size() > 0)
            pages.setCurrentIndex(0);

        // Reported as scene 1 even when no pages were loaded.
        request.currentScene = 1;
        request.valid = true;
        listener.notifyChanges(request);
    }

    @Override
    public void triggerScene(int sceneId, int zoneNumber)
    {
        // Only the upper bound is checked here.
        if (zoneNumber >= pages.size())
            return;

        // Scenes are numbered from 1 to the page's scene count; a scene past it falls back to
        // scene 1.
        if (sceneId > pages.get(zoneNumber).getScenes().size())
        {
            // Example: on a page with 3 scenes, sceneId 5 becomes 1, while 3 is kept, and so is 0
            // or a negative id, since neither exceeds 3.
            request.currentScene = 1;
        }
        else
            request.currentScene = sceneId;

        // Stored only after the page check, so an out-of-range zone leaves the previous zone in
        // place.
        request.currentZone = zoneNumber;
        listener.notifyChanges(request);
    }
}
