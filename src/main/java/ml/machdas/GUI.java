/*
 * Builds and runs the SWT main window of a task planner: a menu bar, a right-click menu, a list
 * and filter selector, an editable sorted table and a row of buttons, and it turns user actions
 * into calls on the Machdas instance given to the constructor. create() must run before display(),
 * which opens the shell and runs the event loop until the shell is disposed. The table is bound to
 * one TaskList through a JFace TableViewer, whose inner content provider listens to that list and
 * mirrors its additions, removals and updates in the table. Most listeners read the viewer's
 * current selection, change the shared taskList and then report the change to Machdas. The dialog
 * helpers at the end wrap SWT file and message boxes and map their answers to Machdas constants.
 */
package ml.machdas;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Die Klasse GUI ist das Element fuer die grafische Benutzeroberflaeche.
 * 
 * Diese Version verwendet SWT
 */
public class GUI {
	protected Display display;
	private Shell shell;
	protected Image icon;
	protected Image iconI;
	protected Image iconR;
	protected Image iconRI;
	protected Image iconCalendar;
	protected Machdas mainMachdas;  // Anwendungs-Main-Klasse
	/**
	 * Inner listener classes pass this reference on to dialogs and providers, because inside them
	 * the keyword this would mean the listener object, not the window.
	 */
	GUI thisGui;  // Referenz auf diese Instanz
	
	private Table table;
	private TableColumn[] column;      // Feld der Eintragslisten-Spalten
	TableViewer tableViewer;           // Anzeige der Eintragsliste
	/**
	 * The one list the table shows. It is created with the GUI, handed to the viewer as input in
	 * createWidgets, and then changed in place by the listeners and by setTasks; it is never
	 * replaced, so the content provider's listener registration stays valid.
	 */
	protected TaskList taskList = new TaskList();  // Eintragsliste
    /**
     * Set only by enableAddTask. StoreSizeListener also reads it to decide which width slots the
     * current widths of the "from" and "completed" columns belong to.
     */
    private boolean addTaskAllowed;    // Derzeit werden nur nicht durchgefuehrte Taetigkeiten angezeigt,
                                       // diese koennen also um neue Taetigkeiten ergaenzt werden
	
	// Namen der Spalten
	private static final String ICON_COLUMN = "icon";
	private static final String TITLE_COLUMN = "title";
	private static final String CATEGORY_COLUMN = "category";
	private static final String FROM_COLUMN = "from";
	private static final String UNTIL_COLUMN = "until";
	private static final String PRIORITY_COLUMN = "priority";
	private static final String COMPLETED_COLUMN = "completed";
	
	/**
	 * Column property names in table column order. Their positions must match the index constants
	 * below (icon at 0 up to completed at 6), because the viewer's column properties, the cell
	 * editor array and the TableColumn array are all addressed by those constants.
	 */
	private String columnNames[] = {ICON_COLUMN, TITLE_COLUMN, CATEGORY_COLUMN, FROM_COLUMN, UNTIL_COLUMN,
			PRIORITY_COLUMN, COMPLETED_COLUMN};
	
	// Indizes der Spalten
	public static final int ICON = 0;
	public static final int TITLE = 1;
	public static final int CATEGORY = 2;
	public static final int FROM = 3;
	public static final int UNTIL = 4;
	public static final int PRIORITY = 5;
	public static final int COMPLETED = 6;
	public static final int LASTCOLUMN = 6;
	
	// Sonderfaelle, die aber die gleiche Spalte benutzen
	public static final int NOFROM = 7;
	/**
	 * NOFROM and NOCOMPLETED are never table column indices; they only index the extra slots 7 and
	 * 8 of columnWidth. Each of the "from" and "completed" columns therefore has two stored
	 * widths, one per state of addTaskAllowed, and enableAddTask swaps between them.
	 */
	public static final int NOCOMPLETED = 8;
	
	// Initiale Breite der Spalten
	private int columnWidth[] = {20, 380, 100, 60, 60, 70, 60, 60, 60, };
	
	// Hauptmenue
	private Menu menuBar;
	
	// Hauptmenueeintraege
	private MenuItem fileMenuHeader;
	private MenuItem fileLoadItem;
	private MenuItem fileSaveItem;
	private MenuItem fileSaveAsItem;
	private MenuItem importTasksListItem;
	private MenuItem fileSaveSelectionItem;
	private MenuItem fileExitItem;
    private MenuItem exportSubMenuItem;
    private Menu exportSubMenu;
    private MenuItem exportHtmlOverview;
    private MenuItem exportHtmlDetail;
    private MenuItem exportTextOverview;
    private MenuItem exportTextDetail;
	private MenuItem taskMenuHeader;
	private Menu taskMenu;
	private MenuItem taskAddItem;
	private MenuItem taskEditItem;
	private MenuItem taskCompleteItem;
	private MenuItem taskCompleteNoRepeatCheckItem;
	private MenuItem taskDeleteItem;
	private MenuItem taskReactivateItem;
	private MenuItem categoryEditItem;
	private MenuItem configMenuHeader;
	private Menu configMenu;
	private MenuItem configurationItem;
	private MenuItem helpMenuHeader;
	private Menu helpMenu;
	private MenuItem helpHomepageItem;
	private MenuItem helpLicenceItem;
	private MenuItem helpAboutItem;
	
	// Kontextmenue (mit Eintraegen aus dem Menuepunkt Taetigkeiten)
	private Menu contextMenu;
	private MenuItem contextTaskEditItem;
	private MenuItem contextTaskCompleteItem;
	private MenuItem contextTaskCompleteNoRepeatCheckItem;
	private MenuItem contextTaskDeleteItem;
	private MenuItem contextTaskReactivateItem;
    private MenuItem contextExportSubMenuItem;
    private Menu contextExportSubMenu;
    private MenuItem contextExportHtmlOverview;
    private MenuItem contextExportHtmlDetail;
    private MenuItem contextExportTextOverview;
    private MenuItem contextExportTextDetail;
	
	// Buttons zum Hinzufuegen, Bearbeiten, Abschliessen, Loeschen
	private Button addButton;
	private Button editButton;
	private Button completeButton;
	private Button deleteButton;
	
	// Auswahlboxen fuer Filtereinstellungen
	private Combo comboCategory;
	private Combo comboPrio;
	
	// Editors fuer Tabelle
	private CellEditor cellEditors[];          // Zellen-Editors
	/**
	 * Kept as a field so that changeCategories can replace its items when the category list
	 * changes.
	 */
	private ComboBoxCellEditor comboCategoryTable;  // ComboBox-Editor fuer das Kategorie-Feld in der Tabelle
	
    // Typ der angezeigten Eintraege
    private Combo comboType;
    
    // Menueeintrag zum Neuanlegen / Leeren der Eintragsliste
    private MenuItem fileNewItem;
    
    // Auswahl der Listen (derzeitige / zukunftige / abgeschlossene Taetigkeiten)
    private Button listChoices[] = new Button[3];
    
	/**
	 * Konstruktor
	 */
	public GUI (Machdas newMachdas) {
		// Only stores references; no widget exists until create() is called.
		mainMachdas = newMachdas;
		thisGui = this;
	}
	
