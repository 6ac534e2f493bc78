/*
 * Simulates a Stick 3 controller without hardware: zones and scenes are loaded from the stick3.xml
 * asset, and button and wheel events change each scene's dimmer, speed and colour in memory. Every
 * handler that changes state ends in updateView, which copies the current zone, scene, mode and
 * values into one shared Stick3Request and passes it to the listener, so listeners learn of
 * changes only through those notifications. The zone list's current position and that zone's
 * scene-list position together say which scene is live. The mode field decides which value a wheel
 * slide or tap edits. Handlers return early while no zones are loaded, and connect selects the
 * first scene.
 */
package com.gartaro.lightpad.core.demo;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.devices.stick3.Stick3;
import project.gartaro.dassdk.devices.stick3.Stick3Request;
import project.gartaro.dassdk.devices.stick3.Stick3Scene;
import project.gartaro.dassdk.devices.stick3.Stick3Zone;

/**
 * Uses zones, data, listener and isMove from Stick3; every scene placed in zones here is a
 * Stick3DemoScene, which the casts in the handlers rely on.
 */
public class Stick3Demo extends Stick3
{
    //region -- Enum --
    enum Stick3Mode
    {
        /**
         * Which value the wheel edits; onSlide and endSlide switch SCENE to COLOR before acting,
         * so the wheel never edits anything in SCENE mode itself.
         */
        DIMMER,
        SPEED,
        COLOR,
        SCENE
    }
    //endregion

    //region -- Attribut --
    private Stick3Mode currentMode = Stick3Mode.DIMMER;

    /**
     * Angle seen at the previous onSlide, used to turn absolute wheel angles into steps; only
     * onSlide updates it, so a tap through endSlide leaves it where the last drag ended.
     */
    private int oldAngle = 0;

    /**
     * One request instance is reused for every notification: updateView and triggerScene overwrite
     * its fields, so any field a call does not set keeps the value an earlier call wrote.
     */
    Stick3Request request = new Stick3Request(1);
    //endregion

    //region -- Constructor --
    public Stick3Demo(Context context)
    {
        // Loads the scenes straight away; if reading or parsing the asset fails, a short message
        // is printed and no zones are added, and every handler that checks for zones then returns
        // early.
        super("Stick 3 Demo", null, 2431);

        // No login step runs for this device, so it is marked authenticated at once.
        setAuthentified(true);
        try
        {
            initScene(context);
        }
        catch (IOException e)
        {
            System.out.println("Error 1");
        }
        catch (JDOMException e)
        {
            System.out.println("Error 2");
        }
    }
    //endregion

    //region -- Static --
    public static Stick3Demo newInstance(Context context, Element xml)
    {
        // The constructor has already loaded the asset; the second initScene call rebuilds the
        // lists rather than doubling them because initScene clears zones and data before adding.
        // Only the name is taken from the given XML element.
        Stick3Demo device = new Stick3Demo(context);
        device.setName(xml.getChildText(NetworkDeviceXml.XML_NODE__NAME));
        device.setAuthentified(true);

        try
        {
            device.initScene(context);
        }
        catch (IOException e)
        {
            System.out.println("Error 1");
        }
        catch (JDOMException e)
        {
            System.out.println("Error 2");
        }

        return device;
    }
    //endregion

    //region -- override --
    @Override
    public void connect()
    {
        // With no zones there is nothing to select; otherwise the first scene of the first zone
        // becomes current and the mode is reset to SCENE before the first notification.
        if(zones.size() == 0)
            return;

        zones.setCurrentIndex(0);
        zones.current().getScenes().setCurrentIndex(0);
        currentMode = Stick3Mode.SCENE;

        updateView();
    }

    @Override
    public void checkReceivedData()
    {

    }

    @Override
    public void disconnect()
    {

    }

    @Override
    public int countZone()
    {
        return zones.size();
    }

    @Override
    public Stick3Zone getZone(int index)
    {
        return zones.get(index);
    }

