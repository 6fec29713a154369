/*
 * Exports all tasks of the table through Datei, Auswahl exportieren into four formats, using
 * templates copied to export/ before each test, and checks the written files. Before each test the
 * program starts with the browser launch after HTML export switched off. It gets two tasks: a
 * repeating one with description whose title holds <, > and &, and a plain one. export selects all
 * rows, clicks the menu entry, answers the file dialog with a file in a per-test temporary folder
 * and reads that file back as UTF-8.
 */
package ml.machdas;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Die vier Exporte aus den Vorlagen in export/ ueber Datei, Auswahl exportieren.
 */
class ExportTest extends MachdasTest {
	@TempDir
	File dir;

	@BeforeEach
	void startWithTwoTasks() throws Exception {
		Configuration configuration = configuration();
		configuration.launchBrowserAfterHtmlExport = false;
		start(configuration);
		Task repeating = task("Blumen <gießen> & düngen", 1);
		// The detail exports below expect this repetition as alle 3 Tage.
		repeating.setRepeat(TaskTest.repeat(1, 3, 1, Util.dateToText(TODAY)));
		repeating.setDescription("Balkon und Garten");
		add(repeating);
		add(task("Zahnarzt", 2));
	}

	String export(String item, String name) throws Exception {
		File file = new File(dir, name);
		// Every row is selected, since the export writes the selection.
		run(() -> gui.tableViewer.getTable().selectAll());
		withDialog(() -> click(menu("Datei", "Auswahl exportieren", item)), file);
		return Files.readString(file.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	void theHtmlExportsHoldBothTasksEscaped() throws Exception {
		String overview = export("HTML-Datei Übersicht", "uebersicht.html");
		assertTrue(overview.startsWith("<!DOCTYPE html>"));
		// The HTML exports must escape <, > and & in titles.
		assertTrue(overview.contains("<td>Blumen &lt;gießen&gt; &amp; düngen</td>"));
		assertTrue(overview.contains("<td>Zahnarzt</td>"));
		assertTrue(overview.contains("<th>zuletzt durchgeführt</th>"));
		assertTrue(overview.trim().endsWith("</html>"));

		String detail = export("HTML-Datei Detailansicht", "details.html");
		assertTrue(detail.contains("<h2>Blumen &lt;gießen&gt; &amp; düngen</h2>"));
		assertTrue(detail.contains("<h2>Zahnarzt</h2>"));
		assertTrue(detail.contains("Balkon und Garten"));
		assertTrue(detail.contains("alle 3 Tage"));
	}

	@Test
	void theTextExportsHoldBothTasksAsTheyAre() throws Exception {
		String overview = export("Text-Datei Übersicht", "uebersicht.txt");
		// The text overview separates columns with " | "; the expected line holds an empty column
		// between title and today's date.
		assertTrue(overview.contains("Blumen <gießen> & düngen |  | " + Util.dateToText(TODAY)));
		assertTrue(overview.contains("Zahnarzt |"));

		String detail = export("Text-Datei Detailansicht", "details.txt");
		// Text exports keep the title unescaped.
		assertTrue(detail.contains("Blumen <gießen> & düngen\n  Kategorie:"));
		assertTrue(detail.contains("Beschreibung: Balkon und Garten"));
		assertTrue(detail.contains("Wiederholung: alle 3 Tage"));
		// The task without description still has its title on a line of its own.
		assertTrue(detail.contains("\nZahnarzt\n"));
	}
}
