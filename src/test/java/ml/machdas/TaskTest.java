/*
 * Drives the main window the way a user would and then checks both the visible rows and the Task
 * objects themselves. Before each test the program is started with configuration(). Buttons, menus
 * and filter combos are then worked through the run and ui helpers inherited from MachdasTest.
 * showList switches between the aktuell, abgeschlossen and zukünftig lists, and sorting by title
 * keeps row order predictable.
 */
package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Hinzufuegen, Abschliessen, Loeschen, Reaktivieren, Listen und Filter ueber das Hauptfenster.
 */
class TaskTest extends MachdasTest {

	@BeforeEach
	void startProgram() throws Exception {
		// Runs before every test, so each test begins with a newly started program and adds its
		// own tasks.
		start(configuration());
	}

	void clickButton(String text) {
		// Buttons are found by their visible German label, so renaming a label in the window
		// breaks this lookup.
		run(() -> click(find(shell(), Button.class, text)));
	}

	/** Filter-Combo 0 Prioritaet, 1 Kategorie, 2 Art */
	void filter(int combo, int index) {
		run(() -> {
			// The combo is picked by its position among all combos in the shell, so indexes 0 to 2
			// hold only while the filter combos come first, in that order.
			Combo filter = (Combo) findAll(shell(), Combo.class).get(combo);
			filter.select(index);
			// Combo.select fires no selection event in SWT, so the click delivers it and the list
			// is filtered again.
			click(filter);
		});
	}

	static Repeat repeat(int base, int value, int interval, String begin) {
		Repeat repeat = new Repeat();
		repeat.setRepeatBase(base);
		repeat.setValue(value);
		repeat.setInterval(interval);
		// The begin date is given as text and parsed with Util.textToDate, as in "01.01.2030".
		repeat.setBegin(Util.textToDate(begin));
		return repeat;
	}

	@Test
	void addWithoutTheWindowAddsNeuAtOnce() {
		clickButton("Hinzufügen");
		assertEquals(List.of("Neu"), rows());
		assertTrue(Task.haveChanged());
	}

	@Test
	void completingMovesAOneTimeTaskToTheCompletedListAndARepeatingOneToItsNextDate() throws Exception {
		Task zahnarzt = task("Zahnarzt", 2);
		Task muell = new Task("Müll");
		// The weekly repeat uses today's weekday, so completing today moves the task exactly seven
		// days on.
		Calendar calendar = Calendar.getInstance();
		// Wochentage 1..7 sind So..Sa wie bei Calendar
		muell.setRepeat(repeat(2, calendar.get(Calendar.DAY_OF_WEEK), 1, Util.dateToText(TODAY)));
		add(zahnarzt);
		add(muell);
		selectRows(zahnarzt, muell);
		clickButton("Abschließen");

		// Both tasks leave the current list: the one-time task is completed and the repeating one
		// moves into the future list.
		assertEquals(List.of(), rows());
		showList("abgeschlossen");
		assertEquals(List.of("Zahnarzt"), rows());
		assertEquals(TODAY, zahnarzt.getCompleted());
		showList("zukünftig");
		assertEquals(List.of("Müll"), rows());
		assertEquals(Util.dateAdd(TODAY, 7), muell.getUntil());
		assertEquals(TODAY, muell.getRepeat().getLastCompleted());
	}

	@Test
	void eachKindOfRepetitionFindsTheFirstDateAfterUntil() throws Exception {
		Repeat[] repeats = {
			repeat(1, 3, 1, "01.01.2030"),   // alle 3 Tage
			repeat(2, 2, 2, "01.01.2030"),   // Mo alle 2 Wochen
			repeat(3, 10, 1, "01.01.2030"),  // am 10. jedes Monats
			repeat(4, 1, 1, "01.01.2030"),   // am letzten Tag jedes Monats
			repeat(5, 0, 1, "01.01.2030"),   // am 2. Fr jedes Monats
			repeat(6, 1, 3, "01.01.2030")    // am letzten So alle 3 Monate
		};
		// Per the comment above, the coded value 2, 6 means the second Friday, since Calendar
		// numbers Friday as 6.
		repeats[4].setCodedValue(2, 6);
		// The sixth repeat is shown two days early, so its date 27.01.30 gives the from date
		// 25.01.30 checked at the end.
		repeats[5].setShowForXdays(2);
		// For example, every 3 days from 01.01.2030 gives the 4th, 7th, 10th, 13th and 16th, so
		// 16.01.30 is the first date after 15.01.2030.
		String[] expected = {"16.01.30", "21.01.30", "10.02.30", "31.01.30", "08.02.30", "27.01.30"};
		for (int index = 0; index < repeats.length; index++) {
			Task task = new Task("Wiederholung " + (index + 1));
			task.setUntil(Util.textToDate("15.01.2030"));
			task.setRepeat(repeats[index]);
			add(task);
			// For these repeating tasks guiTaskCompleted is expected to return false, and until
			// moves to the next date.
			assertEquals(false, ui(() -> machdas.guiTaskCompleted(task)));
			assertEquals(expected[index], Util.dateToText(task.getUntil()), task.getTitle());
		}
		// jeweils 2 Tage vorher anzeigen
		assertEquals("25.01.30", Util.dateToText(machdasTask("Wiederholung 6").getFrom()));
	}

