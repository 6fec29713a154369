package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class GuiAbout {

	/**
	 * Static slot holding the one open About window; it is cleared only when that window's shell
	 * is disposed.
	 */
	private static GuiAbout active;

	//--w-i-d-g-e-t-s----------------------------------------------------------

	Shell shell;

	//--l-o-k-a-l---r-e-s-s-o-u-r-c-e-n----------------------------------------
	private Display display;

//-------------------------------------------------------------------------------------------
	/**
	 * Die Konstruktor-Methode.
	 */
	public GuiAbout(GUI gui) {
		// A second call while a window is open builds nothing and just focuses the existing one,
		// so at most one About shell exists at a time.
		if (active == null) {
			active = this;

			// Lokalen Referenzen setzen
			this.display = gui.display;

			// Das Fenster
			shell = new Shell(display, SWT.BORDER | SWT.TITLE);
			// This Image is created per window and disposed with the window's shell.
			Image logo = new Image(display, GuiAbout.class.getResourceAsStream("images/MachdasLogo150.png"));

			// Eigenschaften des Fensters
			shell.setImage(gui.icon);
			shell.setText("über Machdas ");

			// Farbe
			shell.setBackground(display.getSystemColor(SWT.COLOR_WHITE));

			// Layout des GUI's
			FormLayout layout = new FormLayout();
			shell.setLayout(layout);
			// Disposal by any route, OK button or close, frees the logo and clears the static slot
			// so the next call opens a fresh window.
			shell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					logo.dispose();
					disposeThis();
				}
			});
			
			Label label0 = new Label(shell, SWT.NO_BACKGROUND);
			label0.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			label0.setImage(logo);
			
			Label label1 = new Label(shell, SWT.NONE);
			label1.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			label1.setText("Version 1.0");
			
			Label label2 = new Label(shell, SWT.NONE);
			label2.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			label2.setText("Ein Programm von");
			
			Label label3 = new Label(shell, SWT.NONE);
			label3.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			label3.setText("Max Mustermann");
			
			Button button = new Button(shell, SWT.CENTER | SWT.PUSH);
			button.setText("OK");
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					shell.dispose();
				}
			});
			
			//label1	top: label0.bottom, left: -/5, right: -/5
			//label2	top: label1.bottom, left: -/5
			//label3	top: label2.bottom, left: -/5, right: -/5
			//button		top: label3.bottom, right: -/0
			FormData formData = new FormData();
			// Attached with no offset, so label1 sits directly under the logo; label0 itself has
			// no layout data and defaults to the top-left corner.
			formData.top = new FormAttachment(label0);
			formData.left = new FormAttachment(0, 5);
			// The offset of +5 at 100 percent pushes the right edge 5 pixels past the shell's
			// inner edge rather than inset from it.
			formData.right = new FormAttachment(100, 5);
			label1.setLayoutData(formData);
			label1.setAlignment(SWT.CENTER);
			
			formData = new FormData();
			formData.top = new FormAttachment(label1, 5);
			formData.left = new FormAttachment(0, 5);
			label2.setLayoutData(formData);
			
			formData = new FormData();
			formData.top = new FormAttachment(label2);
			formData.left = new FormAttachment(0, 5);
			formData.right = new FormAttachment(100, 5);
			label3.setLayoutData(formData);
			label3.setAlignment(SWT.CENTER);
			
			formData = new FormData();
			formData.top = new FormAttachment(label3);
			formData.right = new FormAttachment(100, 0);
			button.setLayoutData(formData);

			// anzeigen
			shell.pack();
			shell.open();
		} else {
			//Das About-Fenster darf jeweils nur einmal vorhanden sein
			active.setFocus();
		}
	}

	private void setFocus() {
		shell.setFocus();
	}

	/**
	 * Package-private final hook for the dispose listener; it only resets the static reference and
	 * frees nothing.
	 */
	final void disposeThis() {
		active = null;
	}
}
