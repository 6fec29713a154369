package ml.machdas;

import java.io.Serializable;
import java.util.Vector;

/**
 * Die Kategorien der Taetigkeiten.
 * 
 * Wird als ganzes Objekt in die Datei (*.nm) geschrieben.
 */
public class TaskCategories implements Serializable {
	private static final long serialVersionUID = 1L;

	private Vector<String> categories = new Vector<String>();
	/** wurden die Kategorien seit dem letzten Laden/Speichern veraendert? */
	private transient boolean changed = false;

	public Vector<String> getCategories() {
		return categories;
	}

	public void setCategories(Vector<String> categories) {
		// Unlike addCategory, the given Vector is taken as it is, without removing duplicates or
		// empty names.
		this.categories = categories;
		changed = true;
	}

	public String[] getCategoryArray() {
		// A new array, so changing it does not change the categories.
		return categories.toArray(new String[0]);
	}

	/**
	 * Liefert die Kategorie an der Stelle index, hinter dem Ende null.
	 */
	public String getCategory(int index) {
		if (index < 0 || index >= categories.size())
			return null;
		return categories.get(index);
	}

	/**
	 * Fuegt eine Kategorie hinzu, jeden Namen nur einmal (leere Namen nicht).
	 */
	public void addCategory(String category) {
		if (category != null && category.length() > 0 && !categories.contains(category)) {
			categories.add(category);
			changed = true;
		}
	}

	/**
	 * Fuegt die Standardkategorien hinzu; das gilt nicht als Aenderung.
	 */
	public void addDefaultCategories() {
		for (String category : new String[] {"Arbeit", "Privat", "Haushalt", "Einkaufen"}) {
			// Does not set changed, so defaults alone do not count as unsaved changes.
			if (!categories.contains(category))
				categories.add(category);
		}
	}

	public boolean haveChanged() {
		return changed;
	}

	public void resetChanged() {
		changed = false;
	}
}
