package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Startet Machdas, wie es main tut, in einem eigenen Display-Thread unter Xvfb und bedient
 * seine Widgets in diesem Thread. Arbeitsverzeichnis und user.home liegen unter target/
 * (siehe pom.xml), so wird keine echte Konfiguration beruehrt.
 */
abstract class MachdasTest {
	/**
	 * The pom points these to folders under target/, so the program's files land there.
	 */
	static final File WORK = new File(System.getProperty("user.dir"));
	static final File HOME = new File(System.getProperty("user.home"));
	static final Date TODAY = Util.getToday();

	Machdas machdas;
	GUI gui;
	Display display;
	Thread uiThread;

	@BeforeEach
	void prepareFolders() throws IOException {
		// gilt fuer alle Taetigkeiten der JVM, im Programm ist es ein Lauf
		Task.resetChanged();
		// Both configuration files are removed so each test starts only from what start() writes.
		HOME.mkdirs();
		new File(HOME, ".machdas.conf").delete();
		new File(WORK, "machdas.conf").delete();
		File export = new File(WORK, "export");
		export.mkdirs();
		// The templates are copied fresh before every test, replacing copies an earlier test left.
		for (File template : new File(System.getProperty("machdas.basedir"), "export").listFiles())
			Files.copy(template.toPath(), new File(export, template.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterEach
	void stopProgram() throws InterruptedException {
		// Disposing must run on the UI thread; the join lets the next test create its own display.
		if (uiThread != null && uiThread.isAlive() && gui != null) {
			display.syncExec(() -> gui.dispose());
			uiThread.join(10000);
		}
	}

	/** Konfiguration, wie sie das Programm in ./machdas.conf sichert */
	static Configuration configuration() {
		Configuration configuration = new Configuration();
		// With both off, deleting and "Hinzufügen" open no dialog a test would have to answer.
		configuration.confirmDelete = false;
		configuration.addTaskDialog = false;
		return configuration;
	}

	static void writeConfiguration(Configuration configuration, File file) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(configuration);
		}
	}

	/** Schreibt eine Taetigkeitsliste im Format von Machdas.saveDataFile */
	static void writeData(File file, Vector<Task> current, Vector<Task> completed, TaskCategories categories)
			throws IOException {
		// The order is the one Machdas reads: current tasks, completed tasks, categories.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(current);
			out.writeObject(completed);
			out.writeObject(categories);
		}
	}

	static Task task(String title, int untilInDays) {
		Task task = new Task(title);
		// Negative days give a due date in the past.
		task.setUntil(Util.dateAdd(TODAY, untilInDays));
		return task;
	}

	/**
	 * Schreibt die Konfiguration nach ./machdas.conf (null: die vorhandene Datei bleibt), startet
	 * das Programm und wartet, bis das Hauptfenster bedient werden kann; ohne Konfigurationsdatei
	 * bestaetigt es die Warnung.
	 */
	void start(Configuration configuration) throws Exception {
		if (configuration != null)
			writeConfiguration(configuration, new File(WORK, "machdas.conf"));
		CompletableFuture<Machdas> started = new CompletableFuture<>();
		uiThread = new Thread(() -> {
			try {
				// faengt nur die Instanz ab, die der Konstruktor vor der Anzeige benutzt
				new Machdas() {
					protected void guiChangeTasks() {
						started.complete(this);
						super.guiChangeTasks();
					}
				};
			} catch (Throwable e) {
				started.completeExceptionally(e);
			}
		});
		uiThread.start();
		// Without a configuration file the program shows a warning before its own event loop runs.
		if (!new File(WORK, "machdas.conf").exists()) {
			waitForDisplay();
			// die Warnung laeuft vor der Ereignisschleife des Programms; in der des Dialogs laufen
			// asyncExec erst, wenn SWT dort seinen Leerlauf-Aufruf eingerichtet hat
			Answer answer = new Answer("GtkMessageDialog", SWT.OK, null);
			// Up to 150 rounds of 200 ms, about 30 seconds; the answer is queued again in every
			// round until it has responded.
			for (int wait = 0; wait < 150 && !answer.done.await(200, TimeUnit.MILLISECONDS); wait++)
				display.asyncExec(answer);
			assertTrue(answer.done.getCount() == 0, "keine Warnung");
		}
		// started completes in guiChangeTasks, which can come before the window is shown.
		machdas = started.get(30, TimeUnit.SECONDS);
		gui = machdas.gui;
		display = gui.display;
		// This syncExec returns only once an event loop of the program runs.
		ui(() -> shell().isVisible());
	}

