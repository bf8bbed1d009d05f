/*
 * The cell-to-frame mapping that the Edit Image and Change Colours selections rest on.
 */
package com.cynetra.zoot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * With 16 columns, 20 frames fill row 0 and four cells of row 1 (frames 16 to 19), so cell (1,3)
 * holds frame 19, from 1*16+3, while cell (1,4) is past the last frame, empty and not editable.
 */
class ZTFrameTableModelTest
{
	@Test
	void partialLastRowMapsBothWays()
	{
		ImageVector frames = new ImageVector();
		for (int i = 0; i < 20; i++)
			frames.add(new DisplayImage(2, 2, BufferedImage.TYPE_INT_ARGB));
		ZTFrameTableModel model = new ZTFrameTableModel(frames);

		assertEquals(2, model.getRowCount());
		assertEquals(16, model.getColumnCount());
		assertEquals(20, model.getImageCount());
		assertNotNull(model.getValueAt(1, 3));
		assertTrue(model.isCellEditable(1, 3));
		assertNull(model.getValueAt(1, 4));
		assertFalse(model.isCellEditable(1, 4));
		// Every frame index must come back to itself through its row and column.
		for (int i = 0; i < 20; i++)
			assertEquals(i, model.getIndexOf(model.getRowOfIndex(i), model.getColOfIndex(i)));
		assertEquals(19, model.getIndexOf(1, 3));
	}
}
