package ml.machdas;

/**
 * Die Prioritaeten der Taetigkeiten.
 * 
 * Die Prioritaet einer Taetigkeit ist ein Index in getPriorityArray(),
 * die niedrigste steht vorn.
 */
public class TaskPriorities {

	/** Namen der Prioritaeten, niedrigste zuerst */
	private String[] priorities = {"sehr niedrig", "niedrig", "normal", "hoch", "sehr hoch"};

	/**
	 * Liefert die Namen der Prioritaeten, niedrigste zuerst.
	 */
	public String[] getPriorityArray() {
		// Returns the field itself, not a copy, so a change made by a caller changes the names
		// everywhere.
		return priorities;
	}
}
