/*
 * Stores a pan/tilt limitation rectangle, maps a position in the 0..65025 range into it, and saves
 * the calibration to XML and reads it back. The RectF edges serve as bounds: left and right for
 * pan, top and bottom for tilt. The order within each pair marks an inversed axis.
 * getAdjustedCenter reads those edges, while copy and parseJdomElement overwrite them in place.
 * createJdomElement writes them back as integer attributes.
 */
package project.gartaro.dassdk.core;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import org.jdom2.Element;

import project.gartaro.dassdk.DasSdk;
import project.gartaro.dassdk.xml.XMLManager;

public class Calibration extends Object implements XMLManager.JdomElementInterface
{
    private RectF mLimitation;
    /**
     * A reused result object: each getAdjustedCenter call overwrites and returns this same Point,
     * so a caller that keeps it will see later results.
     */
    private Point mAdjustedCenter;

    public Calibration()
    {
        this.mAdjustedCenter = new Point();
        // The default spans the full range with top 65025 above bottom 0, so neither axis counts
        // as inversed.
        this.mLimitation = new RectF(0, DasSdk.SIXTHEEN_BITS_VALUE, DasSdk.SIXTHEEN_BITS_VALUE, 0);
    }

    /**
     * Returns the live rectangle, so any edit made through it changes this calibration.
     */
    public RectF getLimitation()
    {
        return this.mLimitation;
    }

    /**
     * Copies only the four limitation edges and leaves the adjusted-center Point as it is.
     */
    public void copy(Calibration cal)
    {
        this.mLimitation.left = cal.getLimitation().left;
        this.mLimitation.top = cal.getLimitation().top;
        this.mLimitation.right = cal.getLimitation().right;
        this.mLimitation.bottom = cal.getLimitation().bottom;
    }

    public boolean panIsInversed()
    {
        return this.mLimitation.left > this.mLimitation.right;
    }

    /**
     * Tilt counts as inversed when top is below bottom, which is the reverse of the default
     * layout.
     */
    public boolean tiltIsInversed()
    {
        return this.mLimitation.top < this.mLimitation.bottom;
    }

    /**
     * Scales lp from 0..65025 to the width of each span, then offsets it from left for pan or
     * bottom for tilt, subtracting on an inversed axis. Example: with left 60000, right 10000 and
     * lp.x 32512, the scaled value is 32512 * 50000 / 65025 = 24999, and because pan is inversed,
     * x = 60000 - 24999 = 35001.
     */
    public Point getAdjustedCenter(Point lp)
    {
        this.mAdjustedCenter.x = (int) (lp.x * Math.abs(this.mLimitation.right - this.mLimitation.left) / (float) (DasSdk.SIXTHEEN_BITS_VALUE));
        this.mAdjustedCenter.y = (int) (lp.y * Math.abs(this.mLimitation.bottom - this.mLimitation.top) / (float) (DasSdk.SIXTHEEN_BITS_VALUE));

        if(this.panIsInversed())
            this.mAdjustedCenter.x = (int) (this.mLimitation.left - this.mAdjustedCenter.x);
        else
            this.mAdjustedCenter.x = (int) (this.mLimitation.left + this.mAdjustedCenter.x);

        if(this.tiltIsInversed())
            this.mAdjustedCenter.y = (int) (this.mLimitation.bottom - this.mAdjustedCenter.y);
        else
            this.mAdjustedCenter.y = (int) (this.mLimitation.bottom + this.mAdjustedCenter.y);

        return this.mAdjustedCenter;
    }

    @Override
    public Element createJdomElement()
    {
        Element e = new Element("CALIBRATION");

        // Edges are cast to int, so any fractional part is lost on save.
        e.setAttribute("LEFT", "" + (int) this.mLimitation.left);
        e.setAttribute("TOP", "" + (int) this.mLimitation.top);
        e.setAttribute("RIGHT", "" + (int) this.mLimitation.right);
        e.setAttribute("BOTTOM", "" + (int) this.mLimitation.bottom);

        return e;
    }

    @Override
    public void parseJdomElement(Element e)
    {
        // Each edge is parsed on its own. A missing attribute keeps the current value, and a
        // non-integer one prints a message and also keeps it, without stopping the other edges.
        try
        {
            if(e.getAttribute("LEFT") != null)
                this.mLimitation.left = Integer.parseInt(e.getAttributeValue("LEFT"));
        }
        catch(NumberFormatException ex)
        {
            System.out.println("Error to read left limitation");
        }

        try
        {
            if(e.getAttribute("TOP") != null)
                this.mLimitation.top = Integer.parseInt(e.getAttributeValue("TOP"));
        }
        catch(NumberFormatException ex)
        {
            System.out.println("Error to read top limitation");
        }

        try
        {
            if(e.getAttribute("RIGHT") != null)
                this.mLimitation.right = Integer.parseInt(e.getAttributeValue("RIGHT"));
        }
        catch(NumberFormatException ex)
        {
            System.out.println("Error to read right limitation");
        }

        try
        {
            if(e.getAttribute("BOTTOM") != null)
                this.mLimitation.bottom = Integer.parseInt(e.getAttributeValue("BOTTOM"));
        }
        catch(NumberFormatException ex)
        {
            System.out.println("Error to read bottom limitation");
        }

        Log.d(DasSdk.LOG_TAG, "Set calibration : " + mLimitation);
    }
}