    /**
     * Steps the current zone's scene cursor back, leaving the list to decide what happens at its
     * start, then writes that position to the zone with setSceneIndexSelected so the zone's
     * selected scene follows the cursor.
     */
    @Override
    public void pressButtonPrev()
    {
        if(zones.size() == 0)
            return;

        zones.current().getScenes().previous();
        currentMode = Stick3Mode.SCENE;

        zones.current().setSceneIndexSelected(zones.current().getScenes().getCurrentIndex());

        updateView();
    }

    /**
     * Same as pressButtonPrev, moving the scene cursor forward.
     */
    @Override
    public void pressButtonNext()
    {
        if(zones.size() == 0)
            return;

        zones.current().getScenes().next();
        currentMode = Stick3Mode.SCENE;

        zones.current().setSceneIndexSelected(zones.current().getScenes().getCurrentIndex());

        updateView();
    }

    /**
     * Moves to the previous zone; the new zone keeps its own scene cursor, and that position is
     * written back as its selected scene before notifying.
     */
    @Override
    public void pressButtonPagePrev()
    {
        if(zones.size() == 0)
            return;

        zones.previous();
        currentMode = Stick3Mode.SCENE;

        zones.current().setSceneIndexSelected(zones.current().getScenes().getCurrentIndex());

        updateView();
    }

    /**
     * Mirror of pressButtonPagePrev, moving to the next zone.
     */
    @Override
    public void pressButtonPageNext()
    {
        if(zones.size() == 0)
            return;

        zones.next();
        currentMode = Stick3Mode.SCENE;

        zones.current().setSceneIndexSelected(zones.current().getScenes().getCurrentIndex());

        updateView();
    }

    /**
     * The mode buttons only change which value the wheel edits and refresh the view; no scene
     * value changes.
     */
    @Override
    public void pressButtonDimmer()
    {
        if(zones.size() == 0)
            return;

        currentMode = Stick3Mode.DIMMER;
        updateView();
    }

    @Override
    public void pressButtonScene()
    {
        if(zones.size() == 0)
            return;

        currentMode = Stick3Mode.SCENE;
        updateView();
    }

    @Override
    public void pressButtonColor()
    {
        if(zones.size() == 0)
            return;

        currentMode = Stick3Mode.COLOR;
        updateView();
    }

    @Override
    public void pressButtonSpeed()
    {
        if(zones.size() == 0)
            return;

        currentMode = Stick3Mode.SPEED;
        updateView();
    }

    /**
     * Puts the current scene's colour, speed and dimmer back to their normal values.
     */
    @Override
    public void pressButtonReset()
    {
        if(zones.size() == 0)
            return;

        Stick3DemoScene scene = (Stick3DemoScene)zones.current().getScenes().current();
        scene.colorValue = scene.colorNormalValue;
        scene.speedValue = scene.speedNormalValue;
        scene.dimmerValue = scene.dimmerNormalValue;

        updateView();
    }

