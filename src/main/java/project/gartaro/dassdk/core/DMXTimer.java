/*
 * Runs one timing thread and holds the DMX buffers, all in static state, so every DMXTimer
 * instance works on the same data. startThread launches a loop that calls onTimerTick on each
 * listener at least every 40 ms; stopThread sets the stop flag and joins the thread. updateDatas
 * forwards single-address changes to listeners and writes them into the 512-byte buffer of the
 * matching universe. updateData only forwards whole arrays. The listener and buffer lists are
 * guarded by synchronizing on the lists themselves.
 */
package project.gartaro.dassdk.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Observable;

import project.gartaro.dassdk.DasSdk;
import project.gartaro.dassdk.resources.objects.Triplet;

public class DMXTimer extends Observable
{
    // Timer Stuff
    private static Thread updateTimerThread;

    private static final ArrayList<DMXTimerListener> listenerList = new ArrayList<>();

    /**
     * The last measured tick interval in milliseconds. It stays 0 until two ticks have run, and
     * stopThread does not reset it.
     */
    private static int moyenne = 0;
    private static Runnable updateTimerRunnable;

    private static long oldTime = 0;
    private static long newTime = 0;
    /**
     * The minimum tick period in milliseconds.
     */
    private static int frequency = 40;
    /**
     * Starts true. It is volatile so that the loop thread sees a stopThread call.
     */
    private static volatile boolean stop = true;

    // DMX Data
    public static final ArrayList<byte[]> listDMXBuffer = new ArrayList<>();

    /**
     * Duplicates are ignored, so each listener is notified once per event.
     */
    public static void addListener(DMXTimerListener listener)
    {
        synchronized(DMXTimer.listenerList)
        {
            if(!listenerList.contains(listener))
                DMXTimer.listenerList.add(listener);
        }
    }

    public static void removeListener(DMXTimerListener listener)
    {
        synchronized(DMXTimer.listenerList)
        {
            if(DMXTimer.listenerList.contains(listener))
                DMXTimer.listenerList.remove(listener);
        }
    }

    public DMXTimer()
    {

    }

    public void addUniverse()
    {
        synchronized(listDMXBuffer)
        {
            listDMXBuffer.add(new byte[512]);
        }
    }

    public void removeUniverse()
    {
        // At least one universe always remains, so universe 0 stays writable.
        if(listDMXBuffer.size() <= 1) // can't remove last universe
            return;

        synchronized(listDMXBuffer)
        {
            listDMXBuffer.remove(listDMXBuffer.size() - 1);
        }
    }

    /**
     * Returns quietly when the loop is already running, or when a previous thread has not yet
     * terminated, so a second loop is not started over a live one.
     */
    public static void startThread() throws DMXTimerException
    {
        if(!DMXTimer.stop)
            return;

        if(updateTimerThread != null && updateTimerThread.getState() != Thread.State.TERMINATED)
            return;

        updateTimerThread = new Thread(updateTimerRunnable);

        if(DMXTimer.stop)
        {
            DMXTimer.stop = false;
            updateTimerThread.start();
        }
    }

    /**
     * Unlike startThread, this throws when the timer is already stopped. join blocks until the
     * loop thread sees the flag and finishes its current wait.
     */
    public static void stopThread() throws DMXTimerException
    {
        if(DMXTimer.stop)
            throw new DMXTimerException(DMXTimerException.DMX_TIMER_EXCEPTION_TIMER_ALREADY_STOPPED, null);

        DMXTimer.oldTime = 0;
        DMXTimer.stop = true;

        try
        {
            DMXTimer.updateTimerThread.join();
        }
        catch(InterruptedException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Addresses outside 0..511 are skipped with a log line. A universe beyond the buffer list is
     * still sent to listeners but is not stored. byteValue keeps the low 8 bits, so 200 is stored
     * as byte -56, which reads back as 200 unsigned.
     */
    public static void updateDatas(ArrayList<Triplet<Integer, Integer, Integer>> datas)
    {
        for(Triplet<Integer, Integer, Integer> data : datas)
        {
            int universe = data.getValue1();
            int address = data.getValue2();
            byte value = data.getValue3().byteValue();

            if(address >= 512 || address < 0)
            {
                Log.d(DasSdk.LOG_TAG, "Bad DMX address");
                continue;
            }

            synchronized(listenerList)
            {
                for(DMXTimerListener listener : listenerList)
                    listener.onDataChange(universe, address, value);
            }

            synchronized(listDMXBuffer)
            {
                if(listDMXBuffer != null && universe < listDMXBuffer.size())
                    listDMXBuffer.get(universe)[address] = value;
            }
        }
    }

    /**
     * Unlike updateDatas, this does not touch the stored buffers.
     */
    public static void updateData(int[] data, int universe)
    {
        synchronized(listenerList)
        {
            for(DMXTimerListener listener : listenerList)
                listener.onDataChange(universe, data);
        }
    }

    public static boolean isStart()
    {
        return (updateTimerThread != null && updateTimerThread.isAlive() && !stop);
    }

    /**
     * Creates universe 0 and the loop body once, when the class loads.
     */
    static
    {
        listDMXBuffer.add(new byte[512]);

        DMXTimer.updateTimerRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                while(!DMXTimer.stop)
                {
                    // Get newTime
                    DMXTimer.newTime = System.currentTimeMillis();

                    // The first tick after a start reuses the previous average, because there is
                    // no earlier time to compare with.
                    if(DMXTimer.oldTime != 0)
                    {
                        // Update obj
                        DMXTimer.moyenne = (int) (DMXTimer.newTime - DMXTimer.oldTime);
                    }

                    // Listeners run on the timer thread while the list lock is held, so add and
                    // remove calls from other threads wait until every tick callback returns.
                    synchronized(DMXTimer.listenerList)
                    {
                        for(DMXTimerListener listener : DMXTimer.listenerList)
                            listener.onTimerTick(moyenne);
                    }

                    DMXTimer.oldTime = DMXTimer.newTime;

                    // Wait Time
                    while(System.currentTimeMillis() - DMXTimer.newTime < DMXTimer.frequency)
                    {
                        try
                        {
                            Thread.sleep(1);
                        }
                        catch(InterruptedException ex)
                        {
                            System.out.println(Log.getStackTraceString(ex));
                        }
                    }
                }
            }
        };
    }

    public interface DMXTimerListener
    {
        public void onTimerTick(int average);

        public void onDataChange(int universe, int address, byte value);

        public void onDataChange(int universe, int[] datas);
    }

}
