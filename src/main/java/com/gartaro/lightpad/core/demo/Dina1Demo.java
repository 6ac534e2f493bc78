/*
 * Stands in for a Dina1 device with no network link. The constructor reads zones and their scenes
 * from the dina1.xml asset into zonesList, then flattens them into data for a list adapter.
 * Navigation and trigger methods only change the shared request and each zone's current scene
 * index, then hand the request to the inherited listener, which must be set first.
 * request.zoneNumber and sceneNumber must be valid positions into zonesList and into the selected
 * zone's scenes.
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
import project.gartaro.dassdk.devices.dina1.Dina1;
import project.gartaro.dassdk.devices.dina1.Dina1Request;
import project.gartaro.dassdk.devices.dina1.Dina1Scene;
import project.gartaro.dassdk.devices.dina1.Dina1Zone;

public class Dina1Demo extends Dina1 {

    /**
     * Takes the object dinaRequest refers to once the superclass constructor has run, so changes
     * made through either name reach the same request unless dinaRequest is later reassigned.
     */
    public Dina1Request request = dinaRequest;

    public Dina1Demo(Context context) {
        // No address is given; connect here opens nothing and only notifies the listener.
        super("Dina 1 Demo", null, 2431);
        this.setAuthentified(true);

        // Parse failures only print a line and leave zonesList as far as it got; a null context or
        // a non-numeric index throws unchecked exceptions that these catches don't cover.
        try {
            initScene(context);
        } catch (IOException e) {
            System.out.println("Error 1");
        } catch (JDOMException e) {
            System.out.println("Error 2");
        }
    }

    public static Dina1Demo newInstance(Context context, final Element args) {
        Dina1Demo box = new Dina1Demo(context);
        box.setName(args.getChildText(NetworkDeviceXml.XML_NODE__NAME));
        return box;
    }

    private void initScene(Context context) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();

        // Every zone element needs a numeric index attribute, and its scene elements become that
        // zone's scenes in document order.
        Document document = builder.build(context.getAssets().open("dina1.xml"));
        Element root = document.getRootElement();
        // Cleared first so that loading again doesn't append duplicate zones.
        zonesList.clear();
        List<Element> allZones = root.getChildren(NetworkDeviceXml.XML_NODE__ZONE);


        for (Element zoneElement : allZones) {

            int index = Integer.parseInt(zoneElement.getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX));
            String name = zoneElement.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME);

            Dina1ZoneDemo zone = new Dina1ZoneDemo(index, name);
            List<Element> allScenes = zoneElement.getChildren(NetworkDeviceXml.XML_NODE__SCENE);
            for (Element sceneElement : allScenes) {

                int sceneIndex = Integer.parseInt(sceneElement.getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX));
                String sceneName = sceneElement.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME);
                Dina1DemoScene scene = new Dina1DemoScene(sceneIndex, sceneName);
                // Links the scene to the zone's XML index attribute, not to its position in
                // zonesList.
                scene.setAffectedZone(zone.getIndex());
                zone.addScene(scene);
            }

            zonesList.add(zone);

        }

        //Convert Data in ListAdapter
        data.clear();
        // Each zone is followed by its scenes, and position equals the item's place in data: zone
        // A with two scenes and zone B with one give A=0, a1=1, a2=2, B=3, b1=4.
        int acc = 0;
        for (Dina1Zone zone : zonesList) {
            data.add(zone);
            zone.position = acc++;
            for (Dina1Scene scene : zone.getScenes()) {
                data.add(scene);
                scene.position = acc++;

            }
        }
    }

    @Override
    public void connect() {
        // With no zones loaded, nothing is marked valid or sent.
        if (zonesList.size() == 0) return;
        request.valid = true;
        listener.notifyChanges(request);
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void loadFile(String file) {

    }


    @Override
    public void triggerScene(int sceneId) {
        // Only the request changes; no zone's current scene index is touched here.
        request.updateSceneAndZoneFromId(sceneId, 0);
        listener.notifyChanges(request);
    }

    @Override
    public void resetScene() {
        return;
    }

    @Override
    public void stopScene() {
        return;
    }

    /**
     * Stopping a zone leaves it on its Off entry (scene 0), as a device reports a stopped scene.
     */
    @Override
    public void stopZone(int zone) {
        // zone is a position in zonesList, so an out-of-range value throws; that zone's current
        // scene index becomes -1 even when it is not the selected zone.
        zonesList.get(zone).setCurrentSceneIndex(-1);
        if (request.zoneNumber == zone)
            request.sceneNumber = 0;
        listener.notifyChanges(request);
    }


    /**
     * Zone numbers are 0-based; scene numbers index the zone's scene list, whose entry 0 is its Off
     * entry. Moving zone selects scene 1, which throws if that zone has no scenes.
     */
    @Override
    public void previousZone() {
        if (request.zoneNumber <= 0) return;
        request.zoneNumber--;
        request.sceneNumber = 1;
        // setCurrentSceneIndex gets the scene's XML index attribute, not its list position; get(1)
        // needs the zone to hold at least two entries.
        zonesList.get(request.zoneNumber).setCurrentSceneIndex(zonesList.get(request.zoneNumber).getScenes().get(request.sceneNumber).getIndex());
        listener.notifyChanges(request);
    }

    @Override
    public void nextZone() {
        if (request.zoneNumber >= zonesList.size() - 1) return;
        request.zoneNumber++;
        request.sceneNumber = 1;
        zonesList.get(request.zoneNumber).setCurrentSceneIndex(zonesList.get(request.zoneNumber).getScenes().get(request.sceneNumber).getIndex());
        listener.notifyChanges(request);
    }

    @Override
    public void previousScene() {
        // Scene 1 is the first scene; entry 0 is the zone's Off entry.
        if (request.sceneNumber <= 1) return;
        request.sceneNumber--;
        zonesList.get(request.zoneNumber).setCurrentSceneIndex(zonesList.get(request.zoneNumber).getScenes().get(request.sceneNumber).getIndex());
        listener.notifyChanges(request);
        return;
    }

    @Override
    public void nextScene() {
        // Stops at the last entry: a zone with four entries lets sceneNumber reach 3.
        if (request.sceneNumber >= zonesList.get(request.zoneNumber).getScenes().size() - 1) return;
        request.sceneNumber++;
        zonesList.get(request.zoneNumber).setCurrentSceneIndex(zonesList.get(request.zoneNumber).getScenes().get(request.sceneNumber).getIndex());
        listener.notifyChanges(request);
        return;
    }

    /**
     * Dimmer, speed and color edits are ignored, so each scene keeps the values its constructor
     * set.
     */
    @Override
    public void editDimmer(int value) {

    }

    @Override
    public void editSpeed(int value) {

    }

    @Override
    public void editColor(int r, int g, int b) {
        return;
    }

    @Override
    public void checkReceivedData() {

    }

}