    /**
     * Moves the current mode's value by the change in wheel angle since the last slide. A change
     * between -50 and 50 is added as it is, while a larger jump counts as one step in its
     * direction (two for colour). For example, going from oldAngle 40 to angle 55 raises the
     * dimmer by 15, but going from 10 to 200 raises it by only 1.
     */
    @Override
    public void onSlide(int angle)
    {
        if(zones.size() == 0)
            return;

        // Marks the gesture as a drag so endSlide does not also treat it as a tap.
        isMove = true;

        Stick3DemoScene scene = (Stick3DemoScene) zones.current().getScenes().current();

        // A slide in SCENE mode edits the colour, so every slide lands in one of the three
        // branches below and oldAngle is always updated.
        if(currentMode == Stick3Mode.SCENE)
            currentMode = Stick3Mode.COLOR;

        if (currentMode == Stick3Mode.SPEED)
        {
            int speedValue = scene.speedValue;

            int valueAdd = (angle - oldAngle);

            if(valueAdd <= 50)
            {
                if(valueAdd < -50)
                    valueAdd = -1;
            }
            else
            {
                valueAdd = 1;
            }

            speedValue += valueAdd;

            // Speed stays within 0 to 600; for example, 598 plus 5 gives 600.
            if(speedValue <= 0)
            {
                speedValue = 0;
            }
            else if(speedValue >= 600)
            {
                speedValue = 600;
            }

            oldAngle = angle;

            scene.speedValue = speedValue;
        }
        else if (currentMode == Stick3Mode.DIMMER)
        {
            int dimmerValue = scene.dimmerValue;

            int valueAdd = (angle - oldAngle);

            if(valueAdd <= 50)
            {
                if(valueAdd < -50)
                    valueAdd = -1;
            }
            else
            {
                valueAdd = 1;
            }

            dimmerValue += valueAdd;

            // Dimmer stays within 0 to 200; for example, 3 minus 10 gives 0.
            if(dimmerValue <= 0)
            {
                dimmerValue = 0;
            }
            else if(dimmerValue >= 200)
            {
                dimmerValue = 200;
            }

            oldAngle = angle;

            scene.dimmerValue = dimmerValue;
        }
        else if (currentMode == Stick3Mode.COLOR)
        {
            // The colour walks around the edges of the RGB cube on which one channel is 255, and
            // the first of red, green and blue that equals exactly 255 picks the edge. If no
            // channel is exactly 255, the colour is left unchanged.
            int red = Color.red(scene.colorValue);
            int green = Color.green(scene.colorValue);
            int blue = Color.blue(scene.colorValue);

            int valueAdd = (angle - oldAngle);

            if(valueAdd <= 50)
            {
                if(valueAdd < -50)
                    valueAdd = -2;
            }
            else
            {
                valueAdd = 2;
            }

            if(red == 255)
            {
                // A positive step goes red, magenta, blue, cyan, green, yellow and back to red,
                // and a negative step goes the other way. From pure red, (255,0,0) plus 2 gives
                // (255,0,2); blue then rises to 255, and after that red starts to fall. Inside
                // each edge, the moving channel is the one strictly between 0 and 255 while the
                // third channel is 0. At a corner, the next edge's channel starts to move.
                if(valueAdd > 0)
                {
                    if(blue < 255 && blue > 0 && green == 0)
                    {
                        blue += valueAdd;
                    }
                    else if(green < 255 && green > 0 && blue == 0)
                    {
                        green -= valueAdd;
                    }
                    else if(green == 0 && blue == 0)
                    {
                        blue += valueAdd;
                    }
                    else if(blue >= 255)
                    {
                        red -= valueAdd;
                    }
                    else if(green >= 255)
                    {
                        green -= valueAdd;
                    }
                }
                else if(valueAdd < 0)
                {
                    if(green < 255 && green > 0 && blue == 0)
                    {
                        green -= valueAdd;
                    }
                    else if(blue < 255 && blue > 0 && green == 0)
                    {
                        blue += valueAdd;
                    }
                    else if(green == 0 && blue == 0)
                    {
                        green -= valueAdd;
                    }
                    else if(green >= 255)
                    {
                        red += valueAdd;
                    }
                    else if(blue >= 255)
                    {
                        blue += valueAdd;
                    }
                }
            }
            else if(green == 255)
            {
                if(valueAdd > 0)
                {
                    if(red < 255 && red > 0 && blue == 0)
                    {
                        red += valueAdd;
                    }
                    else if(blue < 255 && blue > 0 && red == 0)
                    {
                        blue -= valueAdd;
                    }
                    else if(blue == 0 && red == 0)
                    {
                        red += valueAdd;
                    }
                    else if(blue >= 255)
                    {
                        blue -= valueAdd;
                    }
                }
                else if(valueAdd < 0)
                {
                    if(red < 255 && red > 0 && blue == 0)
                    {
                        red += valueAdd;
                    }
                    else if(blue < 255 && blue > 0 && red == 0)
                    {
                        blue -= valueAdd;
                    }
                    else if(red == 0 && blue == 0)
                    {
                        blue -= valueAdd;
                    }
                    else if(blue >= 255)
                    {
                        green += valueAdd;
                    }
                }
            }
            else if(blue == 255)
            {
                if(valueAdd > 0)
                {
                    if(red < 255 && red > 0 && green == 0)
                    {
                        red -= valueAdd;
                    }
                    else if(green < 255 && green > 0 && red == 0)
                    {
                        green += valueAdd;
                    }
                    else if(green == 0 && red == 0)
                    {
                        green += valueAdd;
                    }
                    else if(green >= 255)
                    {
                        blue -= valueAdd;
                    }
                }
                else if(valueAdd < 0)
                {
                    if(red < 255 && red > 0 && green == 0)
                    {
                        red -= valueAdd;
                    }
                    else if(green < 255 && green > 0 && red == 0)
                    {
                        green += valueAdd;
                    }
                    else if(red == 0 && green == 0)
                    {
                        red -= valueAdd;
                    }
                    else if(red >= 255)
                    {
                        blue += valueAdd;
                    }
                }
            }

            // Raw steps can overshoot a corner; for example, blue 254 plus 30 gives 284. Each
            // channel is therefore clamped to 0 to 255 before the colour is packed.
            if(red > 255)
                red = 255;

            if(green > 255)
                green = 255;

            if(blue > 255)
                blue = 255;

            if(red < 0)
                red = 0;

            if(green < 0)
                green = 0;

            if(blue < 0)
                blue = 0;

            oldAngle = angle;

            // Color.rgb packs the channels as an opaque colour, which updateView later splits back
            // into red, green and blue.
            scene.colorValue = Color.rgb(red, green, blue);
        }


        updateView();
    }

