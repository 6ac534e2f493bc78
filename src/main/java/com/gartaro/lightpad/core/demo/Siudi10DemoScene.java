/*
 * Holder of three int settings, each starting at 50.
 */
package com.gartaro.lightpad.core.demo;

public class Siudi10DemoScene
{
    public int dimmerValue = 50;
    public int saturationValue = 50;
    public int colorValue = 50;
}
