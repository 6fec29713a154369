/*
 * Checks start and exit: loading the list named in the configuration, the warning and the
 * configuration file on a first start, and saving or asking about a changed list when the window
 * closes. It also covers the save done by shutdownExit. Lists are prepared with writeData in a
 * per-test temporary folder and read back by firstTitle.
 */
package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartExitTest extends MachdasTest {
	@TempDir
	File dir;

	@Test
	void startLoadsTheListNamedInTheConfiguration() throws Exception {
		File data = new File(dir, "liste.nm");
		Vector<Task> current = new Vector<>(List.of(task("Zahnarzt", 2), task("Urlaub", 9)));
		// Urlaub begins in five days, so only Zahnarzt belongs to the current list shown.
		current.get(1).setFrom(Util.dateAdd(TODAY, 5));
		writeData(data, current, new Vector<>(), new TaskCategories());
		Configuration configuration = configuration();
		configuration.loadAtStart = true;
		configuration.filename = data.getPath();
		start(configuration);

		// After loading at start, the title carries no file path, unlike after Speichern unter;
		// trim drops a trailing space.
		assertEquals("Machdas 1.0", ui(() -> shell().getText().trim()));
		assertEquals(List.of("Zahnarzt"), rows());
	}

	@Test
	void firstStartWarnsAndWritesTheConfigurationAtExit() throws Exception {
		// null writes no configuration, so start must answer the first-start warning; closing must
		// then create machdas.conf.
		start(null);
		assertTrue(ui(() -> shell().isVisible()));
		run(() -> shell().close());
		uiThread.join(10000);
		assertTrue(new File(WORK, "machdas.conf").exists());
	}

	/**
	 * Starts with a freshly written empty list, loaded at start and saved at exit, and returns its
	 * file so the caller can read what was saved.
	 */
	File startWithAnEmptyListSavedAtExit() throws Exception {
		File data = new File(dir, "liste.nm");
		writeData(data, new Vector<>(), new Vector<>(), new TaskCategories());
		Configuration configuration = configuration();
		configuration.loadAtStart = true;
		configuration.saveAtExit = true;
		configuration.filename = data.getPath();
		start(configuration);
		return data;
	}

	/**
	 * Reads only the first object, the current tasks, and returns the title of its first task; an
	 * empty list throws here.
	 */
	static String firstTitle(File data) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(data))) {
			return ((Task) ((Vector<?>) in.readObject()).get(0)).getTitle();
		}
	}

	@Test
	void closingSavesAChangedListWithoutAskingWhenSaveAtExitIsSet() throws Exception {
		File data = startWithAnEmptyListSavedAtExit();
		add(task("Müll", 0));
		run(() -> shell().close());
		uiThread.join(10000);

		// The display thread must have ended within the join, so closing asked nothing.
		assertFalse(uiThread.isAlive());
		assertEquals("Müll", firstTitle(data));
	}

	@Test
	void closingAChangedListAsksAndCancelKeepsTheProgramRunning() throws Exception {
		start(configuration());
		add(task("Offen", 1));
		// Without saveAtExit, closing a changed list asks first; Cancel must keep the window open.
		withMessage(() -> shell().close(), SWT.CANCEL);
		assertTrue(ui(() -> !shell().isDisposed()));
	}

	@Test
	void theShutdownHookSavesAChangedListWhenSaveAtExitIsSet() throws Exception {
		File data = startWithAnEmptyListSavedAtExit();
		add(task("Beim Herunterfahren", 1));
		// das tut der Shutdown-Hook, wenn die JVM endet
		machdas.shutdownExit();
		assertEquals("Beim Herunterfahren", firstTitle(data));
	}
}
