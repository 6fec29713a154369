/*
 * Supplies the task table's cell contents: text for each column, an icon for repeat and
 * description, and a red foreground for overdue tasks. What these show depends on which list the
 * main Machdas displays.
 */
package ml.machdas;

import java.util.Date;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Liefert Texte, Symbole und Farben der Zellen der Taetigkeitstabelle.
 */
public class GuiTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	private GUI gui;

	public GuiTableLabelProvider(GUI gui) {
		this.gui = gui;
	}

	/**
	 * Das Datum der Spalte "Abgeschlossen am": in der Liste der abgeschlossenen Taetigkeiten
	 * der Abschluss, sonst die letzte Durchfuehrung der Wiederholung (einmalige: keines).
	 */
	static Date getCompletedDate(GUI gui, Task task) {
		// Shared with GuiDisplaySorter, so the COMPLETED column sorts by the date it shows.
		if (gui.mainMachdas.getShowTasks() == Machdas.PASSED)
			return task.getCompleted();
		if (task.getRepeat() == null)
			return null;
		return task.getRepeat().getLastCompleted();
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Task task = (Task) element;
		if (columnIndex != GUI.ICON)
			return null;
		// An empty description counts as none.
		boolean hasDescription = task.getDescription() != null && task.getDescription().length() > 0;
		// A repeat with a description gives iconRI, a repeat alone iconR, a description alone
		// iconI, and neither gives no image.
		if (task.getRepeat() != null)
			return hasDescription ? gui.iconRI : gui.iconR;
		return hasDescription ? gui.iconI : null;
	}

	public String getColumnText(Object element, int columnIndex) {
		Task task = (Task) element;
		switch (columnIndex) {
		case GUI.TITLE:
			return task.getTitle();
		case GUI.CATEGORY:
			return task.getCategory();
		case GUI.FROM:
			return Util.dateToText(task.getFrom());
		case GUI.UNTIL:
			return Util.dateToText(task.getUntil());
		case GUI.PRIORITY:
			// priority is an index into the priority names; for example, the default 2 picks the
			// third entry.
			return gui.getPriorities().getPriorityArray()[task.getPriority()];
		case GUI.COMPLETED:
			return Util.dateToText(getCompletedDate(gui, task));
		default:
			return "";
		}
	}

	/**
	 * Ueberfaellige Taetigkeiten der aktuellen und zukuenftigen Liste werden rot angezeigt.
	 */
	public Color getForeground(Object element, int columnIndex) {
		Task task = (Task) element;
		// Red only when colorTableEntries is on, outside the PASSED list, and for an until date
		// before today (compareToday below 0); tasks without an until date keep the default color.
		if (gui.mainMachdas.getConfiguration().colorTableEntries
				&& gui.mainMachdas.getShowTasks() != Machdas.PASSED
				&& task.getUntil() != null && Util.compareToday(task.getUntil()) < 0)
			return gui.display.getSystemColor(SWT.COLOR_RED);
		// null leaves the table's default color.
		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}
}
