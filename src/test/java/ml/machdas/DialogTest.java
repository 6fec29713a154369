/*
 * Drives the program's secondary windows: the window for adding and editing a task with its
 * repetition and calendar, the category window, the configuration window, stored filters and
 * window size, and the help menu. Each test writes a configuration, starts the program, and acts
 * inside the display thread through run and ui. It then checks the result through rows, the Task
 * objects or the files the program wrote. Widgets are found by their label with find, or by their
 * position among widgets of one class with text and combo, so those indices follow the order of
 * children in each window.
 */
package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Die Fenster: Taetigkeit bearbeiten mit Kalender, Kategorien, Konfiguration, Einstellungen, Hilfe.
 */
class DialogTest extends MachdasTest {

	/**
	 * Returns the index-th Text of the window, counted depth-first in the order findAll walks the
	 * widget tree; fewer Text widgets than index + 1 throws IndexOutOfBoundsException.
	 */
	static Text text(Shell window, int index) {
		return (Text) findAll(window, Text.class).get(index);
	}

	/**
	 * Same depth-first count as text, over Combo widgets.
	 */
	static Combo combo(Shell window, int index) {
		return (Combo) findAll(window, Combo.class).get(index);
	}

	/**
	 * Searches only the window's direct children, not nested composites; a calendar button is
	 * recognised by holding the very Image instance gui.iconCalendar, compared by reference.
	 */
	List<Button> calendarButtons(Shell window) {
		return List.of(window.getChildren()).stream().filter(control -> control instanceof Button
				&& ((Button) control).getImage() == gui.iconCalendar).map(Button.class::cast)
				.collect(Collectors.toList());
	}

	@Test
	void aTaskIsAddedAndEditedInItsWindowWithItsRepetition() throws Exception {
		Configuration configuration = configuration();
		// With addTaskDialog set, Hinzufügen opens the editing window instead of adding at once;
		// it is written into the configuration before start so the program reads it.
		configuration.addTaskDialog = true;
		start(configuration);
		run(() -> click(find(shell(), Button.class, "Hinzufügen")));
		// A separate run, so the click has been handled and the new window exists before window()
		// looks it up by title.
		run(() -> {
			Shell window = window("Neue Tätigkeit erstellen");
			text(window, 0).setText("Müll");
			choose(find(window, Button.class, "regelmäßige Wiederholung"), true);
			// Radio buttons are told apart from push and check buttons by the SWT.RADIO style bit;
			// setSelection changes only the button it is called on, so the first radio is cleared
			// by hand.
			List<Control> radios = findAll(window, Button.class).stream()
					.filter(button -> (button.getStyle() & SWT.RADIO) != 0).collect(Collectors.toList());
			((Button) radios.get(0)).setSelection(false);
			choose((Button) radios.get(1), true);
			// Third combo set to its fourth entry and sixth text field to 2; the assertion below
			// names the repetition text these must produce.
			combo(window, 2).select(3);
			text(window, 5).setText("2");
			click(find(window, Button.class, "Daten übernehmen"));
		});
		assertEquals(List.of("Müll"), rows());
		Task task = (Task) gui.getTasks().get(0);
		assertEquals("am Mi alle 2 Wochen", Util.repeatToText(task.getRepeat()));

		// Bearbeiten works on the table selection, so the task is selected first.
		selectRows(task);
		run(() -> click(find(shell(), Button.class, "Bearbeiten")));
		run(() -> {
			Shell window = window("Tätigkeit bearbeiten");
			// The editing window must show again the repetition values entered at creation.
			assertEquals(3, combo(window, 2).getSelectionIndex());
			assertEquals("2", text(window, 5).getText());
			text(window, 0).setText("Altpapier");
			click(find(window, Button.class, "Daten übernehmen"));
		});
		assertEquals(List.of("Altpapier"), rows());
	}

	@Test
	void aDayClickedInTheCalendarLandsInTheFieldAndClosingItLeavesIt() throws Exception {
		start(configuration());
		Task task = task("Termin", 1);
		add(task);
		selectRows(task);
		run(() -> click(find(shell(), Button.class, "Bearbeiten")));
		// The window is looked up once and reused across the later run calls, so every step works
		// on the same editing window.
		Shell window = ui(() -> window("Tätigkeit bearbeiten"));
		run(() -> click(calendarButtons(window).get(0)));
		run(() -> {
			Shell calendar = window("Von auswählen");
			// The day may be labelled 20 or [20]; whichever button exists is clicked.
			Button day = find(calendar, Button.class, "20");
			click(day != null ? day : find(calendar, Button.class, "[20]"));
		});
		// The expected text is the 20th of today's month and year, formatted through Util.
		int[] today = Util.getDateInfos(TODAY);
		String twentieth = Util.dateToText(Util.createDate(20, today[Util.MONTH], today[Util.YEAR]));
		assertEquals(twentieth, ui(() -> text(window, 2).getText()));

		// Opening the calendar again and closing it without choosing must leave the field
		// unchanged and dispose the calendar, so window() returns null for it.
		run(() -> click(calendarButtons(window).get(0)));
		run(() -> window("Von auswählen").close());
		assertEquals(twentieth, ui(() -> text(window, 2).getText()));
		assertNull(ui(() -> window("Von auswählen")));
	}

