/*
 * A BufferedImage that also carries a Point offset, starting at (0,0) unless one is given; the
 * Point passed in is stored, not copied.
 */
package com.cynetra.zoot;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class DisplayImage extends BufferedImage
{
    private Point ptOffsets;

    public DisplayImage (int width, int height, int type)
    {
        super (width, height, type);
        ptOffsets = new Point();
    }
    
    public DisplayImage (int width, int height, Point pt, int type)
    {
        super (width, height, type);
        ptOffsets = pt;
    }

    public Point getOffsets()
    {
        return (ptOffsets);
    }

    public void setOffsets (Point pt)
    {
        ptOffsets = pt;
    }
}
