/*
 * The project tree lists a folder in name order, so an image comes before its palette.
 */
package com.cynetra.zoot;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZTFSTreeModelTest
{
	@TempDir
	File dir;

	@Test
	void childrenComeInNameOrder() throws Exception
	{
		String[] names = {"zoot-ztimage.pal", "b.txt", "zoot-ztimage", "a"};
		for (String name : names)
			new File(dir, name).createNewFile();
		ZTFSTreeModel model = new ZTFSTreeModel(dir);
		Object root = model.getRoot();

		String[] sorted = {"a", "b.txt", "zoot-ztimage", "zoot-ztimage.pal"};
		assertEquals(sorted.length, model.getChildCount(root));
		for (int i = 0; i < sorted.length; i++)
		{
			Object child = model.getChild(root, i);
			assertEquals(sorted[i], child.toString());
			assertEquals(i, model.getIndexOfChild(root, child));
		}

		// a folder deleted after the tree was built has no children
		File sub = new File(dir, "sub");
		sub.mkdir();
		Object node = model.getChild(root, 2);
		sub.delete();
		assertEquals(-1, model.getIndexOfChild(node, model.getChild(root, 0)));
	}
}
