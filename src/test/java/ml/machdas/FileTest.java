/*
 * Tests the Datei menu: saving a list under a name and loading it, Neu with its question about
 * unsaved changes, loading further tasks, and saving only the selection. Each test starts the
 * program with the default test configuration. fileMenu clicks an entry and answers the file
 * chooser with a file in a per-test temporary folder. Saved files are read directly as three
 * serialized objects in order: current tasks, completed tasks, categories.
 */
package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Neu, Laden, Speichern unter, weitere Taetigkeiten laden und Auswahl speichern ueber das Menue Datei.
 */
class FileTest extends MachdasTest {
	@TempDir
	File dir;

	@BeforeEach
	void startProgram() throws Exception {
		start(configuration());
	}

	/**
	 * Returns once the menu action, including the answered file dialog, has finished.
	 */
	void fileMenu(String item, File file) throws Exception {
		withDialog(() -> click(menu("Datei", item)), file);
	}

	@Test
	void aListSavedAndLoadedAgainKeepsItsTasksRepeatsAndCategories() throws Exception {
		File file = new File(dir, "liste.nm");
		Task task = task("Garten gießen", 1);
		task.setRepeat(TaskTest.repeat(1, 3, 1, Util.dateToText(TODAY)));
		task.setCategory("Garten");
		add(task);
		// Added in the display thread so the category list saved below holds Garten.
		run(() -> machdas.getCategories().addCategory("Garten"));
		fileMenu("Speichern unter", file);
		// After saving, the title is the program name followed by the file path.
		assertEquals("Machdas 1.0 " + file.getPath(), ui(() -> shell().getText()));
		run(() -> click(menu("Datei", "Neu")));
		assertEquals(List.of(), rows());
		// Neu also drops Garten from the categories, so finding it after loading shows it came
		// from the file.
		assertEquals(-1, List.of(machdas.getCategories().getCategoryArray()).indexOf("Garten"));

		fileMenu("Laden", file);
		assertEquals(List.of("Garten gießen"), rows());
		Task loaded = (Task) gui.getTasks().get(0);
		// The repetition's value 3 must survive the round trip through the file.
		assertEquals(3, loaded.getRepeat().getValue());
		assertTrue(List.of(machdas.getCategories().getCategoryArray()).contains("Garten"));
	}

	@Test
	void newAsksToSaveAChangedListFirst() throws Exception {
		add(task("Ungespeichert", 1));
		// Cancel in the question keeps the changed list; No discards it without saving.
		withMessage(() -> click(menu("Datei", "Neu")), SWT.CANCEL);
		assertEquals(List.of("Ungespeichert"), rows());
		withMessage(() -> click(menu("Datei", "Neu")), SWT.NO);
		assertEquals(List.of(), rows());
	}

	@Test
	void loadingFurtherTasksAddsThemAndTheirCategoriesOnce() throws Exception {
		File other = new File(dir, "andere.nm");
		TaskCategories categories = new TaskCategories();
		categories.addCategory("Arbeit");
		categories.addCategory("Verein");
		// One current task, one completed task Alt, and the categories Arbeit and Verein.
		writeData(other, new Vector<>(List.of(task("Training", 1))), new Vector<>(List.of(task("Alt", 0))),
				categories);
		add(task("Vorhanden", 2));
		fileMenu("weitere Tätigkeiten laden", other);

		// The loaded current task joins the existing one; Alt, a completed task, is not in the
		// shown list.
		assertEquals(List.of("Training", "Vorhanden"), rows());
		List<String> names = List.of(machdas.getCategories().getCategoryArray());
		// Arbeit must appear exactly once after loading, with no second copy.
		assertEquals(1, names.stream().filter("Arbeit"::equals).count());
		assertTrue(names.contains("Verein"));
	}

	@Test
	void aSavedSelectionHoldsOnlyThoseTasksAndTheirCategories() throws Exception {
		File file = new File(dir, "auswahl.nm");
		Task chosen = task("Gewählt", 1);
		chosen.setCategory("Privat");
		Task other = task("Andere", 1);
		other.setCategory("Arbeit");
		add(chosen);
		add(other);
		selectRows(chosen);
		// With only chosen selected, the file must hold that task alone, no completed tasks and
		// just its category Privat.
		fileMenu("Auswahl speichern unter", file);

		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			Vector<?> current = (Vector<?>) in.readObject();
			assertEquals(1, current.size());
			assertEquals("Gewählt", ((Task) current.get(0)).getTitle());
			assertEquals(0, ((Vector<?>) in.readObject()).size());
			assertEquals(List.of("Privat"), ((TaskCategories) in.readObject()).getCategories());
		}
	}
}
