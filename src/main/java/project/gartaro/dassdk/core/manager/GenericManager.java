/*
 * Keeps one shared registry of managers keyed by ManagerType, guarded by a static lock, and gives
 * each manager a list of controllers that its subclasses send commands to. getDefaultManager
 * creates the matching manager subclass the first time a type is requested and returns the
 * registered instance afterwards. removeAllControllersForFixture walks every registered manager to
 * unhook a fixture's controllers and take timer listeners off the DMX timer. Work on a single
 * manager synchronizes on its controller list, while the registry uses the ReentrantLock.
 */
package project.gartaro.dassdk.core.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.core.DMXTimer;
import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.channels.GenericController;

public class GenericManager<T extends GenericController> {

    /**
     * Subclasses declare their own static type field, which hides this one; getType returns the
     * per-instance managerType instead.
     */
    static public ManagerType type = ManagerType.MANAGER_NO_TYPE;
    /**
     * Holds one manager per type: a put for a type that is already present replaces the earlier
     * manager.
     */
    static private HashMap<ManagerType, GenericManager> listManager = new HashMap<>();
    /**
     * Must be reentrant because getDefaultManager calls addGenericManager while it already holds
     * this lock.
     */
    static private ReentrantLock listManagerLock = new ReentrantLock();

    /**
     * Final, so it can serve as a stable monitor for the manager's lifetime.
     */
    protected final ArrayList<T> controllersList;
    protected Fixture fixture;
    private String name;
    private ManagerType managerType;

    //==============================================================================================
    // Class initializers and Destroyers
    //==============================================================================================

    public GenericManager(String name, ManagerType type) {
        this.name = name;
        this.managerType = type;
        controllersList = new ArrayList<>();
    }

    /**
     * An interrupt while waiting for the lock skips the put without any signal to the caller.
     */
    public static void addGenericManager(ManagerType type,
                                         GenericManager manager) {

        try {
            listManagerLock.lockInterruptibly();
            listManager.put(type, manager);
        } catch (InterruptedException ex) {
            // interrupted while waiting for the lock, the manager is not added
        } finally {
            // The finally block also runs when lockInterruptibly threw, and unlocking a lock that
            // is not held would throw IllegalMonitorStateException. When this is called from
            // getDefaultManager, unlock drops only one hold, so the outer hold remains.
            if (listManagerLock.isHeldByCurrentThread()) {
                listManagerLock.unlock();
            }
        }
    }

    public static void removeGenericManager(ManagerType type) {
        try {
            listManagerLock.lockInterruptibly();
            //remove it always if exist in the list
            if (listManager.containsKey(type)) {
                // A type that is not registered leaves the map unchanged.
                listManager.remove(type);
            }
        } catch (InterruptedException ex) {
            // interrupted while waiting for the lock, the manager is not removed
        } finally {
            if (listManagerLock.isHeldByCurrentThread()) {
                listManagerLock.unlock();
            }
        }
    }

    public static ArrayList<GenericManager> getAllDefaultManager() {
        // Copies the values present at call time into a new list, so callers can change the
        // returned list without touching the registry.
        return new ArrayList<>(listManager.values());
    }

