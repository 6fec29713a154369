/*
 * Implements the SWT window for creating a new task or editing an existing one. A constructor
 * registers the editor in a static table keyed by task. createAndRun then builds the shell, and
 * createWidgets, arrangeWidgets and displayData run in that order to create the controls, attach
 * their FormData and fill them from the task. The repeat section maps six radio buttons to repeat
 * bases 1 to 6, and enableRepeatGui switches its rows on and off as the checkbox and radios
 * change. Pressing OK runs storeData to write every control back into the task, notifies the
 * parent GUI and disposes the shell, and the dispose listener removes the table entry. Calendar
 * buttons open one modal GuiCalendar at a time, tracked through cal and calButtonNr, and its
 * dispose listener copies the picked date back into the matching field.
 */
package ml.machdas;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * One instance serves one editor window. Its widget fields are only valid after createAndRun has
 * run, and the inner listener classes read and write those fields through GuiEditTask.this.
 */
public class GuiEditTask {
	/**
	 * Shared by every editor and keyed by the task object being edited, so a lookup with the same
	 * task finds the window already open for it. createAndRun adds the entry, disposeThis removes
	 * it when the shell is disposed, and CloseAll walks it to close every open editor.
	 */
	private static Hashtable activeEditors = new Hashtable();
	private Task task;

	private GUI parentGui;
	private Shell shell;
	/**
	 * Weekday names start with Sunday at index 0. Stored weekday values are 1-based, so combo
	 * index 1 ("Mo") is written as 2 and read back as index 2 + comboOffset = 1.
	 */
	private String[] wochenTage = { "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa" };
	/**
	 * Four week-of-month entries. Index 0..3 is stored as coded week 1..4 for repeat base 5.
	 */
	private String[] weekOfMonth = { "1.", "2.", "3.", "4." };
	/**
	 * Only 28 day choices are offered, so a stored day-of-month or days-before-month-end value
	 * ranges from 1 (index 0) to 28 (index 27).
	 */
	private String[] monatsTage = { "1.", "2.", "3.", "4.", "5.", "6.", "7.",
			"8.", "9.", "10.", "11.", "12.", "13.", "14.", "15.", "16.", "17.",
			"18.", "19.", "20.", "21.", "22.", "23.", "24.", "25.", "26.",
			"27.", "28." };

	private Text titleText;
	private Text fromText;
	private Text untilText;
	/**
	 * The completion date is a Label, so the user cannot type into it. displayData fills it, and
	 * calendar button 2 opens on its date, but CloseCalendarListener does not write back to it.
	 */
	private Label completedText;
	/**
	 * Holds the priority names from the parent GUI. The selection index itself is the stored
	 * priority, both in displayData and in storeData.
	 */
	private Combo comboPrio;
	private Combo bereichCombo;
	private Text descriptioArea;
	private Button activateRepeat;
	/**
	 * Six radio buttons, one per repeat base. The base is the index plus 1, which is why
	 * repeatChoicesOffset is subtracted when indexing from a base.
	 */
	private Button[] repeatChoice;
	/**
	 * Index order is significant: 0 from, 1 until, 2 completed, 3 repeat begin, 4 repeat end, 5
	 * last completed. OpenCalendarListener finds the pressed button's index and both calendar
	 * listeners switch on it.
	 */
	private Button[] openCalendarButton;
	/**
	 * Labels of the repeat group. createWidgets assigns each index to a fixed role, for example 16
	 * for the last-completed date and 12/13 for the begin and end captions, and enableRepeatGui
	 * relies on those roles.
	 */
	private Label[] repeatLabel;
	/**
	 * Indices by role: 0 is the weekday for base 2, 1 and 3 are the weekday and week-of-month for
	 * base 5, 2 is the weekday for base 6, 4 is the day for base 3 and 5 is the day for base 4.
	 */
	private Combo[] repeatCombo;
	/**
	 * Indices 0 to 5 hold the count or interval of bases 1 to 6. Index 6 is the repeat begin date,
	 * 7 the repeat end date and 8 the number of days shown in advance.
	 */
	private Text[] repeatTextInput;
	private Button okButton;
	private Button cancelButton;
	private Group repeatGroup;
	private Label completedLabel;
	private Label prioLabel;
	private Label bereichLabel;
	private Label titleLabel;
	private Label beschreibLabel;
	private Label untilLabel;
	private Label fromLabel;

	// offset of index when choosing from repeatChoice (the repeat bases
	// start by 1, the arrays are 0-based)
	private static final int repeatChoicesOffset = -1;
	// offset of index when selecting combo entries from 1-based values
	private static final int comboOffset = -1;

	/**
	 * The task's from date at the time the window opened. verifyDate puts it back into fromText
	 * when the typed text does not parse to a date.
	 */
	private Date fromDate;
	/**
	 * Fallback for the repeat begin field in verifyDate, and the value ActivateRepeatListener puts
	 * into an empty begin field. It is either a copy of the existing repeat's begin or today.
	 */
	private Date beginDate;
	/**
	 * The calendar window currently open for this editor. It is created and opened by
	 * OpenCalendarListener.
	 */
	public Shell calShell;
	/**
	 * Non-null exactly while a calendar is open. OpenCalendarListener ignores clicks while it is
	 * set, and CloseCalendarListener resets it to null after reading the chosen date.
	 */
	public GuiCalendar cal;
	/**
	 * Index into openCalendarButton of the button that opened the current calendar.
	 * CloseCalendarListener uses it to decide which text field receives the result.
	 */
	public int calButtonNr;

	/**
	 * Decides in StoreListener whether the main object is told about an added task or the parent
	 * GUI about a changed one.
	 */
	private boolean isNewTask;
	private String windowTitle;

	/**
	 * Opens an editor for a task that is not in the list yet. Unlike the editing constructor, it
	 * does not check activeEditors first, so it always builds and opens a window.
	 */
	public GuiEditTask(GUI gui, TaskList taskListFromGUI, Task taskFromGUI) {
		// constructor creating new task
		this.isNewTask = true;
		this.task = taskFromGUI;
		this.parentGui = gui;
		this.windowTitle = "Neue Tätigkeit erstellen";
		createAndRun();
	}

	/**
	 * Opens an editor for an existing task, unless one is already open for the same task object.
	 * In that case the existing window is only focused, and this new object builds no window of
	 * its own.
	 */
	public GuiEditTask(GUI gui, Task taskFromGUI) { // constructor editing
													// existing task
		if (activeEditors.get(taskFromGUI) != null) { // task already edited
			((GuiEditTask) activeEditors.get(taskFromGUI)).setFocus();
		} else {
			this.isNewTask = false;
			this.task = taskFromGUI;
			this.parentGui = gui;
			this.windowTitle = "Tätigkeit bearbeiten";
			createAndRun();
		}
	}

