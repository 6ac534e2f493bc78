/*
 * Holds per-scene slider values for the three modes, each starting at 50.
 */
package com.gartaro.lightpad.core.demo;

class Stick1DemoScene {
    public int dimmerValue = 50;
    public int speedValue = 50;
    public int colorValue = 50;
}
