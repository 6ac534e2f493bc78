package project.gartaro.dassdk.core.ssl;

/**
 * This enum allows to define the type of prisms.
 *
 */

public enum SSLPrismType
{
    /**
     * The declaration order is the numeric code read from SSLPRESETPRISMTYPE, so new values must
     * only be appended.
     */
    NO_PRISM,
    PRISM_2F,
    PRISM_3F,
    PRISM_4F,
    PRISM_5F,
    PRISM_5FC,
    PRISM_3FC,
    PRISM_3FL,
    PRISM_4FC,
    PRISM_4FL,
    PRISM_5FCL,
    PRISM_5FL,
    PRISM_6FL,
    PRISM_8F
}