	/**
	 * Switches the shown list to zukünftig as a side effect, then returns the first task with that
	 * title, or null.
	 */
	Task machdasTask(String title) throws Exception {
		showList("zukünftig");
		for (Object task : gui.getTasks())
			if (((Task) task).getTitle().equals(title))
				return (Task) task;
		return null;
	}

	@Test
	void aRepetitionPastItsEndAndCompletingWithRepetitionsArchive() throws Exception {
		Task ended = task("Ende erreicht", 0);
		// The task repeats every 7 days but ends 3 days after today, so its next date falls past
		// the end and completing it archives it.
		ended.setRepeat(repeat(1, 7, 1, Util.dateToText(TODAY)));
		ended.getRepeat().setEnd(Util.dateAdd(TODAY, 3));
		Task all = task("Alle", 0);
		all.setRepeat(repeat(1, 1, 1, Util.dateToText(TODAY)));
		add(ended);
		add(all);
		selectRows(ended);
		clickButton("Abschließen");
		selectRows(all);
		// This menu item also archives the daily task instead of giving it a next date.
		run(() -> click(menu("Tätigkeit", "einschließlich Wiederholungen abschließen")));

		showList("abgeschlossen");
		run(() -> machdas.guiSortMethodChange(GUI.TITLE));
		assertEquals(List.of("Alle", "Ende erreicht"), rows());
		assertEquals(TODAY, all.getCompleted());
	}

	@Test
	void reactivatingBringsATaskBackWithoutCompletedDate() throws Exception {
		Task task = task("Steuer", 1);
		add(task);
		selectRows(task);
		clickButton("Abschließen");
		showList("abgeschlossen");
		selectRows(task);
		run(() -> click(menu("Tätigkeit", "Reaktivieren")));

		assertEquals(List.of(), rows());
		showList("aktuell");
		assertEquals(List.of("Steuer"), rows());
		assertNull(task.getCompleted());
	}

	@Test
	void deletingRemovesFromTheListShown() throws Exception {
		Task current = task("Aktuell", 1);
		Task completed = task("Erledigt", 1);
		add(current);
		add(completed);
		selectRows(completed);
		clickButton("Abschließen");
		showList("abgeschlossen");
		selectRows(completed);
		clickButton("Löschen");
		assertEquals(List.of(), rows());
		showList("aktuell");
		assertEquals(List.of("Aktuell"), rows());
	}

	@Test
	void deletingAsksFirstWhenConfirmDeleteIsSet() throws Exception {
		Task task = task("Frage", 1);
		add(task);
		// Set after start, so the next delete asks first.
		machdas.getConfiguration().confirmDelete = true;
		selectRows(task);
		// withMessage answers the question dialog with SWT.YES.
		withMessage(() -> click(find(shell(), Button.class, "Löschen")), SWT.YES);
		assertEquals(List.of(), rows());
	}

	@Test
	void theListsAndFiltersShowTheRightTasks() throws Exception {
		Task today = task("Heute", 0);
		Task future = task("Später", 9);
		future.setFrom(Util.dateAdd(TODAY, 4));
		Task important = task("Wichtig", 1);
		important.setPriority(4);
		important.setCategory("Privat");
		Task repeating = task("Immer", 1);
		repeating.setRepeat(repeat(1, 1, 1, Util.dateToText(TODAY)));
		for (Task task : List.of(today, future, important, repeating))
			add(task);
		run(() -> machdas.guiSortMethodChange(GUI.TITLE));

		assertEquals(List.of("Heute", "Immer", "Wichtig"), rows());
		showList("zukünftig");
		assertEquals(List.of("Später"), rows());
		showList("aktuell");
		// Index 0 resets a filter before the next combo is tried.
		filter(0, 3);
		assertEquals(List.of("Wichtig"), rows());
		filter(0, 0);
		filter(1, 2);
		assertEquals(List.of("Wichtig"), rows());
		filter(1, 0);
		// As the expected rows show, kind index 1 keeps one-time tasks and index 2 keeps the
		// repeating one.
		filter(2, 1);
		assertEquals(List.of("Heute", "Wichtig"), rows());
		filter(2, 2);
		assertEquals(List.of("Immer"), rows());
	}

	@Test
	void aNewDaySortsTheListsAnew() {
		Task task = task("Morgen", 3);
		task.setFrom(Util.dateAdd(TODAY, 1));
		add(task);
		assertEquals(List.of(), rows());
		// wie um Mitternacht: der Beginn ist erreicht, der Zeitgeber meldet den neuen Tag
		task.setFrom(TODAY);
		// NewDayTask is run directly instead of waiting for midnight, so the lists are rebuilt
		// with the changed from date.
		new Util.NewDayTask(new Util()).run();
		assertEquals(List.of("Morgen"), rows());
	}
}
