/*
 * Shows the user-editable settings of a Configuration as check boxes plus a file name field, at
 * most one window at a time, and writes them back only on OK. Each check is placed below
 * lastControl by createCheck, which then moves lastControl to it, so creation order is the visual
 * order from top to bottom. OK runs store, which copies every widget into the configuration, has
 * the GUI save it and redraws the table; Cancel or closing the window leaves the configuration
 * untouched. The static active field, cleared by a dispose listener, keeps a second window from
 * opening.
 */
package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Fenster mit den Einstellungen, die der Anwender veraendern kann.
 */
public class GuiPreferences {

	/**
	 * Das eine offene Fenster; es wird beim Schliessen wieder freigegeben.
	 */
	private static GuiPreferences active;

	private GUI gui;
	private Configuration configuration;
	private Shell shell;
	private Button loadAtStart;
	private Text filename;
	private Button saveAtExit;
	private Button addTaskDialog;
	private Button loadFiltersAtStart;
	private Button loadWindowSize;
	private Button colorTableEntries;
	private Button confirmDelete;
	private Button launchBrowserAfterHtmlExport;
	private Button saveConfigurationInHomeDir;
	/** das zuletzt angeordnete Element, unter das das naechste kommt */
	private Control lastControl;

	public GuiPreferences(GUI gui, Configuration configuration) {
		// Das Fenster darf jeweils nur einmal vorhanden sein
		if (active != null) {
			// A second call only focuses the open window; this object never gets widgets.
			active.shell.setFocus();
			return;
		}
		active = this;
		this.gui = gui;
		this.configuration = configuration;

		shell = new Shell(gui.display);
		shell.setText("Konfiguration");
		shell.setImage(gui.icon);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		shell.setLayout(layout);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Cleared on OK, Cancel or closing the window, so the next call opens a fresh one.
				active = null;
			}
		});

		// lastControl is still null here, so this check starts the chain.
		loadAtStart = createCheck("Diese Tätigkeitsliste beim Start laden:", configuration.loadAtStart);
		filename = new Text(shell, SWT.BORDER);
		// A null file name leaves the field empty; store later writes back whatever text the field
		// holds, including an empty string.
		if (configuration.filename != null)
			filename.setText(configuration.filename);
		// The field is 300 pixels wide, indented 20 below its check box and stretched to the right
		// edge.
		FormData formData = new FormData(300, SWT.DEFAULT);
		formData.top = new FormAttachment(lastControl, 5);
		formData.left = new FormAttachment(0, 20);
		formData.right = new FormAttachment(100, 0);
		filename.setLayoutData(formData);
		// Set by hand, because the text field does not go through createCheck.
		lastControl = filename;
		saveAtExit = createCheck("Veränderte Tätigkeitsliste beim Beenden ohne Nachfrage speichern",
				configuration.saveAtExit);
		addTaskDialog = createCheck("Neue Tätigkeiten im Fenster bearbeiten", configuration.addTaskDialog);
		loadFiltersAtStart = createCheck("Gespeicherte Filtereinstellungen beim Start verwenden",
				configuration.loadFiltersAtStart);
		loadWindowSize = createCheck("Gespeicherte Fenstergröße beim Start verwenden", configuration.loadWindowSize);
		colorTableEntries = createCheck("Überfällige Tätigkeiten rot anzeigen", configuration.colorTableEntries);
		confirmDelete = createCheck("Löschen bestätigen", configuration.confirmDelete);
		launchBrowserAfterHtmlExport = createCheck("HTML-Export im Browser öffnen",
				configuration.launchBrowserAfterHtmlExport);
		saveConfigurationInHomeDir = createCheck("Konfiguration im Benutzerverzeichnis speichern",
				configuration.saveConfigurationInHomeDir || configuration.isConfigurationInHomeDir());

		Button cancelButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		cancelButton.setText("Abbrechen");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		Button okButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		okButton.setText("OK");
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				store();
				shell.dispose();
			}
		});
		formData = new FormData();
		// Both buttons sit 10 pixels below the last check box, with OK placed to the left of
		// Cancel.
		formData.top = new FormAttachment(lastControl, 10);
		formData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lastControl, 10);
		formData.right = new FormAttachment(cancelButton, -5);
		okButton.setLayoutData(formData);

		shell.pack();
		shell.open();
	}

	/**
	 * Erzeugt ein Auswahlfeld unter dem zuletzt angeordneten Element.
	 */
	private Button createCheck(String text, boolean selected) {
		Button check = new Button(shell, SWT.CHECK);
		check.setText(text);
		check.setSelection(selected);
		FormData formData = new FormData();
		// Each check sits flush with the left edge, 5 pixels below the previous element.
		formData.top = new FormAttachment(lastControl, 5);
		formData.left = new FormAttachment(0, 0);
		check.setLayoutData(formData);
		// Advances the chain so the next element goes below this one.
		lastControl = check;
		return check;
	}

	/**
	 * Schreibt die Einstellungen in die Konfiguration, sichert sie und zeigt die Tabelle neu an.
	 */
	private void store() {
		// Runs only on OK, and every field is overwritten, including those the user left
		// untouched.
		configuration.loadAtStart = loadAtStart.getSelection();
		configuration.filename = filename.getText();
		configuration.saveAtExit = saveAtExit.getSelection();
		configuration.addTaskDialog = addTaskDialog.getSelection();
		configuration.loadFiltersAtStart = loadFiltersAtStart.getSelection();
		configuration.loadWindowSize = loadWindowSize.getSelection();
		configuration.colorTableEntries = colorTableEntries.getSelection();
		configuration.confirmDelete = confirmDelete.getSelection();
		configuration.launchBrowserAfterHtmlExport = launchBrowserAfterHtmlExport.getSelection();
		configuration.saveConfigurationInHomeDir = saveConfigurationInHomeDir.getSelection();
		// Saves first, then refreshes, so settings the label provider reads, such as
		// colorTableEntries, take effect at once.
		gui.saveConfiguration();
		gui.refreshTable();
	}
}
