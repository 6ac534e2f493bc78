/*
 * A named zone that adds nothing to its Stick3Zone base.
 */
package com.gartaro.lightpad.core.demo;

import project.gartaro.dassdk.devices.stick3.Stick3Zone;

class Stick3DemoZone extends Stick3Zone
{
    public Stick3DemoZone(String name)
    {
        super(name);
    }
}
