/*
 * Base of the window tests: each test gets a main window on a fresh project (TestWindows), a
 * folder outside it, and every window closed afterwards.
 */
package com.cynetra.zoot;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

abstract class ProjectWindowTest
{
	@TempDir
	File dir;

	@TempDir
	File out;

	MainFrame mainFrame;

	@BeforeEach
	void openProject() throws Exception
	{
		mainFrame = TestWindows.openMainFrame(dir);
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		TestWindows.disposeAll();
	}
}
