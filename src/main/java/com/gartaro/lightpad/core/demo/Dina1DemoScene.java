/*
 * Scene carrying dimmer, speed and color values; the 50 initializers never last, because the
 * constructor overwrites them with the normal values.
 */
package com.gartaro.lightpad.core.demo;

import project.gartaro.dassdk.devices.dina1.Dina1Scene;

public class Dina1DemoScene extends Dina1Scene {
    public int dimmerValue = 50;
    public int speedValue = 50;
    public int colorValue = 50;

    public final int dimmerNormalValue = 100;
    public final int speedNormalValue = 100;
    public final int colorNormalValue = 0xFFFF0000;

    public Dina1DemoScene(int id, String name) {
        super(id);
        setName(name);

        dimmerValue = dimmerNormalValue;
        speedValue = speedNormalValue;
        colorValue = colorNormalValue;
    }
}