	/**
	 * create erzeugt alle grafischen Elemente
	 */
	public void create() {
		// Machdas kann vorher schon eine Meldung gezeigt und damit das Display erzeugt haben
		display = Display.getDefault();
		// The shell must exist before changeName, which sets its title text.
		shell = new Shell();
		changeName("");
		// The images are loaded from resources next to this class; GUI.getResourceAsStream returns
		// null for a missing file, and the Image constructor then fails at startup.
		icon = new Image(display, GUI.class.getResourceAsStream("images/MachdasIcon32.png"));
		shell.setImage(icon);
		iconI = new Image(display, GUI.class.getResourceAsStream("images/icon-i.png"));
		iconRI = new Image(display, GUI.class.getResourceAsStream("images/icon-ri.png"));
		iconR = new Image(display, GUI.class.getResourceAsStream("images/icon-r.png"));
		iconCalendar = new Image(display, GUI.class.getResourceAsStream("images/icon-calendar.png"));
		GridLayout layout = new GridLayout();
		shell.setLayout(layout);
		
		// Benutzen der gespeicherten Einstellungen (oder Defaultanwendung)
		if (mainMachdas.getConfiguration().loadWindowSize == true) {
			// Size, position and column widths all come from the stored configuration in this
			// branch; the widths must be read before createWidgets builds the columns from
			// columnWidth.
			shell.setSize(mainMachdas.getConfiguration().mainWindowWidth,
			        mainMachdas.getConfiguration().mainWindowHeight);
			shell.setLocation(mainMachdas.getConfiguration().mainWindowXPos,
			        mainMachdas.getConfiguration().mainWindowYPos);
			// The stored array is cloned so that later changes to columnWidth do not alter the
			// configuration until StoreSizeListener copies them back. It must hold at least nine
			// entries, because createTable and enableAddTask read slots up to NOCOMPLETED (8).
			columnWidth = mainMachdas.getConfiguration().tableColumnWidth.clone();
		} else {
			// Without stored settings the window gets this fixed size and columnWidth keeps its
			// built-in defaults.
			shell.setSize(780,500);
		}
		
		// The menus are built before the widgets so that every menu item field exists when
		// enableAddTask later enables or disables them.
		createMenu(shell);
		createContextMenu(shell);
		Composite sh = new Composite(shell, SWT.NONE);
		createWidgets(sh);
		// Stored filters can only be applied after createWidgets, because the three combos are
		// created there. Only the widgets change here; no filter change is sent to Machdas at this
		// point.
		if (mainMachdas.getConfiguration().loadFiltersAtStart == true) {
		    comboType.select(mainMachdas.getConfiguration().filterType);
		    comboPrio.select(mainMachdas.getConfiguration().filterPriority);
		    if (mainMachdas.getConfiguration().filterCategory != null) {
		        comboCategory.setText(mainMachdas.getConfiguration().filterCategory);
		    }
		}
		
		// Every close of the main shell, from the window frame or from the exit menu, passes
		// through this listener, which can veto it.
		shell.addShellListener(new ShellCloseListener());
	}
	