	@Test
	void theCategoryWindowChangesTheCategoriesOffered() throws Exception {
		start(configuration());
		run(() -> click(menu("Tätigkeit", "Kategorien bearbeiten")));
		run(() -> {
			Shell window = window("Kategorien bearbeiten");
			text(window, 0).setText("Garten");
			click(find(window, Button.class, "Hinzufügen"));
			// Fully qualified to avoid the clash with the imported java.util.List.
			org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) findAll(window,
					org.eclipse.swt.widgets.List.class).get(0);
			list.select(list.indexOf("Arbeit"));
			click(find(window, Button.class, "Entfernen"));
			click(find(window, Button.class, "OK"));
		});
		// The second combo of the main window must offer the added category and no longer the
		// removed one after OK.
		List<String> filter = List.of(ui(() -> combo(shell(), 1).getItems()));
		assertTrue(filter.contains("Garten"));
		assertFalse(filter.contains("Arbeit"));
		assertTrue(machdas.getCategories().haveChanged());

		// Set on the running configuration, so the next Hinzufügen opens the window without a
		// restart.
		machdas.getConfiguration().addTaskDialog = true;
		run(() -> click(find(shell(), Button.class, "Hinzufügen")));
		assertTrue(List.of(ui(() -> combo(window("Neue Tätigkeit erstellen"), 0).getItems())).contains("Garten"));
	}

	@Test
	void theConfigurationWindowWritesTheSettingAndTheNextStartUsesIt() throws Exception {
		start(withConfirmDelete());
		run(() -> click(menu("Einstellungen", "Konfiguration")));
		run(() -> {
			Shell window = window("Konfiguration");
			// The window must reflect confirmDelete true as written before start.
			assertTrue(find(window, Button.class, "Löschen bestätigen").getSelection());
			find(window, Button.class, "Löschen bestätigen").setSelection(false);
			click(find(window, Button.class, "OK"));
		});
		// The setting is read back from ./machdas.conf as one serialized Configuration, the same
		// form writeConfiguration writes.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(WORK, "machdas.conf")))) {
			assertFalse(((Configuration) in.readObject()).confirmDelete);
		}
		restart();
		assertFalse(machdas.getConfiguration().confirmDelete);
	}

	/**
	 * Test configuration with confirmDelete switched on.
	 */
	static Configuration withConfirmDelete() {
		Configuration configuration = configuration();
		configuration.confirmDelete = true;
		return configuration;
	}

	/**
	 * Closes the main window, waits up to 10 seconds for the display thread to end, then starts
	 * with null so the machdas.conf written by the program is kept, not overwritten.
	 */
	void restart() throws Exception {
		run(() -> shell().close());
		uiThread.join(10000);
		start(null);
	}

	@Test
	void storedFiltersAndWindowSizeAreUsedAtTheNextStart() throws Exception {
		Configuration configuration = configuration();
		configuration.loadFiltersAtStart = true;
		configuration.loadWindowSize = true;
		start(configuration);
		run(() -> {
			// select does not notify listeners, so a Selection event is sent after choosing index
			// 2.
			combo(shell(), 0).select(2);
			click(combo(shell(), 0));
			shell().setSize(700, 450);
		});
		// Each save answers its message box with OK.
		withMessage(() -> click(menu("Einstellungen", "Filtereinstellungen speichern")), SWT.OK);
		withMessage(() -> click(menu("Einstellungen", "Fenstergröße speichern")), SWT.OK);
		restart();
		assertEquals(2, (int) ui(() -> combo(shell(), 0).getSelectionIndex()));
		assertEquals(new Point(700, 450), ui(() -> shell().getSize()));
	}

	@Test
	void helpShowsTheLicenceAndOneAboutWindow() throws Exception {
		start(configuration());
		withMessage(() -> click(menu("Hilfe", "Lizenzinformationen")), SWT.OK);
		// Clicked twice; the count below must still be 1.
		run(() -> click(menu("Hilfe", "über Machdas")));
		run(() -> click(menu("Hilfe", "über Machdas")));
		// The title ends with a space and is matched exactly.
		assertNotNull(ui(() -> window("über Machdas ")));
		assertEquals(1L, (long) ui(() -> List.of(display.getShells()).stream()
				.filter(shell -> "über Machdas ".equals(shell.getText())).count()));
	}
}
