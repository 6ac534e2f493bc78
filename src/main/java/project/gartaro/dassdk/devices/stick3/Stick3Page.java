/*
 * Holds one page from a device XML description: its name, its index and the zone it belongs to.
 * The constructor and the index and zone setters are private, so getStick3PageFromElement is the
 * only way to create pages. Stick3Zone later matches getAffectedZone against zone indices and
 * getIndex against each scene's affected page.
 */
package project.gartaro.dassdk.devices.stick3;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import project.gartaro.dassdk.devices.NetworkDeviceXml;

class Stick3Page
{
    private String name = "Page name";
    private int affectedZone = 0;
    private int index = 0;

    private Stick3Page(String name)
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

    public int getAffectedZone()
    {
        return affectedZone;
    }

    private void setAffectedZone(int affectedZone)
    {
        this.affectedZone = affectedZone;
    }

    public int getIndex()
    {
        return index;
    }

    private void setIndex(int index)
    {
        this.index = index;
    }


    public static ArrayList<Stick3Page> getStick3PageFromElement(Element element)
    {
        ArrayList<Stick3Page> pages = new ArrayList<>();

        List<Element> xmlPagesNode = element.getChildren();

        for (Element xmlPage : xmlPagesNode) {
            // Each child of element carries the index attribute, and its inner page element
            // carries name and affected zone; a missing or non-numeric value makes
            // Integer.parseInt throw NumberFormatException, ending the whole parse.
            int pageIndex = Integer.parseInt(xmlPage.getAttributeValue(NetworkDeviceXml.XML_NODE__INDEX_LOWER_CASE));

            Element xmlPageNode = xmlPage.getChild(NetworkDeviceXml.XML_NODE__PAGE);

            String pageName = xmlPageNode.getAttributeValue(NetworkDeviceXml.XML_NODE__NAME_LOWER_CASE);
            int affectedZone = Integer.parseInt(xmlPageNode.getAttributeValue(NetworkDeviceXml.XML_NODE__AFFECTEDZONE));

            Stick3Page newPage = new Stick3Page(pageName);
            newPage.setAffectedZone(affectedZone);
            newPage.setIndex(pageIndex);

            pages.add(newPage);
        }

        return pages;
    }
}