	/**
	 * display zeigt das erzeugte GUI an
	 */
	public void display() {
		// Blocks the calling thread: events are read and dispatched until the shell is disposed,
		// and the thread sleeps while the event queue is empty.
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
	
	/**
	 * close schliesst das GUI
	 */
	public void close() {
		// shell.close() fires shellClosed on the ShellCloseListener, so the exit check in Machdas
		// runs here as well.
		shell.close();
		if (shell != null && ! shell.isDisposed()) {
			shell.dispose();
		}
	}
	
	/**
	 * dispose gibt die verwendeten Resourcen frei
	 */
	public void dispose() {
		// The label provider is released first, while the display it was created on is still
		// alive; closing the display afterwards ends the application's SWT session.
		tableViewer.getLabelProvider().dispose();
		display.close();
	}
	
	/**
	 * createMenu erzeugt das Menu
	 * @param shell das Objekt shell (Anwendungsrahmen)
	 */
	private void createMenu(Shell shell) {
		// Each menu item gets its own listener instance; several listener classes are shared with
		// the context menu and the buttons, so a change to one of them affects every place it is
		// attached.
		menuBar = new Menu(shell, SWT.BAR);
		
		// Dateimenue
		fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuHeader.setText("&Datei");
		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileMenuHeader.setMenu(fileMenu);
		
		fileNewItem = new MenuItem(fileMenu, SWT.PUSH);
		fileNewItem.setText("&Neu");
		fileNewItem.addSelectionListener(new NewFileListener());
		
		fileLoadItem = new MenuItem(fileMenu, SWT.PUSH);
		fileLoadItem.setText("&Laden");
		fileLoadItem.addSelectionListener(new LoadListener());
		
		fileSaveItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveItem.setText("&Speichern");
		fileSaveItem.addSelectionListener(new SaveListener());
		
		fileSaveAsItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveAsItem.setText("Speichern &unter");
		fileSaveAsItem.addSelectionListener(new SaveAsListener());
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		importTasksListItem = new MenuItem(fileMenu, SWT.PUSH);
		importTasksListItem.setText("&weitere Tätigkeiten laden");
		importTasksListItem.addSelectionListener(new ImportTasksListener());
		
		fileSaveSelectionItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveSelectionItem.setText("&Auswahl speichern unter");
		fileSaveSelectionItem.addSelectionListener(new SaveSelectionListener());
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		exportSubMenuItem = new MenuItem (fileMenu, SWT.CASCADE);
		exportSubMenuItem.setText("Auswahl &exportieren");
		exportSubMenu = new Menu (shell, SWT.DROP_DOWN);
		exportSubMenuItem.setMenu (exportSubMenu);

		exportHtmlOverview = new MenuItem (exportSubMenu, SWT.PUSH);
		exportHtmlOverview.setText("HTML-Datei Übersicht");
		exportHtmlOverview.addSelectionListener(new ExportHtmlOverviewListener());

		exportHtmlDetail = new MenuItem (exportSubMenu, SWT.PUSH);
		exportHtmlDetail.setText("HTML-Datei Detailansicht");
		exportHtmlDetail.addSelectionListener(new ExportHtmlDetailListener());
		
		exportTextOverview = new MenuItem (exportSubMenu, SWT.PUSH);
		exportTextOverview.setText("Text-Datei Übersicht");
		exportTextOverview.addSelectionListener(new ExportTextOverviewListener());

		exportTextDetail = new MenuItem (exportSubMenu, SWT.PUSH);
		exportTextDetail.setText("Text-Datei Detailansicht");
		exportTextDetail.addSelectionListener(new ExportTextDetailListener());

		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		fileExitItem = new MenuItem(fileMenu, SWT.PUSH);
		fileExitItem.setText("B&eenden");
		fileExitItem.addSelectionListener(new ExitListener());
		
		// Tätigkeitenmenue
		taskMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		taskMenuHeader.setText("&Tätigkeit");
		taskMenu = new Menu(shell, SWT.DROP_DOWN);
		taskMenuHeader.setMenu(taskMenu);
		
		taskAddItem = new MenuItem(taskMenu, SWT.PUSH);
		taskAddItem.setText("&Hinzufügen");
		taskAddItem.addSelectionListener(new AddNewTaskListener());
		
		taskEditItem = new MenuItem(taskMenu, SWT.PUSH);
		taskEditItem.setText("&Bearbeiten");
		taskEditItem.addSelectionListener(new EditTaskListener());
		
		taskCompleteItem = new MenuItem(taskMenu, SWT.PUSH);
		taskCompleteItem.setText("&Abschließen");
		taskCompleteItem.addSelectionListener(new CompleteTaskListener());

        taskCompleteNoRepeatCheckItem = new MenuItem(taskMenu, SWT.PUSH);
        taskCompleteNoRepeatCheckItem.setText("einschließlich &Wiederholungen abschließen");
        taskCompleteNoRepeatCheckItem.addSelectionListener(new CompleteTaskNoRepeatCheckListener());

		taskDeleteItem = new MenuItem(taskMenu, SWT.PUSH);
		taskDeleteItem.setText("&Löschen");
		taskDeleteItem.addSelectionListener(new DelTaskListener());

		taskReactivateItem = new MenuItem(taskMenu, SWT.PUSH);
		taskReactivateItem.setText("&Reaktivieren");
		taskReactivateItem.addSelectionListener(new ReactivateTaskListener());
		
		new MenuItem(taskMenu, SWT.SEPARATOR);
		
		categoryEditItem = new MenuItem(taskMenu, SWT.PUSH);
		categoryEditItem.setText("&Kategorien bearbeiten");
		categoryEditItem.addSelectionListener(new EditCategoryListener());
		
		// Configurationmenue
		configMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		configMenuHeader.setText("&Einstellungen");
		configMenu = new Menu(shell, SWT.DROP_DOWN);
		configMenuHeader.setMenu(configMenu);
		
		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("&Filtereinstellungen speichern");
		configurationItem.addSelectionListener(new StoreFiltersListener());
		
		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("Fenster&größe speichern");
		configurationItem.addSelectionListener(new StoreSizeListener());
		
		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("&Konfiguration");
		configurationItem.addSelectionListener(new PreferencesListener());
	
		// Hilfemenue
		helpMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		helpMenuHeader.setText("&Hilfe");
		helpMenu = new Menu(shell, SWT.DROP_DOWN);
		helpMenuHeader.setMenu(helpMenu);
		
		helpHomepageItem = new MenuItem(helpMenu, SWT.PUSH);
		helpHomepageItem.setText("&Homepage");
		helpHomepageItem.addSelectionListener(new LaunchHpListener());
		
		helpLicenceItem = new MenuItem(helpMenu, SWT.PUSH);
		helpLicenceItem.setText("&Lizenzinformationen");
		helpLicenceItem.addSelectionListener(new ShowLicenceListener());
		
		helpAboutItem = new MenuItem(helpMenu, SWT.PUSH);
		helpAboutItem.setText("&über Machdas");
		helpAboutItem.addSelectionListener(new ShowAboutListener());

		// The menu bar shows only after it is attached to the shell here.
		shell.setMenuBar(menuBar);
	}

    /**
     * createContextMenu erzeugt ein "context"-Menue, also das Menue, welches sich normalerweise
     * nach einem Rechtsklick der Maus auf dem Element öffnet (hier: einen oder mehrere selektierte Einträge)
     * @param shell das Objekt shell (Anwendungsrahmen)
     */
    private void createContextMenu(Shell shell) {
        // Built once and kept hidden; ContextMenuListener positions it and makes it visible on
        // demand.
        contextMenu = new Menu(shell, SWT.POP_UP);

        contextTaskEditItem = new MenuItem(contextMenu, SWT.PUSH);
        contextTaskEditItem.setText("&Bearbeiten");
        contextTaskEditItem.addSelectionListener(new EditTaskListener());

        contextTaskCompleteItem = new MenuItem(contextMenu, SWT.PUSH);
        contextTaskCompleteItem.setText("&Abschließen");
        contextTaskCompleteItem.addSelectionListener(new CompleteTaskListener());

        contextTaskCompleteNoRepeatCheckItem = new MenuItem(contextMenu, SWT.PUSH);
        contextTaskCompleteNoRepeatCheckItem.setText("einschließlich &Wiederholungen abschließen");
        contextTaskCompleteNoRepeatCheckItem.addSelectionListener(new CompleteTaskNoRepeatCheckListener());

        contextTaskDeleteItem = new MenuItem(contextMenu, SWT.PUSH);
        contextTaskDeleteItem.setText("&Löschen");
        contextTaskDeleteItem.addSelectionListener(new DelTaskListener());

        contextTaskReactivateItem = new MenuItem(contextMenu, SWT.PUSH);
        contextTaskReactivateItem.setText("&Reaktivieren");
        contextTaskReactivateItem.addSelectionListener(new ReactivateTaskListener());

        new MenuItem(contextMenu, SWT.SEPARATOR);

        contextExportSubMenuItem = new MenuItem (contextMenu, SWT.CASCADE);
        contextExportSubMenuItem.setText("Auswahl &exportieren");
        contextExportSubMenu = new Menu (shell, SWT.DROP_DOWN);
        contextExportSubMenuItem.setMenu (contextExportSubMenu);

        contextExportHtmlOverview = new MenuItem (contextExportSubMenu, SWT.PUSH);
        contextExportHtmlOverview.setText("HTML-Datei Übersicht");
        contextExportHtmlOverview.addSelectionListener(new ExportHtmlOverviewListener());

        contextExportHtmlDetail = new MenuItem (contextExportSubMenu, SWT.PUSH);
        contextExportHtmlDetail.setText("HTML-Datei Detailansicht");
        contextExportHtmlDetail.addSelectionListener(new ExportHtmlDetailListener());

        contextExportTextOverview = new MenuItem (contextExportSubMenu, SWT.PUSH);
        contextExportTextOverview.setText("Text-Datei Übersicht");
        contextExportTextOverview.addSelectionListener(new ExportTextOverviewListener());

        contextExportTextDetail = new MenuItem (contextExportSubMenu, SWT.PUSH);
        contextExportTextDetail.setText("Text-Datei Detailansicht");
        contextExportTextDetail.addSelectionListener(new ExportTextDetailListener());
    }
    
	/**
	 * createWidgets erstellt alle Bedienelemente des Programms(ohne Menues)
	 * @param shell das Objekt shell (Anwendungsrahmen)
	 */
	private void createWidgets(Composite shell) {
		// The composite fills the shell, and its seven-column grid is the one whose width the
		// table spans (horizontalSpan 7) and across which the four buttons are laid out in a row.
		GridData gridData = new GridData(GridData.FILL_BOTH);
		shell.setLayoutData(gridData);

		GridLayout layout = new GridLayout(7, false);
		layout.marginWidth = 4;
		shell.setLayout(layout);
		
		// Order matters: the filter groups come first and span the top row, the table takes the
		// next row, and the buttons follow below it.
		createFilterWidgets(shell);
		createTable(shell);
		createTableViewer();
		// The content provider must be set before setInput, because setInput calls its
		// inputChanged, which registers it as change listener on taskList.
		tableViewer.setContentProvider(new TableViewerContentProvider());
		tableViewer.setLabelProvider(new GuiTableLabelProvider(thisGui));
		// Passing taskList as input triggers getElements, so the table is filled immediately from
		// whatever the list holds now.
		tableViewer.setInput(taskList);
		
		// The buttons are created last, so they appear after the table in the grid.
		createButtons(shell);
	}
	
	/**
	 * createFilterWidgets erzeugt die Auswahl der angezeigten Liste und die Filter-Auswahlboxen
	 * @param shell das Objekt shell (Anwendungsrahmen)
	 */
	private void createFilterWidgets(Composite shell) {
    	// A group of three radio buttons that selects which list Machdas shows: current, future or
    	// completed tasks.
    	Group chooseList = new Group(shell, SWT.NONE);
    	chooseList.setText("Tätigkeiten anzeigen");
    	GridLayout gridLayout = new GridLayout();
    	gridLayout.numColumns = 3;
    	chooseList.setLayout(gridLayout);
    	GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    	data.horizontalSpan = 3;
    	chooseList.setLayoutData(data);
    	    	    
    	// The first choice starts selected, matching the list shown at startup.
    	listChoices[0] = new Button(chooseList, SWT.RADIO);
		listChoices[0].setSelection(true);
		listChoices[0].setText("aktuell");
		// Each radio listener clears the other two buttons itself before telling Machdas to switch
		// lists.
		listChoices[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio button that loses the selection as well
				// as to the one that gains it. Checking getSelection() makes only the newly chosen
				// list unselect the others and trigger the change of the shown list.
				if (listChoices[0].getSelection() == true) {
					listChoices[1].setSelection(false);
					listChoices[2].setSelection(false);
					mainMachdas.guiChangeToCurTasks();
				}
			}
		});

