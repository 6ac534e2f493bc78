/*
 * Groups scenes into zones: getStick3ZoneFromElement reads each zone's index and name from XML,
 * then attaches every scene whose affected page belongs to that zone, using the page and scene
 * lists built beforehand by Stick3Page and Stick3Scene. A zone keeps its scenes in a
 * CircularArrayList and tracks one selected position, which setSceneIndexSelected applies both to
 * the scenes' isSelected flags and to the list's current index.
 */
package project.gartaro.dassdk.devices.stick3;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import project.gartaro.dassdk.devices.NetworkDeviceXml;
import project.gartaro.dassdk.object.CircularArrayList;

@SuppressWarnings("unused")
public class Stick3Zone
{
    private String name = "Zone name";
    private int index = 0;
    /**
     * -1 means nothing selected yet, so the first call with any index of 0 or more is processed.
     */
    private int currentIndexSelected = -1;
    private CircularArrayList<Stick3Scene> scenes;
    
    public int position = 0;

    protected Stick3Zone(String name)
    {
        scenes = new CircularArrayList<>();
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getIndex()
    {
        return index;
    }

    private void setIndex(int index)
    {
        this.index = index;
    }

    public CircularArrayList<Stick3Scene> getScenes()
    {
        return this.scenes;
    }

    public void setScenes(CircularArrayList<Stick3Scene> scenes)
    {
        this.scenes = scenes;
    }

    public void addScene(Stick3Scene newScene)
    {
        // After setScenes(null), addScene does nothing instead of failing.
        if(scenes != null)
            scenes.add(newScene);
    }

    public static ArrayList<Stick3Zone> getStick3ZoneFromElement(Element element, ArrayList<Stick3Page> pages, ArrayList<Stick3Scene> scenes)
    {
        ArrayList<Stick3Zone> zones = new ArrayList<>();

        List<Element> xmlZonesNode = element.getChildren();

        for (Element xmlZone : xmlZonesNode) {

            int zoneIndex = Integer.parseInt(xmlZone.getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX_LOWER_CASE));

            Element xmlZoneNode = xmlZone.getChild(NetworkDeviceXml.XML_NODE__ZONE);

            String zoneName = xmlZoneNode.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME_LOWER_CASE);

            Stick3Zone newZone = new Stick3Zone(zoneName);
            newZone.setIndex(zoneIndex);

            // Scenes are added in page-list order, then scene-list order within each page: if
            // pages 0 and 1 both belong to this zone, page 0's scenes come first; the same
            // instances from the scenes list are added.
            for (Stick3Page page : pages) {
                if (page.getAffectedZone() == zoneIndex) {

                    for (Stick3Scene scene : scenes) {
                        if (scene.getAffectedPage() == page.getIndex())
                            newZone.addScene(scene);
                    }
                }
            }

            zones.add(newZone);
        }

        return zones;
    }

    public boolean setSceneIndexSelected(int index) {
        // Repeating the current index returns false at once without touching any flags.
        if( this.currentIndexSelected == index)
            return false;

        boolean stateChanged = false;
        // Example: with three scenes and 0 selected, index 2 clears scene 0 and sets scene 2,
        // returning true; index -1 clears every flag.
        for (int i = 0; i < scenes.size() ; i++) {

            if(scenes.get(i).isSelected && index != i) {

                scenes.get(i).isSelected = false;
                stateChanged = true;
            }
            if(!scenes.get(i).isSelected && index == i) {

                scenes.get(i).isSelected = true;
                stateChanged = true;
            }
        }

        currentIndexSelected = index;
        // setCurrentIndex receives the index even when it matches no scene.
        scenes.setCurrentIndex(index);

        return stateChanged;
    }

    public int getSceneIndexSelected() {
        return currentIndexSelected;
    }
}