    /**
     * The caller's target type decides T through an unchecked cast. For example, ColorManager c =
     * getDefaultManager(MANAGER_COLOR_CHANNELS) works, while assigning that result to a
     * PrismManager throws ClassCastException at the call site.
     */
    public static <T extends GenericManager> T getDefaultManager(ManagerType type) {

        try {
            listManagerLock.lockInterruptibly();
            // A manager is created only when the type is absent, so repeated calls return the same
            // instance.
            if (!listManager.containsKey(type)) {

                // Zoom, focus, frost and speed get a plain GenericManager. The gobo and prism
                // variants share GoboManager and PrismManager as classes, but each type gets its
                // own instance. Colour, extra colour and pan/tilt use fixed names; the other types
                // use type.getName().
                switch (type) {
                    case MANAGER_COLOR_CHANNELS:

                        addGenericManager(type, new ColorManager("Default Color Manager"));

                        break;
                    case MANAGER_EXTRA_COLOR_CHANNELS:

                        addGenericManager(type, new ExtraColorManager(" Default Extra Color Manager"));

                        break;
                    case MANAGER_PAN_TILT_CHANNELS:
                        //TODO  finish to determine witch Data should i use to build the
                        // specified manager
                        addGenericManager(type, new PanTiltManager("Default PanTilt Manager"));
                        break;
                    case MANAGER_DIMMER_CHANNELS:
                        //TODO  finish to determine witch Data should i use to build the
                        // specified manager
                        addGenericManager(type, new DimmerManager(type.getName(), type));
                        break;
                    case MANAGER_IRIS_CHANNELS:
                        addGenericManager(type, new IrisManager(type.getName(), type));
                        break;
                    case MANAGER_ZOOM_CHANNELS:

                        addGenericManager(type, new GenericManager(type.getName(), type));
                        break;
                    case MANAGER_SHUTTER_CHANNELS:

                        addGenericManager(type, new ShutterManager(type.getName(), type));
                        break;
                    case MANAGER_FOCUS_CHANNELS:

                        addGenericManager(type, new GenericManager(type.getName(), type));
                        break;
                    case MANAGER_FROST_CHANNELS:

                        addGenericManager(type, new GenericManager(type.getName(), type));
                        break;
                    case MANAGER_SPEED_CHANNELS:

                        addGenericManager(type, new GenericManager(type.getName(), type));
                        break;
                    case MANAGER_SMOKE_CHANNELS:

                        addGenericManager(type, new SmokeManager(type.getName(), type));
                        break;
                    case MANAGER_GOBO_CHANNELS:

                        addGenericManager(type, new GoboManager(type.getName(), type));
                        break;
                    case MANAGER_GOBO_WHEEL_ROT_CHANNELS:

                        addGenericManager(type, new GoboManager(type.getName(), type));
                        break;
                    case MANAGER_GOBO_SHAKE_CHANNELS:

                        addGenericManager(type, new GoboManager(type.getName(), type));
                        break;
                    case MANAGER_GOBO_ROT_CHANNELS:

                        addGenericManager(type, new GoboManager(type.getName(), type));
                        break;
                    case MANAGER_GOBO_INDEX_CHANNELS:

                        addGenericManager(type, new GoboManager(type.getName(), type));
                        break;
                    case MANAGER_GOBO_BOUNCE_CHANNELS:

                        addGenericManager(type, new GoboManager(type.getName(), type));
                        break;
                    case MANAGER_PRISM_CHANNELS:

                        addGenericManager(type, new PrismManager(type.getName(), type));
                        break;
                    case MANAGER_PRISM_ROT_CHANNELS:

                        addGenericManager(type, new PrismManager(type.getName(), type));
                        break;
                    case MANAGER_PRISM_INDEX_CHANNELS:

                        addGenericManager(type, new PrismManager(type.getName(), type));
                        break;
                    case MANAGER_ROLLER_CHANNELS:
                        //TODO  finish to determine witch Data should i use to build the
                        // specified manager
                        addGenericManager(type, new RollerManager(type.getName()));
                        break;
                    // MANAGER_NO_TYPE and MANAGER_SIMPLE_COLOUR create nothing here, so the method
                    // returns null for them unless something was registered by hand.
                    default:
                        break;
                }
            }
        } catch (InterruptedException ex) {
            // interrupted while waiting for the lock, return whatever is registered
        } finally {
            if (listManagerLock.isHeldByCurrentThread()) {
                listManagerLock.unlock();
            }
        }
        // The map is read after the lock is released. After an interrupt, the method returns
        // whatever is present, possibly null.
        return  (T)listManager.get(type);
    }

    /**
     * Removes each of the fixture's controllers from every registered manager, holding that
     * manager's list lock, as the managers do while they loop over it.
     */
    public static void removeAllControllersForFixture(Fixture fixture) {
        // Costs one locked check per pair of controller and registered manager; for example, 5
        // controllers and 20 managers make 100 checks.
        ArrayList<GenericController> genericControllers = fixture.getControllers();
        //TODO: its need to optimice theses cicles
        for (GenericController gcontroller : genericControllers) {
            for (GenericManager genericManager : listManager.values()) {
                // Holding this monitor keeps the removal from overlapping a manager's fan-out
                // loop, which would otherwise make that loop's ArrayList iterator throw
                // ConcurrentModificationException.
                synchronized (genericManager.controllersList) {
                    if (genericManager.getControllers().contains(gcontroller)) {
                        genericManager.getControllers().remove(gcontroller);
                        // Virtual shutters and dimmers are taken off the timer here.
                        if (gcontroller instanceof DMXTimer.DMXTimerListener) {
                            // Listeners come off the timer only for controllers found in some
                            // manager's list; VirtualDimmerController and VirtualShutterController
                            // add themselves in their constructors.
                            DMXTimer.removeListener((DMXTimer.DMXTimerListener) gcontroller);
                        }
                    }
                }
            }
        }
    }

    //==============================================================================================
    // Public API
    //==============================================================================================
    public ManagerType getType() {
        return this.managerType;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Sets the value on all controllers of this manager
     */
    public void setValue(int value) {
        // Holds the list lock for the loop; an empty list makes this a no-op.
        synchronized (this.controllersList) {
            for (T controller : this.controllersList) {
                controller.setValue(value);
            }
        }
    }

    public ArrayList<T> getControllers() {
        synchronized (this.controllersList) {
            // Returns the live list, not a copy, and the lock is released on return, so callers
            // that iterate it must synchronize on it themselves.
            return controllersList;
        }
    }

    public void addControllers(T controller) {
        synchronized (controllersList) {
            // Duplicates are not rejected; a controller added twice receives each command twice.
            controllersList.add(controller);
        }
    }
}