    /**
     * A release that follows no onSlide is a tap, and the angle, read on a scale where 255 is a
     * full turn, sets the current mode's value outright. After any release isMove is cleared so
     * the next gesture starts as a tap again.
     */
    @Override
    public void endSlide(int angle)
    {
        if(zones.size() == 0)
            return;

        if(!isMove)
        {
            Stick3DemoScene scene = (Stick3DemoScene) zones.current().getScenes().current();

            if(currentMode == Stick3Mode.SCENE)
                currentMode = Stick3Mode.COLOR;

            if (currentMode == Stick3Mode.COLOR)
            {
                // Hue runs backwards with the angle, shifted by 235 degrees and wrapped once above
                // 360. Angle 255 gives 235, angle 0 gives 595, which wraps to 235, and angle 128
                // gives about 414.3, which wraps to about 54.3. Saturation and value are both
                // full.
                float hue = ((360.0f * (255 - angle)) / 255.0f) + 235;

                if(hue > 360)
                    hue -= 360;

                float[] hsv = {hue, 1, 1};
                scene.colorValue = Color.HSVToColor(hsv);
            }
            else if (currentMode == Stick3Mode.SPEED)
            {
                // Speed bands are 36 degrees wide up to 180, worth 20 each, and 30 degrees wide
                // above that, worth 100 each. Angle 150 gives about 211.8 and a speed of 200.
                // Angle 255 gives exactly 360, which no band covers, so the speed is left as it
                // was.
                float val = (angle * 360.0f) / 255.0f;

                if(val < 36)
                {
                    scene.speedValue = 0;
                }
                else if((val >= 36) && (val < 72))
                {
                    scene.speedValue = 20;
                }
                else if((val >= 72) && (val < 108))
                {
                    scene.speedValue = 40;
                }
                else if((val >= 108) && (val < 144))
                {
                    scene.speedValue = 60;
                }
                else if((val >= 144) && (val < 180))
                {
                    scene.speedValue = 80;
                }
                else if((val >= 180) && (val < 210))
                {
                    scene.speedValue = 100;
                }
                else if((val >= 210) && (val < 240))
                {
                    scene.speedValue = 200;
                }
                else if((val >= 240) && (val < 270))
                {
                    scene.speedValue = 300;
                }
                else if((val >= 270) && (val < 300))
                {
                    scene.speedValue = 400;
                }
                else if((val >= 300) && (val < 330))
                {
                    scene.speedValue = 500;
                }
                else if((val >= 330) && (val < 360))
                {
                    scene.speedValue = 600;
                }
            }
            else if (currentMode == Stick3Mode.DIMMER)
            {
                // Dimmer bands are 17 degrees wide from 20 upward, each worth 10, and anything
                // below 20 sets the dimmer to 0. Angle 100 gives about 141.2 and a dimmer of 80.
                // As with speed, exactly 360 matches no band.
                float val = (angle * 360.0f) / 255.0f;

                if(val < 20)
                {
                    scene.dimmerValue = 0;
                }
                else if ((val >= 20) && (val < 37))
                {
                    scene.dimmerValue = 10;
                }
                else if ((val >= 37) && (val < 54))
                {
                    scene.dimmerValue = 20;
                }
                else if ((val >= 54) && (val < 71))
                {
                    scene.dimmerValue = 30;
                }
                else if ((val >= 71) && (val < 88))
                {
                    scene.dimmerValue = 40;
                }
                else if ((val >= 88) && (val < 105))
                {
                    scene.dimmerValue = 50;
                }
                else if ((val >= 105) && (val < 122))
                {
                    scene.dimmerValue = 60;
                }
                else if ((val >= 122) && (val < 139))
                {
                    scene.dimmerValue = 70;
                }
                else if ((val >= 139) && (val < 156))
                {
                    scene.dimmerValue = 80;
                }
                else if ((val >= 156) && (val < 173))
                {
                    scene.dimmerValue = 90;
                }
                else if ((val >= 173) && (val < 190))
                {
                    scene.dimmerValue = 100;
                }
                else if ((val >= 190) && (val < 207))
                {
                    scene.dimmerValue = 110;
                }
                else if ((val >= 207) && (val < 224))
                {
                    scene.dimmerValue = 120;
                }
                else if ((val >= 224) && (val < 241))
                {
                    scene.dimmerValue = 130;
                }
                else if ((val >= 241) && (val < 258))
                {
                    scene.dimmerValue = 140;
                }
                else if ((val >= 258) && (val < 275))
                {
                    scene.dimmerValue = 150;
                }
                else if ((val >= 275) && (val < 292))
                {
                    scene.dimmerValue = 160;
                }
                else if ((val >= 292) && (val < 309))
                {
                    scene.dimmerValue = 170;
                }
                else if ((val >= 309) && (val < 326))
                {
                    scene.dimmerValue = 180;
                }
                else if ((val >= 326) && (val < 343))
                {
                    scene.dimmerValue = 190;
                }
                else if ((val >= 343) && (val < 360))
                {
                    scene.dimmerValue = 200;
                }
            }

            // Only a tap refreshes here; during a drag each onSlide has already sent its own
            // update.
            updateView();
        }

        isMove = false;
    }

