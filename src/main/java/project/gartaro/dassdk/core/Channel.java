/*
 * Tracks one DMX channel of a fixture: the last requested value (tempValue), the value actually
 * applied (value), and a default. The setValue overloads always record tempValue first, then apply
 * the value only when the rules allow. forceValue is the step that pushes a value to the fixture
 * as a (0, address, value) triplet. A lock stops setValue and setDefaultValue from changing the
 * applied value, while tempValue still follows each request.
 */
package project.gartaro.dassdk.core;

import android.util.Log;

import java.util.ArrayList;

import project.gartaro.dassdk.core.ssl.SSLChannel;
import project.gartaro.dassdk.core.ssl.SSLPreset;
import project.gartaro.dassdk.core.ssl.SSLType;
import project.gartaro.dassdk.resources.objects.Triplet;

public class Channel
{
    private ArrayList<Preset> listPreset;
    private SSLChannel sslChannel;
    private Fixture fixture;
    private int value;
    private int tempValue;
    private int defaultValue;
    private boolean isLocked = false;

    public Channel(SSLChannel sslChannel, Fixture fixture) {
        this.sslChannel = sslChannel;
        this.fixture = fixture;
        listPreset = new ArrayList<>();
    }

    public int getValue() {
        return value;
    }

    public int getTempValue() {
        return tempValue;
    }

    /**
     * The default also becomes tempValue, and it is pushed only while the channel is unlocked, so
     * a locked channel keeps its applied value.
     */
    public void setDefaultValue(int value)
    {
        defaultValue = value;

        tempValue = value;

        if(!isLocked)
            forceValue(value);
    }

    public void setValue(int value, boolean fromFader, boolean send)
    {
        // Diagnostic only: logs pan jumps over 100 on address 0 without changing the outcome.
        if(sslChannel.getType() == SSLType.SSLChannelType.SSL_CH_PAN && sslChannel.getAddress() == 0)
        {
            if(Math.abs(this.tempValue - value) > 100)
                Log.e("value", String.valueOf(value));
        }

        tempValue = value;

        // An undefined-type channel accepts a value only from a fader. With send false, the value
        // is stored but not pushed to the fixture.
        if((fromFader || this.getType() != SSLType.SSLChannelType.SSL_CH_UNDEF) && !isLocked)
        {
            if(send)
                forceValue(value);
            else
                this.value = value;
        }
    }

    public void setValue(int value, boolean send)
    {
        setValue(value, false, send);
    }

    public void setValue(int value)
    {
        setValue(value, false, true);
    }

    /**
     * Skips the lock and type checks that setValue applies.
     */
    public void forceValue(int value)
    {
        this.value = value;

        ArrayList<Triplet<Integer, Integer, Integer>> tempData = new ArrayList<>();
        tempData.add(new Triplet<>(0, this.getAddress(), this.value));

        fixture.setDatas(tempData);
    }

    public boolean isLock()
    {
        return isLocked;
    }

    public void lock()
    {
        isLocked = true;
    }

    public void unlock()
    {
        isLocked = false;
    }

    public void add(Preset preset)
    {
        listPreset.add(preset);
    }

    public ArrayList<Preset> getPresets()
    {
        return listPreset;
    }

    public void setPresetValue(SSLPreset sslPreset) {
        setPresetValue(sslPreset, true);
    }

    /**
     * Applies the preset's default DMX value through setValue with fromFader false, so the lock
     * and type rules still apply.
     */
    public void setPresetValue(SSLPreset sslPreset, boolean send) {
        setValue(sslPreset.getDmxDefaultValue(), send);
    }

    public String getName()
    {
        return sslChannel.getName();
    }

    public int getAddress()
    {
        return sslChannel.getAddress();
    }

    public SSLChannel getSSLChannel()
    {
        return sslChannel;
    }

    public SSLType.SSLChannelType getType()
    {
        return sslChannel.getType();
    }

    public Fixture getFixture()
    {
        return fixture;
    }

    public int getDefautlValue()
    {
        return defaultValue;
    }
}
