package project.gartaro.dassdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Element;

import project.gartaro.dassdk.core.channels.ControllerType;
import project.gartaro.dassdk.core.channels.GenericController;
import project.gartaro.dassdk.core.manager.GenericManager;
import project.gartaro.dassdk.core.manager.ManagerType;
import project.gartaro.dassdk.xml.XMLManager;

/**
 * Groups register themselves in a shared static list when a fixture is added and leave it when
 * their last fixture is removed, so that list only ever holds groups that currently hold at least
 * one fixture.
 */
public class FixtureGroup implements XMLManager.JdomElementInterface
{
    /**
     * This list is shared by every group and is returned to callers as the live list, so any
     * change a caller makes to it changes the registry.
     */
    private static ArrayList<FixtureGroup> listFixtureGroup = new ArrayList<FixtureGroup>();

    /**
     * Manager Controller
     */
    private HashMap<ManagerType, GenericManager> listManager;

    /**
     * Fixture in the group
     */
    private final ArrayList<Fixture> listFixture;

    private Element element;
    private String name = "";


    public static ArrayList<FixtureGroup> getListGroup()
    {
        return listFixtureGroup;
    }


    /**
     * This clears only the registry of groups; the groups themselves keep their fixtures and
     * managers, and fixtures keep their references to those groups.
     */
    public static void deleteAll()
    {
        listFixtureGroup.clear();
    }


    public FixtureGroup()
    {
        this.name = "";
        this.listManager = new HashMap<ManagerType, GenericManager>();
        listFixture = new ArrayList<Fixture>();
    }


    public FixtureGroup( String name )
    {
        this.name = name;
        this.listManager = new HashMap<ManagerType, GenericManager>();
        listFixture = new ArrayList<Fixture>();
    }

    public List<Fixture> getFixtures()
    {
        return Collections.unmodifiableList( listFixture );
    }


    /**
     * This creates a default manager for each manager type the fixture needs and that the group
     * does not have yet; a type with no default manager is simply left out. Neither the fixture
     * nor the back-reference on the fixture is stored twice.
     */
    public void addFixture( Fixture fixtureToAdd )
    {
        // For all types of controllers in the fixture
        for ( ControllerType controllerType : fixtureToAdd.getlistTypeController() )
        {
            // If the Group doesn't have a manager for this controller, create a default manager
            if ( listManager.get( controllerType.getManagerType() ) == null )
            {
                // A type whose default manager is null gets no entry, so it is looked up again on
                // the next fixture that needs it.
                GenericManager gm = GenericManager.getDefaultManager( controllerType.getManagerType() );

                if ( gm != null )
                {
                    listManager.put( controllerType.getManagerType(), gm );
                }
            }
        }

        // Add the fixture to the group if not already in
        if ( !listFixture.contains( fixtureToAdd ) )
        {
            listFixture.add( fixtureToAdd );
            fixtureToAdd.listGroup.add( this );
        }

        if ( ! listFixtureGroup.contains( this ) )
        {
            listFixtureGroup.add( this );
        }
    }


    /**
     * This does nothing unless the fixture was actually in the group; otherwise its controllers
     * are detached from every manager of the group.
     */
    public void removeFixture( Fixture fixtureToRemove )
    {
        if ( listFixture.remove( fixtureToRemove ) )
        {
            // For all the fixture remove the controller from the group
            for ( GenericController controller : fixtureToRemove.getControllers() )
            {
                for ( GenericManager genericManager : listManager.values() )
                {
                    // The manager's list lock is held, as the managers do while they loop over it.
                    if ( genericManager != null )
                    {
                        synchronized ( genericManager.getControllers() )
                        {
                            if ( genericManager.getControllers().contains( controller ) )
                                genericManager.getControllers().remove( controller );
                        }
                    }
                }
            }

            fixtureToRemove.listGroup.remove( this );

            // An empty group leaves the shared registry, but its managers stay in place for any
            // later fixture.
            if ( listFixture.size() == 0 )
                listFixtureGroup.remove( this );
        }
    }


    public void setName( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }


    @Override
    public Element createJdomElement()
    {
        if ( this.element == null )
        {
            this.element = new Element( "GROUP" );
        }

        // The cached element is detached from any earlier parent first, so it can be attached
        // again under a new parent document.
        this.element.detach();
        this.element.setAttribute( "NAME", getName() );


        // The old children are cleared first, so each call rebuilds the fixture list instead of
        // adding to it.
        this.element.removeContent();

        synchronized ( this.listFixture ) {
            for ( Fixture fixture : this.listFixture ) {
                this.element.addContent( fixture.createJdomElement() );
            }
        }

        return this.element;
    }


    @Override
    public void parseJdomElement( Element element )
    {
        // The element is cloned and detached so the group never holds a node that still belongs to
        // the caller's document.
        this.element = element.clone();
        this.element.detach();

        this.name = this.element.getAttributeValue( "NAME" );

        for ( Element elem : this.element.getChildren() )
        {
            if( elem.getName().equals( "FIXTURE" ) )
            {
                for ( Fixture fixture : Fixture.getFixtures() )
                {
                    // A child only matches a fixture already known when its name, address and
                    // universe are all equal. A missing or non-numeric ADDRESS or UNIVERS throws
                    // NumberFormatException, and a missing NAME matches nothing.
                    if( fixture.getName().equals( elem.getAttributeValue( "NAME" ) ) &&
                            fixture.getAddress() == Integer.parseInt( elem.getAttributeValue( "ADDRESS" ) ) &&
                            fixture.getUniverse() == Integer.parseInt( elem.getAttributeValue( "UNIVERS" ) ) )
                    {
                        addFixture( fixture );
                    }
                }
            }
        }
    }
}