	private void waitForDisplay() throws InterruptedException {
		// Up to 300 tries of 100 ms, 30 seconds, until the UI thread has created its display.
		for (int wait = 0; wait < 300 && display == null; wait++) {
			display = Display.findDisplay(uiThread);
			Thread.sleep(100);
		}
		assertNotNull(display);
	}

	<T> T ui(Callable<T> action) {
		// The arrays carry the result and the failure out of the lambda; checked exceptions come
		// back wrapped.
		Object[] result = new Object[1];
		RuntimeException[] failure = new RuntimeException[1];
		display.syncExec(() -> {
			try {
				result[0] = action.call();
			} catch (Exception e) {
				failure[0] = new RuntimeException(e);
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	void run(Runnable action) {
		display.syncExec(action);
	}

	/**
	 * Loest eine Aktion aus, die eine Meldung (MessageBox) oeffnet, und drueckt deren Knopf
	 * (SWT.OK, SWT.YES, SWT.NO, SWT.CANCEL: so nennt SWT die Antworten ihrer Knoepfe).
	 */
	void withMessage(Runnable action, int response) throws Exception {
		answer(action, new Answer("GtkMessageDialog", response, null));
	}

	/**
	 * Loest eine Aktion aus, die den Dialog zum Waehlen einer Datei oeffnet, waehlt darin die
	 * Datei und drueckt den Knopf zum Oeffnen bzw. Speichern.
	 */
	void withDialog(Runnable action, File file) throws Exception {
		answer(action, new Answer("GtkFileChooserDialog", -3 /* GTK_RESPONSE_ACCEPT */, file));
	}

	/**
	 * Die Aktion laeuft wie ein Ereignis aus einem Zeitgeber; auch in der Ereignisschleife des
	 * Dialogs, den sie oeffnet, laufen Zeitgeber, so auch die Antwort. Danach wartet der Test,
	 * bis die Aktion fertig ist (syncExec liefen schon waehrend des Dialogs).
	 */
	private void answer(Runnable action, Answer answer) throws InterruptedException {
		CountDownLatch finished = new CountDownLatch(1);
		run(() -> {
			// The action runs at 1 ms and opens the dialog; the answer at 100 ms finds it or
			// schedules itself again.
			display.timerExec(100, answer);
			display.timerExec(1, () -> {
				action.run();
				finished.countDown();
			});
		});
		// The answer must come first, because the action stays blocked in the dialog until the
		// dialog is answered.
		assertTrue(answer.done.await(30, TimeUnit.SECONDS), "kein Dialog");
		assertTrue(finished.await(30, TimeUnit.SECONDS));
	}

	/**
	 * Beantwortet den offenen Dialog des Systems dieser GTK-Art; ist noch keiner offen, versucht sie
	 * es spaeter wieder.
	 */
	class Answer implements Runnable {
		final String type;
		final int response;
		final File file;
		final CountDownLatch done = new CountDownLatch(1);
		int shown;

		Answer(String type, int response, File file) {
			this.type = type;
			this.response = response;
			this.file = file;
		}

		public void run() {
			// A copy still queued after the response does nothing.
			if (done.getCount() == 0)
				return;
			long dialog = 0;
			long windows = GTK.gtk_window_list_toplevels();
			// If several visible toplevels of this type exist, the last one in the list is taken.
			for (int index = 0; index < OS.g_list_length(windows); index++) {
				long window = OS.g_list_nth_data(windows, index);
				if (type.equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))
						&& GTK.gtk_widget_get_visible(window))
					dialog = window;
			}
			// Only the list is freed; the windows in it still belong to GTK.
			OS.g_list_free(windows);
			if (dialog == 0) {
				display.timerExec(100, this);
				return;
			}
			// ein Dateidialog liest den Ordner der gewaehlten Datei erst ein
			// beim Oeffnen wird die Datei gewaehlt, beim Speichern Ordner und Name
			if (file != null && shown++ == 0) {
				if (file.exists())
					GTK3.gtk_file_chooser_set_uri(dialog, Converter.javaStringToCString(file.toURI().toString()));
				else {
					GTK3.gtk_file_chooser_set_current_folder_uri(dialog,
							Converter.javaStringToCString(file.getParentFile().toURI().toString()));
					GTK.gtk_file_chooser_set_current_name(dialog, Converter.javaStringToCString(file.getName()));
				}
			}
			// Rounds 1 to 4 wait 100 ms each, so a file dialog responds in the fifth, about 400 ms
			// after the file was set; without a file it responds at once.
			if (shown > 0 && shown < 5) {
				display.timerExec(100, this);
				return;
			}
			// The response signal ends the dialog's run as the matching button would.
			OS.g_signal_emit_by_name(dialog, Converter.javaStringToCString("response"), response);
			done.countDown();
		}
	}

	Shell shell() {
		return gui.tableViewer.getTable().getShell();
	}

	/** Sucht ein Widget mit dieser Beschriftung */
	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			// Depth-first: a match inside an earlier composite wins over a later sibling.
			if (type.isInstance(child) && text.equals(getText(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static List<Control> findAll(Composite parent, Class<? extends Control> type) {
		List<Control> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(child);
			if (child instanceof Composite)
				found.addAll(findAll((Composite) child, type));
		}
		return found;
	}

	private static String getText(Control control) {
		try {
			// Controls without getText give null and never match.
			return (String) control.getClass().getMethod("getText").invoke(control);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** Der Menueeintrag auf diesem Pfad, z.B. "Datei", "Speichern" */
	MenuItem menu(String... path) {
		Menu menu = shell().getMenuBar();
		MenuItem item = null;
		for (String text : path) {
			item = null;
			for (MenuItem candidate : menu.getItems())
				if (candidate.getText().replace("&", "").equals(text))
					item = candidate;
			assertNotNull(item, text);
			menu = item.getMenu();
		}
		return item;
	}

	/** Ein Klick: das Widget meldet seine Auswahl */
	static void click(Widget widget) {
		// Only the selection listeners run; the widget's own state is left unchanged.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Ein Klick auf ein Auswahlfeld oder einen Radioknopf */
	static void choose(Button radioOrCheck, boolean selected) {
		// The state is set before the click because the listeners read it.
		radioOrCheck.setSelection(selected);
		click(radioOrCheck);
	}

	/**
	 * Waehlt die angezeigte Liste: "aktuell", "zukünftig" oder "abgeschlossen", mit einem echten
	 * Mausklick, denn GTK meldet zuerst dem Radioknopf, der die Auswahl verliert; danach ist nur
	 * dieser Knopf gewaehlt.
	 */
	void showList(String text) throws InterruptedException {
		Button radio = ui(() -> find(shell(), Button.class, text));
		// display.post expects screen coordinates, so the centre of the button is mapped from it.
		Point centre = ui(() -> display.map(radio, null, radio.getSize().x / 2, radio.getSize().y / 2));
		run(() -> {
			for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
				Event event = new Event();
				event.type = type;
				event.x = centre.x;
				event.y = centre.y;
				event.button = 1;
				display.post(event);
			}
		});
		// Up to 3 seconds for the posted events to select the button.
		for (int wait = 0; wait < 30 && !ui(() -> radio.getSelection()); wait++)
			Thread.sleep(100);
		assertEquals(List.of(text), ui(() -> {
			List<String> selected = new ArrayList<>();
			for (Control button : radio.getParent().getChildren())
				if (((Button) button).getSelection())
					selected.add(((Button) button).getText());
			return selected;
		}));
	}

	Shell window(String title) {
		for (Shell shell : display.getShells())
			if (!shell.isDisposed() && title.equals(shell.getText()))
				return shell;
		return null;
	}

	/** Fuegt eine Taetigkeit ein, wie es "Hinzufuegen" ohne Bearbeitungsfenster tut */
	void add(Task task) {
		run(() -> {
			// The same three calls the program makes, in this order.
			gui.taskList.addTask(task);
			machdas.guiTaskAdded(task);
			machdas.guiChangeTasks();
		});
	}

	/** Die Titel der angezeigten Zeilen in ihrer Reihenfolge */
	List<String> rows() {
		return ui(() -> {
			List<String> titles = new ArrayList<>();
			for (org.eclipse.swt.widgets.TableItem item : gui.tableViewer.getTable().getItems())
				titles.add(item.getText(GUI.TITLE));
			return titles;
		});
	}

	void selectRows(Task... tasks) {
		run(() -> gui.tableViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(tasks)));
	}
}