		listChoices[1] = new Button(chooseList, SWT.RADIO);
		listChoices[1].setText("zukünftig");
		listChoices[1].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (listChoices[1].getSelection() == true) {
					listChoices[0].setSelection(false);
					listChoices[2].setSelection(false);
					mainMachdas.guiChangeToFutTasks();
				}
			}
		});
		
		listChoices[2] = new Button(chooseList, SWT.RADIO);
		listChoices[2].setText("abgeschlossen");
		listChoices[2].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (listChoices[2].getSelection() == true) {
					listChoices[0].setSelection(false);
					listChoices[1].setSelection(false);
					mainMachdas.guiChangeToOldTasks();
				}
			}
		});

		// A group with one label and one combo for each of three filters: minimum priority,
		// category and type.
		Group chooseFilter = new Group(shell, SWT.NONE);
    	chooseFilter.setText("Anzeige filtern");
    	GridLayout gridLayoutCF = new GridLayout();
    	gridLayoutCF.numColumns = 6;
    	chooseFilter.setLayout(gridLayoutCF);
    	GridData dataCF = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    	dataCF.horizontalSpan = 6;

		Label label1 = new Label(chooseFilter, SWT.NONE);
		label1.setText("Priorität ab:");
		// READ_ONLY combos allow only listed values, so every selection index maps to an entry of
		// the array given to setItems.
		comboPrio = new Combo(chooseFilter, SWT.READ_ONLY);
		// The selected index is sent unchanged to Machdas, so index n means the n-th entry of the
		// priority array.
		comboPrio.setItems(mainMachdas.getPriorities().getPriorityArray());
		comboPrio.select(0);
		comboPrio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiFilterPriorityChange(comboPrio.getSelectionIndex());
			}
		});

		Label label2 = new Label(chooseFilter, SWT.NONE);
		label2.setText("Kategorie:");
		// The category combo holds "alle" at index 0, followed by the category names shifted up by
		// one position.
		comboCategory = new Combo(chooseFilter, SWT.READ_ONLY);
		comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
		comboCategory.add("alle", 0);
		comboCategory.select(0);
		comboCategory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Index 0 ("alle") is sent as null, meaning no category filter; any other entry is
				// sent by its text, not by its index.
				if (comboCategory.getSelectionIndex() == 0) {
					mainMachdas.guiFilterCategoryChange(null);
				} else {
					mainMachdas.guiFilterCategoryChange(comboCategory.getText());
				}
			}
		});
		
		Label label4 = new Label(chooseFilter, SWT.NONE);
		label4.setText("Art:");
		comboType = new Combo(chooseFilter, SWT.READ_ONLY);
		// The index sent is 0 for all tasks, 1 for one-time tasks and 2 for repeating tasks,
		// following the order of these items.
		comboType.setItems(new String[] {"alle", "einmalig", "wiederholend"});
		comboType.select(0);
		comboType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiFilterTypeChange(comboType.getSelectionIndex());
			}
		});
	}

	/**
	 * createButtons erzeugt die Buttons fuer das Programm und ordnet sie in einer Reihe an
	 * @param shell das Objekt shell (Anwendungsrahmen)
	 */
	private void createButtons(Composite shell) {
	    // Button zum Hinzufuegen von Eintraegen
		addButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		addButton.setText("Hinzufügen");
		// Every button gets a width hint of 80 pixels and sits at the start of its grid cell.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		addButton.setLayoutData(gridData);
		addButton.addSelectionListener(new AddNewTaskListener());
	    
		// Button zum Aendern von Eintraegen
		editButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		editButton.setText("Bearbeiten");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		editButton.setLayoutData(gridData);
		editButton.addSelectionListener(new EditTaskListener());
		
		// Button zum Abschliessen von Eintraegen
		completeButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		completeButton.setText("Abschließen");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		completeButton.setLayoutData(gridData);
		completeButton.addSelectionListener(new CompleteTaskListener());
		
		// Button zum Loeschen von Eintraegen
		deleteButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		deleteButton.setText("Löschen");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		deleteButton.setLayoutData(gridData);
		deleteButton.addSelectionListener(new DelTaskListener());
	}

	/**
	 * createTable erzeugt den Eintraege-Listenspeicher (mit Breiten und Beschriftungen)
	 * (ohne den Table Viewer)
	 * @param shell das Objekt shell (Anwendungsrahmen)
	 */
	private void createTable(Composite shell) {
		// SWT.MULTI lets the user select several rows; the listeners below iterate over the whole
		// selection. FULL_SELECTION highlights the whole row rather than only the first cell.
		table = new Table(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 7;
		table.setLayoutData(gridData);
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// The array is indexed by the column constants, and each column is inserted at its own
		// constant index, so table column positions and constants stay in step.
		column = new TableColumn[7];
		column[ICON] = new TableColumn(table, SWT.CENTER, ICON);
		column[ICON].setText(" ");
		column[ICON].setWidth(columnWidth[ICON]);
		column[TITLE] = new TableColumn(table, SWT.LEFT, TITLE);
		column[TITLE].setText("Tätigkeit");
		column[TITLE].setWidth(columnWidth[TITLE]);
		// Clicking a header passes that column's index to Machdas as the sort key; the icon column
		// has no click listener.
		column[TITLE].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiSortMethodChange(TITLE);
			}
		});
		column[CATEGORY] = new TableColumn(table, SWT.LEFT, CATEGORY);
		column[CATEGORY].setText("Kategorie");
		column[CATEGORY].setWidth(columnWidth[CATEGORY]);
		column[CATEGORY].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiSortMethodChange(CATEGORY);
			}
		});
		column[FROM] = new TableColumn(table, SWT.CENTER, FROM);
		column[FROM].setText("ab");
		column[FROM].setWidth(columnWidth[FROM]);
		column[FROM].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiSortMethodChange(FROM);
			}
		});
		column[UNTIL] = new TableColumn(table, SWT.CENTER, UNTIL);
		column[UNTIL].setText("bis zum");
		column[UNTIL].setWidth(columnWidth[UNTIL]);
		column[UNTIL].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiSortMethodChange(UNTIL);
			}
		});
		column[PRIORITY] = new TableColumn(table, SWT.LEFT, PRIORITY);
		column[PRIORITY].setText("Priorität");
		column[PRIORITY].setWidth(columnWidth[PRIORITY]);
		column[PRIORITY].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiSortMethodChange(PRIORITY);
			}
		});
		column[COMPLETED] = new TableColumn(table, SWT.CENTER, COMPLETED);
		column[COMPLETED].setText("Abgeschlossen am");
		// At creation the width comes from slot NOCOMPLETED; enableAddTask, called with initial
		// set, later applies the width that belongs to the actual view.
		column[COMPLETED].setWidth(columnWidth[NOCOMPLETED]);
		column[COMPLETED].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mainMachdas.guiSortMethodChange(COMPLETED);
			}
		});
	}

	/**
	 * createTableViewer erzeugt den Table Viewer,
	 * den eigentlichen Inhalt (Eintraege) der Tabelle
	 */
	private void createTableViewer() {
		// The viewer wraps the existing table and fills it through the content and label providers
		// set in createWidgets.
		tableViewer = new TableViewer(table);

		// Hash lookup makes the viewer find rows for a task through a hash table, which speeds up
		// update and remove on long lists; it relies on each task keeping a stable equals and
		// hashCode while it is shown.
		tableViewer.setUseHashlookup(true);
		// The cell modifier receives these names as the property of the edited cell, so they must
		// match the names GuiCellModifier and getPrioChoices compare against.
		tableViewer.setColumnProperties(columnNames);
		
		// Editoren fuer das Editieren von Zellen: Titel, Kategorie, ab, bis zum, Prioritaet
		cellEditors = new CellEditor[columnNames.length];
		
		// Titles typed into the table are cut off at 80 characters by the text widget.
		TextCellEditor textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(80);
		// One text editor per column: the title, "from" and "until" columns each get their own
		// TextCellEditor instance.
		cellEditors[TITLE] = textEditor;
		
		// The category editor holds only the real categories, without the "alle" entry of the
		// filter combo, so its indices differ from the filter combo by one.
		comboCategoryTable = new ComboBoxCellEditor(table, mainMachdas.getCategories().getCategoryArray(), SWT.READ_ONLY);
		cellEditors[CATEGORY] = comboCategoryTable;
				
		textEditor = new TextCellEditor(table);
		cellEditors[FROM] = textEditor;
		
		textEditor = new TextCellEditor(table);
		cellEditors[UNTIL] = textEditor;
		
		// The priority editor uses the same array as the priority filter, so an index means the
		// same priority in both places.
		cellEditors[PRIORITY] = new ComboBoxCellEditor(table, mainMachdas.getPriorities().getPriorityArray(), SWT.READ_ONLY);
		
		// Slots left null (icon, completed) mean those cells open no editor.
		tableViewer.setCellEditors(cellEditors);
		// Edits of table cells go to GuiCellModifier, which gets both Machdas and this window.
		tableViewer.setCellModifier(new GuiCellModifier(mainMachdas, this));
		// The table starts sorted by the "until" column; header clicks change the sort through
		// Machdas.
		tableViewer.setSorter(new GuiDisplaySorter(thisGui, UNTIL));
		// A double-click on a row opens the edit dialog for the selected tasks, through the same
		// code as the edit menu item.
		tableViewer.addDoubleClickListener(new EditTaskListener());
		// MenuDetect fires for a right-click or the keyboard menu key; the listener decides
		// whether the context menu is shown.
		table.addListener(SWT.MenuDetect, new ContextMenuListener());
	}

	/**
	 * Klasse ContentProvider implementiert Funktionen fuer den TableViewer
	 */
	class TableViewerContentProvider implements IStructuredContentProvider, ITaskListCommandProxy {
		/**
		 * getElements gibt alle Elemente zurueck
		 */
		public Object[] getElements(Object parent) {
			// Returns every task in the list as an array; filtering and sorting are not done here.
			return taskList.getTasks().toArray();
		}

		/**
		 * TableViewer "meldet" sich bei TaskList an (und bei der alten Liste ab)
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// The viewer calls this on every setInput. Registering with the new list and
			// unregistering from the old one keeps exactly one list feeding change events to this
			// provider.
			if (newInput != null)
				((TaskList)newInput).addChangeListener(this);
			if (oldInput != null)
				((TaskList)oldInput).removeChangeListener(this);
		}

		/**
		 * TableViewer "meldet" sich bei TaskList ab
		 */
		public void dispose() {
			// Unregisters from taskList itself, the list this window always uses as input.
			taskList.removeChangeListener(this);
		}

		/**
		 * addTasks fuegt einen Task hinzu
		 */
		public void addTask(Task aTask) {
			// The callbacks below are invoked by the task list when it changes and turn each
			// change into the matching viewer call, so the table changes without a full rebuild.
			tableViewer.add(aTask);
		}

		/**
		 * removeTasks entfernt einen Task
		 */
		public void removeTask(Task aTask) {
			tableViewer.remove(aTask);
		}

		/**
		 * updateTasks aktualisiert einen Task
		 */
		public void updateTask(Task aTask) {
			// A null property array makes the viewer redraw every column of this task's row.
			tableViewer.update(aTask, null);
		}
		
		/**
		 * updateTasks aktualisiert die Anzeige
		 */
		public void updateTasks() {
			// A full refresh rereads all elements through getElements and sorts them again.
			tableViewer.refresh();
		}
	}
	
	/* ---------- Listener fuer die Menues usw. ----------*/
	
	/**
	 * Zeigt das Kontextmenue an, wenn Eintraege ausgewaehlt sind
	 */
	class ContextMenuListener implements Listener {
		public void handleEvent (Event event) {
			// The menu opens only if at least one row is selected; a right-click on empty space
			// shows nothing. The event gives display coordinates, which setLocation expects.
			if (((IStructuredSelection)tableViewer.getSelection()).iterator().hasNext()) {
				contextMenu.setLocation (event.x, event.y);
				contextMenu.setVisible(true);
			}
		}
	}
	
	/**
	 * Klasse implementiert, was bei einem Menue-Knopfdruck passieren soll
	 */
	class SaveListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		/**
		 * Each of these menu listeners forwards the click to Machdas, which performs the file
		 * action.
		 */
		public void widgetSelected(SelectionEvent e) {
			mainMachdas.guiSaveFile();
		}
	}

	class SaveAsListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			mainMachdas.guiSaveFileAs();
		}
	}

	class SaveSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Collects the selected tasks into a new list; the tasks themselves are not copied,
			// only referenced.
			TaskList tmpTaskList = new TaskList();  // erzeugt neue Liste zum Ablegen der Daten
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (iterator.hasNext()) {
				Task task = (Task)iterator.next();
				tmpTaskList.addTask(task);
			}
			// As with export, an empty selection falls back to the whole displayed list, but only
			// after a "yes".
			if (tmpTaskList.getNrTasks() == 0) {
				int buttonPressed = yesNoBox("Sollen alle angezeigten Tätigkeiten gespeichert werden?",
				        "Keine Tätigkeiten markiert");
				if (buttonPressed == Machdas.YES) {
					// Passes the full displayed list, not a copy.
					mainMachdas.guiSaveSelectionAs(taskList);
				}
			} else {
				mainMachdas.guiSaveSelectionAs(tmpTaskList);
			}
		}
	}
	
    class ExportHtmlOverviewListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent e) {}
        public void widgetSelected(SelectionEvent e) {
            callMachdasExport(Machdas.HTMLOVERVIEW);
        }
    }

    class ExportHtmlDetailListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent e) {}
        public void widgetSelected(SelectionEvent e) {
            callMachdasExport(Machdas.HTMLDETAIL);
        }
    }

    class ExportTextOverviewListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent e) {}
        public void widgetSelected(SelectionEvent e) {
            callMachdasExport(Machdas.TEXTOVERVIEW);
        }
    }

    class ExportTextDetailListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent e) {}
        public void widgetSelected(SelectionEvent e) {
            callMachdasExport(Machdas.TEXTDETAIL);
        }
    }

    /**
     * Shared by the four export listeners, which differ only in the export type they pass; the
     * same method backs the file menu and the context menu.
     */
    private void callMachdasExport(int exportType) {
        // Example: with two selected rows the temporary list holds those two tasks and the
        // empty-selection question is skipped.
        TaskList tmpTaskList = new TaskList();  // erzeugt neue Liste zum Ablegen der Daten
        Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
        while (iterator.hasNext()) {
            Task task = (Task)iterator.next();
            tmpTaskList.addTask(task);
        }
        // With nothing selected, the user is asked whether to export the whole displayed list. Any
        // answer but "yes" exports nothing.
        if (tmpTaskList.getNrTasks() == 0) {
            int buttonPressed = yesNoBox("Sollen alle angezeigten Tätigkeiten exportiert werden?",
                "Keine Tätigkeiten markiert");
            if (buttonPressed == Machdas.YES) {
                // With no selection the full displayed list is exported, in the requested format.
                mainMachdas.guiExportSelectionAs(taskList, exportType);
            }
        } else {
            mainMachdas.guiExportSelectionAs(tmpTaskList, exportType);
        }
    }
    
	class ImportTasksListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			mainMachdas.guiMergeTaskList();
		}
	}
	
	class LoadListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			mainMachdas.guiLoadFile();
		}
	}

	class NewFileListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			mainMachdas.guiNewFile();
		}
	}
	
	class ExitListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Closing the shell here, instead of disposing it, lets ShellCloseListener ask Machdas
			// before the program ends.
			shell.close();
		}
	}

	/**
	 * Fragt beim Schliessen des Fensters mainMachdas, ob beendet werden darf,
	 * und gibt in diesem Fall die Resourcen frei.
	 */
	class ShellCloseListener implements ShellListener {
		public void shellActivated   (ShellEvent e) {}
		public void shellDeactivated (ShellEvent e) {}
		public void shellDeiconified (ShellEvent e) {}
		public void shellIconified   (ShellEvent e) {}
		public void shellClosed      (ShellEvent e) {
			// Setting doit to false vetoes the close and leaves the window open; only when Machdas
			// agrees are the resources freed.
			e.doit = mainMachdas.guiExit();
			// dispose closes the display, after which the event loop in display() stops.
			if (e.doit) thisGui.dispose();
		}
	}
	
	class ShowAboutListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			new GuiAbout(thisGui);
		}
	}
	
	// Zeigt die Lizenzinformationen an
	class ShowLicenceListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			String tmpString = "Machdas - der einfache und effektive Tätigkeitsplaner\n" +
			"Copyright (C) 2006  Max Beispiel\n\n" +
			"Dieses Programm ist freie Software. Sie können es unter den Bedingungen der " +
			"GNU General Public License, wie von der Free Software Foundation herausgegeben, " +
			"weitergeben und/oder modifizieren, entweder unter Version 2 der Lizenz oder " +
			"(wenn Sie es wünschen) jeder späteren Version.\n\n" +

			"Die Veröffentlichung dieses Programms erfolgt in der Hoffnung, dass es Ihnen " +
			"von Nutzen sein wird, aber OHNE JEDE GEWÄHRLEISTUNG - sogar ohne die implizite " +
			"Gewährleistung der MARKTREIFE oder der EIGNUNG FÜR EINEN BESTIMMTEN ZWECK.\n" +
			"Details finden Sie in der GNU General Public License.\n\n" +
			"Sie sollten eine Kopie der GNU General Public License zusammen mit diesem " +
			"Programm erhalten haben. Falls nicht, schreiben Sie an die Free Software " +
			"Foundation, Inc., 675 Mass Ave, Cambridge, MA 02139, USA.";
			infoBox(tmpString);
		}
	}

	// Oeffnet die Homepage im Browser
	class LaunchHpListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// A false result from the browser launcher means no browser was started, so a warning
			// box is shown instead.
			if (!Util.launchBrowser("http://machdas.example/machdas.html"))
			    warningBox("Konnte keinen Browser starten!\nBesuchen Sie http://machdas.example");
		}
	}
	

    /**
     * Die Klasse AddNewTaskListener fügt eine neue Tätigkeit hinzu
     * Je nach Konfiguration wird ggf. der Bearbeitungsdialog angezeigt
     */
	class AddNewTaskListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// The new task starts with an empty title.
			Task tmpTask = new Task("");
			// Nicht-Default-Kategorie uebergeben
			if (comboCategory.getSelectionIndex() != 0)
			    tmpTask.setCategory(comboCategory.getText());
            // With the dialog option on, the task goes to the edit dialog together with the list,
            // and nothing is added here; otherwise it is added at once.
            if (mainMachdas.getConfiguration().addTaskDialog == true) {
                new GuiEditTask(thisGui, taskList, tmpTask);
            } else {
                // Without a dialog the task gets a fixed placeholder title, is added to the shown
                // list, and Machdas is told about it.
                tmpTask.setTitle("Neu");
                taskList.addTask(tmpTask);
                mainMachdas.guiTaskAdded(tmpTask);
            }
		}
	}
	
	class DelTaskListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// With an empty selection the listener does nothing, not even ask.
			if (((IStructuredSelection)tableViewer.getSelection()).size() > 0) {
				if (mainMachdas.getConfiguration().confirmDelete == true) {
					String msg;
					// Example: three selected rows produce the question "Ausgewählte 3 Einträge
					// endgültig löschen?"; one row gives the singular text.
					if (((IStructuredSelection)tableViewer.getSelection()).size() == 1) {
						msg = "Ausgewählten Eintrag endgültig löschen?";
					} else {
		        msg = new StringBuffer("Ausgewählte ")
					    .append(((IStructuredSelection)tableViewer.getSelection()).size())
					    .append(" Einträge endgültig löschen?").toString();
					}
					// Only "yes" proceeds; "no" or closing the box cancels the whole delete.
					if (yesNoBox(msg, "Einträge löschen") != Machdas.YES) return;
				}
				// Reached only if confirmation is turned off or the user answered yes.
				Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
				while (iterator.hasNext()) {
					Task task = (Task)iterator.next();
					// Each task is first removed from the shown list and then reported to Machdas,
					// one task at a time.
					taskList.removeTask(task);
					mainMachdas.guiTaskRemoved(task);
				}
				return;
			}
		}
	}

	class ReactivateTaskListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Reactivated tasks leave the displayed list at once; Machdas is told about each task
			// after its removal.
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (iterator.hasNext()) {
				Task task = (Task)iterator.next();
				taskList.removeTask(task);
				mainMachdas.guiTaskReactivated(task);
			}
		}
	}

	class EditTaskListener implements SelectionListener, IDoubleClickListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			doit();
		}
		public void doubleClick(DoubleClickEvent event) {
			doit();
		}

		/**
		 * Opens a separate edit dialog for every selected task, so selecting four rows opens four
		 * dialogs; with no selection nothing happens.
		 */
		public void doit() {
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			if (iterator.hasNext()) {
				while (iterator.hasNext()) {
					Task task = (Task)iterator.next();
					new GuiEditTask(thisGui, task);
				}
			}
		}
	}

	class CompleteTaskListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (iterator.hasNext()) {
				Task task = (Task)iterator.next();
				// Machdas decides per task: a true result keeps the task in the shown list and
				// redraws its row, a false result removes it from the shown list.
				if (mainMachdas.guiTaskCompleted(task))
					taskList.taskChanged(task);
				else
					taskList.removeTask(task);
			}
		}
	}

    class CompleteTaskNoRepeatCheckListener implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent e) {}
        public void widgetSelected(SelectionEvent e) {
            Iterator iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
            while (iterator.hasNext()) {
                Task task = (Task)iterator.next();
                // Unlike the plain complete action, each task here is removed from the shown list
                // whatever Machdas does with it.
                mainMachdas.guiTaskCompletedNoRepeatCheck(task);
                    taskList.removeTask(task);
            }
        }
    }

	class EditCategoryListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// The editor gets the current categories; it returns its changes through
			// changeCategories.
			new GuiEditCategories(thisGui, mainMachdas.getCategories());
		}
	}
	
	class StoreFiltersListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Stores the selected indices, not the texts, so they only stay meaningful while the
			// priority and type lists keep the same order; create() restores them with select.
			mainMachdas.getConfiguration().filterPriority = comboPrio.getSelectionIndex();
			mainMachdas.getConfiguration().filterType = comboType.getSelectionIndex();
			// Index 0 is the "alle" entry and is stored as null, the same meaning the filter
			// listener uses.
			if (comboCategory.getSelectionIndex() == 0)
				mainMachdas.getConfiguration().filterCategory = null;
			else
				mainMachdas.getConfiguration().filterCategory = comboCategory.getText();
			// The flag marks the configuration as changed; the values reach storage only when the
			// configuration is saved later.
			mainMachdas.getConfiguration().needsSave = true;
			infoBox("Ihre derzeitigen Filtereinstellungen werden bei Programmende gespeichert.");
		}
	}
	
	class StoreSizeListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
            // Window size and position are read from the shell as they are now, in pixels.
            mainMachdas.getConfiguration().tableColumnWidth = columnWidth.clone();
            mainMachdas.getConfiguration().mainWindowWidth = shell.getSize().x;
            mainMachdas.getConfiguration().mainWindowHeight = shell.getSize().y;
            mainMachdas.getConfiguration().mainWindowXPos = shell.getLocation().x;
            mainMachdas.getConfiguration().mainWindowYPos = shell.getLocation().y;
            
			// The current widths are copied from the widgets into columnWidth; columns whose width
			// does not depend on the view go straight to their own slot.
			columnWidth[ICON] = column[ICON].getWidth();
			columnWidth[TITLE] = column[TITLE].getWidth();
			columnWidth[CATEGORY] = column[CATEGORY].getWidth();
            columnWidth[UNTIL] = column[UNTIL].getWidth();
            columnWidth[PRIORITY] = column[PRIORITY].getWidth();
            // The visible widths of the "from" and "completed" columns belong to the slots of the
            // current view. Example: with addTaskAllowed true, the "from" width goes to slot 3 and
            // the "completed" width to slot 8; otherwise to slots 7 and 6.
            if (addTaskAllowed == true) {
                columnWidth[FROM] = column[FROM].getWidth();
                columnWidth[NOCOMPLETED] = column[COMPLETED].getWidth();
            } else {
                columnWidth[NOFROM] = column[FROM].getWidth();
                columnWidth[COMPLETED] = column[COMPLETED].getWidth();
            }
            // A clone is stored, so the configuration keeps its own copy independent of later
            // changes to columnWidth.
            mainMachdas.getConfiguration().tableColumnWidth = columnWidth.clone();
            mainMachdas.getConfiguration().needsSave = true;
            infoBox("Ihre derzeitigen Fenstereinstellungen werden bei Programmende gespeichert.");
        }
	}
	
	class PreferencesListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			new GuiPreferences(thisGui, mainMachdas.getConfiguration());
		}
	}
	
	/* -------------------------------------------------- */
	
	public Vector getTasks() {
		// Returns the list's own vector, so changes made by the caller go straight into the
		// displayed list.
		return taskList.getTasks();
	}
	
	/**
	 * After the list content is replaced, refreshTable lets the table pick up the new tasks.
	 */
	public void setTasks(Vector sVector) {
		taskList.setTasks(sVector);
		refreshTable();
	}
	
	public TaskPriorities getPriorities() {
		return mainMachdas.getPriorities();
	}
	
	/**
	 * Offers the priority names only for the priority column; any other property gets an empty
	 * array.
	 */
	public String[] getPrioChoices(String property) {
		if (PRIORITY_COLUMN.equals(property)) {
			return mainMachdas.getPriorities().getPriorityArray();
		}
		return new String[] {};
	}
	
	/**
	 * Teilt dem Menue mit, ob noch neue Taetigkeiten angelegt werden duerfen,
	 * die Variable addTaskAllowed wird gesetzt; ausserdem werden die Spaltenbreiten
	 * der Spalten "ab" und "Abgeschlossen am" fuer die jeweilige Ansicht gewechselt
	 * @param shouldWork gibt an, ob neue Taetigkeiten angelegt werden duerfen oder nicht
	 * @param initial gibt an ob dies der erste Aufruf der Funktion waehrend der Initialisierung ist
	 */
    protected void enableAddTask(boolean shouldWork, boolean initial) {
        // Does nothing if the state is unchanged, unless this is the first call during setup; that
        // avoids saving the same widths twice over each other.
        if ((addTaskAllowed != shouldWork) || (initial == true)) {
            addTaskAllowed = shouldWork;

            // Die Schaltflaechen, mit denen man Taetigkeiten neu anlegen, abschliessen
            // oder reaktivieren kann:
            taskAddItem.setEnabled(shouldWork);
            // Adding and completing are enabled together; reactivating gets the opposite state, in
            // the menu and in the context menu. Edit and delete stay enabled in every view.
            taskCompleteItem.setEnabled(shouldWork);
            taskCompleteNoRepeatCheckItem.setEnabled(shouldWork);
            taskReactivateItem.setEnabled(!shouldWork);
            addButton.setEnabled(shouldWork);
            completeButton.setEnabled(shouldWork);
            contextTaskReactivateItem.setEnabled(!shouldWork);
            contextTaskCompleteItem.setEnabled(shouldWork);
            contextTaskCompleteNoRepeatCheckItem.setEnabled(shouldWork);
            
            // Beschriftung und Breiten der Spalten:
            if (shouldWork == true) {
                // Before switching to the widths of the new view, the current widths are saved
                // into the slots of the view being left, except on the first call, when the
                // widgets only hold the creation widths. Example: switching to the other view
                // stores the "from" width in slot 7 and the "completed" width in slot 6, then
                // shows slots 3 and 8.
                column[COMPLETED].setText("zuletzt durchgeführt");
                if (initial == false) {
                    columnWidth[NOFROM] = column[FROM].getWidth();
                }
                column[FROM].setWidth(columnWidth[FROM]);
                if (initial == false) {
                    columnWidth[COMPLETED] = column[COMPLETED].getWidth();
                }
                column[COMPLETED].setWidth(columnWidth[NOCOMPLETED]);
            } else {
                // The mirror case: the widths of the view being left go into slots 3 and 8, and
                // slots 7 and 6 are shown.
                column[COMPLETED].setText("Abgeschlossen am");
                if (initial == false) {
                    columnWidth[FROM] = column[FROM].getWidth();
                }
                column[FROM].setWidth(columnWidth[NOFROM]);
                if (initial == false) {
                    columnWidth[NOCOMPLETED] = column[COMPLETED].getWidth();
                }
                column[COMPLETED].setWidth(columnWidth[COMPLETED]);
            }
        }
    }

	/**
	 * The new categories are stored in Machdas first, because both combos below read their items
	 * from there.
	 */
	public void changeCategories(TaskCategories newCat) {
		mainMachdas.setCategories(newCat);
		comboCategory.setEnabled(false);
		// The shown text is read before setItems clears the combo.
		String tmpString = comboCategory.getText();
		comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
		// The "all" entry goes back to index 0, so that index 0 keeps its meaning of no category
		// filter.
		comboCategory.add("Alle", 0);
		comboCategory.setText(tmpString);
		comboCategory.select(0);
		comboCategory.setEnabled(true);
		// The table's category editor is deactivated while its items change, so an open editor
		// does not keep the old list.
		comboCategoryTable.deactivate();
		comboCategoryTable.setItems(mainMachdas.getCategories().getCategoryArray());
		comboCategoryTable.activate();
		comboCategory.setEnabled(true);
		// The filter is reset to all categories, matching the combo selection of index 0.
		mainMachdas.guiFilterCategoryChange(null);
	}
	
	protected void saveConfiguration() {
		mainMachdas.guiSaveConfiguration();
	}
	
	/**
	 * Returns a fixed-size list view of the column names in column order.
	 */
	protected List getColumnNames() {
		return Arrays.asList(columnNames);
	}
	
	public void taskChanged(Task task) {
		taskList.taskChanged(task);
	}
	
	/**
	 * refreshTable veranlasst ein Refresh der Anzeige
	 */
	public void refreshTable() {
	    // The refresh goes through the task list rather than the viewer directly, so whoever
	    // listens to the list sees the change too.
	    taskList.allTasksChanged();
	}
	
	/**
	 * resetView setzt Filter und Listenauswahl auf die Standardwerte zurueck
	 */
	public void resetView() {
	    // Only the widgets are reset; nothing is sent to Machdas here, so the caller must make the
	    // model match these defaults.
	    comboType.select(0);
	    comboPrio.select(0);
	    comboCategory.select(0);
	    listChoices[0].setSelection(true);
	    listChoices[1].setSelection(false);
	    listChoices[2].setSelection(false);
	}
	
	public void changeName(String filename) {
		// A null name leaves the title without a file name; otherwise one space separates the
		// program name from the file name.
		if (filename == null)
			filename = "";
		else
			filename = new StringBuffer(" ").append(filename).toString();
		shell.setText(new StringBuffer("Machdas 1.0").append(filename).toString());
	}

	protected void timerNewDay() {
        // syncExec runs the update on the SWT user interface thread and blocks the calling thread
        // until it has finished, so this can be called from a thread that may not touch widgets.
        display.syncExec(new Runnable() {
            public void run() {
	    		 mainMachdas.guiChangeTasks();
            }
	    });
	}
	
	public void closeEditWindows() {
		GuiEditTask.CloseAll();
		GuiEditCategories.CloseAll();
	}
    
	/**
	 * Leitet Beendigung des Programms im GUI-Thread ein,
	 * sofern das Display noch nicht freigegeben ist.
	 */
	protected boolean callGuiShutdownExit() {
		// Once the display is disposed, no code can be run on the user interface thread any more;
		// the false result tells the caller that the shutdown did not take place here.
		if (!display.isDisposed()) {
	        display.syncExec(new Runnable() {
	            public void run() {
	        		 mainMachdas.guiShutdownExit();
	            }
        	});
			return true;
		} else {
			return false;
		}
	}
	
	/* ------------------ Dialoge ------------------ */
	
	public String LoadDialog() {
		// The open dialog starts without a proposed file name.
		return FileDialog(null ,SWT.OPEN);
	}
	
	public String SaveDialog(String filename) {
		return FileDialog(filename ,SWT.SAVE);
	}
	
	/**
	 * A temporary shell serves as dialog parent and is disposed when the dialog returns. The
	 * result is the chosen path, or null if the user cancelled.
	 */
	protected String FileDialog(String filename, int style) {
		Shell shell = new Shell();
		FileDialog dialog = new FileDialog(shell, style);
		dialog.setFilterNames(new String [] {"Tätigkeitslisten (*.nm)", "Alle Dateien (*.*)"});
		dialog.setFilterExtensions(new String [] {"*.nm", "*.*"});
		dialog.setFileName(filename);
		// open() blocks until the user closes the dialog.
		String path = dialog.open();
		shell.dispose();
		return path;
	}

    /**
     * Works like FileDialog, always as a save dialog, but chooses the file filters by export type.
     * The result is null if the user cancels.
     */
    public String ExportDialog(String filename, int exportType) {
        Shell shell = new Shell();
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        // The HTML types are the lowest; every other type gets the text filters.
        if (exportType <= Machdas.HTMLDETAIL) {
            dialog.setFilterNames(new String [] {"HTML-Dateien (*.html)", "HTML-Dateien (*.htm)", "Alle Dateien (*.*)"});
            dialog.setFilterExtensions(new String [] {"*.html", "*.htm", "*.*"});
        } else {
            dialog.setFilterNames(new String [] {"Text-Dateien (*.txt)", "Alle Dateien (*.*)"});
            dialog.setFilterExtensions(new String [] {"*.txt", "*.*"});
        }
        dialog.setFileName(filename);
        String path = dialog.open();
        shell.dispose();
        return path;
    }
	
	/**
	 * schickt eine Warnmeldung an den User
	 */
	public void warningBox(String message) {
		// Each box gets its own temporary parent shell, which is disposed once the user has closed
		// the box.
		Shell parent = new Shell();
		MessageBox popup = new MessageBox(parent, SWT.ICON_WARNING | SWT.OK);
		popup.setText("Machdas");
		popup.setMessage(message);
		popup.open();
		parent.dispose();
	}
	
	/**
	 * schickt eine Information an den User
	 */
	public void infoBox(String message) {
		Shell parent = new Shell();
		MessageBox popup = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
		popup.setText("Machdas");
		popup.setMessage(message);
		popup.open();
		parent.dispose();
	}
	
	/**
	 * schickt eine Dialogbox mit "ja", "nein" und "abbrechen" an den User
	 * 0 bedeutet: "abbrechen" gedrückt
	 * 1 bedeutet: "ja" gedrückt
	 * 2 bedeutet: "nein" gedrückt
	 */
	public int messageBox(String message, String title) {
		// The box is modal to the main shell. Yes, no and cancel map to the Machdas constants;
		// closing the box in any other way also counts as cancel.
		MessageBox messageDialog = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL);
		messageDialog.setText(title);
		messageDialog.setMessage(message);
		int choice = messageDialog.open();
		// Example: pressing "nein" makes open() return SWT.NO, which becomes Machdas.NO.
		switch (choice) {
		case SWT.YES: choice = Machdas.YES;
					  break;
		case SWT.NO:  choice = Machdas.NO;
					  break;
		default:      choice = Machdas.CANCEL;
		}
        return choice;
	}
	
	/**
	 * schickt eine Dialogbox an den User, bei der man auf "ja" oder "nein" druecken kann
	 * 0 bedeutet: keine Auswahl
	 * 1 bedeutet: "ja" gedrückt
	 * 2 bedeutet: "nein" gedrückt
	 */
	public int yesNoBox(String message, String title) {
		// Only yes and no buttons are shown; any other return value, such as closing the box
		// without choosing, becomes Machdas.CANCEL, so callers that check for YES treat it as no.
		MessageBox messageDialog = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		messageDialog.setText(title);
		messageDialog.setMessage(message);
		// open() blocks until the user answers and returns the SWT constant of the pressed button.
		int choice = messageDialog.open();
        switch (choice) {
        case SWT.YES: choice = Machdas.YES;
                      break;
        case SWT.NO:  choice = Machdas.NO;
                      break;
        default:      choice = Machdas.CANCEL;
        }
        return choice;
    }

}
