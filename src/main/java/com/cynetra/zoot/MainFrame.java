/*
 * Builds and runs the main editor window: a file tree of the open project on the left and a
 * card-switched workspace on the right that shows either a picture panel or a read-only text area.
 * Selecting a tree leaf loads it. A leaf with no dot in its name becomes the current image in
 * `zti`, a text file goes to the text card, and a palette file is rendered as a colour chart. The
 * image commands (edit, position, frames, save, extra frame, colours) then act on `zti` and are
 * enabled or disabled to match. User preferences hold the last project, the last directories and a
 * numbered "Recent projects" list, and the File submenu is rebuilt from them after every change.
 * `doStart` must run after construction; it either exports every frame of one image to numbered
 * files and exits, or reopens the last project, or starts the wizard.
 */
package com.cynetra.zoot;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.cynetra.zoot.ZTFSTreeModel.PseudoFile;

/**
 * Main frame for the Zoot GUI.
 */
public class MainFrame extends JFrame implements ChangeListener {
	/**
	 * Card names under which the two scroll panes are registered in the workspace's CardLayout;
	 * every switch between picture and text view goes through these keys.
	 */
	public static final String CARDTXT = "CARDTXT";
	public static final String CARDIMG = "CARDIMG";
	
	/**
	 * Stores some preference information.
	 */
	public Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
	
	/**
	 * The name of the last directory the user visited.
	 */
	public static final String LASTDIR = "LastDir";
	
	/**
	 * The name of the last Project the user opened.
	 */
	public static final String LASTPROJ = "LastProj";
	
	/**
	 * Preference-prefix for the "Recent projects" list: slot index is
	 * appended to form a full key (RecentProj0, RecentProj1, ...).
	 */
	public static final String RECENTPROJ = "RecentProj";
	
	/**
	 * Maximum number of "Recent projects" entries to remember.
	 */
	public static final int MAXRECENTPROJ = 8;
	
	/**
	 * The name of the last directory the user chose for a new picture.
	 */
	public static final String LASTNEWIMGDIR = "LastNewImgDir";
	
	/**
	 * The name of the last directory the user added a PNG file from.
	 */
	public static final String LASTADDPNGDIR = "LastAddPngDir";

	JPanel contentPane;
	JMenuBar jMenuBarMain = new JMenuBar();
	JMenu jMenuFile = new JMenu();
	JMenuItem jMenuFileOpenProj = new JMenuItem();
	JMenu jMenuFileRecent = new JMenu();
	JMenuItem jMenuFileRefresh = new JMenuItem();
	JMenuItem jMenuFileExit = new JMenuItem();
	JMenu jMenuImage = new JMenu();
	JMenuItem jMenuImageToggleTransparency = new JMenuItem();
	JMenuItem jMenuImageNewImg = new JMenuItem();
	JMenuItem jMenuImageEditImg = new JMenuItem();
	JMenuItem jMenuImageFixRot = new JMenuItem();
	JMenuItem jMenuImageAdjustFrames = new JMenuItem();
	JMenuItem jMenuImageSave = new JMenuItem();
	JMenuItem jMenuImageToggleExtraFrame = new JMenuItem();
	JMenuItem jMenuImageChangeColors = new JMenuItem();
	JMenu jMenuHelp = new JMenu();
	JMenuItem jMenuHelpForWindow = new JMenuItem();
	JMenuItem jMenuHelpAbout = new JMenuItem();
	/**
	 * Action command strings. A menu item and its toolbar button carry the same command and the
	 * same adapter type, so both routes reach one handler.
	 */
	static final String MENUFILEEXIT="Exit";
	static final String MENUFILEREFRESH="Refresh";
	static final String MENUFILEOPENPROJ="OpenProj";
	static final String MENUIMAGETOGGLETRANSPARENCY="ToggleTransparency";
	static final String MENUIMAGENEWIMG="NewImg";
	static final String MENUIMAGEEDITIMG="EditImg";
	static final String MENUIMAGEFIXROT="FixRot";
	static final String MENUIMAGEADJUSTFRAMES="AdjustFrames";
	static final String MENUIMAGESAVE="SaveImage";
	static final String MENUIMAGETOGGLEEXTRAFRAME="ToggleExtraFrame";
	static final String MENUIMAGECHANGECOLORS="ChangeColors";
	JToolBar jToolBar = new JToolBar();
	JButton jBtnOpenProject = new JButton();
	JButton jBtnRefresh = new JButton();
	JButton jBtnToggleTransparency = new JButton();
	JButton jBtnNewImg = new JButton();
	JButton jBtnEditImg = new JButton();
	JButton jBtnFixRot = new JButton();
	JButton jBtnAdjustFrames = new JButton();
	JButton jBtnSaveImage = new JButton();
	JButton jBtnToggleExtraFrame = new JButton();
	JButton jBtnChangeColors = new JButton();
	JButton jBtnHelp = new JButton();
	ImageIcon imgProjOpen;
	ImageIcon imgRefresh;
	ImageIcon imgPic;
	ImageIcon imgHelp;
	ImageIcon imgTransparencyTopLeft;
	ImageIcon imgTransparencyMagenta;
	ImageIcon imgNewImg;
	ImageIcon imgEditImg;
	ImageIcon imgFixRot;
	ImageIcon imgAdjustFrames;
	ImageIcon imgSave;
	ImageIcon imgToggleExtraFrame;
	ImageIcon imgChangeColors;
	ImageIcon imgMain;
	BorderLayout blayContentPane = new BorderLayout();
	JPanel jPanelMain = new JPanel();
	GridBagLayout gblayPanelMain = new GridBagLayout();
	JSplitPane jSplitPaneMain = new JSplitPane();
	JPanel jPanelWorkspace = new JPanel();
	CardLayout cardlayPanelWorkspace = new CardLayout(5, 5);
	JScrollPane jScrollPaneImage = new JScrollPane();
	JPanel jPanelPicDisplay = new PicPanel();
	JScrollPane jScrollPaneText = new JScrollPane();
	JTextArea jTextDisplay = new JTextArea();
	JScrollPane jScrollPaneTreeView = new JScrollPane();
	/**
	 * Starts on a placeholder root built from the NOPROJ resource text; isProjectOpen compares the
	 * model's string form against that same text to tell whether a real project has been loaded.
	 */
	ZTTree jTreeFiles = new ZTTree(new File(Res.get("NOPROJ")));
	JLabel statusBar = new JLabel();
	Border borderStatusBar;

	/**
	 * Resource path of the grid tile chosen from the first command-line argument; callers read it
	 * through getGridImageName.
	 */
	String gridImageName;
	/** Holds the name of a project to use. "e" option. */
	String projectToUse = null;
	/** Holds the file name the image frames are exported to. "e" option. */
	String saveFileToUse = null;

	/**
	 * The image the image commands act on; null when the selection is not a loaded picture, and
	 * every handler returns early in that case.
	 */
	ZTImage zti = null;
	/**
	 * Set to this in doInit so the anonymous listeners can reach the frame, where a bare this
	 * would mean the listener object.
	 */
	private MainFrame owningFrame;
	/**
	 * True means top-left-pixel transparency mode; the toggle handler flips it and swaps the icon
	 * on both the button and the menu item.
	 */
	boolean bTransparencyTopLeftFlag = true;
	
