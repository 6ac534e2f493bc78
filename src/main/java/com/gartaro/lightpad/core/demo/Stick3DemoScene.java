/*
 * Holds one Stick 3 demo scene's editable dimmer, speed and colour, together with the normal
 * values that a reset restores.
 */
package com.gartaro.lightpad.core.demo;

import android.graphics.Color;

import project.gartaro.dassdk.devices.stick3.Stick3Scene;

class Stick3DemoScene extends Stick3Scene
{
    /**
     * The constructor replaces these 50 defaults with the normal values.
     */
    public int dimmerValue = 50;
    public final int dimmerNormalValue = 100;

    public int speedValue = 50;
    public final int speedNormalValue = 100;

    public int colorValue = 50;
    public final int colorNormalValue = Color.RED;

    public Stick3DemoScene(String name, int index)
    {
        super(name);

        setIndex(index);

        dimmerValue = dimmerNormalValue;
        speedValue = speedNormalValue;
        colorValue = colorNormalValue;
    }
}
