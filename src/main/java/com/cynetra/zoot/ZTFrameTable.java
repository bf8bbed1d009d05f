/*
 * A headerless JTable with single cell selection for the colour and frame grids; its cells show
 * the ImageIcons a ZTFrameTableModel gives and cannot be edited.
 */
package com.cynetra.zoot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

/**
 * Table showing the palette colors or the frames as a grid of selectable cells
 */
class ZTFrameTable extends JTable
{
    public ZTFrameTable()
    {
        super();
        // Grid lines with single cell selection, so one click selects exactly one color or frame.
        this.setShowGrid(true);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setCellSelectionEnabled(true);
        // A 1-pixel gap between cells, filled by the light gray background set below.
        this.setIntercellSpacing(new Dimension(1,1));
        
        // remove header, turn off auto resize mode and set custom editor
        this.setTableHeader(null);
        // With no header and no auto resize, the grid keeps swatch- or frame-width columns instead
        // of stretching to fill the view.
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Registers the editor for ImageIcon, the class the model reports for every column.
        this.setDefaultEditor(ImageIcon.class, new DumbCellEditor());

        this.setBackground(Color.lightGray);
    }
    
    // Class to edit cell
    class DumbCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        // Prohibit editing to all cells
        public boolean isCellEditable()
        {
            return false;
        }
        
        public Object getCellEditorValue()
        {
            return this;
        } // end getCellEditorValue()
        
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int col)
        {
            return null;
        } // end getTableCellEditorComponent()
    } // end DumbCellEditor inner class
    
} // end class ZTFrameTable
