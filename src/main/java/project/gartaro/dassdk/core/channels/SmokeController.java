/*
 * Controls a smoke output through the SSL_PR_SMOKE presets, or through the inherited setValue when
 * the fixture has none. smokeVolume scales a value into every smoke preset's DMX range, smokeOn
 * uses full volume, and smokeOff writes 0 to the default presets only. Once parsing finishes, the
 * output is turned off and flushed.
 */
package project.gartaro.dassdk.core.channels;

import java.util.ArrayList;

import project.gartaro.dassdk.core.Fixture;
import project.gartaro.dassdk.core.Preset;
import project.gartaro.dassdk.core.ssl.SSLType;

public class SmokeController extends GenericController {

    public SmokeController(Fixture fixture, SSLType sslType) {
        super(fixture, sslType);
    }

    public void smokeOn() {
        smokeOn(true);
    }

    public void smokeOn(boolean flush) {
        smokeVolume(MAX_VIRTUAL_DIMMER_VALUE, flush);
    }

    public void smokeOff() {
        smokeOff(true);
    }

    public void smokeOff(boolean flush) {
        ArrayList<Preset> presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_SMOKE);
        if (presets != null) {
            for (Preset preset : presets) {
                if (preset.getSslPreset().isDefaultPreset()) {
                    // 0 maps to the preset's DMXStart, or to DMXEnd for a reversed param range.
                    int calculatedValue = calculateValue(preset, 0);
                    preset.getChannel().setValue(calculatedValue, false);
                }
            }
        } else {
            setValue(0, false);
        }
        if (flush) {
            updateFixture();
        }
    }

    public void smokeVolume(int value) {
        smokeVolume(value, true);
    }

    public void smokeVolume(int value, boolean flush) {
        ArrayList<Preset> presets = listPreset.get(SSLType.SSLPresetType.SSL_PR_SMOKE);
        if (presets != null) {
            // Every smoke preset gets the value; there is no pairing scan here, so both halves of
            // a 16-bit pair are written in the same pass.
            for (Preset preset : presets) {
                int calculatedValue = calculateValue(preset, value);
                preset.getChannel().setValue(calculatedValue, false);
            }
        } else {
            setValue(value, false);
        }
        if (flush) {
            updateFixture();
        }
    }

    @Override
    public void onParseFinished() {
        // The parent's parse handling runs first, then smokeOff writes the off value and flushes
        // the fixture.
        super.onParseFinished();
        smokeOff();
    }

    private int calculateValue(Preset preset, int value) {
        int leastSignificantByte = value & 255;
        int mostSignificantByte = value >> 8 & 255;
        if (preset.getChannel().getSSLChannel().isLSB() || preset.getChannel().getSSLChannel().isMSB()) {
            value = preset.getChannel().getSSLChannel().isLSB() ? leastSignificantByte : (preset.getChannel().getSSLChannel().isMSB() || (!preset.getChannel().getSSLChannel().isLSB() && !preset.getChannel().getSSLChannel().isMSB())) ? mostSignificantByte : 0;
        } else {
            value /= 255;
        }
        // Example with minValue 0, maxValue 255, an 8-bit channel and DMX 20..220: value 25500
        // becomes 100, and 100 * 200 / 255 = 78, plus 20 gives 98; a reversed param range gives
        // 220 - 98 + 20 = 142.
        int dmxValue = (value * (preset.getSslPreset().getDMXEnd() - preset.getSslPreset().getDMXStart()) / (this.maxValue - this.minValue)) + preset.getSslPreset().getDMXStart();
        if (preset.getSslPreset().getParamMax() < preset.getSslPreset().getParamMin()) {
            dmxValue = (preset.getSslPreset().getDMXEnd() - dmxValue) + preset.getSslPreset().getDMXStart();
        }
        return dmxValue;
    }
}
