/*
 * Lets the JFace table edit the title, category, from, until and priority cells in place,
 * translating between Task fields and editor values and reporting each edit to the GUI through
 * taskChanged.
 */
package ml.machdas;

import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Item;

/**
 * Bearbeitung der Zellen Titel, Kategorie, ab, bis zum und Prioritaet direkt in der Tabelle.
 */
public class GuiCellModifier implements ICellModifier {

	private Machdas machdas;
	private GUI gui;

	public GuiCellModifier(Machdas machdas, GUI gui) {
		this.machdas = machdas;
		this.gui = gui;
	}

	public boolean canModify(Object element, String property) {
		// A column is editable when its index in the GUI's column names lies between GUI.TITLE and
		// GUI.PRIORITY inclusive; an unknown property gives -1 and is refused.
		int column = gui.getColumnNames().indexOf(property);
		return column >= GUI.TITLE && column <= GUI.PRIORITY;
	}

	public Object getValue(Object element, String property) {
		Task task = (Task) element;
		switch (gui.getColumnNames().indexOf(property)) {
		case GUI.TITLE:
			return task.getTitle();
		case GUI.CATEGORY:
			// Combo editors work with indices, so this is the task's position in the category
			// array, or -1 when its category is not in the list.
			return Integer.valueOf(Arrays.asList(machdas.getCategories().getCategoryArray())
					.indexOf(task.getCategory()));
		case GUI.FROM:
			return Util.dateToText(task.getFrom());
		case GUI.UNTIL:
			return Util.dateToText(task.getUntil());
		case GUI.PRIORITY:
			return Integer.valueOf(task.getPriority());
		default:
			return null;
		}
	}

	/**
	 * Uebernimmt den Wert; kein Datum bzw. keine Auswahl laesst das Feld, wie es ist.
	 */
	public void modify(Object element, String property, Object value) {
		// Unlike getValue, modify receives the table item, so the task is taken from the item's
		// data.
		Task task = (Task) ((Item) element).getData();
		int index;
		Date date;
		switch (gui.getColumnNames().indexOf(property)) {
		case GUI.TITLE:
			task.setTitle((String) value);
			break;
		case GUI.CATEGORY:
			index = ((Integer) value).intValue();
			// -1 means nothing was chosen in the combo, and the category is left as is.
			if (index >= 0)
				task.setCategory(machdas.getCategories().getCategoryArray()[index]);
			break;
		case GUI.FROM:
			date = Util.textToDate((String) value);
			if (date != null)
				task.setFrom(date);
			break;
		case GUI.UNTIL:
			date = Util.textToDate((String) value);
			if (date != null)
				task.setUntil(date);
			break;
		case GUI.PRIORITY:
			index = ((Integer) value).intValue();
			if (index >= 0)
				task.setPriority(index);
			break;
		default:
			return;
		}
		// Reached for every known column, even when a null date or -1 left the task unchanged.
		gui.taskChanged(task);
	}
}
