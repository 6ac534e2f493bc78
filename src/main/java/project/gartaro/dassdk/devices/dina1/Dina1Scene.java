package project.gartaro.dassdk.devices.dina1;

import java.util.ArrayList;

import org.jdom2.Element;

import project.gartaro.dassdk.devices.NetworkDeviceXml;

/**
 * Store scene information from XML file.
 */
public class Dina1Scene {
    /**
     * Each zone's built-in Off scene uses -1.
     */
    private int index = 1; // scene Id
    
    private String name = "";
    
    private int affectedZone = 0;
    
    public int position = 0;
    
    public boolean isSelected = false;
    
    public boolean isModified = false;
    
    protected Dina1Scene(int index) {
        this.index = index;
    }

    protected Dina1Scene(int index, String name, int affectedZone) {
        this.index = index;
        this.name = name;
        this.affectedZone = affectedZone;
    }
    
    /**
     * Get the affected zone of this scene.
     * 
     * @return Zone id.
     */
    public int getAffectedZone() {
        return this.affectedZone;
    }
    
    /**
     * Get the scene's index. It also works as the id.
     * 
     * @return Scene's index.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Get the name of this scene.
     * 
     * @return Scene name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set new affected zone for this scene.
     * 
     * @param affectedZone
     *            New affected zone id.
     */
    public void setAffectedZone(int affectedZone) {
        this.affectedZone = affectedZone;
    }

    /**
     * Set new name for this scene.
     * 
     * @param name
     *            New scene name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set new index for this scene.
     * 
     * @param index
     *            New scene index.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Get the scenes from an element.
     * 
     * @param eleScenes
     *            Toplevel scenes element.
     * @return Scenes list.
     */
    public static ArrayList<Dina1Scene> getDina1SceneFromElement(
            Element eleScenes) {
        ArrayList<Dina1Scene> scenes = new ArrayList<Dina1Scene>();

        // Each child needs an index attribute and a scene child with affectedZone and name
        // attributes. If any is missing, parsing throws.
        for (Element eleScene : eleScenes.getChildren()) {
            int index = Integer.parseInt(eleScene
                    .getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX_LOWER_CASE));
            Element eleChild = eleScene.getChild(NetworkDeviceXml.XML_NODE__SCENE);

            Dina1Scene scene = new Dina1Scene(index);
            // Dina1Zone uses this value as a position in its zone list.
            scene.setAffectedZone(Integer.parseInt(eleChild
                    .getAttributeValue(NetworkDeviceXml.XML_NODE__AFFECTEDZONE)));
            scene.setName(eleChild.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME_LOWER_CASE));
            scenes.add(scene);
        }

        return scenes;
    }

}
