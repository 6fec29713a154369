package ml.machdas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Vector;

/**
 * Machdas (Aufgabenliste)
 * 
 * Haupt- und Kernklasse des Programms.
 * Erstellt die Konfigurationsmittel und GUI, 
 * verwaltet die Daten.
 */
public class Machdas {



  /** Zeiger auf die T&auml;tigkeitsliste mit den <b>aktuellen</b> T&auml;tigkeiten. */
  private TaskList curTasks = new TaskList();
  /** Zeiger auf die T&auml;tigkeitsliste mit den <b>alten</b> T&auml;tigkeiten. */
  private TaskList oldTasks = new TaskList();
  /** liste mit den Kategorien der T&auml;tigkeiten. */
  private TaskCategories categories = new TaskCategories();
  /** liste mit den Priorit&auml;ten der T&auml;tigkeiten. */
  private TaskPriorities priorities = new TaskPriorities();
  /** Die Datei, von der die T&auml;tigkeitsliste geladen wurde. */
  private String dataFilename;
  /** Der Name der Konfigurationsdatei. */
  private String configFilename = "machdas.conf";
  /* Pfad zum Plattenformat abh&auml;ngigen Home-Verzeichnis des Benutzers */
  private String homeDir;
  
  /** Konfigurationseinstellungen. */
  private Configuration configuration;
  
  /** Zeiger auf die grahische Benutzerschnitstelle. */
  GUI gui;
  
  
  /** welche T&auml;tigkeiten werden angezeigt. siehe CURRENT/FUTURE/PASSED */
  private int showTasks = CURRENT;
  /** niedrigste anzuzeigende Priorit&auml;t */
  private int minViewPriority = 0;
  /** Anzuzeigende Kategorie */
  private String categoryFilter;
  /** Anzuzeigende Tasktypen */
  private int typeFilter = 0;

  
  /** Konstanten f&uuml;r den Wert von showTasks */
  final protected static int CURRENT = 1;
  /**
   * These are the values of showTasks; CURRENT (1) is the start value.
   */
  final protected static int FUTURE = 2;
  final protected static int PASSED = 3;

  /** Konstanten f&uuml;r Dialog-R&uuml;ckgabewerte */
  /** Abbrechen */
  final protected static int CANCEL = 0;
  /** Ja */
  final protected static int YES = 1;
  /** Nein */
  final protected static int NO = 2;

  /** Konstante zum Filtern aller T&auml;tigkeiten  */
  final protected static int ANY = 0;
  /** Konstante zum Filtern von Einmalt&auml;tigkeiten */
  final protected static int ONETIME = 1;
  /** Konstante zum Filtern von Wiederholungst&auml;tigkeiten */
  final protected static int REPEAT = 2;
  
