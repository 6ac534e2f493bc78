package com.gartaro.lightpad.core.demo;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.devices.Siudi11.Siudi11A;
import project.gartaro.dassdk.devices.dina1.Dina1Request;
import project.gartaro.dassdk.devices.dina1.Dina1Scene;
import project.gartaro.dassdk.devices.dina1.Dina1Zone;

public class Siudi11Demo extends Siudi11A {

    /**
     * The same object dinaRequest refers to after the superclass constructor, so updates here are
     * visible through dinaRequest until it is reassigned.
     */
    public Dina1Request request = dinaRequest;

    public Siudi11Demo(Context context) {
        super("Siudi 11 Demo", null, 2431);
        this.setAuthentified(true);

        try {
            // Only checked parse errors are caught; a null context or a bad index attribute
            // escapes as an unchecked exception.
            initScene(context);
        } catch (IOException e) {
            System.out.println("Error 1");
        } catch (JDOMException e) {
            System.out.println("Error 2");
        }
    }

    public static Siudi11Demo newInstance(Context context, final Element args) {
        Siudi11Demo box = new Siudi11Demo(context);
        box.setName(args.getChildText(NetworkDeviceXml.XML_NODE__NAME));
        return box;
    }

    private void initScene(Context context) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();

        Document document = builder.build(context.getAssets().open("dina1.xml"));
        Element root = document.getRootElement();
        // Cleared so that reloading replaces the zones instead of appending to them.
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
                // Uses the zone's index attribute, which can differ from its position in
                // zonesList.
                scene.setAffectedZone(zone.getIndex());
                zone.addScene(scene);
            }

            zonesList.add(zone);

        }

        //Convert Data in ListAdapter
        data.clear();
        // Zones and scenes are appended in step, so position always equals the item's place in
        // data; one zone with three scenes yields positions 0, 1, 2, 3.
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
        // Without zones the request keeps its current valid flag and no notification is sent.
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
        // Leaves every zone's current scene index as it was.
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
        // Throws when zone is outside zonesList; sceneNumber below resets only if this is the
        // selected zone.
        zonesList.get(zone).setCurrentSceneIndex(-1);
        if (request.zoneNumber == zone)
            request.sceneNumber = 0;
        listener.notifyChanges(request);
    }


    /**
     * Zone numbers are 0-based; scene numbers index the zone's scene list, whose entry 0 is its Off
     * entry. Changing zone selects scene 1 and throws if the zone has none.
     */
    @Override
    public void previousZone() {
        if (request.zoneNumber <= 0) return;
        request.zoneNumber--;
        request.sceneNumber = 1;
        // The current scene index comes from the scene's index attribute; a zone with fewer than
        // two entries makes get(1) throw.
        zonesList.get(request.zoneNumber).setCurrentSceneIndex(zonesList.get(request.zoneNumber).getScenes().get(request.sceneNumber).getIndex());
        listener.notifyChanges(request);
    }

    @Override
    public void nextZone() {
        // Keeps zoneNumber at or below the last position; an empty zonesList gives a bound of -1,
        // so the method returns at once.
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
        // Upper bound is the zone's last entry: with three entries, sceneNumber stops at 2.
        if (request.sceneNumber >= zonesList.get(request.zoneNumber).getScenes().size() - 1) return;
        request.sceneNumber++;
        zonesList.get(request.zoneNumber).setCurrentSceneIndex(zonesList.get(request.zoneNumber).getScenes().get(request.sceneNumber).getIndex());
        listener.notifyChanges(request);
        return;
    }

    /**
     * Edits are ignored; the scene values set by Dina1DemoScene never change here.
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
