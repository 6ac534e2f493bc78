package project.gartaro.dassdk.core.ssl;

import project.gartaro.dassdk.resources.objects.Pair;

/**
 * SSLBeam
 * This class handles an SSL beam and its corresponding methods.
 *
 */
public class SSLBeam {
    /**
     * The beam position (x, y)
     */
    private Pair<Double, Double> beamPosXPosY;

    /**
     * Wraps the two coordinates into one pair holding x then y.
     */
    public SSLBeam(Double posX, Double posY) {
        this.beamPosXPosY = new Pair<>(posX, posY);
    }

    /**
     * Keeps the given pair itself as the position rather than building a new one.
     */
    public SSLBeam(Pair<Double, Double> beamPosXPosY) {
        this.beamPosXPosY = beamPosXPosY;
    }
}
