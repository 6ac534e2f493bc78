package project.gartaro.dassdk.devices.dina1;

import java.util.ArrayList;

import org.jdom2.Element;

import project.gartaro.dassdk.devices.NetworkDeviceXml;

/**
 * Store zone information from XML file.
 */
public class Dina1Zone  {
    
    private String name = "";

    private int index = 0;

    /**
     * -1 means no scene, matching the Off scene's index.
     */
    private int currentSceneIndex = -1;

    public int position = 0;
    
    private ArrayList<Dina1Scene> scenes;

    /**
     * Every zone starts with an Off scene at position 0 with index -1, so scenes from XML start at
     * position 1.
     */
    protected Dina1Zone(int index) {
        this.index = index;
        this.scenes = new ArrayList<Dina1Scene>();
        this.scenes.add(new Dina1Scene(-1, "Off", index));
    }

    /**
     * Get the name of this zone.
     * 
     * @return Zone name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set new name for this zone.
     * 
     * @param name
     *            New zone name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the index of this zone. It's also the id.
     * 
     * @return Zone index.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Set the current scene index of this zone.
     * 
     * @param sceneIndex
     *            New current scene index.
     */
    public void setCurrentSceneIndex(int sceneIndex) {
        this.currentSceneIndex = sceneIndex;
    }

    /**
     * Get the current scene index of this zone.
     * 
     * @return Current scene index.
     */
    public int getCurrentSceneIndex() {
        return this.currentSceneIndex;
    }

    /**
     * Get the list of scenes of this zone.
     * 
     * @return List of scenes.
     */
    public ArrayList<Dina1Scene> getScenes() {
        return this.scenes;
    }

    /**
     * Set new list of scenes for this zone.
     * 
     * @param scenes
     *            New list of scenes.
     */
    public void setScenes(ArrayList<Dina1Scene> scenes) {
        this.scenes = scenes;
    }

    /**
     * Add a scene to the scene list.
     * 
     * @param scene
     *            New scene.
     */
    public void addScene(Dina1Scene scene) {
        // Adding has no effect after setScenes(null).
        if (this.scenes != null) {
            this.scenes.add(scene);
        }
    }

    /**
     * Get the zone list from an element.
     * 
     * @param eleZones
     *            TopLevel zones element.
     * @return Zones list.
     */
    public static ArrayList<Dina1Zone> getDina1ZoneFromElement(
            Element eleZones, ArrayList<Dina1Scene> scenes) {
        ArrayList<Dina1Zone> zones = new ArrayList<Dina1Zone>();

        // Load zones
        for (Element zonechild : eleZones.getChildren()) {
            int index = Integer.parseInt(zonechild
                    .getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX_LOWER_CASE));
            Element eleChild = zonechild.getChild(NetworkDeviceXml.XML_NODE__ZONE);

            Dina1Zone zone = new Dina1Zone(index);

            zone.setName(eleChild.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME_LOWER_CASE));

            zones.add(zone);
        }

        // Load scenes for each zone
        for (Dina1Scene scene : scenes) {
            // The affected zone is used as a list position, not matched against the zone index.
            // Zones must therefore appear in order from 0, and an out-of-range value throws.
            zones.get(scene.getAffectedZone()).addScene(scene);
        }

        return zones;
    }

}
