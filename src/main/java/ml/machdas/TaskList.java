package ml.machdas;

import java.util.Vector;

/**
 * Eine Liste von Taetigkeiten.
 * 
 * Angemeldete ITaskListCommandProxy (z.B. die Tabelle des GUI)
 * werden ueber jede Aenderung unterrichtet.
 */
public class TaskList {

	private Vector<Task> tasks = new Vector<Task>();
	private Vector<ITaskListCommandProxy> changeListeners = new Vector<ITaskListCommandProxy>();
	/** wurde die Liste seit dem letzten Laden/Speichern veraendert? */
	private boolean changed = false;

	public Vector<Task> getTasks() {
		return tasks;
	}

	public void setTasks(Vector<Task> tasks) {
		// Neither sets changed nor notifies the listeners.
		this.tasks = tasks;
	}

	public int getNrTasks() {
		return tasks.size();
	}

	/**
	 * Liefert die Taetigkeit an der Stelle index, hinter dem Ende null.
	 */
	public Task getTask(int index) {
		if (index < 0 || index >= tasks.size())
			return null;
		return tasks.get(index);
	}

	public void addTask(Task task) {
		tasks.add(task);
		changed = true;
		// Listeners are called after the task is in the list, so they see the new state. A
		// listener must not add or remove listeners during the call, as the Vector iterator would
		// fail.
		for (ITaskListCommandProxy listener : changeListeners)
			listener.addTask(task);
	}

	public void removeTask(Task task) {
		// Listeners are notified even if the task was not in the list.
		tasks.remove(task);
		changed = true;
		for (ITaskListCommandProxy listener : changeListeners)
			listener.removeTask(task);
	}

	/**
	 * Meldet allen Zuhoerern, dass sich eine Taetigkeit veraendert hat.
	 */
	public void taskChanged(Task task) {
		// Does not set changed; edits to a task are tracked by Task's own flag.
		for (ITaskListCommandProxy listener : changeListeners)
			listener.updateTask(task);
	}

	/**
	 * Meldet allen Zuhoerern, dass sich die ganze Liste veraendert hat.
	 */
	public void allTasksChanged() {
		for (ITaskListCommandProxy listener : changeListeners)
			listener.updateTasks();
	}

	public void addChangeListener(ITaskListCommandProxy listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(ITaskListCommandProxy listener) {
		changeListeners.remove(listener);
	}

	public boolean hasChanged() {
		return changed;
	}

	public void resetChanged() {
		changed = false;
	}

	/**
	 * Liefert die Taetigkeiten mit mindestens der Prioritaet minPriority,
	 * der Kategorie category (null: alle) und der Art type
	 * (Machdas.ANY, Machdas.ONETIME oder Machdas.REPEAT).
	 */
	public Vector<Task> getFilteredTasks(int minPriority, String category, int type) {
		Vector<Task> result = new Vector<Task>();
		for (Task task : tasks) {
			if (task.getPriority() >= minPriority
					&& (category == null || category.equals(task.getCategory()))
					&& (type == Machdas.ANY
						|| (type == Machdas.ONETIME && task.getRepeat() == null)
						|| (type == Machdas.REPEAT && task.getRepeat() != null)))
				result.add(task);
		}
		return result;
	}

	/**
	 * Wie getFilteredTasks, aber nur Taetigkeiten, die spaetestens heute beginnen
	 * (ohne Beginn: immer).
	 */
	public Vector<Task> getCurTasks(int minPriority, String category, int type) {
		Vector<Task> result = getFilteredTasks(minPriority, category, type);
		// Tasks starting today count as current; current and future tasks together make up exactly
		// the filtered tasks.
		result.removeIf(task -> task.getFrom() != null && Util.compareToday(task.getFrom()) > 0);
		return result;
	}

	/**
	 * Wie getFilteredTasks, aber nur Taetigkeiten, die nach heute beginnen.
	 */
	public Vector<Task> getFutTasks(int minPriority, String category, int type) {
		Vector<Task> result = getFilteredTasks(minPriority, category, type);
		result.removeIf(task -> task.getFrom() == null || Util.compareToday(task.getFrom()) <= 0);
		return result;
	}
}
