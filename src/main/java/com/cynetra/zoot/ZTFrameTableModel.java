/*
 * Table model that lays out an ImageVector of colour swatches or frame images as a grid of 16
 * cells a row, and maps each cell to its index in the vector and back. ChangePalColors and
 * EditZTImage both work out the selected colour or frame through it.
 */
package com.cynetra.zoot;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * This is the model for the color and frame tables, showing the palette colors
 * or the frames MAX_WIDTH per row.  Cell values can only be selected, not modified.
 */
class ZTFrameTableModel extends AbstractTableModel
{
    // number of colors or frames to display wide
    public static final int MAX_WIDTH = 16;
    /**
     * Holds the window's own ImageVector, so a swatch replaced by ChangePalColors' change handler
     * shows up in the grid without a new model; EditZTImage builds a new model after each change.
     */
    private ImageVector vecColors = null;
    /**
     * nW is the column count and nH the row count of the grid.
     */
    private int nW = 0;
    private int nH = 0;
    
    public ZTFrameTableModel(ImageVector vecColors)
    {
        this.vecColors = vecColors;
        int nImages = vecColors.size();
        // Width is the count capped at 16, and height is rounded up: 20 colors give 16 by 2, 8
        // give 8 by 1, 256 give 16 by 16, and 0 give an empty grid.
        nW = Math.min(nImages,MAX_WIDTH);
        nH = nImages / MAX_WIDTH;
        nH += (nImages % MAX_WIDTH) == 0 ? 0 : 1;
    }
    
    public int getRowCount()
    {
        return nH;
    }

    public int getColumnCount()
    {
        return nW;
    }

    public String getColumnName(int col)
    {
        // No column names; the table header is removed in ZTFrameTable anyway.
        return null;
    }

    public Class getColumnClass(int col)
    {
        // Reporting ImageIcon for every column picks the table's icon renderer and the
        // DumbCellEditor registered for ImageIcon.
        return ImageIcon.class;
    }

    /**
     * Only indices below the color or frame count pass; the empty cells at the end of a partial last
     * row do not.
     */
    public boolean isCellEditable(int row, int col)
    {
        // only cells holding a color or frame count as editable
        return (row * MAX_WIDTH + col) < vecColors.size();
    }

    public int getIndexOf(int row, int col)
    {
        // Uses the same row * 16 + col formula as isCellEditable and getValueAt, so the label
        // and the grid agree.
        return row * MAX_WIDTH + col;
    }

    public int getRowOfIndex(int index)
    {
        // Inverse of getIndexOf: index 37 gives row 37 / 16 = 2.
        return index / MAX_WIDTH;
    }
    
    public int getColOfIndex(int index)
    {
        // Index 37 gives column 37 % 16 = 5.
        return index % MAX_WIDTH;
    }
    
    public int getImageCount()
    {
        return vecColors.size();
    }
    
    /**
     * Get the value of the cell as an ImageIcon of the color or frame image
     *
     * @param	row	row of value
     * @param	col	column of value
     * @return	Object	the ImageIcon, or null if there is no color or frame at this cell
     */
    public Object getValueAt(int row, int col)
    {
        ImageIcon icon = null;
        
        try
        {
            // If getImg throws ArrayIndexOutOfBoundsException, the cell value stays null and
            // the cell is left blank; any other exception propagates to the table.
            icon = new ImageIcon(vecColors.getImg(row * MAX_WIDTH + col));
        }
        catch(ArrayIndexOutOfBoundsException e){}

        return icon;
    } // end getValueAt()

} // end class ZTFrameTableModel
