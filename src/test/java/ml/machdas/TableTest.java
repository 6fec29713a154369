/*
 * Checks the task table of the main window: ordering by a click on a column header, editing cells
 * in place, the completed column in the current and completed lists, and the icon and colour of
 * rows. A row is found by the Task held as its data, and every read of the table runs in the
 * display thread through ui.
 */
package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Die Tabelle: Sortieren per Spaltenkopf, Bearbeiten in den Zellen, Spalte "Abgeschlossen am",
 * Symbole und Farben.
 */
class TableTest extends MachdasTest {

	Table table() {
		return gui.tableViewer.getTable();
	}

	/**
	 * Matches by identity of the row's data with the task; returns null when the task is not in
	 * the shown list.
	 */
	TableItem row(Task task) {
		for (TableItem item : table().getItems())
			if (item.getData() == task)
				return item;
		return null;
	}

	/** Ein Klick in die Zelle, die Eingabe und Enter, wie der Anwender */
	void editCell(Task task, int column, String text) {
		// Opens the cell editor, types the text and sends DefaultSelection, which the editor takes
		// as Enter and so applies the value.
		run(() -> {
			gui.tableViewer.editElement(task, column);
			// The editor of this column must be a Text; any other editor fails the cast.
			Text editor = (Text) gui.tableViewer.getCellEditors()[column].getControl();
			editor.setText(text);
			editor.notifyListeners(SWT.DefaultSelection, new Event());
		});
	}

	@Test
	void aClickOnAHeaderOrdersTheRowsByThatColumn() throws Exception {
		start(configuration());
		// Titles differ in case, priorities and due days differ, so each header gives its own
		// order.
		Task a = task("beta", 5);
		Task b = task("Alpha", 9);
		b.setPriority(4);
		Task c = task("gamma", 1);
		c.setPriority(0);
		add(a);
		add(b);
		add(c);

		// Alpha comes first although capitalised, so title order ignores case.
		run(() -> click(table().getColumn(GUI.TITLE)));
		assertEquals(List.of("Alpha", "beta", "gamma"), rows());
		// Highest priority first: Alpha with 4 before beta with the default and gamma with 0.
		run(() -> click(table().getColumn(GUI.PRIORITY)));
		assertEquals(List.of("Alpha", "beta", "gamma"), rows());
		// Due in 1, 5 and 9 days, so by due date gamma, beta, Alpha.
		run(() -> click(table().getColumn(GUI.UNTIL)));
		assertEquals(List.of("gamma", "beta", "Alpha"), rows());
	}

	@Test
	void editingACellChangesTheTaskAndTextThatIsNoDateLeavesIt() throws Exception {
		start(configuration());
		Task task = task("Steuer", 1);
		add(task);
		// A plain number counts days from today: 3 sets today plus three days.
		editCell(task, GUI.UNTIL, "3");
		assertEquals(Util.dateAdd(TODAY, 3), task.getUntil());
		assertEquals(Util.dateToText(Util.dateAdd(TODAY, 3)), ui(() -> row(task).getText(GUI.UNTIL)));
		// Text that is no date leaves the due date unchanged.
		editCell(task, GUI.UNTIL, "morgen");
		assertEquals(Util.dateAdd(TODAY, 3), task.getUntil());
		editCell(task, GUI.TITLE, "Steuererklärung");
		assertEquals(List.of("Steuererklärung"), rows());
	}

	@Test
	void theCompletedColumnShowsTheCompletionInTheCompletedListAndTheLastRepetitionElsewhere()
			throws Exception {
		start(configuration());
		Task repeating = task("Gießen", 0);
		repeating.setRepeat(TaskTest.repeat(1, 1, 1, Util.dateToText(TODAY)));
		// In the current list the repeating task shows its last completion two days ago, the
		// one-time task "-".
		repeating.getRepeat().setLastCompleted(Util.dateAdd(TODAY, -2));
		Task once = task("Einmal", 0);
		add(repeating);
		add(once);
		assertEquals(Util.dateToText(Util.dateAdd(TODAY, -2)), ui(() -> row(repeating).getText(GUI.COMPLETED)));
		assertEquals("-", ui(() -> row(once).getText(GUI.COMPLETED)));

		selectRows(once);
		// Completing the selected task moves it to the completed list, chosen by showList with a
		// real mouse click; there the column shows today.
		run(() -> click(find(shell(), Button.class, "Abschließen")));
		showList("abgeschlossen");
		assertEquals(Util.dateToText(TODAY), ui(() -> row(once).getText(GUI.COMPLETED)));
	}

	@Test
	void repeatingTasksWithADescriptionShowTheirIconAndOverdueTasksAreRed() throws Exception {
		Configuration configuration = configuration();
		start(configuration);
		Task both = task("Beides", -1);
		// Due yesterday, repeating from yesterday, with a description.
		both.setRepeat(TaskTest.repeat(1, 1, 1, Util.dateToText(Util.dateAdd(TODAY, -1))));
		both.setDescription("mit Text");
		Task plain = task("Schlicht", 1);
		add(both);
		add(plain);

		// The icon is compared by instance with gui.iconRI; the plain task has no image.
		assertEquals(gui.iconRI, ui(() -> row(both).getImage(GUI.ICON)));
		assertNull(ui(() -> row(plain).getImage(GUI.ICON)));
		// The overdue title is drawn in system red, compared by RGB; the task due tomorrow keeps
		// the table's foreground.
		assertEquals(ui(() -> display.getSystemColor(SWT.COLOR_RED).getRGB()), ui(() -> row(both).getForeground(GUI.TITLE).getRGB()));
		assertEquals(ui(() -> table().getForeground().getRGB()), ui(() -> row(plain).getForeground(GUI.TITLE).getRGB()));

		// With colorTableEntries off and the table refreshed, the overdue task falls back to the
		// table's foreground.
		run(() -> {
			machdas.getConfiguration().colorTableEntries = false;
			gui.refreshTable();
		});
		assertEquals(ui(() -> table().getForeground().getRGB()), ui(() -> row(both).getForeground(GUI.TITLE).getRGB()));
	}
}
