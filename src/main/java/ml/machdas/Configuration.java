package ml.machdas;

import java.io.Serializable;

//--------------------------------------------------------------------------------------------------
/**
 * Die Konfiguration der Anwendung. Hier werden alle Einstellungen (Konfig) abgelegt, die Anwender veraendern kann.
 */
public class Configuration implements Serializable {
//--m-e-m-b-e-r---v-a-r-i-a-b-l-e-s----------------------------------------------------------
	private static final long serialVersionUID = -3246281396362904312L;
//--Version-----------------------------------------------------------------
	protected float version = 1.0f;
//--Einstellungen-im-Dialog------------------------------------------------
	protected boolean loadAtStart = false;
	protected boolean saveAtExit = false;
//--ConfigFile-Einstellungen-----------------------------------------------
	protected String filename;

	// Filter
	protected String filterCategory;
	protected int filterPriority;
	protected int filterType;
	protected int showTasks;
	
	//Die Optionen der aktuellen Sitzung
	protected boolean addTaskDialog = true;
	protected boolean loadFiltersAtStart;
	protected boolean loadWindowSize;

	protected int[] tableColumnWidth;
	
	protected int mainWindowWidth;
	protected int mainWindowHeight;
	
	protected int mainWindowXPos;
	protected int mainWindowYPos;
	
	//Seit Version 0.7
	protected boolean colorTableEntries;
	protected boolean confirmDelete;

	//Seit Version 1.0
	protected boolean launchBrowserAfterHtmlExport;

	/**
	 * Transient, so this choice is lost on serialization and must be set again after each load.
	 */
	protected transient boolean saveConfigurationInHomeDir; //Der-User-hat-es-beim-letzen-Start-so-gewaehlt

	private transient boolean isConfigurationInHomeDir; //Diese-Einstellung-wird-aus-der-Tatsache-abgeleitet,
												//ob-sich-die-Config-in-dem-Home-Verzeichnis-befindet.
	protected transient boolean needsSave;

//--c-o-n-s-t-r-u-c-t-o-r--------------------------------------------------------------------
	/**
	 * Der Constructor setzt alle Felder auf ihren Standard-Wert.
	 */
	protected Configuration() {
		//checkAndUpdate ist fuer die Aktualisierung verantwortlich.
		//Primitive Datentypen:
		filename = "Daten.nm";
		filterPriority = 0;
		filterType = 0;
		filterCategory = null;
		confirmDelete = true;
		colorTableEntries = true;
		loadWindowSize = false;
		mainWindowWidth = 780;
		mainWindowHeight = 500;
		//Nicht-primitive-Datentypen:
		tableColumnWidth = new int[] {20, 440, 100, 60, 60, 70, 60, 0, 0}; //gute defaultwerte
		launchBrowserAfterHtmlExport = true;
	}
	
	/**
	 * Prueft, ob es sich wirklich um eine Aktuelle Version handelt und
	 * setzt gegeben Falls die entsprechenden Felder.
	 */
	protected void checkAndUpdate() {
		//Standardwerte, damit die Anwendung sicher laeuft:
		if (version < 0.7f) {
			mainWindowWidth = 780;
			mainWindowHeight = 500;
			tableColumnWidth = new int[] {20, 440, 100, 60, 60, 70, 60, 0, 0};
			confirmDelete = true;
			colorTableEntries = true;
		}
		if (version < 1.0f) {
			launchBrowserAfterHtmlExport = true;
			// Objects serialized before 1.0 may carry a seven-element width array, which would
			// throw ArrayIndexOutOfBoundsException here; 0.7 and later hold at least nine, as do
			// 0.7-era defaults set above.
			if (tableColumnWidth[7] == 0) {
				tableColumnWidth[7] = 60;
			}
			if(tableColumnWidth[8] == 0) {
				tableColumnWidth[8] = 60;
			}
		}
		// Stamping the version last means a second call skips both blocks, so a widened or
		// user-changed column is never reset again.
		version = 1.0f;
	}
	
	// m-e-t-h-o-d-e-n------------------------------------------------------
	protected boolean isConfigurationInHomeDir() {
		return isConfigurationInHomeDir;
	}
	
	protected void setConfigurationInHomeDir() {
		this.isConfigurationInHomeDir = true;
	}
}
