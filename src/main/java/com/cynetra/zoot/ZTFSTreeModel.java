/*
 * Presents a directory tree to a JTree, reading the file system on demand. Nodes are PseudoFile
 * wrappers holding a name, a canonical path and a directory flag. getChild, getChildCount and
 * getIndexOfChild each list the directory again, so every call makes new wrappers and children are
 * matched by canonical path rather than identity. refresh swaps in a new root and tells listeners
 * the whole structure changed.
 */
package com.cynetra.zoot;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * <P>A tree model used by the Project tab's FileSystemView object.</P>
 *
 */
class ZTFSTreeModel implements TreeModel
{
  /*
    * PseudoFile wraps a File, keeping its name, canonical path and
    * whether it is a directory.
    */
  class PseudoFile
  {
    protected String sName = null;
    protected String sPath = null;
    protected boolean bIsDir = false;
    protected PseudoFile[] pfKids = null;

    /**
     * Any exception is swallowed, keeping the fields set before it: if the canonical path fails,
     * the name and directory flag are kept but the path stays null.
     */
    PseudoFile(File child)
    {
      try
      {
        bIsDir = child.isDirectory();
        sName = child.getName();
        sPath = child.getCanonicalPath();
      }
      catch (Exception ex) { }
    }

    public boolean isLeaf()
    { return !bIsDir; }

    public String toString()
    { return (sName == null) ? Res.get("UNKNOWNNODE") : sName; }

    public String getPath()
    { return sPath; }
  }

  /*
    * A vector of treeModelListener's 
    */
  private Vector treeModelListeners = new Vector();

  /*
    * The only event raised by this model is TreeStructureChanged with the
    * root as path, i.e. the whole tree has changed.
    */
  protected void fireTreeStructureChanged(PseudoFile oldRoot) 
  {
    int len = treeModelListeners.size();
    // The event path holds only the passed root, which tells a JTree to rebuild everything below
    // it.
    TreeModelEvent e = new TreeModelEvent(this, 
                                          new Object[] {oldRoot});
    for (int i = 0; i < len; i++) {
      ((TreeModelListener)treeModelListeners.elementAt(i)).treeStructureChanged(e);
    }
  }

  /*
    * The model knows how to return the root object, and the children.
    */
  private PseudoFile root;

  public ZTFSTreeModel(File rootDir)
  { root = new PseudoFile(rootDir); }

  public String toString()
  { return root.toString(); }

  public String getRootPath()
  { return root.getPath(); }

  public String getRelativePath(PseudoFile pf)
  {
    String sPath = pf.getPath();
    String sRoot = root.getPath();
    // A trailing separator is added so a sibling whose name merely starts with the root's name is
    // not taken as inside it. Root /proj and file /proj/img/a.png give img/a.png, while a file
    // outside the root, or the root itself, comes back as its full path.
    if (sRoot.charAt(sRoot.length()-1) != File.separatorChar)
      sRoot = sRoot + File.separator;

    int nLoc = sPath.indexOf(sRoot);
    if (nLoc != 0)
      return sPath;
    else
      return sPath.substring(sRoot.length());
  }

  public File getFile(Object node)
  {
    // Nodes that are not PseudoFile yield a File with an empty path rather than null.
    if ( !(node instanceof PseudoFile) )
      return new File("");

    File f = new File( ((PseudoFile)node).getPath() );
    return f;
  }

  public Object refresh(File rootDir)
  {
    root = new PseudoFile(rootDir);
    fireTreeStructureChanged(root);
    return root;
  }

  public void valueForPathChanged(TreePath path, Object newValue)
  { System.out.println("*** valueForPathChanged : " + path + " --> " + newValue); }

  public Object getChild(Object parent, int index)
  {
    if ( index < 0 )
      return null;

    File[] files = null;
    PseudoFile pfParent = (PseudoFile)parent;

    if (pfParent.bIsDir)
      files = new File(pfParent.getPath()).listFiles();

    Object retVal = null;

    // Children are sorted by name, the same order getIndexOfChild uses, so the tree has one order
    // on every system; an index past the end or a non-directory parent gives null.
    if (files != null && index < files.length)
    {
      Arrays.sort(files);
      retVal = new PseudoFile(files[index]);
    }
    return retVal;
  }

  public int getChildCount(Object parent)
  {
    File[] files = null;
    PseudoFile pfParentFile = (PseudoFile)parent;
    if (pfParentFile.bIsDir)
      files = new File(pfParentFile.getPath()).listFiles();

    return (files == null) ? 0 : files.length;
  }

  public boolean isLeaf(Object node)
  { return !((PseudoFile)node).bIsDir; }

  public int getIndexOfChild(Object parent, Object child) 
  {
    File[] files = null;
    PseudoFile pfParentFile = (PseudoFile)parent;
    PseudoFile pfChild = (PseudoFile)child;
    files = new File(pfParentFile.getPath()).listFiles();
    // A folder deleted or made unreadable since the tree was built has no children.
    if (files == null)
      return -1;
    Arrays.sort(files);
    for (int i=0; i<files.length; i++) 
    {
      File currFile = files[i];
      try
      {
        if (currFile.getCanonicalPath().equals(pfChild.getPath()))
          return i;
      }
      catch (IOException ex)
      { }
    }
    return -1;
  }

  public void addTreeModelListener(TreeModelListener l) 
  { treeModelListeners.addElement(l); }

  public Object getRoot()
  { return root; }

  public void removeTreeModelListener(TreeModelListener l) 
  { treeModelListeners.removeElement(l); }
}
