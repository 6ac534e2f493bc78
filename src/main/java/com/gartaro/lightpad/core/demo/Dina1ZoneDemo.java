/*
 * Zone built from the index and display name that initScene reads from XML.
 */
package com.gartaro.lightpad.core.demo;

import project.gartaro.dassdk.devices.dina1.Dina1Zone;

public class Dina1ZoneDemo extends Dina1Zone {
    public Dina1ZoneDemo(int index, String name) {
        super(index);
        setName(name);
    }
}