	/**
	 * Builds and shows the window. The order matters: widgets must exist before arrangeWidgets
	 * attaches layout data to them and before displayData fills them. fromDate and beginDate must
	 * be set before any listener can call verifyDate or ActivateRepeatListener.
	 */
	private void createAndRun() {
		// The entry is added before the shell is built, so a later edit request for the same task
		// finds this editor through the second constructor.
		GuiEditTask.activeEditors.put(this.task, this);
		this.shell = new Shell(parentGui.display);
		shell.setText(this.windowTitle);
		shell.setImage(this.parentGui.icon);
		// Disposal of the shell is the single point where the table entry is removed. This covers
		// the OK and Cancel buttons, the window's own close control and CloseAll alike.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				GuiEditTask.this.disposeThis();
			}
		});
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		shell.setLayout(layout);
		// Kept as a fallback value for verifyDate, so invalid input in the from field is reverted
		// to the date the task had on opening.
		this.fromDate = task.getFrom();
		// The begin date is cloned, so this field is a separate Date object from the one held by
		// the repeat.
		if (task.getRepeat() != null)
			this.beginDate = (Date) task.getRepeat().getBegin().clone();
		else
			this.beginDate = Util.getToday();
		createWidgets(this.shell);
		arrangeWidgets();
		displayData();
		// Fixed initial size. FormLayout then places all controls relative to the window edges and
		// to each other.
		shell.setSize(675, 520);
		shell.open();
	}

	/**
	 * Used when a second edit request arrives for a task that already has an open editor.
	 */
	private void setFocus() {
		shell.setFocus();
	}

	/**
	 * Closes the window. Disposal then triggers the dispose listener, which removes this editor
	 * from activeEditors.
	 */
	public void close() {
		shell.close();
		if ((shell != null) && !(shell.isDisposed()))
			shell.dispose();
	}

	/**
	 * Closes every editor currently registered. Each close disposes its shell, and the dispose
	 * listener removes that editor's entry through disposeThis.
	 */
	public static void CloseAll() {
		Enumeration e = activeEditors.elements();
		while (e.hasMoreElements()) {
			((GuiEditTask) e.nextElement()).close();
		}
	}

	/**
	 * Called only from the shell's dispose listener. After this, the same task can be opened in a
	 * new editor again.
	 */
	private void disposeThis() {
		GuiEditTask.activeEditors.remove(this.task);
	}

	/**
	 * Creates every control, sets its fixed texts and item lists, and attaches the input
	 * listeners. Positions are set later in arrangeWidgets, and values later in displayData.
	 */
	private void createWidgets(Composite parent) {
		this.titleLabel = new Label(parent, SWT.NONE);
		this.titleLabel.setText("Tätigkeitsbezeichnung");
		this.titleText = new Text(parent, SWT.BORDER);
		// Titles are capped at 80 characters, so a longer stored title is cut by the control's
		// limit when typed or pasted.
		this.titleText.setTextLimit(80);
		this.bereichLabel = new Label(parent, SWT.NONE);
		this.bereichLabel.setText("Kategorie");
		this.bereichCombo = new Combo(parent, SWT.READ_ONLY);
		// The category list comes from the main object. Index 0 is selected as the default for new
		// tasks, and displayData may replace it with the task's own category.
		this.bereichCombo.setItems(this.parentGui.mainMachdas.getCategories()
				.getCategoryArray());
		this.bereichCombo.select(0);
		this.prioLabel = new Label(parent, SWT.NONE);
		this.prioLabel.setText("Priorität");
		this.comboPrio = new Combo(parent, SWT.READ_ONLY);
		this.comboPrio.setItems(this.parentGui.getPriorities()
				.getPriorityArray());
		this.beschreibLabel = new Label(parent, SWT.NONE);
		this.beschreibLabel.setText("ausführliche Beschreibung");
		this.descriptioArea = new Text(parent, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.WRAP);
		this.fromLabel = new Label(parent, SWT.NONE);
		this.fromLabel.setText("von");
		this.fromText = new Text(parent, SWT.BORDER);
		// Ten characters with digits, '.' and '-' only. Enter and focus loss both run verifyDate,
		// which turns the text into a date and back, or restores a fallback.
		this.fromText.setTextLimit(10);
		this.fromText.addVerifyListener(new OnlyDigitsAndLimiterVerify());
		this.fromText.addSelectionListener(new EnterPressListener());
		this.fromText.addFocusListener(new LoseFocusListener());
		this.untilLabel = new Label(parent, SWT.NONE);
		this.untilLabel.setText("bis");
		this.untilText = new Text(parent, SWT.BORDER);
		this.untilText.setTextLimit(10);
		this.untilText.addVerifyListener(new OnlyDigitsAndLimiterVerify());
		this.untilText.addSelectionListener(new EnterPressListener());
		this.untilText.addFocusListener(new LoseFocusListener());
		this.okButton = new Button(parent, SWT.PUSH | SWT.CENTER);
		this.okButton.setText("Daten übernehmen");
		this.okButton.addSelectionListener(new StoreListener());
		this.cancelButton = new Button(parent, SWT.PUSH | SWT.CENTER);
		this.cancelButton.setText("Abbrechen");
		this.cancelButton.addSelectionListener(new ExitListener());
		this.completedText = new Label(parent, SWT.NONE);
		this.completedLabel = new Label(parent, SWT.NONE);
		this.completedLabel.setText("Abgeschlossen am ");
		this.activateRepeat = new Button(parent, SWT.CHECK);
		this.activateRepeat.setText("regelmäßige Wiederholung");
		this.activateRepeat.addSelectionListener(new ActivateRepeatListener());

		// repeat-part of this GUI:
		this.repeatGroup = new Group(parent, SWT.SHADOW_NONE);
		this.repeatGroup.setText("Interval");
		FormLayout repeatGroupLayout = new FormLayout();
		repeatGroupLayout.marginWidth = 5;
		repeatGroupLayout.marginHeight = 5;
		repeatGroup.setLayout(repeatGroupLayout);
		// Sizes match the highest index each array is given below: six choices, 24 labels, six
		// combos and nine text inputs.
		this.repeatChoice = new Button[6];
		this.repeatLabel = new Label[24];
		this.repeatCombo = new Combo[6];
		this.repeatTextInput = new Text[9];
		// Each repeat row is created in its visual order: radio, caption, input, unit label.
		// Within repeatGroup this creation order is also the default keyboard tab order.
		this.repeatChoice[0] = new Button(this.repeatGroup, SWT.RADIO);
		this.repeatLabel[17] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[17].setText("alle");
		this.repeatTextInput[0] = new Text(this.repeatGroup, SWT.BORDER);
		// The count fields accept up to three digits only. Their values therefore range from 0 to
		// 999, or the field is empty, which storeData turns into 1.
		this.repeatTextInput[0].setTextLimit(3);
		this.repeatTextInput[0].addVerifyListener(new OnlyDigitsVerify());
		this.repeatLabel[0] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[0].setText("Tage");
		this.repeatChoice[1] = new Button(this.repeatGroup, SWT.RADIO);
		this.repeatLabel[18] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[18].setText("am");
		this.repeatCombo[0] = new Combo(this.repeatGroup, SWT.READ_ONLY);
		this.repeatCombo[0].setItems(this.wochenTage);
		this.repeatCombo[0].select(0);
		this.repeatLabel[2] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[2].setText("alle");
		this.repeatTextInput[1] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[1].setTextLimit(3);
		this.repeatTextInput[1].addVerifyListener(new OnlyDigitsVerify());
		this.repeatLabel[3] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[3].setText("Wochen");
		this.repeatChoice[2] = new Button(this.repeatGroup, SWT.RADIO);
		this.repeatLabel[19] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[19].setText("am");
		this.repeatCombo[4] = new Combo(this.repeatGroup, SWT.READ_ONLY);
		this.repeatCombo[4].setItems(this.monatsTage);
		this.repeatCombo[4].select(0);
		this.repeatLabel[4] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[4].setText("Tag des Monats alle");
		this.repeatTextInput[2] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[2].setTextLimit(3);
		this.repeatTextInput[2].addVerifyListener(new OnlyDigitsVerify());
		this.repeatLabel[5] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[5].setText("Monate");
		this.repeatChoice[3] = new Button(this.repeatGroup, SWT.RADIO);
		this.repeatLabel[20] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[20].setText("am");
		this.repeatCombo[5] = new Combo(this.repeatGroup, SWT.READ_ONLY);
		this.repeatCombo[5].setItems(this.monatsTage);
		this.repeatCombo[5].select(0);
		this.repeatLabel[6] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[6].setText("Tag vor Monatsende alle");
		this.repeatTextInput[3] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[3].setTextLimit(3);
		this.repeatTextInput[3].addVerifyListener(new OnlyDigitsVerify());
		this.repeatLabel[7] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[7].setText("Monate");
		this.repeatChoice[4] = new Button(this.repeatGroup, SWT.RADIO);
		this.repeatLabel[21] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[21].setText("am");
		this.repeatCombo[3] = new Combo(this.repeatGroup, SWT.READ_ONLY);
		this.repeatCombo[3].setItems(this.weekOfMonth);
		this.repeatCombo[3].select(0);
		this.repeatCombo[1] = new Combo(this.repeatGroup, SWT.READ_ONLY);
		this.repeatCombo[1].setItems(this.wochenTage);
		this.repeatCombo[1].select(0);
		this.repeatLabel[8] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[8].setText("des Monats alle");
		this.repeatTextInput[4] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[4].setTextLimit(3);
		this.repeatTextInput[4].addVerifyListener(new OnlyDigitsVerify());
		this.repeatLabel[9] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[9].setText("Monate");
		this.repeatChoice[5] = new Button(this.repeatGroup, SWT.RADIO);
		this.repeatLabel[22] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[22].setText("am letzten");
		this.repeatCombo[2] = new Combo(this.repeatGroup, SWT.READ_ONLY);
		this.repeatCombo[2].setItems(this.wochenTage);
		this.repeatCombo[2].select(0);
		this.repeatLabel[10] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[10].setText("des Monats alle");
		this.repeatTextInput[5] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[5].setTextLimit(3);
		this.repeatTextInput[5].addVerifyListener(new OnlyDigitsVerify());
		this.repeatLabel[11] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[11].setText("Monate");
		// The repeat begin field behaves like the from field: date characters only, and
		// verification on Enter or focus loss, with beginDate as its fallback.
		this.repeatTextInput[6] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[6].setTextLimit(10);
		this.repeatTextInput[6].addVerifyListener(new OnlyDigitsAndLimiterVerify());
		this.repeatTextInput[6].addSelectionListener(new EnterPressListener());
		this.repeatTextInput[6].addFocusListener(new LoseFocusListener());
		this.repeatLabel[12] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[12].setText("Beginn ab");
		this.repeatLabel[13] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[13].setText("Ende zum");
		// The repeat end field has the same checks, but verifyDate has no fallback for it, so
		// unparseable text becomes the formatted form of null.
		this.repeatTextInput[7] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[7].setTextLimit(10);
		this.repeatTextInput[7].addVerifyListener(new OnlyDigitsAndLimiterVerify());
		this.repeatTextInput[7].addSelectionListener(new EnterPressListener());
		this.repeatTextInput[7].addFocusListener(new LoseFocusListener());
		this.repeatLabel[23] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[23].setText("Jeweils");
		this.repeatLabel[14] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[14].setText("Tage vorher anzeigen");
		// Days shown in advance: up to three digits, with empty or invalid input stored as 0 by
		// storeData.
		this.repeatTextInput[8] = new Text(this.repeatGroup, SWT.BORDER);
		this.repeatTextInput[8].setTextLimit(3);
		this.repeatTextInput[8].addVerifyListener(new OnlyDigitsVerify());
		this.repeatLabel[15] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[15].setText("Zuletzt durchgeführt am ");
		// Shows the repeat's last completion date. It starts as "-", and displayData replaces it
		// when a repeat exists.
		this.repeatLabel[16] = new Label(this.repeatGroup, SWT.NONE);
		this.repeatLabel[16].setText("-");

		// set listeners for repeat-part
		for (int tmp = 0; tmp <= 5; tmp++) {
			this.repeatChoice[tmp]
					.addSelectionListener(new RepeatTypeChangedListener());
		}

		// create buttons for opening the Calendar
		this.openCalendarButton = new Button[6];
		this.openCalendarButton[0] = new Button(parent, SWT.PUSH | SWT.CENTER);
		this.openCalendarButton[1] = new Button(parent, SWT.PUSH | SWT.CENTER);
		this.openCalendarButton[2] = new Button(parent, SWT.PUSH | SWT.CENTER);
		this.openCalendarButton[3] = new Button(this.repeatGroup, SWT.PUSH | SWT.CENTER);
		this.openCalendarButton[4] = new Button(this.repeatGroup, SWT.PUSH | SWT.CENTER);
		this.openCalendarButton[5] = new Button(this.repeatGroup, SWT.PUSH | SWT.CENTER);
		for (int tmp = 0; tmp <= 5; tmp++) {
			this.openCalendarButton[tmp].setImage(this.parentGui.iconCalendar);
			this.openCalendarButton[tmp]
					.addSelectionListener(new OpenCalendarListener());
		}
	}

	/**
	 * Places all controls with FormLayout attachments. Cancel and OK are anchored bottom right;
	 * the completion date and the repeat group sit just above them; the repeat checkbox sits above
	 * the group; the from/until column sits below the checkbox; and the description area stretches
	 * from under the top row down to the checkbox.
	 */
	private void arrangeWidgets() {
		FormData formData;
		// Layout of the task:
		// title + priority + category,
		// description,
		// from + until + completed on,
		// repeat options,
		// ok + cancel

		// titelLabel
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		this.titleLabel.setLayoutData(formData);
		// Priorität
		formData = new FormData();
		// The priority combo is pinned to the right window edge. The category combo and the title
		// field are chained leftwards from it, each with a 5 px gap given by the negative offsets.
		formData.top = new FormAttachment(this.titleLabel, 5);
		formData.right = new FormAttachment(100, 0);
		this.comboPrio.setLayoutData(formData);
		// prioLabel
		formData = new FormData();
		// Each caption's top is aligned with titleLabel's top, and its left with the left edge of
		// the combo it names, so all three captions form one row above their inputs.
		formData.top = new FormAttachment(this.titleLabel, 0, SWT.TOP);
		formData.left = new FormAttachment(this.comboPrio, 0, SWT.LEFT);
		this.prioLabel.setLayoutData(formData);
		// Bereich-Combo
		formData = new FormData();
		formData.top = new FormAttachment(this.titleLabel, 5);
		formData.right = new FormAttachment(this.comboPrio, -5);
		this.bereichCombo.setLayoutData(formData);
		// bereichLabel
		formData = new FormData();
		formData.top = new FormAttachment(this.titleLabel, 0, SWT.TOP);
		formData.left = new FormAttachment(this.bereichCombo, 0, SWT.LEFT);
		this.bereichLabel.setLayoutData(formData);
		// TextInput
		formData = new FormData();
		// The title field spans from the left margin to 5 px before the category combo, so it
		// takes whatever width the two combos leave.
		formData.top = new FormAttachment(this.titleLabel, 5);
		formData.right = new FormAttachment(this.bereichCombo, -5);
		formData.left = new FormAttachment(this.titleLabel, 0, SWT.LEFT);
		this.titleText.setLayoutData(formData);
		// cancelButton
		formData = new FormData();
		// Cancel is the anchor for the bottom of the window. OK, the completion date and the
		// repeat group are all attached relative to it.
		formData.bottom = new FormAttachment(100, 0);
		formData.right = new FormAttachment(100, 0);
		this.cancelButton.setLayoutData(formData);
		// okButton
		formData = new FormData();
		formData.top = new FormAttachment(this.cancelButton, 0, SWT.TOP);
		formData.right = new FormAttachment(this.cancelButton, -5, SWT.LEFT);
		this.okButton.setLayoutData(formData);
		// completedText
		formData = new FormData();
		// The completion date sits 5 px above the Cancel button. Its width is fixed at 55 px for a
		// formatted date.
		formData.bottom = new FormAttachment(this.cancelButton, -5);
		formData.left = new FormAttachment(this.titleLabel, 0, SWT.LEFT);
		formData.width = 55;
		this.completedText.setLayoutData(formData);
		// completedLabel
		formData = new FormData();
		formData.bottom = new FormAttachment(this.completedText, -4);
		formData.left = new FormAttachment(this.completedText, 0, SWT.LEFT);
		this.completedLabel.setLayoutData(formData);
		// openCalendarButton[2]
		formData = new FormData();
		// The calendar button for the completion date is bottom-aligned with the date label. The
		// repeat group is then placed 20 px to the right of this button.
		formData.bottom = new FormAttachment(this.completedText, 0,
				SWT.BOTTOM);
		formData.left = new FormAttachment(this.completedLabel, 5);
		this.openCalendarButton[2].setLayoutData(formData);

		// Regelmäßige Wiederholungen
		// repeatChoice[0]
		formData = new FormData();
		// The first repeat row starts 3 px below the group's top. Each following radio is attached
		// 7 px below the previous one, so the six rows stack in base order.
		formData.top = new FormAttachment(0, 3);
		formData.left = new FormAttachment(0, 0);
		this.repeatChoice[0].setLayoutData(formData);
		// repeatLabel[17]
		formData = new FormData();
		// Each row's caption, combo and input use SWT.CENTER on the preceding control, so the row
		// lines up vertically with its radio button.
		formData.bottom = new FormAttachment(this.repeatChoice[0], 0, SWT.CENTER);
		formData.left = new FormAttachment(this.repeatChoice[0], 5);
		formData.width = 20;
		this.repeatLabel[17].setLayoutData(formData);
		// repeatTextInput[0]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[17], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[17], 5);
		// Count inputs are fixed at 20 px wide, enough for the three-digit limit set in
		// createWidgets.
		formData.width = 20;
		this.repeatTextInput[0].setLayoutData(formData);
		// repeatLabel[0] // "Tage"
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatTextInput[0], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[0], 5);
		this.repeatLabel[0].setLayoutData(formData);
		// repeatChoice[1]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatChoice[0], 7);
		formData.left = new FormAttachment(this.repeatChoice[0], 0, SWT.LEFT);
		this.repeatChoice[1].setLayoutData(formData);
		// repeatLabel[18]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatChoice[1], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatChoice[1], 5);
		this.repeatLabel[18].setLayoutData(formData);
		// repeatCombo[0]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[18], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[18], 5);
		this.repeatCombo[0].setLayoutData(formData);
		// repeatLabel[2]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatCombo[0], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatCombo[0], 5);
		this.repeatLabel[2].setLayoutData(formData);
		// repeatTextInput[1]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[2], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[2], 5);
		formData.width = 20;
		this.repeatTextInput[1].setLayoutData(formData);
		// repeatLabel[3]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatTextInput[1], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[1], 5);
		this.repeatLabel[3].setLayoutData(formData);
		// repeatChoice[2]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatChoice[1], 7);
		formData.left = new FormAttachment(this.repeatChoice[1], 0, SWT.LEFT);
		this.repeatChoice[2].setLayoutData(formData);
		// repeatLabel[19]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatChoice[2], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatChoice[2], 5);
		this.repeatLabel[19].setLayoutData(formData);
		// repeatCombo[4]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[19], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[19], 5);
		this.repeatCombo[4].setLayoutData(formData);
		// repeatLabel[4]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatCombo[4], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatCombo[4], 5);
		this.repeatLabel[4].setLayoutData(formData);
		// repeatTextInput[2]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[4], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[4], 5);
		formData.width = 20;
		this.repeatTextInput[2].setLayoutData(formData);
		// repeatLabel[5]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatTextInput[2], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[2], 5);
		this.repeatLabel[5].setLayoutData(formData);
		// repeatChoice[3]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatChoice[2], 7);
		formData.left = new FormAttachment(this.repeatChoice[2], 0, SWT.LEFT);
		this.repeatChoice[3].setLayoutData(formData);
		// repeatLabel[20]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatChoice[3], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatChoice[3], 5);
		this.repeatLabel[20].setLayoutData(formData);
		// repeatCombo[5]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[20], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[20], 5);
		this.repeatCombo[5].setLayoutData(formData);
		// repeatLabel[6]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatCombo[5], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatCombo[5], 5);
		this.repeatLabel[6].setLayoutData(formData);
		// repeatTextInput[3]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[6], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[6], 5);
		formData.width = 20;
		this.repeatTextInput[3].setLayoutData(formData);
		// repeatLabel[7]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatTextInput[3], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[3], 5);
		this.repeatLabel[7].setLayoutData(formData);
		// repeatChoice[4]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatChoice[3], 7);
		formData.left = new FormAttachment(this.repeatChoice[3], 0, SWT.LEFT);
		this.repeatChoice[4].setLayoutData(formData);
		// repeatLabel[21]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatChoice[4], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatChoice[4], 5);
		this.repeatLabel[21].setLayoutData(formData);
		// repeatCombo[3]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[21], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[21], 5);
		this.repeatCombo[3].setLayoutData(formData);
		// repeatCombo[1]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatCombo[3], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatCombo[3], 5);
		this.repeatCombo[1].setLayoutData(formData);
		// repeatLabel[8]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatCombo[1], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatCombo[1], 5);
		this.repeatLabel[8].setLayoutData(formData);
		// repeatTextInput[4]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[8], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[8], 5);
		formData.width = 20;
		this.repeatTextInput[4].setLayoutData(formData);
		// repeatLabel[9]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatTextInput[4], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[4], 5);
		this.repeatLabel[9].setLayoutData(formData);
		// repeatChoice[5]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatChoice[4], 7);
		formData.left = new FormAttachment(this.repeatChoice[4], 0, SWT.LEFT);
		this.repeatChoice[5].setLayoutData(formData);
		// repeatLabel[22]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatChoice[5], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatChoice[5], 5);
		this.repeatLabel[22].setLayoutData(formData);
		// repeatCombo[2]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[22], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[22], 5);
		this.repeatCombo[2].setLayoutData(formData);
		// repeatLabel[10]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatCombo[2], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatCombo[2], 5);
		this.repeatLabel[10].setLayoutData(formData);
		// repeatTextInput[5]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatLabel[10], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[10], 5);
		formData.width = 20;
		this.repeatTextInput[5].setLayoutData(formData);
		// repeatLabel[11]
		formData = new FormData();
		formData.bottom = new FormAttachment(this.repeatTextInput[5], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[5], 5);
		this.repeatLabel[11].setLayoutData(formData);
		// repeatLabel[12]
		formData = new FormData();
		// The begin/end date row starts 20 px below the last radio, separating the dates from the
		// repeat types.
		formData.top = new FormAttachment(this.repeatChoice[5], 20);
		formData.left = new FormAttachment(this.repeatChoice[5], 0, SWT.LEFT);
		this.repeatLabel[12].setLayoutData(formData);
		// repeatTextInput[6]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatLabel[12], 0, SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[12], 5);
		// Date inputs inside the group are 60 px wide, matching the from and until fields outside
		// it.
		formData.width = 60;
		this.repeatTextInput[6].setLayoutData(formData);
		// openCalendarButton[3]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatTextInput[6], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[6], 5);
		this.openCalendarButton[3].setLayoutData(formData);
		// repeatLabel[13]
		formData = new FormData();
		formData.top = new FormAttachment(this.openCalendarButton[3], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.openCalendarButton[3], 10);
		this.repeatLabel[13].setLayoutData(formData);
		// repeatTextInput[7]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatLabel[13], 0, SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[13], 5);
		formData.width = 60;
		this.repeatTextInput[7].setLayoutData(formData);
		// openCalendarButton[4]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatTextInput[7], 0,
				SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[7], 5);
		this.openCalendarButton[4].setLayoutData(formData);
		// repeatLabel[23]
		formData = new FormData();
		// The advance-days row sits 8 px below the end-date calendar button and is left-aligned
		// with the "Beginn ab" caption.
		formData.top = new FormAttachment(this.openCalendarButton[4], 8);
		formData.left = new FormAttachment(this.repeatLabel[12], 0, SWT.LEFT);
		this.repeatLabel[23].setLayoutData(formData);
		// repeatTextInput[8]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatLabel[23], 0, SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[23], 5);
		formData.width = 20;
		this.repeatTextInput[8].setLayoutData(formData);
		// repeatLabel[14]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatTextInput[8], 0, SWT.CENTER);
		formData.left = new FormAttachment(this.repeatTextInput[8], 5);
		this.repeatLabel[14].setLayoutData(formData);
		// repeatLabel[15]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatLabel[14], 0, SWT.CENTER);
		// The last-completed caption is pushed 40 px right of the advance-days label, so it shares
		// that row.
		formData.left = new FormAttachment(this.repeatLabel[14], 40);
		this.repeatLabel[15].setLayoutData(formData);
		// repeatLabel[16]
		formData = new FormData();
		formData.top = new FormAttachment(this.repeatLabel[15], 0, SWT.CENTER);
		formData.left = new FormAttachment(this.repeatLabel[15], 5);
		formData.width = 55;
		this.repeatLabel[16].setLayoutData(formData);
		// openCalendarButton[5]
		formData = new FormData();
		formData.left = new FormAttachment(this.repeatLabel[16], 5);
		formData.top = new FormAttachment(this.repeatLabel[16], 0, SWT.CENTER);
		this.openCalendarButton[5].setLayoutData(formData);

		// repeatGroup
		formData = new FormData();
		// The group is placed only by its left and bottom edges. It is packed first, so its size
		// comes from its children's layout.
		formData.left = new FormAttachment(this.openCalendarButton[2], 20);
		formData.bottom = new FormAttachment(this.cancelButton, -5);
		this.repeatGroup.pack();
		this.repeatGroup.setLayoutData(formData);
		// repeatGroupEnde

		// Check-Button für Wiederholungsoption
		formData = new FormData();
		// The checkbox is attached 5 px above the group and at the same left edge, so moving the
		// group moves it too.
		formData.bottom = new FormAttachment(this.repeatGroup, -5);
		formData.left = new FormAttachment(this.repeatGroup, 0, SWT.LEFT);
		this.activateRepeat.setLayoutData(formData);
		// fromLabel
		formData = new FormData();
		// The from/until column starts directly below the checkbox's level, in the space left of
		// the repeat group.
		formData.top = new FormAttachment(this.activateRepeat);
		formData.left = new FormAttachment(this.titleLabel, 0, SWT.LEFT);
		this.fromLabel.setLayoutData(formData);
		// fromText
		formData = new FormData();
		formData.top = new FormAttachment(this.fromLabel, 5);
		formData.left = new FormAttachment(this.fromLabel, 0, SWT.LEFT);
		formData.width = 60;
		this.fromText.setLayoutData(formData);
		// openCalendarButton[0] (Of FromDate)
		formData = new FormData();
		formData.top = new FormAttachment(this.fromText, 0, SWT.CENTER);
		formData.left = new FormAttachment(this.fromText, 5);
		this.openCalendarButton[0].setLayoutData(formData);
		// untilLabel
		formData = new FormData();
		// The until caption sits 15 px below the from input, separating the two date pairs.
		formData.top = new FormAttachment(this.fromText, 15);
		formData.left = new FormAttachment(this.titleLabel, 0, SWT.LEFT);
		this.untilLabel.setLayoutData(formData);
		// untilText
		formData = new FormData();
		formData.top = new FormAttachment(this.untilLabel, 5);
		formData.left = new FormAttachment(this.untilLabel, 0, SWT.LEFT);
		formData.width = 60;
		this.untilText.setLayoutData(formData);
		// openCalendarButton[1] (Of UntilDate)
		formData = new FormData();
		formData.top = new FormAttachment(this.untilText, 0, SWT.CENTER);
		formData.left = new FormAttachment(this.untilText, 5);
		this.openCalendarButton[1].setLayoutData(formData);
		// TextInput (Beschreibung)
		// beschreibLabel
		formData = new FormData();
		formData.top = new FormAttachment(this.comboPrio, 5);
		formData.left = new FormAttachment(this.titleLabel, 0, SWT.LEFT);
		this.beschreibLabel.setLayoutData(formData);
		// descriptioArea
		formData = new FormData();
		formData.top = new FormAttachment(this.beschreibLabel, 5);
		formData.left = new FormAttachment(this.titleLabel, 0, SWT.LEFT);
		formData.right = new FormAttachment(100, 0);
		// The description area takes all remaining space between its caption and 5 px above the
		// repeat checkbox, and spans the full width to the right edge.
		formData.bottom = new FormAttachment(this.activateRepeat, -5);
		this.descriptioArea.setLayoutData(formData);

	}

	/**
	 * Copies the task into the controls. The repeat part first disables all six rows, then enables
	 * or disables the whole section depending on whether a repeat exists, and finally enables only
	 * the row of the stored base.
	 */
	private void displayData() {
		// pre: task is loaded
		this.titleText.setText(task.getTitle());
		this.fromText.setText(Util.dateToText(task.getFrom()));
		this.untilText.setText(Util.dateToText(task.getUntil()));
		this.completedText.setText(Util.dateToText(task.getCompleted()));
		// Without a completion date there is nothing to show in a calendar for it, so that button
		// is disabled.
		if (task.getCompleted() == null)
			this.openCalendarButton[2].setEnabled(false);
		// Priorität:
		this.comboPrio.select(task.getPriority());
		// The combo is read-only, so setText can only select an existing item. If the category
		// text matches no item, the selection made in createWidgets stays.
		this.bereichCombo.setText(task.getCategory());
		if (task.getDescription() != null)
			descriptioArea.setText(task.getDescription());
		int tmp = 1;
		// Rows 1 to 6 are all disabled first, so only the row matching the stored base is enabled
		// again in the switch below.
		while (tmp <= 6) { // disable all repeat options
			this.enableRepeatGui(tmp, false);
			tmp++;
		}
		// With no repeat, the first radio is preselected so a choice exists if the user later
		// ticks the checkbox. The section is greyed out.
		if (task.getRepeat() == null) { // no repeat
			this.repeatChoice[0].setSelection(true);
			this.enableRepeatGui(0, false);
		} else { // repeat is set - display data
			this.enableRepeatGui(0, true);
			Repeat repeat = task.getRepeat();
			this.activateRepeat.setSelection(true);
			// Requires the stored base to be 1 to 6: base 3, for example, selects repeatChoice[3 -
			// 1] = repeatChoice[2].
			this.repeatChoice[repeat.getRepeatBase() + repeatChoicesOffset].setSelection(true);
			this.repeatTextInput[6].setText(Util.dateToText(repeat.getBegin()));
			this.repeatTextInput[7].setText(Util.dateToText(repeat.getEnd()));
			this.repeatTextInput[8].setText(Integer.toString(repeat.getShowForXdays()));
			this.repeatLabel[16].setText(Util.dateToText(repeat.getLastCompleted()));
			// The last-completed calendar button is only usable when a last completion date
			// exists.
			if (repeat.getLastCompleted() == null)
				this.openCalendarButton[5].setEnabled(false);
			else
				this.openCalendarButton[5].setEnabled(true);
			// Each case fills the inputs of one base and enables its row. For example, base 2 with
			// value 2 and interval 3 selects weekday index 1 ("Mo") and shows "3" weeks.
			switch (repeat.getRepeatBase()) {
			case 1:
				this.repeatTextInput[0].setText(Integer.toString(repeat.getValue()));
				this.enableRepeatGui(1, true);
				break;
			case 2:
				this.repeatCombo[0].select(repeat.getValue() + comboOffset);
				this.repeatTextInput[1].setText(Integer.toString(repeat.getInterval()));
				this.enableRepeatGui(2, true);
				break;
			case 3:
				this.repeatCombo[4].select(repeat.getValue() + comboOffset);
				this.repeatTextInput[2].setText(Integer.toString(repeat.getInterval()));
				this.enableRepeatGui(3, true);
				break;
			case 4:
				this.repeatCombo[5].select(repeat.getValue() + comboOffset);
				this.repeatTextInput[3].setText(Integer.toString(repeat.getInterval()));
				this.enableRepeatGui(4, true);
				break;
			case 5:
				// Base 5 stores week and weekday as separate coded parts. Coded week 2 and coded
				// day 6 select "2." and "Fr".
				this.repeatCombo[3].select(repeat.getCodedWeek() + comboOffset);
				this.repeatCombo[1].select(repeat.getCodedDay() + comboOffset);
				this.repeatTextInput[4].setText(Integer.toString(repeat.getInterval()));
				this.enableRepeatGui(5, true);
				break;
			case 6:
				this.repeatCombo[2].select(repeat.getValue() + comboOffset);
				this.repeatTextInput[5].setText(Integer.toString(repeat.getInterval()));
				this.enableRepeatGui(6, true);
				break;
			}
		}
	}

	/**
	 * Writes every control back into the task. Date texts are parsed with Util.textToDate, the
	 * category is stored as the combo text and the priority as its selection index. Finally the
	 * task list is told the task changed.
	 */
	private void storeData() {
		task.setTitle(this.titleText.getText());
		task.setFrom(Util.textToDate(this.fromText.getText()));
		task.setUntil(Util.textToDate(this.untilText.getText()));
		task.setCategory(this.bereichCombo.getText());
		task.setPriority(this.comboPrio.getSelectionIndex());
		task.setDescription(this.descriptioArea.getText());
		if (Util.textToDate(this.fromText.getText()) != null)
			task.setFrom(Util.textToDate(this.fromText.getText()));
		task.setUntil(Util.textToDate(this.untilText.getText()));

		// The checkbox alone decides whether the task keeps a repeat. When it is unticked, any
		// existing repeat is dropped at the else branch.
		if (this.activateRepeat.getSelection()) { // repeat option enabled
			Repeat repeat;
			// An existing Repeat is edited in place, so values this method does not write, such as
			// the last completion date, stay as they were.
			if (task.getRepeat() == null) {
				repeat = new Repeat();
			} else {
				repeat = task.getRepeat();
			}
			// The radios are checked in base order, and the first selected one decides the base
			// and which inputs are read.
			if (this.repeatChoice[0].getSelection()) {
				repeat.setRepeatBase(1);
				// An empty count field makes Integer.parseInt throw, and the value then defaults
				// to 1. The digit-only verifier keeps other characters out.
				try {
					repeat.setValue(Integer.parseInt(this.repeatTextInput[0]
							.getText()));
				} catch (Exception e) { // number format exception
					repeat.setValue(1);
				}
			} else if (this.repeatChoice[1].getSelection()) {
				repeat.setRepeatBase(2);
				// Subtracting comboOffset (-1) adds one. Selecting "Di" at index 2 stores weekday
				// value 3, which displayData turns back into index 2.
				repeat.setValue(this.repeatCombo[0].getSelectionIndex()
						- comboOffset);

				try {
					repeat.setInterval(Integer
							.parseInt(this.repeatTextInput[1].getText()));
				} catch (Exception e) { // Interval default to
										// 1
					repeat.setInterval(1);
				}
			} else if (this.repeatChoice[2].getSelection()) {
				repeat.setRepeatBase(3);
				repeat.setValue(this.repeatCombo[4].getSelectionIndex()
						- comboOffset);
				try {
					repeat.setInterval(Integer
							.parseInt(this.repeatTextInput[2].getText()));
				} catch (Exception e) { // Interval default to
										// 1
					repeat.setInterval(1);
				}
			} else if (this.repeatChoice[3].getSelection()) {
				repeat.setRepeatBase(4);
				repeat.setValue(this.repeatCombo[5].getSelectionIndex()
						- comboOffset);
				try {
					repeat.setInterval(Integer
							.parseInt(this.repeatTextInput[3].getText()));
				} catch (Exception e) { // Interval default to
										// 1
					repeat.setInterval(1);
				}
			} else if (this.repeatChoice[4].getSelection()) {
				repeat.setRepeatBase(5);
				// Both parts are shifted to 1-based values. Selecting "3." (index 2) and "Fr"
				// (index 5) passes week 3 and day 6.
				repeat.setCodedValue(this.repeatCombo[3].getSelectionIndex()
						- comboOffset, this.repeatCombo[1]
						.getSelectionIndex()
						- comboOffset);
				try {
					repeat.setInterval(Integer
							.parseInt(this.repeatTextInput[4].getText()));
				} catch (Exception e) { // Interval default to
										// 1
					repeat.setInterval(1);
				}
			} else if (this.repeatChoice[5].getSelection()) {
				repeat.setRepeatBase(6);
				repeat.setValue(this.repeatCombo[2].getSelectionIndex()
						- comboOffset);
				try {
					repeat.setInterval(Integer
							.parseInt(this.repeatTextInput[5].getText()));
				} catch (Exception e) { // Interval default to
										// 1
					repeat.setInterval(1);
				}
			}
			
			// Begin and end are stored as whatever Util.textToDate returns for the field text,
			// including a placeholder such as "-".
			repeat.setBegin(Util.textToDate(this.repeatTextInput[6].getText()));
			
			repeat.setEnd(Util.textToDate(this.repeatTextInput[7].getText()));
			try {
				// An empty advance-days field throws in parseInt and is stored as 0.
				repeat.setShowForXdays(Integer
						.parseInt(this.repeatTextInput[8].getText()));
			} catch (Exception e) { // days shown in advance default to
									// 0
				repeat.setShowForXdays(0);
			}
			task.setRepeat(repeat);
		} else { // No repeat needed (disable)
			task.setRepeat(null);
		}
		// Called after every store, for new and edited tasks alike. StoreListener then sends its
		// own notification on top.
		this.parentGui.taskList.taskChanged(task);
	}

	/**
	 * Case 0 switches the shared part of the section: the group, the radios, and the begin, end,
	 * advance and last-completed controls. Cases 1 to 6 switch one repeat-type row each. Case 0
	 * does not touch those rows, so callers handle them separately.
	 */
	private void enableRepeatGui(int repeatNr, boolean enable) {
		// repeatNr: which GUI element should be enabled or disabled - 0 for all
		// elements
		switch (repeatNr) {
		case 0: // enable or disable entire GUI-part
			this.repeatGroup.setEnabled(enable);
			this.repeatChoice[0].setEnabled(enable);
			this.repeatChoice[1].setEnabled(enable);
			this.repeatChoice[2].setEnabled(enable);
			this.repeatChoice[3].setEnabled(enable);
			this.repeatChoice[4].setEnabled(enable);
			this.repeatChoice[5].setEnabled(enable);
			this.repeatLabel[12].setEnabled(enable);
			this.repeatLabel[13].setEnabled(enable);
			this.repeatLabel[14].setEnabled(enable);
			this.repeatLabel[15].setEnabled(enable);
			this.repeatLabel[16].setEnabled(enable);
			this.repeatLabel[23].setEnabled(enable);
			this.repeatTextInput[6].setEnabled(enable);
			this.repeatTextInput[7].setEnabled(enable);
			this.repeatTextInput[8].setEnabled(enable);
			this.openCalendarButton[3].setEnabled(enable);
			this.openCalendarButton[4].setEnabled(enable);
			// The last-completed calendar button is enabled only when the section is being enabled
			// and the label holds text that parses to a date.
			if (enable == true 
					&& Util.textToDate(this.repeatLabel[16].getText()) != null) {
				this.openCalendarButton[5].setEnabled(true);
			} else {

				this.openCalendarButton[5].setEnabled(false);
			}
			break;
		case 1: // repeatPart for every x days
			this.repeatLabel[17].setEnabled(enable);
			this.repeatLabel[0].setEnabled(enable);
			this.repeatTextInput[0].setEnabled(enable);
			break;
		case 2: // repeatPart for every x weeks
			this.repeatLabel[18].setEnabled(enable);
			this.repeatLabel[3].setEnabled(enable);
			this.repeatLabel[2].setEnabled(enable);
			this.repeatCombo[0].setEnabled(enable);
			this.repeatTextInput[1].setEnabled(enable);
			break;
		case 3: // repeatPart for every x months in day x
			this.repeatLabel[19].setEnabled(enable);
			this.repeatLabel[4].setEnabled(enable);
			this.repeatLabel[5].setEnabled(enable);
			this.repeatCombo[4].setEnabled(enable);
			this.repeatTextInput[2].setEnabled(enable);
			break;
		case 4: // repeatPart for every x months x days before month end
			this.repeatLabel[20].setEnabled(enable);
			this.repeatLabel[6].setEnabled(enable);
			this.repeatLabel[7].setEnabled(enable);
			this.repeatCombo[5].setEnabled(enable);
			this.repeatTextInput[3].setEnabled(enable);
			break;
		case 5: // repeatPart for repeat every x1 month in x1 week on x1 day
			this.repeatLabel[21].setEnabled(enable);
			this.repeatLabel[8].setEnabled(enable);
			this.repeatLabel[9].setEnabled(enable);
			this.repeatCombo[1].setEnabled(enable);
			this.repeatCombo[3].setEnabled(enable);
			this.repeatTextInput[4].setEnabled(enable);
			break;
		case 6: // repeatPart for every x months on the last given weekday
			this.repeatLabel[22].setEnabled(enable);
			this.repeatLabel[10].setEnabled(enable);
			this.repeatLabel[11].setEnabled(enable);
			this.repeatCombo[2].setEnabled(enable);
			this.repeatTextInput[5].setEnabled(enable);
			break;
		}
	}

	/**
	 * Round-trips the field through Util.textToDate and Util.dateToText, so valid input is shown
	 * in the normalized format. Unparseable input in the from and repeat-begin fields is replaced
	 * by their saved fallbacks; other fields get the formatted form of null.
	 */
	private void verifyDate(Text text) {
		// checks, if String of text can be converted to a Date
		// and if not, sets fromText to fromDate and the repeat begin
		// to beginDate
		Date tmpDate = Util.textToDate(text.getText());
		if (tmpDate == null)
			if (text == this.fromText)
				tmpDate = fromDate;
			else if (text == this.repeatTextInput[6])
				tmpDate = beginDate;
		text.setText(Util.dateToText(tmpDate));
	}

	/**
	 * Handles all six calendar buttons. A new calendar opens only while cal is null, so a second
	 * click while one is open is ignored. The calendar shell is a primary-modal child of the
	 * editor, so it blocks input to the editor while open.
	 */
	class OpenCalendarListener implements SelectionListener {
		/**
		 * Opens a calendar for the pressed button; calButtonNr holds the
		 * number of that button, calShell the calendar window.
		 */
		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {
			if (GuiEditTask.this.cal == null) { // create new Calendar
												// (calendar is not
												// already opened)
				Button sourceButton = (Button) event.getSource();
				// The scan compares by identity, and this listener is attached only to the six
				// calendar buttons, so it stops at the pressed button's index.
				GuiEditTask.this.calButtonNr = 0;
				while (sourceButton != GuiEditTask.this.openCalendarButton[GuiEditTask.this.calButtonNr]) {
					GuiEditTask.this.calButtonNr++;
				}
				GuiEditTask.this.calShell = new Shell(GuiEditTask.this.shell,
						SWT.DIALOG_TRIM | SWT.MIN | SWT.PRIMARY_MODAL);
				GuiEditTask.this.calShell.setImage(GuiEditTask.this.parentGui.icon);
				// Each case passes three dates to GuiCalendar: the one to open on, then the from
				// and until dates of the relevant range. For the repeat buttons the range is the
				// repeat's begin and end.
				switch (GuiEditTask.this.calButtonNr) {
				case 0: { // "Von" Button
					GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util.textToDate(GuiEditTask.this.fromText
									.getText()), // actDate
							Util.textToDate(GuiEditTask.this.fromText.getText()), // fromdate
							Util.textToDate(GuiEditTask.this.untilText.getText())); // untilDate
					GuiEditTask.this.calShell.setText("Von auswählen");
					break;
				}
				case 1: { // "bis" Button
					// If the until field does not parse to a date, the calendar opens on the from
					// date instead.
					if (Util.textToDate(GuiEditTask.this.untilText.getText()) != null)
						GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util
								.textToDate(GuiEditTask.this.untilText // actDate
										.getText()),
								Util.textToDate(GuiEditTask.this.fromText // fromdate
										.getText()), Util
										.textToDate(GuiEditTask.this.untilText  // untilDate
												.getText()));
					else
						GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util
								.textToDate(GuiEditTask.this.fromText   // actDate
										.getText()),
								Util.textToDate(GuiEditTask.this.fromText // fromDate
										.getText()), Util
										.textToDate(GuiEditTask.this.untilText // untilDate
												.getText()));
					GuiEditTask.this.calShell.setText("Bis auswählen");
					break;
				}
				case 2: { // "Abgeschlossen am" Button
					GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util
							.textToDate(GuiEditTask.this.completedText.getText()),
							Util.textToDate(GuiEditTask.this.fromText.getText()),
							Util.textToDate(GuiEditTask.this.untilText.getText()));
					GuiEditTask.this.calShell.setText("Abgeschlossen am");
					break;
				}
				case 3: { // "Wiederholung beginnt am" Button
					GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util
							.textToDate(GuiEditTask.this.repeatTextInput[6].getText()),
							Util.textToDate(GuiEditTask.this.repeatTextInput[6].getText()),
							Util.textToDate(GuiEditTask.this.repeatTextInput[7].getText()));
					GuiEditTask.this.calShell.setText("Beginn ab auswählen");
					break;
				}
				case 4: { // "Wiederholung endet am" Button
					// Likewise, an unparseable end date makes the calendar open on the repeat's
					// begin date.
					if (Util.textToDate(GuiEditTask.this.repeatTextInput[7].getText()) != null)
						GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util
								.textToDate(GuiEditTask.this.repeatTextInput[7].getText()),
								Util.textToDate(GuiEditTask.this.repeatTextInput[6].getText()),
								Util.textToDate(GuiEditTask.this.repeatTextInput[7].getText()));
					else
						GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util
										.textToDate(GuiEditTask.this.repeatTextInput[6].getText()),
						Util.textToDate(GuiEditTask.this.repeatTextInput[6].getText()),
								Util.textToDate(GuiEditTask.this.repeatTextInput[7].getText()));
					GuiEditTask.this.calShell.setText("Ende zum auswählen");
					break;
				}
				case 5: { // "Zuletzt durchgeführt am" Button
					GuiEditTask.this.cal = new GuiCalendar(GuiEditTask.this.calShell, Util
							.textToDate(GuiEditTask.this.repeatLabel[16].getText()), // actDate
							Util.textToDate(GuiEditTask.this.repeatTextInput[6].getText()), // fromdate
							Util.textToDate(GuiEditTask.this.repeatTextInput[7].getText())); // untildate
					GuiEditTask.this.calShell.setText("Zuletzt durchgeführt am");
					break;
				}
				}
				// The result is read in the dispose listener, so the chosen date is taken over
				// however the calendar window is closed.
				GuiEditTask.this.calShell.addDisposeListener(new CloseCalendarListener());
				GuiEditTask.this.calShell.pack();
				GuiEditTask.this.calShell.open();
			}
		}
	}

	/**
	 * Copies the calendar's date into the field named by calButtonNr, but only for buttons 0, 1, 3
	 * and 4. A null date leaves the field unchanged.
	 */
	class CloseCalendarListener implements DisposeListener {
		public void widgetDisposed(DisposeEvent e) {
			Date returnDate = GuiEditTask.this.cal.getDate();
			switch (GuiEditTask.this.calButtonNr) {
			case 0: {
				if (returnDate != null)
					GuiEditTask.this.fromText.setText(Util.dateToText(returnDate));
				break;
			}
			case 1: {
				if (returnDate != null)
					GuiEditTask.this.untilText.setText(Util.dateToText(returnDate));
				break;
			}
			case 3: {
				if (returnDate != null)
					GuiEditTask.this.repeatTextInput[6].setText(Util.dateToText(returnDate));
				break;
			}
			case 4: {
				if (returnDate != null)
					GuiEditTask.this.repeatTextInput[7].setText(Util.dateToText(returnDate));
				break;
			}
			default: // the dates of buttons 2 and 5 are not taken over

			}
			// Clearing cal lets the next click on a calendar button open a new calendar.
			GuiEditTask.this.cal = null;
		}
	}

	/**
	 * Reacts to the repeat checkbox. It enables or disables the whole section together with the
	 * row of the currently selected radio.
	 */
	class ActivateRepeatListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent event) {
		};

		public void widgetSelected(SelectionEvent e) {
			GuiEditTask.this.enableRepeatGui(0, GuiEditTask.this.activateRepeat.getSelection()); // enable/disable
																		// complete
																		// Repeat-Part
			for (int tmp = 1; tmp <= 6; tmp++)
				if (GuiEditTask.this.repeatChoice[tmp + repeatChoicesOffset].getSelection())
					GuiEditTask.this.enableRepeatGui(tmp, GuiEditTask.this.activateRepeat.getSelection()); // enable/disable
																						// selected
																						// Option
			// if repeat is enabled the first time
			// set "start repeat from day" to the corresponding value
			if (GuiEditTask.this.activateRepeat.getSelection() == true		
					&& GuiEditTask.this.repeatTextInput[6].getCharCount() == 0) {
				GuiEditTask.this.repeatTextInput[6].setText(Util
						.dateToText(GuiEditTask.this.beginDate));
				GuiEditTask.this.repeatTextInput[7].setText("-");
			}
		}
	}

	/**
	 * Rebuilds the row states from the radio selections. Each row is enabled only if its radio is
	 * selected. Running the loop again for the deselected radio's event gives the same result.
	 */
	class RepeatTypeChangedListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {
			for (int tmp = 1; tmp <= 6; tmp++) {
				GuiEditTask.this.enableRepeatGui(tmp, GuiEditTask.this.repeatChoice[tmp + repeatChoicesOffset].getSelection()); 
			}
		}
	}

	/**
	 * storeData runs first, so the notifications that follow see the edited values. Disposing the
	 * shell afterwards also removes the editor from activeEditors.
	 */
	class StoreListener implements SelectionListener {
		// store data, refresh tableTasks / arrays and exit
		
		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {
			GuiEditTask.this.storeData();
			// A new task is handed to the main object and the task display refreshed. An edited
			// task only triggers the parent GUI's change handler.
			if (GuiEditTask.this.isNewTask) { // task is new created
				GuiEditTask.this.parentGui.mainMachdas.guiTaskAdded(task);
				GuiEditTask.this.parentGui.mainMachdas.guiChangeTasks();
			} else { // task was edited
				GuiEditTask.this.parentGui.taskChanged(task);
			}
			shell.dispose();
		}
	}

	/**
	 * Disposes the window without calling storeData, so the task object is left as this editor
	 * found it.
	 */
	class ExitListener implements SelectionListener {
		// discard data and close window
		public void widgetDefaultSelected(SelectionEvent event) {
		};

		public void widgetSelected(SelectionEvent event) {
			shell.dispose();
		}
	}

	/**
	 * In a single-line SWT Text, pressing Enter fires widgetDefaultSelected, so Enter verifies the
	 * date field.
	 */
	class EnterPressListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent event) {
			verifyDate((Text) event.getSource());
		}

		public void widgetSelected(SelectionEvent event) {
		}

	};

	/**
	 * Verifies a date field when the user leaves it, so unparsed text does not linger in the
	 * field.
	 */
	class LoseFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			GuiEditTask.this.verifyDate((Text) e.getSource());
		}
	}

	class OnlyDigitsVerify implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			// e.text is the text being inserted. An empty insertion, as for a deletion, matches
			// and is allowed, while a paste such as "12a" is rejected as a whole.
			e.doit = e.text.matches("[0-9]*"); // only digits
		}
	}

	class OnlyDigitsAndLimiterVerify implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			// Besides digits, '.' and '-' are accepted, so date separators can be typed and the
			// "-" placeholder set by ActivateRepeatListener can stay in the field.
			e.doit = e.text.matches("[\\-0-9\\.]*"); // only digits, "."
															// and "-"
		}
	}
}
