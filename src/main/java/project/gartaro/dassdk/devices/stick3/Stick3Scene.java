/*
 * Holds one scene from a device XML description, with playback flags and a public selection flag
 * and position that other code sets. getStick3SceneFromElement builds the list from the children
 * of an element and, for scenes marked with a picture, asks the given Stick3FileLoader to load a
 * file named from the scene index. Stick3Zone then groups these same instances by matching
 * getAffectedPage against page indices, and its setSceneIndexSelected toggles isSelected.
 */
package project.gartaro.dassdk.devices.stick3;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdom2.Element;

import project.gartaro.dassdk.devices.NetworkDeviceXml;

@SuppressWarnings("unused")
public class Stick3Scene
{
    private String name = "Scene name";
    private int affectedPage = 0;
    private boolean hasPicture = false;
    private int index = 0;
    
    public boolean isSelected = false;
    public int position = 0;

    private boolean isPause = false;
    private boolean isStop = false;
    /**
     * isPlay starts true; the three playback flags are set independently and nothing here keeps
     * only one of them true.
     */
    private boolean isPlay = true;

    protected Stick3Scene(String name)
    {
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

    public int getAffectedPage()
    {
        return affectedPage;
    }

    private void setAffectedPage(int affectedPage)
    {
        this.affectedPage = affectedPage;
    }

    public boolean isHasPicture()
    {
        return hasPicture;
    }

    private void setHasPicture(boolean hasPicture)
    {
        this.hasPicture = hasPicture;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public boolean isPause()
    {
        return isPause;
    }

    public void setPause(boolean pause)
    {
        isPause = pause;
    }

    public boolean isStop()
    {
        return isStop;
    }

    public void setStop(boolean stop)
    {
        isStop = stop;
    }

    public boolean isPlay()
    {
        return isPlay;
    }

    public void setPlay(boolean play)
    {
        isPlay = play;
    }

    public static ArrayList<Stick3Scene> getStick3SceneFromElement(Element element, Stick3FileLoader fileLoader)
    {
        ArrayList<Stick3Scene> scenes = new ArrayList<>();

        List<Element> xmlScenesNode = element.getChildren();

        for (Element xmlScene : xmlScenesNode) {

            // A missing or non-numeric index attribute makes Integer.parseInt throw
            // NumberFormatException and ends the parse.
            int sceneIndex = Integer.parseInt(xmlScene.getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX_LOWER_CASE));

            Element xmlSceneNode = xmlScene.getChild(NetworkDeviceXml.XML_NODE__SCENE);

            String sceneName = xmlSceneNode.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME_LOWER_CASE);
            int affectedPage = Integer.parseInt(xmlSceneNode.getAttributeValue(NetworkDeviceXml.XML_NODE__AFFECTEDPAGE));

            // The comparison is case-sensitive, so only exactly "yes" marks a picture; a missing
            // attribute makes getAttributeValue return null and equals throws
            // NullPointerException.
            boolean hasPicture = xmlSceneNode.getAttributeValue(NetworkDeviceXml.XML_NODE__HASPICTURE).equals("yes");

            if (hasPicture) {

                // The scene index is substituted into FILE__PICTURE_STATIC_PART with the default
                // locale; the load request is made during parsing, before the scene object exists,
                // and is skipped when fileLoader is null.
                String pictureName = String.format(Locale.getDefault(), NetworkDeviceXml.FILE__PICTURE_STATIC_PART,
                        sceneIndex);

                if (fileLoader != null)
                    fileLoader.loadFile(pictureName);
            }

            Stick3Scene newScene = new Stick3Scene(sceneName);
            newScene.setAffectedPage(affectedPage);
            newScene.setHasPicture(hasPicture);
            newScene.setIndex(sceneIndex);

            scenes.add(newScene);
        }

        return scenes;
    }
}
