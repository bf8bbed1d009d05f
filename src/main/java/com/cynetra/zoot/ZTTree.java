/*
 * Shows a directory tree as a single-selection JTree backed by a ZTFSTreeModel built from a root
 * file. Refreshes are passed to the model, either from its root path or from a given node. The
 * inner renderer replaces the default icons with ones chosen by the file type and by whether a
 * folder is expanded.
 */
package com.cynetra.zoot;

import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

class ZTTree extends JTree {

  // reference to the tree model with the accessors in it
  private ZTFSTreeModel tm = null;

  /**
   * <P>Create a tree.
   * @param fileRoot  The root file.
   */

  public ZTTree(File fileRoot) {

    // pass it to the model
    super(new ZTFSTreeModel(fileRoot));

    // get the model
    tm = (ZTFSTreeModel) getModel();

    // set up the selection model for single selection
    getSelectionModel().
      setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // supply a new renderer
    setCellRenderer(new ZTTreeCellRenderer());

  } // end ZTTree constructor - File

  /**
   * <P>Refresh the tree, i.e., recalculate all nodes
   * from the root down.
   */

  void refresh() {
    // have the model do it
    tm.refresh(new File(tm.getRootPath()));
    // Rebuilding from a fresh File on the model's root path causes every node to be recalculated.
    return;
  } // end refresh - void

   /**
    * <P>Refresh the tree beginning at a given file node.
    * @param   fileNode   The starting point to refresh from.
    */

   void refresh(File fileNode) {
     ((ZTFSTreeModel) getModel()).refresh(fileNode);
     return;
   } // end refresh - File

  /**
   * <P>Tree cell renderer. This picks icons for image, palette,
   * sound and text files, and shows different folder icons for
   * open and closed folders.
   */

  class ZTTreeCellRenderer
    extends DefaultTreeCellRenderer
  {
    /**
     * Each renderer instance loads its own icons from resources found next to MainFrame's class.
     */
    Icon iconLeaf   = new ImageIcon(MainFrame.class.getResource("images/pic16x16.png"));
    Icon iconOpen   = new ImageIcon(MainFrame.class.getResource("images/openFolder16x16G.png"));
    Icon iconClosed = new ImageIcon(MainFrame.class.getResource("images/closedFolder16x16G.png"));
    Icon iconSound  = new ImageIcon(MainFrame.class.getResource("images/sound.png"));
    Icon iconPal    = new ImageIcon(MainFrame.class.getResource("images/palette16x16.png"));
    Icon iconAnim   = new ImageIcon(MainFrame.class.getResource("images/animation16x16.png"));
    Icon iconText   = new ImageIcon(MainFrame.class.getResource("images/textDoc16x16.png"));

    /**
     * Finds the icon and text corresponding to the given
     * value and returns the label, set up to display
     * the text and the icon.
     *
     * @param tree  The tree passed over from the JTree object.
     * @param value The cell value.
     * @param sel True if the node is selected.
     * @param expanded True if the node has been expanded.
     * @param leaf True if the node is a leaf node.
     * @param row An integer specifying the display row.
     * @param hasFocus True if the node currently has focus.
     */

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
      // set up superclass behavior for text
      super.getTreeCellRendererComponent(tree, value, sel,
                                        expanded, leaf, row,
                                        hasFocus);

      // only do the special work if we're really here
      if ((tree instanceof ZTTree) &&
           (value instanceof ZTFSTreeModel.PseudoFile)) {

        // and we are, so downcast to our own type
        ZTTree                   ztTree = (ZTTree) tree;
        // Model nodes are PseudoFile objects; other values keep the default icon from the
        // superclass call above.
        ZTFSTreeModel.PseudoFile file   = (ZTFSTreeModel.PseudoFile) value;

        if (leaf) { // leaf node
          // A leaf with no dot in its name is tried as an image; any dot at all means it is
          // treated as having a suffix.
          if (file.toString().lastIndexOf('.') == -1) { // if no suffix
            // load a temporary image
            ZTFSTreeModel model = (ZTFSTreeModel) ztTree.getModel();
            // The image is loaded with its path relative to the model root; the 0 argument is
            // passed through as given. It is built every time the cell is painted.
            ZTImage ztImg = new ZTImage(model.getRootPath(),
                                        model.getRelativePath(file),
                                        0);
            if (ztImg.isValidImage()) {
              // When the image is not valid, the default leaf icon set by the superclass stays.
              this.setIcon(iconLeaf);
            }
          } else { // suffix present, see what it is
            // The suffix tests look for the text anywhere in the name, so "a.palette" also counts
            // as a palette. They are tried in order: palette, then sound, then text.
            if (file.toString().lastIndexOf(".pal") != -1) {
              this.setIcon(iconPal);
            } else if (file.toString().lastIndexOf(".wav") != -1) {
              this.setIcon(iconSound);
            } else if (ZootUtils.isTextFile(file.toString())) {
              this.setIcon(iconText);
            }
          }
        } else {
          // Non-leaf nodes always get a folder icon, chosen by whether the node is expanded.
          this.setIcon(expanded ? iconOpen : iconClosed);
        }
      }
      // and return
      return this;
    }
  } // end inner class
} // end class ZTTree
