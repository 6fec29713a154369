/*
 * Orders task rows by a single column, fixed at construction, for use as a JFace viewer sorter.
 */
package ml.machdas;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sortiert die Zeilen der Taetigkeitstabelle nach einer Spalte.
 */
public class GuiDisplaySorter extends ViewerSorter {

	private GUI gui;
	private int column;

	public GuiDisplaySorter(GUI gui, int column) {
		this.gui = gui;
		this.column = column;
	}

	/**
	 * Texte alphabetisch ohne Gross-/Kleinschreibung, Daten aufsteigend (ohne Datum zuletzt),
	 * die hoechste Prioritaet zuerst.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		Task task1 = (Task) e1;
		Task task2 = (Task) e2;
		switch (column) {
		case GUI.TITLE:
			return task1.getTitle().compareToIgnoreCase(task2.getTitle());
		case GUI.CATEGORY:
			return task1.getCategory().compareToIgnoreCase(task2.getCategory());
		case GUI.FROM:
			return Util.compareDate(task1.getFrom(), task2.getFrom());
		case GUI.UNTIL:
			return Util.compareDate(task1.getUntil(), task2.getUntil());
		case GUI.PRIORITY:
			// The reversed subtraction puts higher priority numbers first; for example, 3 sorts
			// before 2.
			return task2.getPriority() - task1.getPriority();
		case GUI.COMPLETED:
			// Compares the same completion date the table shows, so the order follows the list
			// currently displayed (PASSED or not).
			return Util.compareDate(GuiTableLabelProvider.getCompletedDate(gui, task1),
					GuiTableLabelProvider.getCompletedDate(gui, task2));
		default:
			// Columns without a case compare all rows as equal.
			return 0;
		}
	}
}