	/**
	 * Constructor.  Just initializes controls.
	 *
	 * @param args command line parameters
	 */
	public MainFrame(String args[]) {
		// Window events must be enabled for processWindowEvent to receive WINDOW_CLOSING and end
		// the program.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Grid selection
		try {
			// Only the first letter of args[0] matters, in either case: d, p and c pick a grid
			// tile. Anything else, including e, gets the outline tile.
			if (args.length > 0) {
				if (args[0].startsWith("d") || args[0].startsWith("D"))
					gridImageName = "images/tilediamond.png";
				else if (args[0].startsWith("p") || args[0].startsWith("P"))
					gridImageName = "images/tilecrosspatch.png";
				else if (args[0].startsWith("c") || args[0].startsWith("C"))
					gridImageName = "images/tilecross.png";
				else{
					// The export mode needs at least three arguments. For example "e proj out.png"
					// sets projectToUse to proj and saveFileToUse to out.png, while "e proj" alone
					// only picks the outline grid.
					gridImageName = "images/tileoutline.png";
					// Reached only when args[0] did not start with d, p or c, so an e argument
					// also always gets the outline grid.
					if (args.length > 2)
						if (args[0].startsWith("e") || args[0].startsWith("E"))
						{
							projectToUse = args[1];
							saveFileToUse = args[2];
						}
				}
			} else
				gridImageName = "images/tileoutline.png";
			// Any failure during control setup is caught below and shown in a dialog, so the frame
			// object is still returned to the caller even if partly built.
			doInit();
		} catch (Exception e) {
			// Prints the trace and then reports the error with the localized unexpected-error
			// text.
			e.printStackTrace();
			JOptionPane
					.showMessageDialog(this, Res
							.format("ERR_UNEXPECTED", new Object[] { e
									.toString() }), Res.get("ERR_ZOOT"),
							JOptionPane.ERROR_MESSAGE);
		} catch (VirtualMachineError e) {
			// VirtualMachineError is not an Exception, so it needs its own catch to get the same
			// dialog.
			e.printStackTrace();
			JOptionPane
					.showMessageDialog(this, Res
							.format("ERR_UNEXPECTED", new Object[] { e
									.toString() }), Res.get("ERR_ZOOT"),
							JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Initialize GUI controls.
	 */
	private void doInit() throws Exception {
		// Icons are resolved relative to this class's package on the classpath.
		imgProjOpen = new ImageIcon(MainFrame.class.getResource("images/openFolder16x16G.png"));
		imgPic = new ImageIcon(MainFrame.class.getResource("images/pic16x16.png"));
		imgRefresh = new ImageIcon(MainFrame.class.getResource("images/refresh16x16.png"));
		imgHelp = new ImageIcon(MainFrame.class.getResource("images/help.png"));
		imgTransparencyTopLeft = new ImageIcon(MainFrame.class.getResource("images/topLeftPixel16x16.png"));
		imgTransparencyMagenta = new ImageIcon(MainFrame.class.getResource("images/magenta16x16.png"));
		imgNewImg = new ImageIcon(MainFrame.class.getResource("images/newImg16x16G.png"));
		imgEditImg = new ImageIcon(MainFrame.class.getResource("images/editImg16x16G.png"));
		imgFixRot = new ImageIcon(MainFrame.class.getResource("images/fixRot16x16G.png"));
		imgAdjustFrames = new ImageIcon(MainFrame.class.getResource("images/moveEach16x16.png"));
		imgChangeColors = new ImageIcon(MainFrame.class.getResource("images/colors16x16.png"));
		imgMain = new ImageIcon(MainFrame.class.getResource("images/zoot16x16.png"));
		imgSave = new ImageIcon(MainFrame.class.getResource("images/fileSave16x16.png"));
		imgToggleExtraFrame = new ImageIcon(MainFrame.class.getResource("images/leftAndRightArrows16x16.png"));

		// Must be set before the tree listener below can fire, since that listener titles the
		// window through this field.
		owningFrame = this;
		// Initial window size; the content pane's preferred size is set separately and does not
		// change this.
		setSize(new Dimension(600, 500));
		setTitle(Res.get("PRODUCTLONG"));
		setIconImage(imgMain.getImage());

		// The default content pane of a JFrame is a JPanel, which makes this cast hold.
		contentPane = (JPanel)getContentPane();
		// BorderLayout holds toolbar north, main panel centre and status bar south, with no gaps.
		contentPane.setLayout(blayContentPane);
		contentPane.setPreferredSize(new Dimension(300, 500));
		blayContentPane.setHgap(0);
		blayContentPane.setVgap(0);
		// The main panel uses a GridBagLayout only to give the split pane a fill-both cell with a
		// small inset.
		jPanelMain.setLayout(gblayPanelMain);
		jPanelMain.setAlignmentX((float) 0.5);
		jPanelMain.setAlignmentY((float) 0.5);
		jPanelMain.setBorder(null);
		
		// Each menu item gets text and tooltip from the resource bundle; the tooltip also feeds
		// the status bar through stateChanged.
		jMenuFile.setText(Res.get("MENUFILE"));
		jMenuFile.setMnemonic('F');
		jMenuFileExit.setText(Res.get("MENUFILEEXIT"));
		jMenuFileExit.setMnemonic('X');
		jMenuFileExit.setActionCommand(MENUFILEEXIT);
		// Each item gets its own adapter instance, which routes by the action command set just
		// before.
		jMenuFileExit.addActionListener(new MainFrame_jMenuFile_actionAdapter(this));
		jMenuFileExit.setToolTipText(Res.get("TIPMENUFILEEXIT"));
		jMenuFileOpenProj.setText(Res.get("MENUFILEOPENPROJ"));
		jMenuFileOpenProj.setMnemonic('O');
		jMenuFileOpenProj.setIcon(imgProjOpen);
		// Ctrl+O; the final false makes the stroke fire on key press rather than release.
		jMenuFileOpenProj.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK, false));
		jMenuFileOpenProj.setActionCommand(MENUFILEOPENPROJ);
		jMenuFileOpenProj.addActionListener(new MainFrame_jMenuFile_actionAdapter(this));
		jMenuFileOpenProj.setToolTipText(Res.get("TIPMENUFILEOPENPROJ"));
		jMenuFileRecent.setText(Res.get("MENUFILERECENT"));
		jMenuFileRecent.setMnemonic('P');
		jMenuFileRecent.setToolTipText(Res.get("TIPMENUFILERECENT"));
		// Fills the Recent submenu from saved preferences before it is added to the File menu.
		rebuildRecentProjectsMenu();
		jMenuFileRefresh.setText(Res.get("MENUFILEREFRESH"));
		jMenuFileRefresh.setMnemonic('R');
		jMenuFileRefresh.setIcon(imgRefresh);
		// Refresh is bound to Ctrl+F5.
		jMenuFileRefresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK, false));
		jMenuFileRefresh.setActionCommand(MENUFILEREFRESH);
		jMenuFileRefresh.addActionListener(new MainFrame_jMenuFile_actionAdapter(this));
		jMenuFileRefresh.setToolTipText(Res.get("TIPMENUFILEREFRESH"));
		jMenuImage.setText(Res.get("MENUIMAGE"));
		jMenuImage.setMnemonic('I');
		// The icon set here starts in top-left mode, which matches the initial value of
		// bTransparencyTopLeftFlag.
		jMenuImageToggleTransparency.setText(Res.get("MENUIMAGETOGGLETRANSPARENCY"));
		jMenuImageToggleTransparency.setMnemonic('T');
		jMenuImageToggleTransparency.setIcon(imgTransparencyTopLeft);
		jMenuImageToggleTransparency.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
		jMenuImageToggleTransparency.setActionCommand(MENUIMAGETOGGLETRANSPARENCY);
		// Image commands share one adapter type and are told apart by their command strings.
		jMenuImageToggleTransparency.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageToggleTransparency.setToolTipText(Res.get("TIPMENUIMAGETOGGLETRANSPARENCY"));
		jMenuImageNewImg.setText(Res.get("MENUIMAGENEWIMG"));
		jMenuImageNewImg.setMnemonic('N');
		jMenuImageNewImg.setIcon(imgNewImg);
		jMenuImageNewImg.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK, false));
		jMenuImageNewImg.setActionCommand(MENUIMAGENEWIMG);
		jMenuImageNewImg.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageNewImg.setToolTipText(Res.get("TIPMENUIMAGENEWIMG"));
		jMenuImageEditImg.setText(Res.get("MENUIMAGEEDITIMG"));
		jMenuImageEditImg.setMnemonic('E');
		jMenuImageEditImg.setIcon(imgEditImg);
		jMenuImageEditImg.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK, false));
		jMenuImageEditImg.setActionCommand(MENUIMAGEEDITIMG);
		jMenuImageEditImg.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageEditImg.setToolTipText(Res.get("TIPMENUIMAGEEDITIMG"));
		jMenuImageFixRot.setText(Res.get("MENUIMAGEFIXROT"));
		jMenuImageFixRot.setMnemonic('F');
		jMenuImageFixRot.setIcon(imgFixRot);
		jMenuImageFixRot.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK, false));
		jMenuImageFixRot.setActionCommand(MENUIMAGEFIXROT);
		jMenuImageFixRot.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageFixRot.setToolTipText(Res.get("TIPMENUIMAGEFIXROT"));
		jMenuImageAdjustFrames.setText(Res.get("MENUIMAGEADJUSTFRAMES"));
		jMenuImageAdjustFrames.setMnemonic('A');
		jMenuImageAdjustFrames.setIcon(imgAdjustFrames);
		jMenuImageAdjustFrames.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false));
		jMenuImageAdjustFrames.setActionCommand(MENUIMAGEADJUSTFRAMES);
		jMenuImageAdjustFrames.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageAdjustFrames.setToolTipText(Res.get("TIPMENUIMAGEADJUSTFRAMES"));
		// The label and tooltip keys here are MENUIMAGESAVEIMG, not the MENUIMAGESAVE command
		// constant used for routing.
		jMenuImageSave.setText(Res.get("MENUIMAGESAVEIMG"));
		jMenuImageSave.setMnemonic('S');
		jMenuImageSave.setIcon(imgSave);
		jMenuImageSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		jMenuImageSave.setActionCommand(MENUIMAGESAVE);
		jMenuImageSave.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageSave.setToolTipText(Res.get("TIPMENUIMAGESAVEIMG"));
		jMenuImageToggleExtraFrame.setText(Res.get("MENUIMAGETOGGLEEXTRAFRAME"));
		jMenuImageToggleExtraFrame.setMnemonic('B');
		jMenuImageToggleExtraFrame.setIcon(imgToggleExtraFrame);
		jMenuImageToggleExtraFrame.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK, false));
		jMenuImageToggleExtraFrame.setActionCommand(MENUIMAGETOGGLEEXTRAFRAME);
		jMenuImageToggleExtraFrame.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageToggleExtraFrame.setToolTipText(Res.get("TIPMENUIMAGETOGGLEEXTRAFRAME"));
		jMenuImageChangeColors.setText(Res.get("MENUIMAGECHANGECOLORS"));
		jMenuImageChangeColors.setMnemonic('C');
		jMenuImageChangeColors.setIcon(imgChangeColors);
		jMenuImageChangeColors.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false));
		jMenuImageChangeColors.setActionCommand(MENUIMAGECHANGECOLORS);
		jMenuImageChangeColors.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jMenuImageChangeColors.setToolTipText(Res.get("TIPMENUIMAGECHANGECOLORS"));
		jMenuHelp.setText(Res.get("MENUHELP"));
		jMenuHelp.setMnemonic('H');
		jMenuHelpForWindow.setIcon(imgHelp);
		jMenuHelpForWindow.setText(Res.get("MENUHELPFORWINDOW"));
		jMenuHelpForWindow.setMnemonic('H');
		jMenuHelpForWindow.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK, false));
		// Help and About set no action command; each uses a dedicated adapter instead.
		jMenuHelpForWindow.addActionListener(new MainFrame_jBtnHelp_ActionAdapter(this));
		jMenuHelpAbout.setText(Res.get("MENUHELPABOUT"));
		jMenuHelpAbout.setMnemonic('A');
		jMenuHelpAbout.addActionListener(new MainFrame_jMenuHelpAbout_ActionAdapter(this));
		// The menu bar border is removed.
		jMenuBarMain.setBorder(null);
		// Order of add calls is the visible menu order.
		jMenuFile.add(jMenuFileOpenProj);
		jMenuFile.add(jMenuFileRecent);
		jMenuFile.add(jMenuFileRefresh);
		jMenuFile.add(jMenuFileExit);
		jMenuImage.add(jMenuImageToggleTransparency);
		jMenuImage.add(jMenuImageNewImg);
		jMenuImage.add(jMenuImageEditImg);
		jMenuImage.add(jMenuImageFixRot);
		jMenuImage.add(jMenuImageAdjustFrames);
		jMenuImage.add(jMenuImageSave);
		jMenuImage.add(jMenuImageToggleExtraFrame);
		jMenuImage.add(jMenuImageChangeColors);
		jMenuHelp.add(jMenuHelpForWindow);
		jMenuHelp.add(jMenuHelpAbout);
		jMenuBarMain.add(jMenuFile);
		jMenuBarMain.add(jMenuImage);
		// Horizontal glue absorbs the spare width, pushing the Help menu to the right edge of the
		// bar.
		jMenuBarMain.add(Box.createHorizontalGlue());
		jMenuBarMain.add(jMenuHelp);
		// Installs the finished menu bar on the frame.
		setJMenuBar(jMenuBarMain);

		// Toolbar buttons reuse the menu icons, tooltips and command strings, so a button and its
		// menu entry behave the same.
		jBtnOpenProject.setIcon(imgProjOpen);
		// Zero insets keep the 16x16 icon buttons tight.
		jBtnOpenProject.setMargin(new Insets(0, 0, 0, 0));
		jBtnOpenProject.setToolTipText(Res.get("TIPMENUFILEOPENPROJ"));
		jBtnOpenProject.setActionCommand(MENUFILEOPENPROJ);
		jBtnOpenProject.addActionListener(new MainFrame_jMenuFile_actionAdapter(this));
		jBtnRefresh.setIcon(imgRefresh);
		jBtnRefresh.setMargin(new Insets(0, 0, 0, 0));
		jBtnRefresh.setToolTipText(Res.get("TIPMENUFILEREFRESH"));
		jBtnRefresh.setActionCommand(MENUFILEREFRESH);
		jBtnRefresh.addActionListener(new MainFrame_jMenuFile_actionAdapter(this));
		jBtnToggleTransparency.setIcon(imgTransparencyTopLeft);
		jBtnToggleTransparency.setMargin(new Insets(0, 0, 0, 0));
		jBtnToggleTransparency.setToolTipText(Res.get("TIPMENUIMAGETOGGLETRANSPARENCY"));
		jBtnToggleTransparency.setActionCommand(MENUIMAGETOGGLETRANSPARENCY);
		jBtnToggleTransparency.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnNewImg.setIcon(imgNewImg);
		jBtnNewImg.setMargin(new Insets(0, 0, 0, 0));
		jBtnNewImg.setToolTipText(Res.get("TIPMENUIMAGENEWIMG"));
		jBtnNewImg.setActionCommand(MENUIMAGENEWIMG);
		jBtnNewImg.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnEditImg.setIcon(imgEditImg);
		jBtnEditImg.setMargin(new Insets(0, 0, 0, 0));
		jBtnEditImg.setToolTipText(Res.get("TIPMENUIMAGEEDITIMG"));
		jBtnEditImg.setActionCommand(MENUIMAGEEDITIMG);
		jBtnEditImg.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnFixRot.setIcon(imgFixRot);
		jBtnFixRot.setMargin(new Insets(0, 0, 0, 0));
		jBtnFixRot.setToolTipText(Res.get("TIPMENUIMAGEFIXROT"));
		jBtnFixRot.setActionCommand(MENUIMAGEFIXROT);
		jBtnFixRot.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnAdjustFrames.setIcon(imgAdjustFrames);
		jBtnAdjustFrames.setMargin(new Insets(0, 0, 0, 0));
		jBtnAdjustFrames.setToolTipText(Res.get("TIPMENUIMAGEADJUSTFRAMES"));
		jBtnAdjustFrames.setActionCommand(MENUIMAGEADJUSTFRAMES);
		jBtnAdjustFrames.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnSaveImage.setIcon(imgSave);
		jBtnSaveImage.setMargin(new Insets(0, 0, 0, 0));
		jBtnSaveImage.setToolTipText(Res.get("TIPMENUIMAGESAVEIMG"));
		jBtnSaveImage.setActionCommand(MENUIMAGESAVE);
		jBtnSaveImage.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnToggleExtraFrame.setIcon(imgToggleExtraFrame);
		jBtnToggleExtraFrame.setMargin(new Insets(0, 0, 0, 0));
		jBtnToggleExtraFrame.setToolTipText(Res.get("TIPMENUIMAGETOGGLEEXTRAFRAME"));
		jBtnToggleExtraFrame.setActionCommand(MENUIMAGETOGGLEEXTRAFRAME);
		jBtnToggleExtraFrame.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnChangeColors.setIcon(imgChangeColors);
		jBtnChangeColors.setMargin(new Insets(0, 0, 0, 0));
		jBtnChangeColors.setToolTipText(Res.get("TIPMENUIMAGECHANGECOLORS"));
		jBtnChangeColors.setActionCommand(MENUIMAGECHANGECOLORS);
		jBtnChangeColors.addActionListener(new MainFrame_jMenuImage_actionAdapter(this));
		jBtnHelp.setIcon(imgHelp);
		jBtnHelp.setMargin(new Insets(0, 0, 0, 0));
		// The help button's tooltip reuses the menu label text.
		jBtnHelp.setToolTipText(Res.get("MENUHELPFORWINDOW"));
		jBtnHelp.addActionListener(new MainFrame_jBtnHelp_ActionAdapter(this));
		// The toolbar is fixed in place and shows rollover borders.
		jToolBar.setEnabled(true);
		jToolBar.setBorder(BorderFactory.createEtchedBorder());
		jToolBar.setFloatable(false);
		jToolBar.setRollover(true);
		jToolBar.add(jBtnOpenProject);
		jToolBar.add(jBtnRefresh);
		// Separators of 10x20 split the toolbar into project, transparency, image and help groups.
		jToolBar.addSeparator(new Dimension(10, 20));
		jToolBar.add(jBtnToggleTransparency);
		jToolBar.addSeparator(new Dimension(10, 20));
		jToolBar.add(jBtnNewImg);
		jToolBar.add(jBtnEditImg);
		jToolBar.add(jBtnFixRot);
		jToolBar.add(jBtnAdjustFrames);
		jToolBar.add(jBtnSaveImage);
		jToolBar.add(jBtnToggleExtraFrame);
		jToolBar.add(jBtnChangeColors);
		jToolBar.addSeparator(new Dimension(10, 20));
		jToolBar.add(jBtnHelp);
		
		// A lowered bevel with four explicit shades gives the status bar its sunken look.
		borderStatusBar = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, new Color(228, 228, 234), new Color(78, 78, 79), new Color(112, 112, 114));
		statusBar.setBorder(borderStatusBar);
		// A single space rather than empty text keeps the label at text height before any tip is
		// shown; stateChanged follows the same convention.
		statusBar.setText(" ");
		// In a horizontal split, TOP and BOTTOM used below mean left and right, so the tree sits
		// left and the workspace right.
		jSplitPaneMain.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		jSplitPaneMain.setBorder(null);
		jSplitPaneMain.setBottomComponent(null);
		// The left side takes a quarter of any extra width when the window grows.
		jSplitPaneMain.setResizeWeight(0.25);
		jSplitPaneMain.setRightComponent(jPanelWorkspace);
		jPanelWorkspace.setLayout(cardlayPanelWorkspace);
		jPanelWorkspace.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanelPicDisplay.setBorder(null);
		// The picture panel is pinned to 100x100 here; the PicPanel class is free to change this
		// when an image is set.
		jPanelPicDisplay.setMaximumSize(new Dimension(100, 100));
		jPanelPicDisplay.setMinimumSize(new Dimension(100, 100));
		jPanelPicDisplay.setDoubleBuffered(true);
		jPanelPicDisplay.setPreferredSize(new Dimension(100, 100));
		// Clearing the viewport and then calling setViewportView makes the scroll pane create a
		// fresh viewport holding the panel.
		jScrollPaneImage.setViewport(null);
		jScrollPaneImage.setBorder(null);
		jScrollPaneImage.setDoubleBuffered(true);
		jScrollPaneImage.setPreferredSize(new Dimension(100, 100));
		jScrollPaneImage.setViewportView(jPanelPicDisplay);
		jTextDisplay.setBorder(null);
		jScrollPaneText.setViewport(null);
		jScrollPaneText.setBorder(null);
		jScrollPaneText.setDoubleBuffered(true);
		jScrollPaneText.setPreferredSize(new Dimension(100, 100));
		jScrollPaneText.setViewportView(jTextDisplay);
		jScrollPaneTreeView.setBorder(BorderFactory.createLoweredBevelBorder());
		// The tree holds a single selection, which the listener below relies on.
		jTreeFiles.setAutoscrolls(false);
		jTreeFiles.setShowsRootHandles(false);
		// Single selection is required because the listener reads only the last selected
		// component.
		jTreeFiles.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Every selection change reloads the workspace from the chosen node. Each successful
		// branch returns; a failure in any of them falls through to the reset at the end.
		jTreeFiles.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				
				// Retrieve what the user selected in the project browser
				PseudoFile node = (PseudoFile)jTreeFiles.getLastSelectedPathComponent();
				// Model cast is needed for the root and relative paths that ZTImage and ZTPal
				// take.
				ZTFSTreeModel model = (ZTFSTreeModel)jTreeFiles.getModel();
				// A null node means the selection was cleared, and the workspace is then left as
				// it is.
				if (node == null)
					return;
				
				// A leaf whose name has no dot at all is treated as a picture; names with
				// extensions go to the text or palette checks.
				if (node.isLeaf()&&node.toString().lastIndexOf('.')==-1){
					// A Zoot picture was selected
					try
					{
						// Clean up the old ZTImage before loading the new one so we don't use up all our memory
						zti=null;
						// The old image is dropped and a collection requested before the new one
						// is built, so two large images are not both kept reachable.
						System.runFinalization();
						System.gc();
						// Built from the project root and the node's path relative to it, then
						// loaded from disk.
						zti = new ZTImage(model.getRootPath(),model.getRelativePath(node),0);
						zti.load();
						// A value of 1 marks an image with an extra frame, and the window title
						// shows a different resource string for that case.
						if (zti.bExtraFrame==1)
							owningFrame.setTitle(Res.get("PRODUCTLONGEF"));
						else
							owningFrame.setTitle(Res.get("PRODUCTLONG"));
						// Sets the transparent colour to magenta (255,0,255) before the frames are
						// converted, so every converted frame uses it.
						zti.setTransparentColor((new Color(255,0,255)).getRGB());
						// One converted image per frame, in frame order, for the picture panel.
						ImageVector imgVect = new ImageVector();
						int i;
						// A conversion failure here throws out of the try, skipping the card
						// switch and falling through to the reset at the end.
						for (i=0;i<zti.getNumFrames();i++)
							imgVect.add(zti.toBufferedImage(i));
						((CardLayout) jPanelWorkspace.getLayout()).show(jPanelWorkspace, CARDIMG);
						/* enable the image commands; animate if there is more than one frame */
						jMenuImageEditImg.setEnabled(true);
						// A loaded picture enables every image command; New Image is left as it
						// was, since it depends only on a project being open.
						jMenuImageFixRot.setEnabled(true);
						jBtnEditImg.setEnabled(true);
						jBtnFixRot.setEnabled(true);
						jMenuImageAdjustFrames.setEnabled(true);
						jBtnAdjustFrames.setEnabled(true);
						jMenuImageSave.setEnabled(true);
						jBtnSaveImage.setEnabled(true);
						jMenuImageToggleExtraFrame.setEnabled(true);
						jBtnToggleExtraFrame.setEnabled(true);
						jMenuImageChangeColors.setEnabled(true);
						// A frame rate of 0 is passed for a single-frame image, so only
						// multi-frame images get a nonzero rate.
						jBtnChangeColors.setEnabled(true);

						((PicPanel)jPanelPicDisplay).setImage(imgVect,(zti.getNumFrames()==1? 0: zti.getFrameRate()));
						((PicPanel)jPanelPicDisplay).bExtraFrame = zti.bExtraFrame;
						// Repaint the frame so the PicPanel is drawn completely.
						repaint();
						// A Thread object is used here only as a Runnable; invokeLater runs it on
						// the event thread after this event and never starts it.
						SwingUtilities.invokeLater(new Thread()
						{
							public void run()
							{
								System.gc();
							}
						});
						// Returning skips the reset code at the end of the listener.
						return;
					} catch (Exception e2) {
					} catch (VirtualMachineError e3){
						// Out-of-memory and similar errors are reported, then also fall through to
						// the reset. Ordinary exceptions above are caught silently.
						e3.printStackTrace();
						JOptionPane.showMessageDialog(null, Res.format("ERR_UNEXPECTED", new Object[] { e3.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
					}
				} else if (node.isLeaf()&&ZootUtils.isTextFile(node.toString())){
					// A text file was selected
					try
					{
						// Text view has no extra-frame state, so the plain title is restored.
						owningFrame.setTitle(Res.get("PRODUCTLONG"));
						// The node path is used directly here, not the root/relative split the
						// image loader takes.
						File selected = new File(node.getPath());
						// The buffer is sized from the file length cast to int, and a single read
						// call fills it; a character of several bytes leaves room that is not shown.
						char txtBuffer[] = new char[(int)selected.length()];
						int nRead;
						try (FileReader in = new FileReader(selected))
						{
							nRead = in.read(txtBuffer, 0, (int)selected.length());
						}
						// The text view is read-only; the file is never written from here.
						jTextDisplay.setEditable(false);
						jTextDisplay.setText(new String(txtBuffer, 0, Math.max(nRead, 0)));
						// Caret at 0 scrolls the view to the top of the newly loaded text.
						jTextDisplay.setCaretPosition(0);
						((CardLayout) jPanelWorkspace.getLayout()).show(jPanelWorkspace, CARDTXT);
						// No picture is active in text view, so every image command is disabled.
						jMenuImageEditImg.setEnabled(false);
						jMenuImageFixRot.setEnabled(false);
						jBtnEditImg.setEnabled(false);
						jBtnFixRot.setEnabled(false);
						jMenuImageAdjustFrames.setEnabled(false);
						jBtnAdjustFrames.setEnabled(false);
						jMenuImageSave.setEnabled(false);
						jBtnSaveImage.setEnabled(false);
						jMenuImageToggleExtraFrame.setEnabled(false);
						jBtnToggleExtraFrame.setEnabled(false);
						jMenuImageChangeColors.setEnabled(false);
						jBtnChangeColors.setEnabled(false);
						// Returning here skips the reset; an IOException falls through to it
						// instead.
						return;
					} catch (IOException ex) {
					}
				} else if (node.isLeaf()&&node.toString().lastIndexOf(".pal")!=-1){
					// A palette file was selected
					try
					{
						// A palette leaf is drawn as a chart of colour swatches rather than loaded
						// into zti, so zti is left as it was.
						System.runFinalization();
						System.gc();
						owningFrame.setTitle(Res.get("PRODUCTLONG"));
						ZTPal pal;
						ImageVector imgVect = new ImageVector();
						pal = new ZTPal();
						pal.load(model.getRootPath(),model.getRelativePath(node));
						// Rows of 16 swatches, rounded up, with at least one row. For 40 colours
						// (40-1)/16+1 = 3 rows, for 16 colours 1 row, and for 0 colours the floor
						// of 1 row applies.
						short numRows,numColors=(short)pal.getNumColors();
						if (numColors<1)
							numRows = 1;
						else
							numRows = (short)(((numColors-1) / 16) + 1);
						// Each row is 20 pixels tall, so 3 rows make a 60-pixel chart.
						short frameHeight = (short)((numRows * 20));
						// Width 320 is 16 swatches of 20 pixels each.
						DisplayImage colorChart = new DisplayImage(320,frameHeight,BufferedImage.TYPE_INT_ARGB);
						short i,j,x,y,lc;
						// Make sure the image is transparent
						for (i=0;i<320;i++)
							for (j=0;j<frameHeight;j++)
								colorChart.setRGB(i,j,0x00FF00FF);
						// x is the swatch column (0 to 15) and y the swatch row.
						x=0;
						y=0;
						for (lc=0;lc<numColors;lc++)
						{
							//Set the color
							int argb = pal.getARGBColor(lc);
							// Each colour fills a 20x20 block. Colour 17, for example, lands at
							// column 1, row 1, covering pixels 20 to 39 in both x and y.
							for (i=0;i<20;i++)
								for (j=0;j<20;j++)
									colorChart.setRGB((x*20)+i,(y*20)+j,argb);
							x++;
							// After the 16th swatch in a row, x wraps to 0 and drawing moves down
							// one row.
							if (x==16)
							{
								x=0;
								y++;
							}
						}
						// The chart is shown as a single still frame.
						imgVect.add(colorChart);
						((CardLayout) jPanelWorkspace.getLayout()).show(jPanelWorkspace, CARDIMG);
						// A palette is not an editable image, so the image commands are disabled.
						jMenuImageEditImg.setEnabled(false);
						jMenuImageFixRot.setEnabled(false);
						jBtnEditImg.setEnabled(false);
						jBtnFixRot.setEnabled(false);
						jMenuImageAdjustFrames.setEnabled(false);
						jBtnAdjustFrames.setEnabled(false);
						jMenuImageSave.setEnabled(false);
						jBtnSaveImage.setEnabled(false);
						jMenuImageToggleExtraFrame.setEnabled(false);
						jBtnToggleExtraFrame.setEnabled(false);
						jMenuImageChangeColors.setEnabled(false);
						jBtnChangeColors.setEnabled(false);
						((PicPanel)jPanelPicDisplay).setImage(imgVect,0);
						((PicPanel)jPanelPicDisplay).bExtraFrame = 0;
						// Repaint the frame so the PicPanel is drawn completely.
						repaint();
						// Same deferred collection as in the picture branch.
						SwingUtilities.invokeLater(new Thread()
						{
							public void run()
							{
								System.gc();
							}
						});
						return;
					} catch (Exception e2) {
					} catch (VirtualMachineError e3){
						e3.printStackTrace();
						JOptionPane.showMessageDialog(null, Res.format("ERR_UNEXPECTED", new Object[] { e3.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
					}
				}
				// An unsupported file was selected, or loading failed
				owningFrame.setTitle(Res.get("PRODUCTLONG"));
				// Reset path for unsupported leaves, folders and failed loads: no current image,
				// an empty picture card and all image commands disabled.
				zti = null;
				((PicPanel)jPanelPicDisplay).setImage(null,0);
				((CardLayout) jPanelWorkspace.getLayout()).show(jPanelWorkspace, CARDIMG);
				jMenuImageEditImg.setEnabled(false);
				jMenuImageFixRot.setEnabled(false);
				jBtnEditImg.setEnabled(false);
				jBtnFixRot.setEnabled(false);
				jMenuImageAdjustFrames.setEnabled(false);
				jBtnAdjustFrames.setEnabled(false);
				jMenuImageSave.setEnabled(false);
				jBtnSaveImage.setEnabled(false);
				jMenuImageToggleExtraFrame.setEnabled(false);
				jBtnToggleExtraFrame.setEnabled(false);
				jMenuImageChangeColors.setEnabled(false);
				jBtnChangeColors.setEnabled(false);
				// Repaint the frame so the PicPanel is drawn completely.
				repaint();
			}
		});
		// The toolbar goes north, the main panel centre and the status bar south.
		contentPane.add(jToolBar, BorderLayout.NORTH);
		contentPane.add(jPanelMain, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		// One cell with weight 1.0 and BOTH fill lets the split pane take all space, with 5-pixel
		// insets on every side except the right.
		jPanelMain.add(jSplitPaneMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
		// Adding with BOTTOM after setRightComponent puts the workspace on the right side.
		jSplitPaneMain.add(jPanelWorkspace, JSplitPane.BOTTOM);
		// The tree's scroll pane becomes the left component.
		jSplitPaneMain.add(jScrollPaneTreeView, JSplitPane.TOP);
		// The tree goes into the scroll pane's viewport.
		jScrollPaneTreeView.getViewport().add(jTreeFiles, null);
		// The picture card is added first, so CardLayout shows it until a text file is selected.
		jPanelWorkspace.add(jScrollPaneImage, CARDIMG);
		jPanelWorkspace.add(jScrollPaneText, CARDTXT);
		
		// disable the image commands until something is loaded
		jMenuImageEditImg.setEnabled(false);
		// At start nothing is loaded and no project is open, so New Image is disabled along with
		// every image command.
		jMenuImageFixRot.setEnabled(false);
		jBtnEditImg.setEnabled(false);
		jBtnFixRot.setEnabled(false);
		jMenuImageAdjustFrames.setEnabled(false);
		jBtnAdjustFrames.setEnabled(false);
		jMenuImageNewImg.setEnabled(false);
		jBtnNewImg.setEnabled(false);
		jMenuImageSave.setEnabled(false);
		jBtnSaveImage.setEnabled(false);
		jMenuImageToggleExtraFrame.setEnabled(false);
		jBtnToggleExtraFrame.setEnabled(false);
		jMenuImageChangeColors.setEnabled(false);
		jBtnChangeColors.setEnabled(false);
		// Every change in menu navigation calls stateChanged, which mirrors the hovered item's
		// tooltip in the status bar.
		MenuSelectionManager.defaultManager().addChangeListener(this);
	}
	
	/**
	 * Actually startup this frame.
	 */
	public void doStart() {
		/* Anything in the LASTPROJ registry entry?  */
		String lastProj = prefs.get(LASTPROJ, null);
		/* A project and an export file were given on the command line: export the frames and exit. */
		if (projectToUse != null) {
			// Export mode. Every outcome, including a missing project directory or an error
			// dialog, ends at the System.exit below.
			try {
				// If the project path does not exist, nothing is exported and the program still
				// exits.
				if (new File(projectToUse).exists()) {
					jTreeFiles.refresh(new File(projectToUse));
					// Row 0 is the root; selecting it fires the tree listener before the search
					// below.
					jTreeFiles.setSelectionRow(0);
					jMenuImageNewImg.setEnabled(true);
					jBtnNewImg.setEnabled(true);
					// The frame is shown even in export mode.
					setVisible(true);
					jTreeFiles.requestFocusInWindow();
					jTreeFiles.setExpandsSelectedPaths(true);

					// Searches row labels from row 0 forward for a prefix match on the fixed name;
					// null when no row matches.
					TreePath rp = jTreeFiles.getNextMatch("zoot-ztimage", 0, Position.Bias.Forward);

					if (null != rp) {
						// A zoot ztimage was found.  Select it and export its frames
						jTreeFiles.setSelectionPath(rp);
						// Selecting the path fires the tree listener, which loads the picture
						// once; the code below then builds its own ZTImage for export.
						jTreeFiles.scrollPathToVisible(rp);

						// Re-reads the selection so the same leaf-and-no-dot rule as the listener
						// decides whether it is a picture.
						PseudoFile node = (PseudoFile)jTreeFiles.getLastSelectedPathComponent();
						if (node == null)
							; // do nothing
						else if (node.isLeaf() && node.toString().lastIndexOf('.') == -1) {
							// Built and loaded independently of the listener's copy, with the same
							// root/relative arguments.
							ZTFSTreeModel model = (ZTFSTreeModel)jTreeFiles.getModel();
							zti = new ZTImage(model.getRootPath(), model.getRelativePath(node), 0);
							zti.load();
							// Magenta transparency matches what the viewer sets before converting
							// frames.
							zti.setTransparentColor((new Color(255, 0, 255)).getRGB());
							String ext, fileName;
							// A name whose type ZTImage rejects gets .png appended, so for example
							// "frames" becomes "frames.png".
							if (ZTImage.isSupportedType(saveFileToUse) == false)
								saveFileToUse += ".png";

							// Splits at the last dot: "out/walk.png" gives the base "out/walk" and
							// the format name "png".
							int idx = saveFileToUse.lastIndexOf(".");
							fileName = saveFileToUse.substring(0, idx);
							ext = saveFileToUse.substring(idx + 1);
							// An image flagged with an extra frame exports one frame fewer: 5
							// frames with the flag set give 4 files.
							int maxFrames = zti.getNumFrames();
							if (maxFrames > 1 && zti.bExtraFrame == 1)
								maxFrames--;
							int i;
							// Frame numbers are zero-padded to three digits: frame 7 writes
							// "walk007.png", frame 42 "walk042.png", frame 123 "walk123.png".
							for (i = 0; i < maxFrames; i++) {
								String s = fileName;
								if (i < 10)
									s += "00" + i;
								else if (i < 100)
									s += "0" + i;
								else
									s += i;

								s += "." + ext;

								DisplayImage img = null;

								// With the extra-frame flag, each frame is converted by the
								// extra-frame variant instead of the plain one.
								if (zti.getNumFrames() > 1 && zti.bExtraFrame == 1)
									img = zti.toBufferedImageWithExtraFrame(i);
								else
									img = zti.toBufferedImage(i);

								// The extension doubles as the ImageIO format name.
								ImageIO.write(img, ext, new File(s));
							}
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			}
			// Export mode always terminates here, with status 0 even after an error dialog.
			System.exit(0);
		}
		
		// Normal start: the saved last project is reopened only if it still exists.
		if (lastProj != null && new File(lastProj).exists()) {
			try {
				jTreeFiles.refresh(new File(lastProj));
				jTreeFiles.setSelectionRow(0);
				// The reopened project is moved to the top of the recent list.
				addRecentProject(lastProj);
				// Opening a project enables New Image.
				jMenuImageNewImg.setEnabled(true);
				jBtnNewImg.setEnabled(true);
				setVisible(true);
				jTreeFiles.requestFocusInWindow();
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
				// If reopening fails, the error is shown and the wizard is queued instead.
				EventQueue.invokeLater(new WizardRunner(this));
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
				EventQueue.invokeLater(new WizardRunner(this));
			}
		}
		/* No! Let the user pick a file. */
		else
			EventQueue.invokeLater(new WizardRunner(this));
	}
	
	/**
	 * Checks whether a project is open.
	 * 
	 * @return	true if a project is open.
	 */
	public boolean isProjectOpen() {
		// True whenever the tree model's string form differs from the NOPROJ placeholder text.
		return (jTreeFiles.getModel().toString().compareTo(Res.get("NOPROJ")) != 0);
	}
	
	/**
	 * Menu item selection for exit.  Exits the application.
	 * 
	 * @param e
	 */

	public void jMenuFileExit_actionPerformed(ActionEvent e) {
		// Exit is immediate; no unsaved-state check happens here.
		System.exit(0);
	}

	/**
	 * Menu item selection for About.
	 * 
	 * @param e
	 */

	public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
		// Centres the About box over this frame. A 600x500 frame at (100,50) with a 300x200 dialog
		// puts it at (250,200).
		MainFrame_AboutBox dlg = new MainFrame_AboutBox(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = getSize();
		Point loc = getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		// About is modal, so show blocks until it is closed.
		dlg.setModal(true);
		dlg.pack();
		dlg.show();
	}

	/**
	 * The superclass handles the event first, then a close request ends the program through the
	 * Exit handler.
	 */
	protected void processWindowEvent(WindowEvent e) {
	    super.processWindowEvent(e);
	    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    	jMenuFileExit_actionPerformed(null);
	    }
	}

	/* Let the user select a Project */
	void jMenuFileOpenProj_actionPerformed(ActionEvent e) {
		// Asks the JVM to finalize and collect before the chooser opens; the same request precedes
		// most commands below.
		System.runFinalization();
		System.gc();
		// The last project, or the working directory if none is saved or it no longer exists, is
		// where the chooser starts.
		String lastVisitedDir = getLastProject();
		String startFile = lastVisitedDir + File.separator;
		JFileChooser jfc = new JFileChooser();

		jfc.setDialogTitle(Res.get("DLGOPENPROJ"));
		// Only directories can be chosen, since a project is a folder.
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jfc.setCurrentDirectory(new File(startFile));

		int doit = jfc.showOpenDialog(this);
		// Cancel or error leaves the current project unchanged.
		if (doit != JFileChooser.APPROVE_OPTION)
			return;

		// Shared with the Recent menu through openProject.
		openProject(jfc.getSelectedFile());
	}

	/**
	 * Loads and activates a project.  Shared by the browse dialog and
	 * the "Recent projects" menu.  Does nothing if the canonical path
	 * can't be determined.
	 *
	 * @param projectDir candidate Project directory
	 */
	void openProject(File projectDir) {
		// Canonical form lets the same directory, typed differently, collapse to one recent entry.
		String canonical;
		try {
			canonical = projectDir.getCanonicalPath();
		} catch (IOException e) {
			// If the path cannot be resolved, nothing changes: no preference write and no tree
			// refresh.
			return;
		}
		// Preferences are written before the tree is rebuilt, so they are saved even if the
		// refresh later throws.
		setLastProject(canonical);
		addRecentProject(canonical);
		jTreeFiles.refresh(new File(canonical));
		// Selecting the root row fires the tree listener.
		jTreeFiles.setSelectionRow(0);
		jTreeFiles.requestFocusInWindow();
		// A project is now open, so New Image becomes available.
		jMenuImageNewImg.setEnabled(true);
		jBtnNewImg.setEnabled(true);
	}

	/**
	 * Opens a project from the "Recent projects" submenu.  If the directory
	 * no longer exists, shows a warning dialog and removes the entry from
	 * the recent list.
	 *
	 * @param path the saved absolute path
	 */
	void openRecentProject(String path) {
		// Same collection request as the other open commands.
		System.runFinalization();
		System.gc();
		File dir = new File(path);
		// isDirectory is false both for a missing path and for a plain file, and both drop the
		// entry.
		if (!dir.isDirectory()) {
			JOptionPane.showMessageDialog(this,
					Res.format("ERR_RECENTMISSING", new Object[] { path }),
					Res.get("ERR_ZOOT"),
					JOptionPane.WARNING_MESSAGE);
			// Removing the entry rebuilds the submenu at once.
			removeRecentProject(path);
			return;
		}
		openProject(dir);
	}

	/**
	 * Returns the current list of "Recent projects" entries, most recent first.
	 *
	 * @return the saved list (possibly empty); never null
	 */
	Vector getRecentProjects() {
		// Reads slots 0 to MAXRECENTPROJ-1 and compacts them: with slot 0 empty and slot 1 holding
		// A, A comes back at index 0.
		Vector v = new Vector();
		for (int i = 0; i < MAXRECENTPROJ; i++) {
			String s = prefs.get(RECENTPROJ + i, null);
			// Null and empty values are skipped, so gaps never become menu items.
			if (s != null && s.length() > 0)
				v.addElement(s);
		}
		return v;
	}

	/**
	 * Replaces the saved "Recent projects" list with the given entries.
	 *
	 * @param v entries, most recent first (truncated to MAXRECENTPROJ slots)
	 */
	void saveRecentProjects(Vector v) {
		// Slots beyond the list length are removed, so a shorter list leaves no stale tail behind.
		for (int i = 0; i < MAXRECENTPROJ; i++) {
			if (i < v.size())
				prefs.put(RECENTPROJ + i, (String)v.elementAt(i));
			else
				prefs.remove(RECENTPROJ + i);
		}
		// The menu is rebuilt after every save, which keeps it matching the stored slots.
		rebuildRecentProjectsMenu();
	}

	/**
	 * Adds (or promotes) a project path to the top of the recent list.
	 * Comparison is case-insensitive on Windows; case-sensitive elsewhere.
	 *
	 * @param path absolute path of the Project directory
	 */
	void addRecentProject(String path) {
		// Promote: [A, B, C] plus B becomes [B, A, C]; a new path D becomes [D, A, B, C].
		Vector v = getRecentProjects();
		removePath(v, path);
		v.insertElementAt(path, 0);
		// Drops from the end, so with 8 entries already stored the oldest falls off.
		while (v.size() > MAXRECENTPROJ)
			v.removeElementAt(v.size() - 1);
		saveRecentProjects(v);
	}

	/**
	 * Removes a single project path from the recent list (e.g. because it no
	 * longer exists).
	 *
	 * @param path absolute path of the Project directory to drop
	 */
	void removeRecentProject(String path) {
		// Removing a path not in the list still rewrites the same slots.
		Vector v = getRecentProjects();
		removePath(v, path);
		saveRecentProjects(v);
	}

	/**
	 * Clears the recent list entirely.  Called from the "Clear Recent"
	 * menu entry.
	 */
	void clearRecentProjects() {
		// An empty list removes every slot and leaves only the placeholder item.
		saveRecentProjects(new Vector());
	}

	/**
	 * Case-insensitive on Windows, case-sensitive otherwise; removes every
	 * matching entry from <code>v</code> in place.
	 *
	 * @param v list to mutate
	 * @param path path to drop
	 */
	private static void removePath(Vector v, String path) {
		// A backslash separator is taken to mean a Windows file system, where comparison ignores
		// case.
		boolean ci = (File.separatorChar == '\\');
		// Walking backwards keeps indexes valid while elements are removed, so duplicates next to
		// each other are all dropped.
		for (int i = v.size() - 1; i >= 0; i--) {
			String s = (String)v.elementAt(i);
			if (ci ? s.equalsIgnoreCase(path) : s.equals(path))
				v.removeElementAt(i);
		}
	}

	/**
	 * Rebuilds the "Recent projects" submenu from current preferences.
	 * Called at construction time and after every list mutation.
	 */
	void rebuildRecentProjectsMenu() {
		// Cleared first, because every list change calls this method again.
		jMenuFileRecent.removeAll();
		Vector v = getRecentProjects();
		// An empty list shows one disabled placeholder and no Clear entry.
		if (v.size() == 0) {
			JMenuItem empty = new JMenuItem(Res.get("MENUFILERECENTNONE"));
			empty.setEnabled(false);
			jMenuFileRecent.add(empty);
			return;
		}
		for (int i = 0; i < v.size(); i++) {
			// Final so the listener below captures this entry's path.
			final String sPath = (String)v.elementAt(i);
			// Entries are numbered from 1, and the number is the mnemonic.
			JMenuItem item = new JMenuItem((i + 1) + "  " + sPath);
			// '1' + i is the key code of the digit, so entries get 1 to 8 as mnemonics, matching
			// the number shown in the label.
			item.setMnemonic('1' + i);
			item.setToolTipText(sPath);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					try {
						// Errors from opening are shown in a dialog here, so a bad entry cannot
						// escape the menu handler.
						openRecentProject(sPath);
					} catch (Exception e) {
						e.printStackTrace();
						Object[] iParms = { e.toString() };
						JOptionPane.showMessageDialog(MainFrame.this, Res.format("ERR_UNEXPECTED", iParms), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
					} catch (VirtualMachineError e) {
						e.printStackTrace();
						Object[] iParms = { e.toString() };
						JOptionPane.showMessageDialog(MainFrame.this, Res.format("ERR_UNEXPECTED", iParms), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			jMenuFileRecent.add(item);
		}
		// The Clear entry follows a separator, below the paths.
		jMenuFileRecent.addSeparator();
		JMenuItem clear = new JMenuItem(Res.get("MENUFILERECENTCLEAR"));
		clear.setMnemonic('C');
		clear.setToolTipText(Res.get("TIPMENUFILERECENTCLEAR"));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Clearing saves an empty list, which also rebuilds this menu.
				clearRecentProjects();
			}
		});
		jMenuFileRecent.add(clear);
	}

	/**
	 * Menu item selection to Refresh the current Project.
	 * 
	 * @param e
	 */

	void jMenuFileRefresh_actionPerformed(ActionEvent e) {
		// A full reload that resets the selection to the root, unlike refresh(), which restores
		// the old selection and expanded folders.
		System.runFinalization();
		System.gc();
		jTreeFiles.refresh();
		jTreeFiles.setSelectionRow(0);
	}

	/**
	 * Menu item selection for toggle transparency.  Switches between top-left pixel and magenta transparency.
	 * 
	 * @param e
	 */

	void jMenuImageToggleTransparency_actionPerformed(ActionEvent e) {
		// Only the flag and the two icons change, followed by a repaint.
		if(bTransparencyTopLeftFlag)
		{
			bTransparencyTopLeftFlag = false;
			owningFrame.jBtnToggleTransparency.setIcon(imgTransparencyMagenta);
			owningFrame.jMenuImageToggleTransparency.setIcon(imgTransparencyMagenta);
		}else{
			bTransparencyTopLeftFlag = true;
			owningFrame.jBtnToggleTransparency.setIcon(imgTransparencyTopLeft);
			owningFrame.jMenuImageToggleTransparency.setIcon(imgTransparencyTopLeft);
		}
		repaint();
	}

	/**
	 * Menu item selection for new image.  Asks for a new file inside the project and opens it for editing.
	 * 
	 * @param e
	 */

	void jMenuImageNewImg_actionPerformed(ActionEvent e) {
		// basePath ends up as the project root with a trailing separator, pathToDef as the chosen
		// file path.
		String pathToZoot = null, pathToDef, basePath;
		System.runFinalization();
		System.gc();
		
		// Without a project there is no root to place the new image under.
		if(isProjectOpen() == false)
		{
			JOptionPane.showMessageDialog(this, Res.get("ERR_NOPROJ"), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Default to the folder currently selected in the tree, but fall back
		// to the remembered "New image" directory if the user doesn't have a
		// valid project-internal selection.
		pathToDef = getSelectedTreeFolder();
		// Falls back to the remembered new-image directory, held to the project when one is open.
		if (pathToDef == null)
			pathToDef = getRememberedDir(LASTNEWIMGDIR, true);

		// A trailing separator is added so the chooser treats the path as a directory.
		String startFile = pathToDef + File.separator;
		JFileChooser jfc = new JFileChooser();

		jfc.setDialogTitle(Res.get("DLGNEWIMAGE"));
		jfc.setCurrentDirectory(new File(startFile));
		jfc.setApproveButtonText(Res.get("DLGNEWIMAGEOKBTNTEXT"));
		// The first character of the resource string is used as the mnemonic, so that string must
		// not be empty.
		jfc.setApproveButtonMnemonic(Res.get("DLGNEWIMAGEOKBTNMNEMONIC").charAt(0));
		jfc.setApproveButtonToolTipText(Res.get("TIPDLGNEWIMAGEOKBTN"));

		int doit = jfc.showOpenDialog(this);
		File selected = null;
		// pathToZoot stays null on cancel, which ends the command.
		if (doit == JFileChooser.APPROVE_OPTION)
		{
			selected = jfc.getSelectedFile();
			// The parent directory is saved in canonical form for the next new-image dialog.
			setRememberedDir(LASTNEWIMGDIR, selected.getParent());
			pathToZoot = selected.getPath();
		}
		if (pathToZoot == null)
			return;
		
		// An existing file is rejected; the dialog is queued to reopen after this call returns
		// rather than recursing directly.
		if(selected.exists())
		{
			JOptionPane.showMessageDialog(this, Res.get("ERR_FILEEXISTS"), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			EventQueue.invokeLater(new Thread() {
				public void run() {
					jMenuImageNewImg_actionPerformed(null);
				}
			});
			return;
		}
		
		/* All new ZTImage files must reside under the project root directory */
		pathToDef = selected.getPath();
		
		// The root node's path is the base every new image must sit under.
		basePath = ((PseudoFile)jTreeFiles.getModel().getRoot()).sPath;
		// Appending the separator stops a sibling with the same prefix from matching: root
		// "/p/proj" becomes "/p/proj/", so "/p/proj2/x" is rejected.
		if (basePath.charAt(basePath.length() - 1) != File.separatorChar)
			basePath += File.separator;
		
		// A plain, case-sensitive prefix test on the path string; anything outside the root
		// reopens the chooser.
		if (pathToDef.indexOf(basePath) != 0) {
			JOptionPane.showMessageDialog(this, Res.get("ERR_BADPROJECTROOT"), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			EventQueue.invokeLater(new Thread() {
				public void run() {
					jMenuImageNewImg_actionPerformed(null);
				}
			});
			return;
		}
		
		// The part after the root: "/p/proj/" plus "anim/walk" gives "anim/walk".
		String relativePath = pathToDef.substring(basePath.length());

		// The new image is created in memory, not loaded, and becomes zti before the editor opens.
		zti = new ZTImage(basePath, relativePath, 1000);
		// Goes straight to the edit dialog with the new image, passing no event.
		jMenuImageEditImg_actionPerformed(null);
	}

	/**
	 * Menu item selection for edit image.
	 * 
	 * @param e
	 */

	void jMenuImageEditImg_actionPerformed(ActionEvent e) {
		// Same collection request as the other commands.
		System.runFinalization();
		System.gc();
		// With nothing loaded, edit does nothing; New Image sets zti before calling this.
		if(zti == null)
			return;
			
		try
		{
			/* Pass the ZTImage to EditZTImage */
			EditZTImage dlg = new EditZTImage(zti,this);
			// pack first, because centerFrame positions by the current size.
			dlg.pack();
			centerFrame(dlg);
			// The dialog receives the same ZTImage object, so its changes apply to the shared
			// image.
			dlg.show();
		} catch (Exception e2) {
			e2.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e2.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		} catch (VirtualMachineError e3){
			e3.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e3.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		}	
	}

	/**
	 * Menu item selection for Fix Rot.  Opens the position editor for the whole image.
	 * 
	 * @param e
	 */

	void jMenuImageFixRot_actionPerformed(ActionEvent e) {
		System.runFinalization();
		System.gc();
		if(zti == null)
			return;
		
		try
		{
			/* Pass the ZTImage to AdjustZTImagePosition */
			JFrame dlg = new AdjustZTImagePosition(zti,false,this);
			// false opens the position editor for the whole image; Adjust Frames passes true for
			// per-frame mode.
			dlg.pack();
			centerFrame(dlg);
			dlg.show();
		} catch (Exception e2) {
			e2.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e2.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		} catch (VirtualMachineError e3){
			e3.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e3.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Menu item selection for Adjust Frames.  Opens the position editor for each frame.
	 * 
	 * @param e
	 */

	void jMenuImageAdjustFrames_actionPerformed(ActionEvent e) {
		System.runFinalization();
		System.gc();
		if(zti == null)
			return;
		
		try
		{
			/* Pass the ZTImage to AdjustZTImagePosition */
			JFrame dlg = new AdjustZTImagePosition(zti,true,this);
			dlg.pack();
			centerFrame(dlg);
			dlg.show();
		} catch (Exception e2) {
			e2.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e2.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		} catch (VirtualMachineError e3){
			e3.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e3.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		}	
	}

	/**
	 * Menu item selection for image save.
	 * 
	 * @param e
	 */

	void jMenuImageSave_actionPerformed(ActionEvent e) {
		System.runFinalization();
		System.gc();
		String fileName;
		if(zti == null)
			return;

		// null means the save dialog was cancelled.
		fileName = selectPNGToSave();

		if(fileName == null)
			return;

		String ext;
		// Same extension handling and frame naming as the command-line export: "walk" becomes
		// walk000.png, walk001.png and so on.
		if (ZTImage.isSupportedType(fileName) == false)
			fileName += ".png";

		int idx = fileName.lastIndexOf(".");
		String name = fileName.substring(0, idx);
		ext = fileName.substring(idx + 1);
		
		// The extra frame is left out of the file count, exactly as in the export in doStart.
		int maxFrames = zti.getNumFrames();
		if(maxFrames > 1 && zti.bExtraFrame == 1)
			maxFrames--;
		
		for (int i = 0; i < maxFrames; i++)
		{
			String s = name;
			if (i < 10)
				s += "00" + i;
			else if (i < 100)
				s += "0" + i;
			else
				s += i;
			
			s += "." + ext;

			DisplayImage frame = null;
			try
			{	
				// The extra-frame variant is used only for multi-frame images with the flag set.
				if(zti.getNumFrames() > 1 && zti.bExtraFrame == 1)
					frame = zti.toBufferedImageWithExtraFrame(i);
				else
					frame = zti.toBufferedImage(i);
			} catch(ConversionException e2) {
				e2.printStackTrace();
				Object[] iParms = { s, e2.toString() };
				JOptionPane.showMessageDialog(this, Res.format("ERR_FILESAVE", iParms), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
				// Nothing to write for this frame; go on with the next one.
				continue;
			}
			File outputFile = new File(s);
			try
			{
				// Each frame is written independently, so one failed write does not stop the later
				// frames.
				ImageIO.write(frame, ext, outputFile);
			} catch(IOException e2) {
				e2.printStackTrace();
				Object[] iParms = { s, e2.toString() };
				JOptionPane.showMessageDialog(this, Res.format("ERR_FILESAVE", iParms), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Menu item selection button for toggling the extra frame in a ZTImage.
	 * 
	 * @param e
	 */

	void jMenuImageToggleExtraFrame_actionPerformed(ActionEvent e)
	{
		// Flips only the in-memory flag, the title and the panel's copy of the flag; nothing is
		// written to disk here.
		if(zti == null)
			return;
		
		if(zti.bExtraFrame == 0)
		{
			zti.bExtraFrame = 1;
			// The title shows whether extra-frame mode is on.
			owningFrame.setTitle(Res.get("PRODUCTLONGEF"));
		} else {
			zti.bExtraFrame = 0;
			owningFrame.setTitle(Res.get("PRODUCTLONG"));
		}
		((PicPanel)jPanelPicDisplay).bExtraFrame = zti.bExtraFrame;
		// Repaint the frame so the PicPanel is drawn completely.
		repaint();
	}

	/**
	 * Menu item selection for changing the palette colors.
	 * 
	 * @param e
	 */

	void jMenuImageChangeColors_actionPerformed(ActionEvent e) {
		System.runFinalization();
		System.gc();
		if(zti == null)
			return;

		try
		{
			/* Pass the ZTImage to ChangePalColors */
			ChangePalColors dlg = new ChangePalColors(zti,this);
			// Same pack-then-centre order as the other dialogs.
			dlg.pack();
			centerFrame(dlg);
			dlg.show();
		} catch (Exception e2) {
			e2.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e2.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		} catch (VirtualMachineError e3){
			e3.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e3.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		}	
	}

	/**
	 * Returns the file name of the grid image.
	 * 
	 * @return String	name of grid image in use.
	 */
	
	public String getGridImageName()
	{
		// Set once in the constructor from the first argument.
		return gridImageName;
	}
	
	/**
	 * Opens help for the main window.
	 * 
	 * @param e Ignored.
	 */
	public void help_actionPerformed(ActionEvent e) {
		// Centred over this frame with the same arithmetic as About, but not set modal.
		MainFrame_HelpBox dlg = new MainFrame_HelpBox(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = getSize();
		Point loc = getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.pack();
		dlg.show();
	}

	/**
	 * Refreshes the JTree without changing the selection.
	 */
	public void refresh() {
		/* Remember expanded folders */
		try {
			// Keeps the selected path's node array so it can be re-targeted at the rebuilt tree.
			TreePath selection = jTreeFiles.getSelectionPath();
			Object[] path = null;
			
			if (selection != null)
				path = selection.getPath();
			
			// Row 0 is the root, whose expanded descendants are gathered before the reload.
			TreePath root = jTreeFiles.getPathForRow(0);
			Enumeration paths = jTreeFiles.getExpandedDescendants(root);
			// Reloads the same project directory in place.
			jTreeFiles.refresh();
			jTreeFiles.setExpandsSelectedPaths(true);
			
			/* Restore expanded nodes */
			Object rootPath = jTreeFiles.getPathForRow(0).getPathComponent(0);
	
			// The saved paths start at the root object from before the reload, so each is rebuilt
			// on the root object now at row 0 before being expanded.
			while (paths.hasMoreElements()) {
				TreePath oldPath = (TreePath)paths.nextElement();
				Object[] objPath = oldPath.getPath();
				// Only the first component is swapped; deeper components are reused from the old
				// path as they are.
				objPath[0] = rootPath;
				jTreeFiles.expandPath(new TreePath(objPath));
			}
			
			/* Restore selection */
			if (selection != null) {
				// The selection is re-targeted at the new root the same way and scrolled into
				// view.
				path[0] = rootPath;
				TreePath sel = new TreePath(path);
				jTreeFiles.setSelectionPath(sel);
				jTreeFiles.scrollPathToVisible(sel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		} catch (VirtualMachineError e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, Res.format("ERR_UNEXPECTED", new Object[] { e.toString() }), Res.get("ERR_ZOOT"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Asks the user for a file name to save the image to.
	 * 
	 * @return String, or null if not given, name of the image to save
	 */
	public String selectPNGToSave() {
		/* Get last visited dir from prefs */
		String lastVisitedDir = getLastVisitedDir();

		// The chooser starts in the last visited directory, or the working directory when that is
		// missing.
		String startFile = lastVisitedDir + File.separator;
		JFileChooser jfc = new JFileChooser();

		jfc.setDialogTitle(Res.get("DLGSAVEIMAGE"));
		jfc.setCurrentDirectory(new File(startFile));
		// The PNG filter is the only choice, since the all-files filter is turned off.
		jfc.addChoosableFileFilter(new PNGFileFilter());
		jfc.setAcceptAllFileFilterUsed(false);
		int doit = jfc.showSaveDialog(this);
		File selected;
		String fileName = null;
		if (doit == JFileChooser.APPROVE_OPTION) {
			selected = jfc.getSelectedFile();
			// The parent is saved as entered, without canonicalising.
			setLastVisitedDir(selected.getParent());
			fileName = selected.getPath();
		}
		return fileName;
	}

	/**
	 * Centers the given Frame on the screen.
	 * 
	 * @param	comp		Component to center.
	 */
	public static void centerFrame(Component comp) {
		// Places the component at screen centre: an 800x600 dialog on a 1280x1024 screen goes to
		// (240,212).
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension screenDim = t.getScreenSize();
		Dimension size = comp.getSize();

		// Oversized dimensions are clamped to the screen so the position is never negative; the
		// component's real size is not changed, since getSize returns a copy.
		if(size.height > screenDim.height)
			size.height = screenDim.height;
		
		if(size.width > screenDim.width)
			size.width = screenDim.width;
		
		comp.setLocation((screenDim.width - size.width) / 2, (screenDim.height - size.height) / 2);
	}

	/** Retrieve the last visited dir from persistent storage */
	public String getLastVisitedDir() {
		// Missing or deleted saved directories fall back to the JVM working directory.
		String defaultDir = System.getProperty("user.dir");
		String lastVisitedDir = prefs.get(LASTDIR, defaultDir);
		File lastVisitedFile = new File(lastVisitedDir);
		if (!lastVisitedFile.exists())
			lastVisitedDir = defaultDir;
		
		return lastVisitedDir;
	}

	/** Remember last visited dir in persistent storage */
	public void setLastVisitedDir(String lastVisitedDir) {
		// Stored exactly as given, without canonicalising.
		prefs.put(LASTDIR, lastVisitedDir);
	}
	
	/**
	 * Returns the last directory remembered under prefKey, or a default
	 * if no usable value has been saved yet.  The default is the current
	 * project root if a project is open, otherwise the JVM's current
	 * working directory.  If no project is loaded, mustBeInProject
	 * has no effect.
	 * <p>
	 * If the saved directory is missing or outside the project root (when
	 * required), returns the default instead.  No fatal error is raised.
	 * 
	 * @param prefKey preference key under which the path is stored
	 * @param mustBeInProject if true, the saved path must be inside the
	 *        currently loaded Project root
	 * @return a directory path (never null)
	 */
	public String getRememberedDir(String prefKey, boolean mustBeInProject) {
		// projectRoot stays null without a project, which also switches off the inside-project
		// test below.
		String projectRoot = null;
		if (isProjectOpen())
			projectRoot = ((ZTFSTreeModel)jTreeFiles.getModel()).getRootPath();
		
		String defaultDir = (projectRoot != null)
				? projectRoot
				: System.getProperty("user.dir");
		
		String remembered = prefs.get(prefKey, null);
		// A saved value that is not an existing directory yields the default.
		if (remembered == null || !new File(remembered).isDirectory())
			return defaultDir;
		// With a project open, a saved directory outside its root yields the project root.
		if (mustBeInProject && projectRoot != null
				&& !isSameOrInside(remembered, projectRoot))
			return defaultDir;
		return remembered;
	}
	
	/**
	 * Returns the currently selected tree-folder (or the parent of a selected
	 * file) only if it lives inside the active Project.  Returns null when
	 * no Project is open, when nothing usable is selected, or when the
	 * selection is the project root itself.
	 *
	 * @return absolute path of the folder representing the current selection,
	 *         or null if no usable selection exists
	 */
	public String getSelectedTreeFolder() {
		// Without a project there is no folder to return.
		if (!isProjectOpen())
			return null;
		Object selection = jTreeFiles.getLastSelectedPathComponent();
		if (!(selection instanceof PseudoFile))
			return null;
		PseudoFile sel = (PseudoFile)selection;
		// A node with no path cannot name a folder.
		if (sel.getPath() == null)
			return null;
		File f = new File(sel.getPath());
		// If a file is selected, use its parent folder; if a folder, the folder itself.
		if (sel.isLeaf())
			f = f.getParentFile();
		// Also rejects a leaf whose parent is no longer an existing directory.
		if (f == null || !f.isDirectory())
			return null;
		String folder = f.getPath();
		String root = ((ZTFSTreeModel)jTreeFiles.getModel()).getRootPath();
		// The folder must be the root or lie below it.
		if (!isSameOrInside(folder, root))
			return null;
		// The project root itself doesn't count as a selected folder,
		// so the caller falls back to the remembered directory.
		if (isSameOrInside(root, folder))
			return null;
		// The test above returns null when the folder is the root itself, so only a strict
		// subfolder is returned.
		return folder;
	}

	/**
	 * Saves a directory under prefKey.  Stores the canonical path when
	 * possible.  No-op when dirPath is null.
	 * 
	 * @param prefKey preference key
	 * @param dirPath absolute directory path
	 */
	public void setRememberedDir(String prefKey, String dirPath) {
		// A null path, as from a file with no parent, leaves the stored value unchanged.
		if (dirPath == null)
			return;
		try {
			// If canonicalising fails, the path is stored as given.
			dirPath = new File(dirPath).getCanonicalPath();
		} catch (IOException e) {
			// keep original
		}
		// Overwrites any previous value under this key.
		prefs.put(prefKey, dirPath);
	}
	
	/**
	 * Returns true if 'candidate' equals 'container' or names a path
	 * inside it.  Case-insensitive on Windows, case-sensitive otherwise.
	 */
	private static boolean isSameOrInside(String candidate, String container) {
		// On Windows both strings are lower-cased, so "C:\Proj" and "c:\proj" count as equal.
		boolean ci = (File.separatorChar == '\\');
		String c = ci ? candidate.toLowerCase() : candidate;
		String r = ci ? container.toLowerCase() : container;
		if (c.equals(r))
			return true;
		// A separator is appended before the prefix test: "/p/proj" becomes "/p/proj/", so
		// "/p/proj/a" is inside but "/p/project" is not.
		if (r.charAt(r.length() - 1) != File.separatorChar)
			r += File.separator;
		// The test is purely textual; no file-system lookup happens here.
		return c.startsWith(r);
	}

	/** Retrieve the last project dir from persistent storage */
	public String getLastProject() {
		// Falls back to the working directory when nothing is saved or the saved path no longer
		// exists.
		String defaultDir = System.getProperty("user.dir");
		String lastVisitedDir = prefs.get(LASTPROJ, defaultDir);
		File lastVisitedFile = new File(lastVisitedDir);
		if (!lastVisitedFile.exists())
			lastVisitedDir = defaultDir;
		
		return lastVisitedDir;
	}

	/** Remember last project dir in persistent storage */
	public void setLastProject(String lastVisitedDir) {
		// Written as given; openProject passes a canonical path.
		prefs.put(LASTPROJ, lastVisitedDir);
	}

	/**
	 * Displays the tool tip of MenuItems in the status bar when hovered over.
	 */
	public void stateChanged(ChangeEvent e) {
		//Retrieve the last menu item that was navigated to; an empty path clears the status bar
		try {
			// The source is the default MenuSelectionManager registered in doInit.
			MenuElement path[] = ((MenuSelectionManager)e.getSource()).getSelectedPath();
			int numPath = path.length - 1;
			// The last element of the path is the item currently hovered. An empty path makes the
			// index -1, which throws and is caught below.
			Component comp = path[numPath].getComponent();
			// JMenu is also a JMenuItem, so hovering a submenu such as Recent shows its tip too.
			if (comp instanceof JMenuItem) {
				String tip = ((JMenuItem)comp).getToolTipText();
				// Items without a tooltip show a single space, which keeps the status bar at its
				// height.
				if (tip == null)
					tip = " ";
				statusBar.setText(tip);
			}
		} catch (Exception exc) {
			// Any failure, including the empty-path case, blanks the status bar to a single space.
			statusBar.setText(" ");
		}
	}
}
