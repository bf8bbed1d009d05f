/*
 * Fix Rot and Adjust Frames: the image moved by drag, arrow buttons and keys against the
 * footprint grid, zoom, the remembered footprint, and the offsets saved.
 */
package com.cynetra.zoot;

import static com.cynetra.zoot.TestWindows.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts from the walk image selected in the main window; mainFrame, dir and out come
 * from ProjectWindowTest, and the offsets read back from walk's file start at 20,20.
 */
class AdjustZTImagePositionTest extends ProjectWindowTest
{
	/**
	 * Runs before every test, so the Image menu actions below find walk as the current image.
	 */
	@BeforeEach
	void selectWalk() throws Exception
	{
		select(mainFrame, "walk");
	}

	/** Runs the action the window binds to the key, as pressing it does. */
	static void key(AdjustZTImagePosition window, int keyCode)
	{
		// The window binds its keys to the root pane's WHEN_IN_FOCUSED_WINDOW map, so looking the
		// plain key stroke up there finds the action name without any focus or real key press.
		JRootPane root = window.getRootPane();
		Object name = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(keyCode, 0));
		// The action gets a null event; a key with no binding gives a null name and fails the test
		// here.
		root.getActionMap().get(name).actionPerformed(null);
	}

	static void mouse(AdjustZTImagePosition window, int id, int x, int y)
	{
		// x and y are taken from the centre of picPane, with button 1 held, one click and no popup
		// trigger.
		window.picPane.dispatchEvent(new MouseEvent(window.picPane, id, 0, InputEvent.BUTTON1_DOWN_MASK,
				window.picPane.getWidth() / 2 + x, window.picPane.getHeight() / 2 + y, 1, false,
				MouseEvent.BUTTON1));
	}

	@Test
	void fixRotGivesEveryFrameTheNewOffsets() throws Exception
	{
		onEdt(() -> mainFrame.jMenuImageFixRot_actionPerformed(null));
		AdjustZTImagePosition fix = window(AdjustZTImagePosition.class);
		// The picture's top-left is the negative of walk's offsets 20,20.
		assertEquals(new Point(-20, -20), fix.rectPic.getLocation());

		onEdt(() -> {
			fix.downButton.doClick();
			fix.rightButton.doClick();
			key(fix, KeyEvent.VK_D);
			key(fix, KeyEvent.VK_L);
			key(fix, KeyEvent.VK_U);
			key(fix, KeyEvent.VK_R);
			key(fix, KeyEvent.VK_R);
		});
		// Traced move by move: down and right give -19,-19, D gives -19,-18, L gives -20,-18, U
		// gives -20,-19, and the two R presses give -18,-19.
		assertEquals(new Point(-18, -19), fix.rectPic.getLocation());

		// grabbed at 5,7 inside the image, which is then dragged 10 right and 5 down
		onEdt(() -> {
			mouse(fix, MouseEvent.MOUSE_PRESSED, 5, 7);
			mouse(fix, MouseEvent.MOUSE_DRAGGED, 15, 12);
			mouse(fix, MouseEvent.MOUSE_RELEASED, 15, 12);
		});
		// The drag moves the image by the pointer's change, 15-5 = 10 and 12-7 = 5, so -18,-19
		// becomes -8,-14.
		assertEquals(new Point(-8, -14), fix.rectPic.getLocation());

		// The wheel event has a scroll amount of 1 and a wheel rotation of 2.
		onEdt(() -> fix.picPane.dispatchEvent(new MouseWheelEvent(fix.picPane, MouseWheelEvent.MOUSE_WHEEL, 0, 0,
				5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		assertEquals(1.2, ((Number) fix.spinnerMag.getValue()).doubleValue(), 0.001);

		// A footprint width of 4, which the window keeps for the next time it opens.
		onEdt(() -> fix.spinnerWidth.setValue(4));
		// The Yes reply answers the save question that OK raises.
		Answers answers = new Answers(click("Yes"));
		onEdt(() -> fix.jbOk_actionPerformed(null));
		answers.done();

		// After a saved Fix Rot the window is disposed.
		assertFalse(fix.isDisplayable());
		ZTImage back = TestSprites.loadImage(dir, "walk");
		// Every one of the three frames gets 8,14, the negative of the picture's last location.
		for (int i = 0; i < 3; i++)
			assertEquals(new Point(8, 14), back.getOffsets(i));

		// Selecting walk again and reopening Fix Rot shows that the footprint width of 4 was
		// remembered.
		select(mainFrame, "walk");
		onEdt(() -> mainFrame.jMenuImageFixRot_actionPerformed(null));
		AdjustZTImagePosition again = window(AdjustZTImagePosition.class);
		assertEquals(4, again.spinnerWidth.getValue());
		onEdt(() -> again.help_actionPerformed(null));
		assertEquals(Res.get("FIXROTHELPTITLE"), window(AdjustZTImagePosition_HelpBox.class).getTitle());
	}

	@Test
	void adjustFramesKeepsEachFramesOffsetsAndStaysOpenOnSave() throws Exception
	{
		onEdt(() -> mainFrame.jMenuImageAdjustFrames_actionPerformed(null));
		AdjustZTImagePosition adjust = window(AdjustZTImagePosition.class);
		// Adjust Frames opens on the first frame, so there is no prior frame to go to.
		assertFalse(adjust.jbPrior.isEnabled());

		// Frame 1 moves right and frame 2 moves down, which leaves the third and last frame shown.
		onEdt(() -> {
			adjust.rightButton.doClick();
			adjust.jbNext_actionPerformed(null);
			adjust.downButton.doClick();
			adjust.jbNext_actionPerformed(null);
		});
		assertFalse(adjust.jbNext.isEnabled());
		onEdt(() -> adjust.jbPrior_actionPerformed(null));
		// Going back shows frame 2 of 3, whose y moved by one from -20 to -19.
		assertEquals(Res.format("FIXFRAMESTITLE", new Object[] {"walk", 2, 3}), adjust.getTitle());
		assertEquals(new Point(-20, -19), adjust.rectPic.getLocation());

		// closing the save question unanswered saves nothing
		Answers answers = new Answers(TestWindows::closeWindow);
		onEdt(() -> adjust.jbOk_actionPerformed(null));
		answers.done();
		// Frame 2 still has 20,20 in the file after the unanswered question.
		assertEquals(new Point(20, 20), TestSprites.loadImage(dir, "walk").getOffsets(1));

		answers = new Answers(click("Yes"));
		onEdt(() -> adjust.jbOk_actionPerformed(null));
		answers.done();

		// Unlike Fix Rot, this window stays open after it saves.
		assertTrue(adjust.isDisplayable());
		ZTImage back = TestSprites.loadImage(dir, "walk");
		// Moving right lowered frame 1's x offset to 19, moving down lowered frame 2's y offset to
		// 19, and frame 3 kept 20,20.
		assertEquals(new Point(19, 20), back.getOffsets(0));
		assertEquals(new Point(20, 19), back.getOffsets(1));
		assertEquals(new Point(20, 20), back.getOffsets(2));

		// closing the window from its title bar disposes it, as Cancel does
		onEdt(() -> closeWindow(adjust));
		assertFalse(adjust.isDisplayable());
	}
}