  /** Konstanten zum Aufzeichnen von Exportarten  */
  final protected static int HTMLOVERVIEW = 1;
  /**
   * The HTML types must keep the two lowest values. guiExportSelectionAs treats every exportType
   * <= HTMLDETAIL as HTML, both for formatting and for the browser launch.
   */
  final protected static int HTMLDETAIL = 2;
  final protected static int TEXTOVERVIEW = 3;
  final protected static int TEXTDETAIL = 4;

  
  /** Version des Programms */
  public static final String version = "1.0";
  /** Kurzbeschreibung des Programms */
  public static final String description = "Machdas - der einfache und effektive Tätigkeitsplaner";
  /** Autor und Copyright Information */
  public static final String author = "Copyright (C) 2006  Max Mustermann";
  /** GNU Public Licence Kopfteil */
  public static final String licence = "Dieses Programm ist freie Software. " +
                                       "Sie können es unter den Bedingungen der GNU General Public License, wie von " +
                                       "der Free Software Foundation herausgegeben, weitergeben und/oder modifizieren, " +
                                       "entweder unter Version 2 der Lizenz oder (wenn Sie es wünschen) jeder " +
                                       "späteren Version.\n\n" +
                                       "Die Veröffentlichung dieses Programms erfolgt in der Hoffnung, dass es " +
                                       "Ihnen von Nutzen sein wird, aber OHNE JEDE GEWÄHRLEISTUNG - sogar ohne die " +
                                       "implizite Gewährleistung der MARKTREIFE oder der EIGNUNG FÜR EINEN " +
                                       "BESTIMMTEN ZWECK.\n" +
                                       "Details finden Sie in der GNU General Public License.\n\n" +
                                       "Sie sollten eine Kopie der GNU General Public License zusammen mit diesem " +
                                       "Programm erhalten haben. Falls nicht, schreiben Sie an die Free Software " +
                                       "Foundation, Inc., 675 Mass Ave, Cambridge, MA 02139, USA.";
  
  
  /**
   * (Kern)Konstruktor.
   * Initialisiert das Programm und l&auml;sst das GUI erzeugen.
   */
  public Machdas() {
    
    // On Windows the file is home\machdas.conf. Elsewhere it is a hidden dotfile, e.g. user.home
    // "/home/u" gives "/home/u/.machdas.conf". The GUI object is built before any loading because
    // failures are reported through gui.warningBox; gui.create() follows later.
    String filename;

    /* Grundbedingungen schaffen */
    if ( System.getProperty("file.separator").equals("\\") ) {
      /* Windows oder DOS */
      homeDir = new StringBuffer(System.getProperty("user.home")).append("\\").toString();
    }
    else {
      /* alles andere */
      homeDir = new StringBuffer(System.getProperty("user.home")).append("/.").toString();
    }

    /* GUI initialisieren */
    gui = new GUI(this);

    /* Konfiguration laden */
    /* zuerst versuchen ~/.machdas.conf zu laden */
    if ( loadConfiguration(new StringBuffer(homeDir).append(configFilename).toString()) ) {
      // This records that the file came from the home directory, so saveConfiguration writes it
      // back there.
      configuration.setConfigurationInHomeDir();
    }
    else {
      /* ansonsten die machdas.conf im programmverzeichnis laden */
      loadConfiguration(configFilename);
    }
    
    /* Daten laden, sofern geladen werden soll (normal) und es nicht schief gehen kann */
    if ( configuration != null ) {
      /* wenn Filter geladen werden sollen,
       * die Konfigurationsdaten für die Filter
       * den globalen Variablen zu weisen */
      
      if ( configuration.loadFiltersAtStart == true ) {
        // Filters are copied into the view fields only when the configuration asks for it.
        // Otherwise the field defaults stay in effect.
        activateFilterConfiguration();
      }
      
      /* Daten-/Taetigkeitsliste laden */
      if ( configuration.loadAtStart == true ) {
        /* Dateinamen der Tätigkeitsliste ermitteln */
        filename = configuration.filename;
        
        // Even when loading fails, the program continues with default categories and no
        // dataFilename, so the next save asks for a name.
        if ( loadData(filename) == false ) {
          gui.warningBox("Konnte die Tätigkeitsliste nicht laden!");
          /* trotzdem Standardkategorien laden */
          categories.addDefaultCategories();
        }
      }
      else {
        /* Konfiguration ist nicht zum Laden der Daten,
         * deshalb die Standardkategorien laden */
        categories.addDefaultCategories();
      }
    }
    else {
      /* auf Defaultwerte zuruecksetzen */
      gui.warningBox("Die Konfigurationsdatei konnte nicht geladen werden!\nBitte die Konfiguration im Einstellungen-Menü überprüfen.");
      configuration = new Configuration();
      // needsSave makes the default configuration get written at exit, so the next start finds a
      // file.
      configuration.needsSave = true;
      /* dann noch die Standardkategorien laden */
      categories.addDefaultCategories();
    }

    /* Timer fuer den Tageswechsel einrichten */
    new Util().setNewDayTimer(new Runnable() { public void run() { timerNewDay(); } });

    /* Shutdownhook einrichten */
    Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { shutdownExit(); } });
 
    /* GUI erzeugen */
    gui.create();

    /* Filter der obersten Ebene setzen */
    if ( configuration.loadFiltersAtStart == true ) {
      typeFilter = configuration.filterType;
      minViewPriority = configuration.filterPriority;
      if ( categoryFilter != null ) {
        categoryFilter = configuration.filterCategory;
      }
    }

    /* zum guten Schluss alles per GUI anzeigen, 
     * inklusive Taetigkeiten anzeigen */
    gui.enableAddTask(true, true);
    // The task list is filled before display(). showTasks is still CURRENT at this point, so the
    // current tasks are shown with the active filters.
    guiChangeTasks();
    gui.display();
  }
  
  /** 
   * Hauptmethode, startet das Programm.
   * 
   * @param args Argumente, welche aber nicht reingereicht werden da Machdas über GUI läuft.
   */
  public static void main(String[] args) {
    new Machdas();
    Util.removeNewDayTimer();
  }

  
  /**
   * L&auml;dt die Filter aus der Konfiguration und 
   * setzt diese entsprechend (Initalisierung).
   */
  private void activateFilterConfiguration() {
    categoryFilter = configuration.filterCategory;
    minViewPriority = configuration.filterPriority;
    typeFilter = configuration.filterType;
  }
  
  
  /**
   * L&auml;dt die Datei mit den Konfigurationseinstellungen.
   * 
   * @param filename Name der Konfigurationsdatei.
   * @return boolean&nbsp;<b>true</b> falls Erfolg, sonst <b>false</b>.
   */
  private boolean loadConfiguration(final String filename) {
    // Datenstrom fuer Binaerdaten mit Objektschnittstelle, auch im Fehlerfall geschlossen
    try (FileInputStream istream = new FileInputStream(filename)) {
      ObjectInputStream objectStream = new ObjectInputStream(istream);

      // configuration is assigned only when readObject returns. After a failed read the field
      // keeps its earlier value, which is null at startup, and the constructor's null check relies
      // on that.
      configuration = (Configuration) objectStream.readObject();
      istream.close();
      
      configuration.checkAndUpdate();  


      // alles gut gelaufen :-)
      return true;
    }
    
    catch (ClassNotFoundException e) {
      return false;
    }
    catch (IOException e) {
      return false;
    }
  }

  
  /**
   * Speichert die Datei mit den Konfigurationseinstellungen.
   * 
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean saveConfiguration() {

    String filename;
    
    // The home directory is used if the configuration was loaded from there or if the setting asks
    // for it. Otherwise the file in the working directory is written.
    if ( configuration.isConfigurationInHomeDir() == true ||
         configuration.saveConfigurationInHomeDir == true ) {
      filename = new StringBuffer(homeDir).append(configFilename).toString();
    }
    else {
      /* ansonsten die Konfigurationsdatei im Programmverzeichnis speichern */
      filename = configFilename;
    }
    
    // needsSave is cleared only after a successful write, so a failed save is tried again at the
    // next exit.
    if ( saveConfigurationFile(filename) == true ) {
      configuration.needsSave = false;
      return true;
    }
    return false;
  }
  
  
  /**
   * Speichert die Datei mit den Konfigurationseinstellungen.
   * 
   * @param filename Name der Konfigurationsdatei.
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean saveConfigurationFile(final String filename) {
    
    // Datenstrom fuer Binaerdaten mit Objektschnittstelle, auch im Fehlerfall geschlossen
    try (FileOutputStream ostream = new FileOutputStream(filename)) {
      ObjectOutputStream objectStream = new ObjectOutputStream(ostream);

      // Konfiguration schreiben:
      objectStream.writeObject(configuration);

      // Schreiben abschlie"sen:
      objectStream.flush();
      ostream.close();

      // alles gut gelaufen :-)
      return true;
    }
    
    catch (IOException e) {
      return false;
    }
    catch (Exception e) {
      return false;
    }
  }

  
  /**
   * L&auml;dt die Datei mit den T&auml;tigkeitsdaten.
   * 
   * die Daten sind:
   * <ol>
   *  <li>T&auml;tigkeitsliste mit den aktuellen T&auml;tigkeiten</li>
   *  <li>T&auml;tigkeitsliste mit den abgeschlossenen T&auml;tigkeiten</li>
   *  <li>T&auml;tigkeitskategorien</li>
   * </ol>
   * 
   * @param filename Name der Datei, aus der geladen werden soll.
   * 
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean loadData(final String filename) {
    
    if ( loadDataFile(filename) == true ) {
      // The change flags are cleared after a successful load, so a freshly loaded list does not
      // count as unsaved. Task.resetChanged() is static and covers all tasks at once.
      curTasks.resetChanged();
      oldTasks.resetChanged();
      Task.resetChanged();
      categories.resetChanged();
      // dataFilename is set only on success, so later saves go to the file that was actually
      // loaded.
      dataFilename = filename;
      
      return true;
    }
    return false;
  }
  
  
  /**
   * L&auml;dt die Datei mit den T&auml;tigkeitsdaten.
   * 
   * @param filename Name der Datei, aus der geladen werden soll.
   * 
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean loadDataFile(final String filename) {
    return loadDataFile(curTasks, oldTasks, categories, filename);
  }


  /**
   * L&auml;dt die Datei mit den T&auml;tigkeitsdaten.
   * 
   * @param curTasks TaskList, in welcher die aktuellen T&auml;tigkeiten hinein geladen werden.
   * @param oldTasks TaskList, in welcher die alten T&auml;tigkeiten hinein geladen werden.
   * @param categories TaskCategories, in welche die T&auml;tigkeitskategorien hinein geladen werden.
   *   
   * @param filename Name der Datei, aus der geladen werden soll.
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean loadDataFile(TaskList curTasks, 
                               TaskList oldTasks, 
                               TaskCategories categories, 
                               final String filename) {
    
    // EOFException is a subclass of IOException, so its catch must stay before the IOException
    // catch. An empty or truncated file counts as success. The lists keep whatever was set before
    // the end was reached.
    // Datenstrom fuer Binaerdaten mit Objektschnittstelle, auch im Fehlerfall geschlossen
    try (FileInputStream istream = new FileInputStream(filename)) {
      // The filter admits only classes from the ml.machdas package, java.util and java.lang and
      // rejects everything else. A rejected class makes readObject throw InvalidClassException, an
      // IOException, so the load returns false. Any new type stored in the data file must come
      // from one of these packages.
      ObjectInputStream objectStream = new ObjectInputStream(istream);
      // nur Klassen des Programms und der Standardtypen zulassen
      objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("ml.machdas.*;java.util.*;java.lang.*;!*"));

      // Tasks, "old"Tasks, Categories lesen:
      curTasks.setTasks((Vector) objectStream.readObject());
      // The read order must stay current tasks, old tasks, categories, exactly as saveDataFile and
      // saveTaskList write them. The casts would fail if the slots were swapped.
      oldTasks.setTasks((Vector) objectStream.readObject());
      categories.setCategories(((TaskCategories) objectStream.readObject()).getCategories());
      
      // Lesen abschlie"sen:
      istream.close();

      // alles gut gelaufen :-)
      return true;
    }
    
    catch (ClassNotFoundException e) {
      return false;
    }
    catch (EOFException e) {
      // Dateiende erreicht - war noch leer
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  
  /**
   * Speichert die Datei mit den T&auml;tigkeitsdaten.
   * 
   * die Daten sind:
   * <ol>
   *  <li>T&auml;tigkeitsliste mit den aktuellen T&auml;tigkeiten</li>
   *  <li>T&auml;tigkeitsliste mit den abgeschlossenen T&auml;tigkeiten</li>
   *  <li>T&auml;tigkeitskategorien</li>
   * </ol>
   * 
   * @param filename Name der Datei, in der gespeichert werden soll.
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean saveData(final String filename) {
    if ( saveDataFile(filename) == true ) {
      curTasks.resetChanged();
      oldTasks.resetChanged();
      Task.resetChanged();
      categories.resetChanged();
      dataFilename = filename;
      return true;
    }
    return false;
  }
  
  
  /**
   * Speichert die Datei mit den T&auml;tigkeitsdaten.
   * 
   * 
   * @param filename Name der Datei, in der gespeichert werden soll.
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean saveDataFile(final String filename) {

    // Datenstrom fuer Binaerdaten mit Objektschnittstelle, auch im Fehlerfall geschlossen
    try (FileOutputStream ostream = new FileOutputStream(filename)) {
      // These three writes must keep the order that loadDataFile reads: current tasks, old tasks,
      // then the whole TaskCategories object.
      ObjectOutputStream objectStream = new ObjectOutputStream(ostream);

      // Tasks, "old"Tasks, Categories schreiben:
      objectStream.writeObject(curTasks.getTasks());
      objectStream.writeObject(oldTasks.getTasks());
      objectStream.writeObject(categories);
      
      // Schreiben abschlie"sen:
      objectStream.flush();
      ostream.close();

      // alles gut gelaufen :-)
      return true;
    }
    
    catch (IOException e) {
      return false;
    }
    catch (java.lang.NullPointerException e){
      // A null filename, e.g. from shutdownExit before the list was ever saved, ends up here.
      return false;
    }
  }


  /**
   * Lädt die aktuellen und alten Tätigkeiten dazu. Es werden
   * keine aktuellen Tätigkeiten gelöscht.
   * 
   * @param filename Name der zu ladenden Datei
   * @return boolean&nbsp;<b>true</b> falls erfolgreich, sonst <b>false</b>.
   */
  private boolean mergeTaskList(final String filename) {

    /* Tätigkeitslisten erzeugen */
    TaskList tmpCurTasks = new TaskList();
    TaskList tmpOldTasks = new TaskList();
    TaskCategories tmpCategories = new TaskCategories();

    if ( loadDataFile(tmpCurTasks, tmpOldTasks, tmpCategories, filename) == true ) {

      Task task;
      // getTask returns null past the end, which ends each loop. index++ starts the first call at
      // index 0. Loaded entries are added to the existing lists; nothing is removed.
      int index = 0;
      
      /* aktuelle Taetigkeitsliste zusammenfuegen */
      while ( (task = tmpCurTasks.getTask(index++)) != null ) {
        curTasks.addTask(task);
      }

      /* alte Taetigkeitsliste mit den geladenen alten Taetigkeiten fuellen */
      index = 0;
      while ( (task = tmpOldTasks.getTask(index++)) != null ) {
        oldTasks.addTask(task);
      }

      /* Kategorien mit geladenen Kategorien fuellen */
      index = 0;
      String category;
      while ( (category = tmpCategories.getCategory(index++)) != null ) {
        categories.addCategory(category);
      }
      
      return true;
    }
    return false;
  }
    
  
  /**
   * Speichert die Datei mit den T&auml;tigkeitsdaten.
   * 
   * die Daten sind:
   * <ol>
   *  <li>T&auml;tigkeitsliste mit den aktuellen T&auml;tigkeiten o. der alten T&auml;tigkeiten</li>
   *  <li>leere T&auml;tigkeitsliste (immer dabei, da so Filterungen erhalten bleiben)</li>
   *  <li>T&auml;tigkeitskategorien</li>
   * </ol>
   * 
   * @param taskList Liste mit den zu speichernden T&auml;tigkeiten.
   * @param filename Name der Datei, in der gespeichert werden soll.
   * @return boolean&nbsp;<b>true</b> falls erfogreich, sonst <b>false</b>.
   */
  private boolean saveTaskList(TaskList taskList, final String filename) {
    /* Kategorienliste erzeugen */
    TaskCategories tmpCategories = new TaskCategories();
    Task task;
    int index = 0;

    // Datenstrom fuer Binaerdaten mit Objektschnittstelle, auch im Fehlerfall geschlossen
    try (FileOutputStream ostream = new FileOutputStream(filename)) {
      ObjectOutputStream objectStream = new ObjectOutputStream(ostream);

      // Tasks, "old"Tasks, Categories schreiben:
      if ( showTasks != PASSED ) {
        /* zu speichernde taetigkeitsliste ist aktuelle */
        objectStream.writeObject(taskList.getTasks());
        // An empty list fills the other slot so the file keeps the three-object layout that
        // loadDataFile expects. The slot is chosen by the current view (showTasks), not by which
        // list was passed in.
        objectStream.writeObject(new TaskList().getTasks());
      }
      else {
        /* zu speichernde taetigkeitsliste ist alt */
        objectStream.writeObject(new TaskList().getTasks());
        objectStream.writeObject(taskList.getTasks());
      }
      
      /* Kategorieliste muss "neu" aufgebaut werden, 
       * da die Geladenen die benutzten Tatigkeiten sind, 
       * muessen die Benutzten schon in der Datei gespeichert sein: */

      // Alle Kategorien aus Taetigkeitsliste anhaengen
      while ( (task = taskList.getTask(index++)) != null ) {
        // Categories are rebuilt only from the saved tasks. Loading such a file offers only the
        // categories those tasks use.
        tmpCategories.addCategory(task.getCategory());
      }
      
      // Kategorien in Datei schreiben
      objectStream.writeObject(tmpCategories);      

      // Schreiben abschlie"sen:
      objectStream.flush();
      ostream.close();

      // alles gut gelaufen :-)
      return true;
    }
    
    catch (IOException e) {
      return false;
    }
    catch (java.lang.NullPointerException e){
      return false;
    }
  }

  
  /**
   * Exportiert die Datei mit den T&auml;tigkeitsdaten als Text oder HTML.
   * 
   * <ul>
   *  <li>Zuerst werden Spaltentitel und Dateiname ermittelt</li>
   *  <li>Dann wird der Begin der Vorlagendatei (infile) in die Ausgabedatei (outfile) kopiert</li>
   *  <li>Danach wird pro T&auml;tigkeit die "Mitte" der Vorlagendatei benutzt und 
   *      die Templates durch die Daten ersetzt</li>
   *  <li>Zum Schlu&szlig; folgt das Ende der Vorlagendatei
   * </ul>
   * 
   *  die statischen Daten (programmversion, author...) werden in den Vorlagendateien hinzugef&uuml;gt
   *  die benutzerversion wie Titel, Kategorie, Priorit&auml;t... kommen direkt aus dem Objekt
   * 
   * 
   * @param taskList Liste mit den zu sichernden T&auml;tigkeiten.
   * @param infile Vorlagendatei mit den Templates. 
   *               Im Dateinamen wird "##" durch "-beginning"/"-middle"/"-end" ersetzt,
   *               so werden die Namen der drei Teile der Vorlage gebildet
   * @param outfile Name der Datei, in der gespeichert werden soll.
   * @param html boolean-Flag, wenn true erfolgt automatisch eine HTML Formatierung
   * @return <b>null</b>&nbsp; Wenn erfogreich, sonst eine Fehlermeldung.
   */
  private String exportTaskList(final TaskList taskList, final String infile, final String outfile, final boolean html) {
    /* Zeilenpuffer */
    String str;
    int index = 0;
    String tDescription;
    String tFrom;
    String tUntil;
    String tRepeat;
    String tRepeatBegin;
    String tRepeatEnd;
    String tRepeatShowForXDays;
    String columnCompletedTitle;
    String tCompleted;
    String localFilename;
    BufferedReader in = null;
    FileOutputStream ostream = null;

    /* die Ueberschrift muss je nach CurTask oder OldTask geaendert werden */
    if ( showTasks != PASSED ) {
      // The column title depends on the view. For archived tasks it names the completion date;
      // otherwise it names the last execution of a repeat.
      columnCompletedTitle = "zuletzt durchgeführt";
    }
    else {
      columnCompletedTitle = "abgeschlossen am";
    }

    if ( dataFilename == null ) {
      // An unsaved list has no file name yet, so the template receives an empty string.
      localFilename = "";
    }
    else {
      localFilename = dataFilename;
    }
    
    
    /* Exportsdatei erzeugen/erweitern */
    try {
      // The template name is split into three files by replacing the first "##". For example,
      // "export/template-overview-html##.html" becomes
      // "export/template-overview-html-beginning.html", and later "-middle" and "-end" take its
      // place.
      in = new BufferedReader(new InputStreamReader(new FileInputStream(infile.replaceFirst("##", "-beginning")), "UTF8"));
      ostream = new FileOutputStream(outfile);
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(ostream, "UTF8"));

      /* Anfang der Vorlagendatei in Ausgabedatei kopieren */
      while ((str = in.readLine()) != null){
        /* Templates ersetzen */
        str = Util.subStringReplace(str, "#PROGRAMNAME#",        "Machdas");
        str = Util.subStringReplace(str, "#PROGRAMVERSION#",     version);
        str = Util.subStringReplace(str, "#PROGRAMDESCRIPTION#", description);
        str = Util.subStringReplace(str, "#PROGRAMAUTHOR#",      author);
        // The html flag is passed only for user-supplied text (file name, title, category,
        // description). Program constants and dates use the three-argument form.
        str = Util.subStringReplace(str, "#FILENAME#",           localFilename, html);
        str = Util.subStringReplace(str, "#TODAY#",              Util.dateToText(Util.getToday()));
        str = Util.subStringReplace(str, "#COLUMNCOMPLETED#",    columnCompletedTitle);
        
        /* Zeile in Ausgabedatei schreiben */
        out.write(new StringBuffer(str).append("\n").toString());
      }
      /* Vorlagendatei schliessen */
      in.close();

      /* Mitte der Vorlagendatei fuer jede einzelne Taetigkeit durchlaufen */
      Task task;
      // The middle template is reopened and copied once per task, so n tasks produce n copies of
      // it. An empty list yields only the beginning and the end.
      while ( (task = taskList.getTask(index++)) != null ) {
        
        /* Umwandeln der ungueltigen Taskwerte in ihre String-Aequivalente */
        /* Wenn möglich, Reihenfolge gemäß der Reihenfolge in der Vorlagendatei */
        if ( task.getDescription() == null ) {
          tDescription = "";
        }
        else {
          tDescription = task.getDescription();
        }
        if ( task.getRepeat() == null ) {
          // A one-time task has no repeat data. In the current and future views its completed
          // column shows "-", and in the archive view its completion date.
          tRepeat = "-";
          tRepeatBegin = "";
          tRepeatEnd = "";
          tRepeatShowForXDays = "";

          // For repeating tasks the current views show the last repeat completion. The archive
          // shows the final completion date.
          if ( showTasks != PASSED ) {
            tCompleted = "-";
          }
          else {
            tCompleted = Util.dateToText(task.getCompleted());
          }
        }
        else {
          tRepeat = Util.repeatToText(task.getRepeat());
          tRepeatBegin = Util.dateToText(task.getRepeat().getBegin());
          tRepeatEnd = Util.dateToText(task.getRepeat().getEnd());
          tRepeatShowForXDays = new StringBuffer().append(task.getRepeat().getShowForXdays()).toString();

          if ( showTasks != PASSED ) {
            tCompleted = Util.dateToText(task.getRepeat().getLastCompleted());
          }
          else {
            tCompleted = Util.dateToText(task.getCompleted());
          }
        }
        tFrom = Util.dateToText(task.getFrom());
        tUntil = Util.dateToText(task.getUntil());

        /* Vorlagendatei mit der Mitte oeffnen */
        in = new BufferedReader(new InputStreamReader(new FileInputStream(infile.replaceFirst("##", "-middle")), "UTF8"));

        /* Spezielle Werte der aktuellen Taetigkeit in Ausgabedatei schreiben */
        while ((str = in.readLine()) != null){
          /* Templates ersetzen */
          str = Util.subStringReplace(str, "#TITLE#",         task.getTitle(),    html);
          str = Util.subStringReplace(str, "#CATEGORY#",      task.getCategory(), html);
          str = Util.subStringReplace(str, "#FROM#",          tFrom);
          str = Util.subStringReplace(str, "#UNTIL#",         tUntil);
          // The task's priority is used directly as an array index. It must lie within
          // getPriorityArray(), otherwise an ArrayIndexOutOfBoundsException escapes, because only
          // IOException is caught.
          str = Util.subStringReplace(str, "#PRIORITY#",      priorities.getPriorityArray()[task.getPriority()]);
          str = Util.subStringReplace(str, "#DESCRIPTION#",   tDescription, html);
          str = Util.subStringReplace(str, "#REPEAT#",        tRepeat);
          str = Util.subStringReplace(str, "#REPEATBEGIN#",   tRepeatBegin);
          str = Util.subStringReplace(str, "#REPEATEND#",     tRepeatEnd);
          str = Util.subStringReplace(str, "#SHOWFORXDAYS#",  tRepeatShowForXDays);
          str = Util.subStringReplace(str, "#COLUMNCOMPLETED#",  columnCompletedTitle);
          str = Util.subStringReplace(str, "#COMPLETED#",     tCompleted);

          /* Zeile in Ausgabedatei schreiben */
          out.write(new StringBuffer(str).append("\n").toString());
        }
        /* Vorlagendatei mit dem Mittelteil von der Mitte schliessen */
        in.close();
      }
      
      /* Vorlagendatei mit dem Ende oeffnen */
      in = new BufferedReader(new InputStreamReader(new FileInputStream(infile.replaceFirst("##", "-end")), "UTF8"));

      /* Ende der Vorlagendatei in Ausgabedatei kopieren */
      while ((str = in.readLine()) != null){
        /* Templates ersetzen */
        str = Util.subStringReplace(str, "#PROGRAMNAME#",        "Machdas");
        str = Util.subStringReplace(str, "#PROGRAMVERSION#",     version);
        str = Util.subStringReplace(str, "#PROGRAMDESCRIPTION#", description);
        str = Util.subStringReplace(str, "#PROGRAMAUTHOR#",      author);
        str = Util.subStringReplace(str, "#FILENAME#",           localFilename, html);
        str = Util.subStringReplace(str, "#TODAY#",              Util.dateToText(Util.getToday()));
        str = Util.subStringReplace(str, "#COLUMNCOMPLETED#",    columnCompletedTitle);
        
        /* Zeile in Ausgabedatei schreiben */
        out.write(new StringBuffer(str).append("\n").toString());
      }
      /* Vorlagendatei schliessen */
      in.close();
      
      /* Ausgabedatei schliessen */
      out.close();
      
      /* alles gut gelaufen :-) */
      return null;
    }
    catch (IOException e) {
      /* Fehlermeldung fuer das GUI zusammenstellen */
      return new StringBuffer("Speichern in \"")
              .append(outfile)
              .append("\" oder Laden der Templates \"")
              .append(infile)
              .append("\" fehlgeschlagen!")
              .toString();
    }
    finally {
      /* Vorlagen- und Ausgabedatei auch im Fehlerfall schliessen */
      try {
        if ( in != null ) in.close();
        if ( ostream != null ) ostream.close();
      }
      catch (IOException e) {}
    }
  }

  
  /**
   * Setzt alle Dateninhalte auf die Werte beim Programmstart.
   */
  private void resetData() {
    // Fresh objects replace the old ones, and every change flag is cleared, so the empty list
    // counts as saved. The configuration and the view filters are left alone; guiResetView resets
    // the filters.
    curTasks = new TaskList();
    oldTasks = new TaskList();
    categories = new TaskCategories();
    categories.addDefaultCategories();
    priorities = new TaskPriorities();
    dataFilename = null;
    Task.resetChanged();
    categories.resetChanged();
    curTasks.resetChanged();
    oldTasks.resetChanged();
  }
  
  
  /**
   * Liefert die Konfigurationseinstellungen.
   * 
   * @return Konfigurationseinstellungen
   */
  protected Configuration getConfiguration() {
    return configuration;
  }
  
  
  /**
   * Liefert die Priorit&auml;ten der T&auml;tigkeiten.
   * 
   * @return Priorit&auml;ten
   */
  protected TaskPriorities getPriorities() {
    return priorities;
  }
  
  
  /**
   * Liefert Kategorien der T&auml;tigkeiten.
   * 
   * @return Kategorien
   */
  protected TaskCategories getCategories() {
    return categories;
  }
  
  
  /**
   * Setzt Kategorien der T&auml;tigkeiten.
   * 
   * @param categories Kategorien
   * 
   */
  protected void setCategories(TaskCategories categories) {
    this.categories = categories;
  }
  
  
  /**
   * Setzt einen &uuml;bergebenen Task als alt.
   * 
   * @param task der zu setzende alte Task
   */
  protected void moveTaskToOld(Task task) {
    // The task is added to oldTasks before it is removed from curTasks, so at no point is it in
    // neither list.
    oldTasks.addTask(task);
    curTasks.removeTask(task);
  }
  
  
  /**
   * Setzt einen &uuml;bergebenen Task als aktuell.
   * 
   * @param task der zu setzende aktuelle Task
   */
  protected void moveTaskToCur(Task task) {
    // The completion date is cleared so that a reactivated task no longer counts as done.
    task.setCompleted(null);
    curTasks.addTask(task);
    oldTasks.removeTask(task);
  }
  
  
  /**
   * Meldet dem GUI den Beginn eines neuen Tages.
   */
  protected void timerNewDay() {
    gui.timerNewDay();
  }
  
  
  /**
   * Exit bei einem SHUTDOWNEVENT. 
   * 
   * Da es zu einem beendeten Programmbeenden fuehrt, 
   * wird explizit kein System.exit() aus gerufen.
   * Speichert die Konfiguration und ggf. die Daten.
   */
  final void shutdownExit() {
    /* wenn Konfiguration urspuenglich geaendert wurde, aber noch
     * nicht gespeichert wurde, jetzt nachholen */
    if (configuration.needsSave == true) {
      // This runs in a shutdown hook on every JVM exit, so no dialogs are shown. After guiExit has
      // saved and reset the change flags, nothing is left to write here.
      if ( saveConfiguration() == false ) {
        System.out.println("Die Konfigurationseinstellungen konnten nicht gespeichert werden!");
      }
    }
    /* Daten (Tasks, Kategorien) gleich mit speichern zu lassen */
    if ( (Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged()) &&
         configuration.saveAtExit == true ) {
      // dataFilename can still be null here. The NullPointerException from opening the file is
      // caught in saveDataFile, which then returns false. saveDataFile does not reset the change
      // flags.
      saveDataFile(dataFilename);
    }
  }

  
  /**
   * Programm beenden, wird vom GUI aufgerufen. 
   * 
   * Da es zu einem beendeten Programmbeenden fuehrt, 
   * wird explizit kein System.exit() aus gerufen.
   * Speichert die Konfiguration und ggf. die Daten.
   */
  protected void guiShutdownExit() {
    int choice;
    
    /* wenn Konfiguration urspuenglich geaendert wurde, aber noch
     * nicht gespeichert wurde, jetzt nachholen */
    if (configuration.needsSave == true) {
      if ( saveConfiguration() == false ) {
        gui.warningBox("Die Konfigurationseinstellungen konnten nicht gespeichert werden!");
      }
    }
    /* Daten (Tasks, Kategorien) gleich mit speichern zu lassen */
    if ( Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged() ) {
      /* veraenderte Taskliste speichern? */
      if ( configuration.saveAtExit == false ) {
        choice = gui.yesNoBox("Veränderte Tätigkeitsliste vor dem Beenden speichern?",
                              "Machdas wird geschlossen!");
        switch (choice) {
          // Choosing NO leaves the changed data unsaved.
          case NO: return;
          default: break;
        }
      }
      // Every answer except NO saves, and if no file name is known yet, guiSaveFile asks for one.
      guiSaveFile();
    }
  }

  
  /**
   * Programm beenden, wird vom GUI aufgerufen. 
   * 
   * @return boolean&nbsp;<b>true</b> falls Erfolg, sonst <b>false</b>.
   */
  protected boolean guiExit() {
    int choice;
    /* wenn Konfiguration urspuenglich geaendert wurde, aber noch
     * nicht gespeichert wurde, jetzt nachholen */
    if (configuration.needsSave == true) {
      if ( saveConfiguration() == false ) {
        gui.warningBox("Die Konfigurationseinstellungen konnten nicht gespeichert werden!");
      }
    }
    /* wenn daten veraendert wurden, speichern */
    if ( Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged() ) {
      /* veraenderte Taskliste speichern? */
      if ( configuration.saveAtExit == false || dataFilename == null ) {
        // The question is also asked when saveAtExit is set but no file name exists yet. This
        // gives the user a chance to cancel instead of facing a save dialog.
        choice = gui.messageBox("Veränderte Tätigkeitsliste vor dem Beenden speichern?",
                                "Machdas beenden");
        /* Abbrechen? */
        switch (choice) {
          // CANCEL keeps the program running, and NO lets it end without saving.
          case CANCEL: return false;
          /* Nein? */
          case NO: return true;
          default: break;
        }
      }
      /* Ja, speichern */
      return guiSaveFile();
    }
    /*
     * Programm kann sich nun selber beenden.
     */
    return true;
  }
  
  
  /**
   * Neue, leere Tätigkeitsliste erstellen.
   * 
   * Es wird gepr&uuml;ft, ob die aktuelle bereits gespeichert wurde
   */
  protected void guiNewFile() {
    // CANCEL leaves everything unchanged. A failed save also keeps the current data.
    int choice;

    /* wenn eine veraenderte Datei gespeichert werden soll? */
    if ( Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged() ) {
      /* nachfragen */
      choice = gui.messageBox("Veränderte Tätigkeitsliste speichern?",
                              "Neue Tätigkeitsliste erstellen");
      /* willig zu speichern? */
      if ( choice == YES ) {
        /* Speichervorgang erfolgreich? */
        if ( guiSaveFile() ) {
          /* wieder bei null beginnen */
          resetData();
          guiResetView();
          dataFilename = null;
        }
      }
      /* nicht speichern? trotzdem weitermachen */
      else if ( choice == NO ) {
          /* wieder bei null beginnen */
          resetData();
          guiResetView();
          dataFilename = null;
      }
    }
    else {
      /* bereits gespeichert, einfach neue Daten */
      resetData();
      guiResetView();
      dataFilename = null;;
    }
  }


  /**
   * Tätigkeitsliste laden.
   * 
   * vorher wird geprüft, ob schon gespeichert wurde.
   */
  protected void guiLoadFile() {
    int choice;

    /* wenn eine veraenderte Datei gespeichert werden soll? */
    if ( Task.haveChanged() || curTasks.hasChanged() || oldTasks.hasChanged() || categories.haveChanged() ) {
      /* nachfragen */
      choice = gui.messageBox("Veränderte Tätigkeitsliste speichern?",
                              "Andere Tätigkeitsliste laden");
      /* willig zu speichern? */
      if ( choice == YES ) {
        /* Speichervorgang erfolgreich? */
        if ( guiSaveFile() ) {
          /* nun neue Datei laden */
          guiLoadFileDo();
        }
      }
      /* nicht speichern? trotzdem weitermachen */
      else if ( choice == NO ) {
        /* nun neue Datei laden */
        guiLoadFileDo();
      }
    }
    else {
      /* bereits gespeichert, einfach neue Daten laden */
      guiLoadFileDo();
    }
  }

  
  /**
   * Tätigkeitslisten laden.
   * 
   * &Uuml;ber das GUI wird der Dateiname erfragt und die Datei geladen.
   */
  private void guiLoadFileDo() {
    /* Dateiname holen */
    String filename = gui.LoadDialog();
    if ( filename != null ) {
      // On success the GUI name, the category dropdown and all view filters are reset to match the
      // new file.
      if ( loadData(filename) == false ) {
        gui.warningBox("Laden fehlgeschlagen!");
      }
      else {
        /* neuen Pfad in GUI bekanntgeben */
        gui.changeName(filename);
        /* benutzerkategorien in der Dropdownliste anzeigen */
        gui.changeCategories(categories);
        /* komplette Sicht-GUI Daten Resetten */
        guiResetView();
      }
    }
  }
  
  
  /**
   * T&auml;tigkeitsliste speichern.
   * 
   * &Uuml;ber das GUI wird der Dateiname erfragt und die Datei geSpeichert.
   * 
   * @return true, wenn das Speichern erfolgreich war, sonst false
   */
  protected boolean guiSaveFile() {
    
    String filename = dataFilename;
    
    // The dialog appears only while no file name is known. A cancelled dialog (null) also ends in
    // the failure warning below.
    if ( filename == null ) {
      filename = gui.SaveDialog(null);
    }
    
    /* Speichern und Dateinamen entgegennehmen */
    if ( filename != null &&
         saveData(filename) ) {
      /* neuen Pfad in GUI bekanntgeben */
      gui.changeName(filename);
      return true;
    }
    else {
      gui.warningBox("Speichern fehlgeschlagen!");
      return false;
    }
  }
  
  
  /**
   * Tätigkeitsliste unter neuem Namen speichern.
   * 
   * &Uuml;ber das GUI wird der Dateiname erfragt und die Datei geSpeichert.
   */
  protected void guiSaveFileAs() {
    /* Speichern und Dateinamen entgegennehmen */
    String filename = gui.SaveDialog(dataFilename);
    if ( filename != null ) {
      if ( saveData(filename) == false ) {
        gui.warningBox("Speichern fehlgeschlagen!");
      }
      else {
        /* neuen Pfad in GUI bekanntgeben */
        gui.changeName(filename);
      }
    }
  }


  /**
   * Tätigkeitsliste mergen.
   * 
   * &Uuml;ber das GUI werden die Tätigkeiten aus einer anderen Liste anhängen
   */
  protected void guiMergeTaskList() {
    /* Dateiname ermitteln */
    String filename = gui.LoadDialog();
    if ( filename != null ) {
      if ( mergeTaskList(filename) == false ) {
        gui.warningBox("Import fehlgeschlagen!");
      }
      else {
        /* komplette Sicht-GUI Daten Resetten */
        guiResetView();
        /* aktuelle Auswahl anzeigen lassen 
         *  (da nur geladene alte/neue Tasks angezeigt wurden 
         *  und nicht nach Filter sortiert) */
        guiChangeTasks();
      }
    }
  }

  
  /**
   * Ausgew&auml;hlte T&auml;tigkeiten speichern.
   * 
   * La&szlig;t ein entsprechendes Sicherungsmedium erfragen.
   * 
   * @param taskList TaskList mit den zu speichernden T&auml;tigkeiten
   */
  protected void guiSaveSelectionAs(final TaskList taskList) {
    /* Dateiname ermitteln */
    String filename = gui.SaveDialog("");
    // A cancelled dialog shows the same warning as a failed write.
    if ( filename == null || 
        (saveTaskList(taskList, filename) == false) ) {
      gui.warningBox("Speichern fehlgeschlagen!");
    }
  }

  
  /**
   * Ausgew&auml;hlte T&auml;tigkeiten exportieren.
   * 
   * La&szlig;t ein entsprechendes Sicherungsmedium erfragen.
   * 
   * @param taskList TaskList mit den zu exportierenden T&auml;tigkeiten
   * @param exportType Art des Exports: {@link #HTMLOVERVIEW}/{@link #HTMLDETAIL}/{@link #TEXTOVERVIEW}/{@link #TEXTDETAIL}
   */
  protected void guiExportSelectionAs(final TaskList taskList, final int exportType) {
    String filename;
    String templateFile="";

    /* Wahl der Vorlagendatei ermitteln */
    switch(exportType) {
      case HTMLOVERVIEW:
        templateFile = "export/template-overview-html##.html";
        break;
      case HTMLDETAIL:
        templateFile = "export/template-detail-html##.html";
        break;
      case TEXTOVERVIEW:
        templateFile = "export/template-overview-txt##.txt";
        break;
      case TEXTDETAIL:
        templateFile = "export/template-detail-txt##.txt";
        break;
      // For an unknown type templateFile stays "". Opening it then fails, and exportTaskList
      // reports that as its error message.
      default:
        break;
    }
        
    /* Dateinamen ermitteln */
    filename = gui.ExportDialog("", exportType);
    
    /* Dateiname vorhanden? */
    if ( filename != null ) {
      /* Exportiere! */
      String errorMessage = exportTaskList(taskList, templateFile, filename, (exportType <= HTMLDETAIL? true:false));
      /* Fehler aufgetreten? */
      if ( errorMessage != null ) {
        gui.warningBox(errorMessage);
      }
      /* Ansonsten bei HTML Dateien nun auf Wunsch Browser starten */
      else if ( exportType <= HTMLDETAIL && configuration.launchBrowserAfterHtmlExport == true &&
                Util.launchBrowser(filename) == false ) {
        gui.warningBox(new StringBuffer("Die Datei ")
                         .append(filename)
                         .append(" konnte nach dem Exportieren nicht automatisch geöffnet werden!")
                         .toString());
      }
    }
  }

  
  /**
   * Zur&uuml;ckzusetzten Teile des GUI wieder ihre Voreinstellungen geben.
   */
  protected void guiResetView() {
    /* Editwindows von Taetigkeit und Kategorien schliessen */
    gui.closeEditWindows();
    /* aktuelle Taetigkeiten werden angezeigt */
    showTasks = CURRENT;
    /* alle Prioritaeten anzeigen */
    minViewPriority = 0;
    /* Kategoriefilter ist nicht gesetzt */
    categoryFilter = null;
    /* Typefilter ist nicht gesetzt */
    typeFilter = ANY;
    
    /* die Dropdown Listen auf die Defaultwerte setzen 
     * daten werden uebertragen */
    gui.resetView();
    /* Dateinamen und kategorien setzen (auch per GUI) */
    gui.changeName(dataFilename);
    gui.changeCategories(categories);
    /* und um Taetigkeiten mit aktualisierten Kategorien anzuzeigen GUI refreshen */
    guiChangeTasks();
  }
  
  
  /**
   * Konfiguration sichern.
   */
  protected void guiSaveConfiguration() {
    saveConfiguration();
  }
  
  
  /**
   * Minimale anzuzeigene Priorit&auml;t.
   * 
   * Es werden nur T&auml;tigkeiten mit Priorit&auml;t newPrio oder h&ouml;her angezeigt.
   * 
   * @param newPrio neue Priorit&auml;t
   */
  protected void guiFilterPriorityChange(final int newPrio) {
    // Every filter change rebuilds the display for the current view at once.
    minViewPriority = newPrio;
    guiChangeTasks();
  }
  
  
  /**
   * Typinformationen setzen.
   * 
   * Bestimmt, ob nur bestimmte T&auml;tigkeiten angezeigt werden sollen.
   * 
   * @param newType ONETIME(nur einmalige), REPEAT(nur wiederholende) oder ANY (alle) T&auml;tigkeiten anzeigen
   */
  protected void guiFilterTypeChange(final int newType) {
    typeFilter = newType;
    guiChangeTasks();
  }
  
  
  /**
   * Kategorieinformationen setzen.
   * 
   * Bestimmt, ob nur eine bestimmte Kategorie angezeigt werden soll.
   * 
   * @param newCategory Kategorie
   */
  protected void guiFilterCategoryChange(final String newCategory) {
    categoryFilter = newCategory;
    guiChangeTasks();
  }
  
  
  /**
   * Sortierung der T&auml;tigkeiten setzen.
   * 
   * @param column Spalte, nach der sortiert wird (GUI.TITLE, GUI.CATEGORY ...)
   */
  protected void guiSortMethodChange(final int column) {
    gui.tableViewer.setSorter(new GuiDisplaySorter(gui, column));
  }
  
  
  /**
   * T&auml;tigkeiten anzeigen.
   * 
   * Bestimmt anhand showTask, ob die aktuellen, zuk&uuml;nftigen 
   * oder abgeschlossenen T&auml;tigkeiten anzeigt werden sollen.
   */
  protected void guiChangeTasks() {
    // Only CURRENT, FUTURE and PASSED are handled; any other value leaves the display unchanged.
    switch ( showTasks ) {
      case CURRENT:
        guiChangeToCurTasks();
        break;
      case FUTURE:
        guiChangeToFutTasks();
        break;
      case PASSED:
        guiChangeToOldTasks();
        break;
      default:
        break;
    }
  }

  
  /**
   * abgeschlossene T&auml;tigkeiten anzeigen.
   * 
   * Belegt die Anzeige mit den T&auml;tigkeiten, welche abegeschlossen wurden.
   */
  protected void guiChangeToOldTasks() {
    /* oldTasks anpassen und eintragen (unter Filterung) */
    showTasks = PASSED;
    /* keine neuen Taetigkeiten im Archivmodus */
    gui.enableAddTask(false, false);
    gui.setTasks(oldTasks.getFilteredTasks(minViewPriority, categoryFilter, typeFilter));
  }
  

  /**
   * aktuelle T&auml;tigkeiten anzeigen.
   * 
   * Belegt die Anzeige mit den T&auml;tigkeiten, die ab dem heutigen Datum absolviert werden k&ouml;nnen.
   */
  protected void guiChangeToCurTasks() {
    /* CurTasks anpassen und eintragen (unter Filterung) */
    showTasks = CURRENT;
    gui.setTasks(curTasks.getCurTasks(minViewPriority, categoryFilter, typeFilter));
    /* neue Taetigkeiten hinzufuegen */
    gui.enableAddTask(true, false);
  }

  
  /**
   * kommende T&auml;tigkeiten anzeigen.
   * 
   * Belegt die Anzeige mit den T&auml;tigkeiten, die nach dem heutigen Datum liegen.
   */
  protected void guiChangeToFutTasks() {
    /* FutTasks anpassen und eintragen (unter Filterung) */
    showTasks = FUTURE;
    gui.setTasks(curTasks.getFutTasks(minViewPriority, categoryFilter, typeFilter));
    /* neue Taetigkeiten hinzufuegen */
    gui.enableAddTask(true, false);
  }
  
  
  /**
   * T&auml;tigkeit &uuml;ber das GUI l&ouml;schen.
   * 
   * l&ouml;scht nur in den aktiven Daten und nicht in der Anzeige
   * da die Daten von der Anzeige gelöscht wurden
   * 
   * @param task zu l&ouml;schende T&auml;tigkeit
   */
  protected void guiTaskRemoved(final Task task) {
    /* task aus richtiger Liste loeschen */
    if ( showTasks == PASSED ) {
         // Tasks in the FUTURE view also live in curTasks. Only the archive view removes from
         // oldTasks.
         oldTasks.removeTask(task);
    }
    else {
         curTasks.removeTask(task);
    }
  }
  
  
  /**
   * T&auml;tigkeit &uuml;ber das GUI hinzuf&uuml;gen.
   * 
   * @param task hinzuzuf&uuml;gende T&auml;tigkeit
   */
  protected void guiTaskAdded(final Task task) {
    /* aktuelle Tasks auf den neuen Stand bringen */
    curTasks.addTask(task);       
  }
  
  
  /**
   * T&auml;tigkeit &uuml;ber das GUI aktivieren.
   * 
   * @param task zu aktivierende T&auml;tigkeit
   */
  protected void guiTaskReactivated(final Task task) {
    /* archiv- oder futuretaete? */
    if (showTasks == PASSED) {
      /* task aus oldTasks loeschen und der aktMenge wieder hinzufuegen */
      moveTaskToCur(task);
    }
    else { 
      /* sollte nie vorkommen */
      System.out.println("Fehler im GUI: gültigen Task reaktivieren?");
    }
  }
  
  
  /**
   * T&auml;tigkeit &uuml;ber das GUI komplett abschliessen.
   * 
   * l&ouml;scht nur in den aktiven Daten und nicht in der Anzeige
   * da die Daten von der Anzeige entfernt wurden 
   * 
   * @param task zu abzuschlie&szlig;ende T&auml;tigkeit
   * @return true, wenn die wiederholende T&auml;tigkeit weiter in der angezeigten Liste liegt, sonst false
   */
  protected boolean guiTaskCompleted(final Task task) {
    /* und als aktuelles datum merken */
    Date today = Util.getToday();

    // The task is modified in place, and the caller removes it from the display itself.
    if ( task.getRepeat() != null ) {
      /* nur das datum der letzten Ausfuehrung aktualisieren, das startdatum bleibt bestehen */
      Repeat tmpRepeat = task.getRepeat();
      // The last completion date is set before calcNext runs. When calcNext reports no further
      // occurrence, the task is archived with today as its completion date.
      tmpRepeat.setLastCompleted(today);
      task.setRepeat(tmpRepeat);

      /* wiederholende taete weiter in der fut-liste lassen bis keine wdhg mehr vorkommt */
      if (task.getRepeat().calcNext(task) == false) {
        /* Abschliessen und nicht hinzufuegen */
        task.setCompleted(today);
        moveTaskToOld(task);
        return false;
      }
      else {
        /*  sonst pruefen ob die neue Aufgabe in der richtigen Tasklist liegt (aktuell oder kommend)*/
        if ( (showTasks == CURRENT && !task.getFrom().after(today)) ||
             (showTasks == FUTURE && task.getFrom().after(today))) { 
          // The return value tells whether the task stays in the list on screen. For example, with
          // today the 10th and the next occurrence from the 12th, the CURRENT view returns false
          // and the FUTURE view returns true. In the PASSED view this is always false.
          return true;
        }
        return false;
      }
    }
    else {
      task.setCompleted(today);
      moveTaskToOld(task);
      return false;
    }   
  }
  
  
  /**
   * T&auml;tigkeit &uuml;ber das GUI komplett abschliessen ohne "repeat-Check".
   * 
   * @param task zu abzuschlie&szlig;ende T&auml;tigkeit
   * @return immer false
   */
  protected boolean guiTaskCompletedNoRepeatCheck(final Task task) {
    /* und als aktuelles datum merken */
    Date today = Util.getToday();
    // A repeating task is archived at once here, whatever further occurrences it would have.
    task.setCompleted(today);
    moveTaskToOld(task);
    return false;
  }
  
  
  /**
   * Typ des aktuell angezeigten Taskmodus melden.
   * 
   * @return Typ der aktuell angezeigten Taetigkeiten
   */
  protected int getShowTasks() {
    return showTasks;
  }
  
}
