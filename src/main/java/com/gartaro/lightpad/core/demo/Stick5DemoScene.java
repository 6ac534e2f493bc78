/*
 * Per-scene hue (0 to 1530), saturation and dimmer percentages, each starting at 50.
 */
package com.gartaro.lightpad.core.demo;

class Stick5DemoScene
{
    public int dimmerValue = 50;
    public int saturationValue = 50;
    public int colorValue = 50;
}
