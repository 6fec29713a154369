package ml.machdas;

/**
 * Schnittstelle fuer alle, die von einer TaskList ueber Aenderungen
 * unterrichtet werden wollen (z.B. die Anzeige der Tabelle).
 */
public interface ITaskListCommandProxy {

	/**
	 * Eine Taetigkeit wurde der Liste hinzugefuegt.
	 */
	public void addTask(Task task);

	/**
	 * Eine Taetigkeit wurde aus der Liste entfernt.
	 */
	public void removeTask(Task task);

	/**
	 * Eine Taetigkeit der Liste wurde veraendert.
	 */
	public void updateTask(Task task);

	/**
	 * Die ganze Liste wurde veraendert.
	 */
	public void updateTasks();
}
