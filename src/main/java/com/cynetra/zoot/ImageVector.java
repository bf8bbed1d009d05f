/*
 * Raw Vector of DisplayImage elements, with typed access and a size summary.
 */
package com.cynetra.zoot;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class ImageVector extends Vector
{
    DisplayImage getImg (int i)
    {
        // an empty vector yields a 1x1 placeholder image
        if (this.size() == 0)
            return (new DisplayImage (1, 1, BufferedImage.TYPE_INT_ARGB));
        
        // Here i is not range-checked, so a bad index throws from Vector.get.
        return ((DisplayImage) this.get (i));
    }
    
    DisplayImage[] getArray()
    {
        DisplayImage[] imgArray = (DisplayImage[]) this.toArray (new DisplayImage[0]);
            
        return (imgArray);
    }

    /**
     * Width and height are maximised separately from 1x1, so images of 30x10 and 20x40 give 30x40.
     */
    public Dimension getMaxCellSize()
    {
        Dimension d = new Dimension (1, 1);
        for (DisplayImage image : (Iterable<DisplayImage>) this)
        {
            if (image.getWidth() > d.width)
                d.width = image.getWidth();
            if (image.getHeight() > d.height)
                d.height = image.getHeight();
        }
        
        return (d);
    }
}
