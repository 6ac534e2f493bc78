package project.gartaro.dassdk.core;

import project.gartaro.dassdk.core.ssl.SSLPreset;

/**
 * Combo representing a sslpreset and a channel, to distiguish them one from each other.
 */
public class Preset
{
    /**
     * Pairing a preset with its channel lets the same SSL preset appear once for each channel
     * without being confused.
     */
    private SSLPreset sslPreset;
    private Channel channel;

    public Preset( SSLPreset sslPreset, Channel channel )
    {
        this.sslPreset = sslPreset;
        this.channel = channel;
    }

    public SSLPreset getSslPreset()
    {
        return sslPreset;
    }

    public Channel getChannel()
    {
        return channel;
    }

}
