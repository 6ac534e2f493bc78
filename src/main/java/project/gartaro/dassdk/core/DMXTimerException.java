/*
 * Defines the DMX timer's exception types and constructors, and each constructor hands its
 * arguments to SdkException. Every type uses the same DMX_TIMMER_ERROR string resource, so only
 * the message text tells them apart. DMXTimer.stopThread throws the already-stopped type with null
 * info.
 */
package project.gartaro.dassdk.core;

import project.gartaro.dassdk.R;
import project.gartaro.dassdk.resources.exceptions.ExceptionType;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * The static types pair a message with a string resource, the DMX timer error.
 */
public class DMXTimerException extends SdkException
{
    public static ExceptionType DMX_TIMER_EXCEPTION_TIMER_NOT_INITIALIZED = new ExceptionType("Dmx timer is not initialized.", R.string.DMX_TIMMER_ERROR);
    public static ExceptionType DMX_TIMER_EXCEPTION_DATA_NOT_INITIALIZED = new ExceptionType("Data for dmx timer are not initialized.", R.string.DMX_TIMMER_ERROR);
    public static ExceptionType DMX_TIMER_EXCEPTION_TIMER_ALREADY_STARTED = new ExceptionType("Dmx timer is already started.", R.string.DMX_TIMMER_ERROR);
    public static ExceptionType DMX_TIMER_EXCEPTION_TIMER_ALREADY_STOPPED = new ExceptionType("Dmx timer is already stopped.", R.string.DMX_TIMMER_ERROR);

    public DMXTimerException()
    {

    }

    /**
     * info is passed through as given; DMXTimer passes null.
     */
    public DMXTimerException(ExceptionType type, String info)
    {
        super(type, info);
    }

    public DMXTimerException(ExceptionType type)
    {
        super(type);
    }
}
