package ml.machdas;

import java.io.Serializable;
import java.util.Date;

/**
 * Eine Taetigkeit mit Titel, Kategorie, Zeitraum, Prioritaet,
 * Beschreibung und ggf. einer Wiederholung.
 * 
 * Wird mit den Taetigkeitslisten in die Datei (*.nm) geschrieben.
 */
public class Task implements Serializable {
	private static final long serialVersionUID = 1L;

	/** wurde seit dem letzten Laden/Speichern irgendeine Taetigkeit veraendert? */
	private static boolean changed = false;

	private String title;
	/** nie null, da die Combos im GUI mit der Kategorie belegt werden */
	private String category = "";
	private Date from;
	private Date until;
	/** Index in TaskPriorities.getPriorityArray(), Standard ist "normal" */
	private int priority = 2;
	private String description;
	private Repeat repeat;
	private Date completed;

	/**
	 * Neue Taetigkeit ab heute.
	 */
	public Task(String title) {
		this.title = title;
		// The until date stays null until set.
		this.from = Util.getToday();
	}

	/**
	 * Wurde seit dem letzten Laden/Speichern eine Taetigkeit veraendert?
	 */
	public static boolean haveChanged() {
		return changed;
	}

	public static void resetChanged() {
		changed = false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// Every setter marks a change, even when the value stays the same.
		changed = true;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
		changed = true;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
		changed = true;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
		changed = true;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
		changed = true;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		changed = true;
	}

	public Repeat getRepeat() {
		return repeat;
	}

	public void setRepeat(Repeat repeat) {
		this.repeat = repeat;
		changed = true;
	}

	public Date getCompleted() {
		return completed;
	}

	public void setCompleted(Date completed) {
		this.completed = completed;
		changed = true;
	}
}
