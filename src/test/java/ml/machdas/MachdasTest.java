package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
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
	static final File WORK = new File(System.getProperty("user.dir"));
	static final File HOME = new File(System.getProperty("user.home"));
	static final Date TODAY = Util.getToday();

	Machdas machdas;
	GUI gui;
	Display display;
	Thread uiThread;

	@BeforeEach
	void prepareFolders() throws IOException {
		HOME.mkdirs();
		new File(HOME, ".machdas.conf").delete();
		new File(WORK, "machdas.conf").delete();
		File export = new File(WORK, "export");
		export.mkdirs();
		for (File template : new File(System.getProperty("machdas.basedir"), "export").listFiles())
			Files.copy(template.toPath(), new File(export, template.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterEach
	void stopProgram() throws InterruptedException {
		if (uiThread != null && uiThread.isAlive() && gui != null) {
			display.syncExec(() -> gui.dispose());
			uiThread.join(10000);
		}
	}

	/** Konfiguration, wie sie das Programm in ./machdas.conf sichert */
	static Configuration configuration() {
		Configuration configuration = new Configuration();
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
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(current);
			out.writeObject(completed);
			out.writeObject(categories);
		}
	}

	static Task task(String title, int untilInDays) {
		Task task = new Task(title);
		task.setUntil(Util.dateAdd(TODAY, untilInDays));
		return task;
	}

	/**
	 * Startet das Programm mit ./machdas.conf (ohne Datei: die Standardkonfiguration)
	 * und wartet, bis das Hauptfenster bedient werden kann.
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
		if (configuration == null) {
			waitForDisplay();
			answerDialog("\r");
		}
		machdas = started.get(30, TimeUnit.SECONDS);
		gui = machdas.gui;
		display = gui.display;
		ui(() -> shell().isVisible());
	}

	private void waitForDisplay() throws InterruptedException {
		for (int wait = 0; wait < 300 && display == null; wait++) {
			display = Display.findDisplay(uiThread);
			Thread.sleep(100);
		}
		assertNotNull(display);
	}

	<T> T ui(Callable<T> action) {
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

	/** Loest eine Aktion aus, die ein Dialogfenster des Systems oeffnet, und beantwortet es */
	void withDialog(Runnable action, String keys) throws Exception {
		display.asyncExec(action);
		answerDialog(keys);
	}

	/**
	 * Wartet auf ein Dialogfenster des Systems (Meldung, Datei waehlen), tippt die Tasten wie ein
	 * Anwender (ein "\r" ist Enter, "^a" ist Strg+A) und wartet, bis es geschlossen ist.
	 */
	void answerDialog(String keys) throws Exception {
		waitForDialog(true);
		Thread.sleep(700);
		for (int index = 0; index < keys.length(); index++) {
			if (keys.charAt(index) == '^') {
				postKey(SWT.KeyDown, SWT.CTRL, '\0');
				index++;
				postKey(SWT.KeyDown, 0, keys.charAt(index));
				postKey(SWT.KeyUp, 0, keys.charAt(index));
				postKey(SWT.KeyUp, SWT.CTRL, '\0');
			} else if (keys.charAt(index) == '\r') {
				postKey(SWT.KeyDown, SWT.CR, '\0');
				postKey(SWT.KeyUp, SWT.CR, '\0');
			} else {
				postKey(SWT.KeyDown, 0, keys.charAt(index));
				postKey(SWT.KeyUp, 0, keys.charAt(index));
			}
		}
		waitForDialog(false);
		run(() -> { });
	}

	private void postKey(int type, int keyCode, char character) throws InterruptedException {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
		Thread.sleep(10);
	}

	/**
	 * SWT merkt sich, ob ein Dialog des Systems seine eigene Ereignisschleife fuehrt; solange
	 * fuehrt das Display keine syncExec aus, darum wird das Feld direkt gelesen.
	 */
	private void waitForDialog(boolean open) throws Exception {
		Field field = Display.class.getDeclaredField("externalEventLoop");
		field.setAccessible(true);
		if (display == null)
			waitForDisplay();
		for (int wait = 0; wait < 300; wait++) {
			if (field.getBoolean(display) == open)
				return;
			Thread.sleep(100);
		}
		throw new AssertionError(open ? "kein Dialog geoeffnet" : "Dialog nicht geschlossen");
	}

	Shell shell() {
		return gui.tableViewer.getTable().getShell();
	}

	/** Sucht ein Widget mit dieser Beschriftung */
	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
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
		widget.notifyListeners(SWT.Selection, new Event());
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