    /**
     * Sends the named zone and scene through the shared request without moving the current zone or
     * scene or changing the mode. Fields it does not set, such as the colour values and screen,
     * keep whatever updateView last wrote.
     */
    @Override
    public void triggerScene(int index)
    {
        // The flat index packs the zone and scene as zone*50+scene; for example, 103 means zone 2,
        // scene 3. The scene number is 1-based, its place in the zone's list 0-based.
        int zoneIndex = index / 50;
        int sceneIndex = index % 50;

        request.zoneName = zones.get(zoneIndex).getName();
        // The zone number is sent 0-based and the scene number 1-based, the same convention
        // updateView uses.
        request.zoneNumber = zoneIndex;
        request.sceneName = zones.get(zoneIndex).getScenes().get(sceneIndex - 1).getName();
        request.sceneNumber = (short)sceneIndex;

        if(listener != null)
            listener.notifyChanges(request);
    }
    //endregion

    //region -- Private --
    private void initScene(Context context) throws IOException, JDOMException
    {
        // Each zone element becomes a Stick3DemoZone named by its name attribute, and each scene
        // element inside it becomes a Stick3DemoScene built from its name and integer index
        // attributes.
        Document document = new SAXBuilder().build(context.getAssets().open("stick3.xml"));
        Element xmlRoot = document.getRootElement();

        Stick3DemoZone demoZone;
        int index = 0;

        // Clearing first lets a second call rebuild the list instead of appending to it. It
        // happens only after the document has parsed, so a failed read leaves the earlier zones in
        // place.
        zones.clear();

        for(Element zoneElement : xmlRoot.getChildren(NetworkDeviceXml.XML_NODE__ZONE))
        {
            demoZone = new Stick3DemoZone(zoneElement.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME));

            for(Element sceneElement : zoneElement.getChildren(NetworkDeviceXml.XML_NODE__SCENE))
            {
                demoZone.addScene(new Stick3DemoScene(sceneElement.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME), Integer.parseInt(sceneElement.getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX))));
            }

            zones.add(demoZone);
        }

        // data is a flat list in which each zone is followed by its scenes, and position is each
        // entry's place in it. For example, zone A with two scenes and zone B with one give A 0,
        // its scenes 1 and 2, B 3 and B's scene 4.
        data.clear();

        for(Stick3Zone zone : zones)
        {
            data.add(zone);
            zone.position = index++;

            for(Stick3Scene scene : zone.getScenes())
            {
                data.add(scene);
                scene.position = index ++;
            }
        }
    }

    /**
     * Copies the live zone, scene, mode and values into the shared request and notifies the
     * listener; every handler that changes state ends here.
     */
    private void updateView()
    {
        if(zones.size() == 0)
            return;

        Stick3DemoZone zone = (Stick3DemoZone)zones.current();
        Stick3DemoScene scene = (Stick3DemoScene) zone.getScenes().current();

        request.zoneName = zone.getName();
        // For example, the second scene of the first zone is sent as zone 0, scene 2.
        request.zoneNumber = zones.getCurrentIndex();
        request.sceneName = scene.getName();
        request.sceneNumber = (short)(zone.getScenes().getCurrentIndex() + 1);

        // Each mode selects the screen code sent with the request.
        if (currentMode == Stick3Mode.DIMMER)
            request.currentScreen = 3;
        else if (currentMode == Stick3Mode.SCENE)
            request.currentScreen = 2;
        else if (currentMode == Stick3Mode.COLOR)
            request.currentScreen = 4;
        else if (currentMode == Stick3Mode.SPEED)
            request.currentScreen = 5;
        else
            request.currentScreen = 4;

        request.imageDisplay = false;

        // Each icon shows only while its value differs from the scene's normal value, so after a
        // reset all three are hidden.
        request.dimmerIconVisible = scene.dimmerValue != scene.dimmerNormalValue;
        request.colorIconVisible = scene.colorValue != scene.colorNormalValue;
        request.speedIconVisible = scene.speedValue != scene.speedNormalValue;

        request.redColor = Color.red(scene.colorValue);
        request.greenColor = Color.green(scene.colorValue);
        request.blueColor = Color.blue(scene.colorValue);
        // The handlers keep the dimmer within 0 to 200 and the speed within 0 to 600, so the short
        // casts keep the values intact.
        request.dimmerValue = (short)scene.dimmerValue;
        request.speedValue = (short)scene.speedValue;
        request.isLiveMode = false;
        request.valid = true;

        if(listener != null)
            listener.notifyChanges(request);
    }
    //endregion

}
