/*
 * Opens a window, at most one at a time, where the categories are edited as a copy held in the
 * list widget. Add and Remove change only that widget; OK builds a new TaskCategories from its
 * items and hands it to gui.changeCategories, while Cancel just closes. The static active field
 * holds the open window, and a dispose listener clears it so that CloseAll and later constructor
 * calls work.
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Fenster zum Bearbeiten der Kategorien.
 */
public class GuiEditCategories {

	/**
	 * Das eine offene Fenster; es wird beim Schliessen wieder freigegeben.
	 */
	private static GuiEditCategories active;

	private GUI gui;
	private Shell shell;
	private List categoryList;
	private Text categoryText;

	public GuiEditCategories(GUI gui, TaskCategories categories) {
		// Das Fenster darf jeweils nur einmal vorhanden sein
		if (active != null) {
			// A second constructor call only focuses the existing window; the new object never
			// gets widgets and goes unused.
			active.shell.setFocus();
			return;
		}
		active = this;
		this.gui = gui;

		shell = new Shell(gui.display);
		shell.setText("Kategorien bearbeiten");
		shell.setImage(gui.icon);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		shell.setLayout(layout);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Cleared however the shell goes away: through OK, Cancel, CloseAll or the
				// window's close box.
				active = null;
			}
		});

		categoryList = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		// The list is filled from categories once, and later edits don't touch that object.
		categoryList.setItems(categories.getCategoryArray());
		categoryText = new Text(shell, SWT.BORDER);
		categoryText.setTextLimit(40);

		Button addButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		addButton.setText("Hinzufügen");
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Blank input and names already in the list (exact match) are ignored, but the
				// field is cleared in every case.
				String name = categoryText.getText().trim();
				if (name.length() > 0 && categoryList.indexOf(name) < 0)
					categoryList.add(name);
				categoryText.setText("");
			}
		});
		Button removeButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		removeButton.setText("Entfernen");
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With no selection the index is -1, and nothing is removed.
				if (categoryList.getSelectionIndex() >= 0)
					categoryList.remove(categoryList.getSelectionIndex());
			}
		});
		Button okButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		okButton.setText("OK");
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Keeps the list order; addCategory also skips empty or repeated names.
				TaskCategories newCategories = new TaskCategories();
				for (String category : categoryList.getItems())
					newCategories.addCategory(category);
				// The window closes only after the GUI has taken the new categories.
				GuiEditCategories.this.gui.changeCategories(newCategories);
				shell.dispose();
			}
		});
		Button cancelButton = new Button(shell, SWT.PUSH | SWT.CENTER);
		cancelButton.setText("Abbrechen");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});

		// Liste links, daneben Eingabefeld und Knoepfe untereinander, unten OK / Abbrechen
		FormData formData = new FormData(160, 200);
		// The list is fixed at 160 by 200 in the top left, and the text field, Add and Remove are
		// stacked to its right and stretched to the right edge. Below the list, Cancel sits at the
		// right edge with OK 5 pixels to its left.
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		categoryList.setLayoutData(formData);
		formData = new FormData(120, SWT.DEFAULT);
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(categoryList, 5);
		formData.right = new FormAttachment(100, 0);
		categoryText.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(categoryText, 5);
		formData.left = new FormAttachment(categoryList, 5);
		formData.right = new FormAttachment(100, 0);
		addButton.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(addButton, 5);
		formData.left = new FormAttachment(categoryList, 5);
		formData.right = new FormAttachment(100, 0);
		removeButton.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(categoryList, 5);
		formData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(categoryList, 5);
		formData.right = new FormAttachment(cancelButton, -5);
		okButton.setLayoutData(formData);

		shell.pack();
		shell.open();
	}

	/**
	 * Schliesst ein offenes Fenster.
	 */
	public static void CloseAll() {
		// Disposing fires the dispose listener, which resets active to null.
		if (active != null)
			active.shell.dispose();
	}
}
