/*
 * Builds a month-view day picker inside a shell the caller supplies: previous and next buttons
 * around a month label, with a seven-column grid below that createDays fills. Arrow clicks go
 * through changeMonth, which moves month and year and then rebuilds the grid. Clicking a day
 * stores it in date and disposes the shell, so the caller reads getDate afterwards; null means the
 * shell closed without a choice.
 */
package ml.machdas;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Kalender zur Auswahl eines Tages, aufgebaut in der uebergebenen Shell.
 * 
 * Ein Klick auf einen Tag des angezeigten Monats waehlt ihn und schliesst die Shell.
 */
public class GuiCalendar {

	private static final String[] dayNames = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};

	private Shell shell;
	private Date actDate;
	/**
	 * Days from fromDate to untilDate are shown pressed, and only when both are non-null.
	 */
	private Date fromDate;
	private Date untilDate;
	/** der gewaehlte Tag, null solange keiner gewaehlt ist */
	private Date date;
	private int month;
	private int year;
	private Label monthLabel;
	private Composite days;

	public GuiCalendar(Shell shell, Date actDate, Date fromDate, Date untilDate) {
		this.shell = shell;
		this.actDate = actDate;
		this.fromDate = fromDate;
		this.untilDate = untilDate;
		// Without actDate, the grid opens on today's month.
		int[] dateInfos = Util.getDateInfos(actDate != null ? actDate : Util.getToday());
		month = dateInfos[Util.MONTH];
		year = dateInfos[Util.YEAR];

		shell.setLayout(new GridLayout(3, false));
		Button before = new Button(shell, SWT.PUSH | SWT.CENTER);
		before.setText("<");
		before.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeMonth(-1);
			}
		});
		monthLabel = new Label(shell, SWT.CENTER);
		monthLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button after = new Button(shell, SWT.PUSH | SWT.CENTER);
		after.setText(">");
		after.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeMonth(1);
			}
		});
		days = new Composite(shell, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		days.setLayoutData(gridData);
		days.setLayout(new GridLayout(7, true));
		createDays();
	}

	/**
	 * Liefert den gewaehlten Tag, null wenn keiner gewaehlt wurde.
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Example: month 1 with -1 gives 0, which wraps to 12 of the previous year; month 12 with 1
	 * wraps to 1 of the next year.
	 */
	private void changeMonth(int months) {
		month += months;
		if (month < 1) {
			month = 12;
			year--;
		} else if (month > 12) {
			month = 1;
			year++;
		}
		createDays();
		// Months can need a different number of rows, so the shell is resized to the new grid.
		shell.pack();
	}

	/**
	 * Belegt die Tage des Monats: die Tage des Vormonats und des Folgemonats nur zur Anzeige,
	 * actDate hervorgehoben, die Tage von fromDate bis untilDate gedrueckt.
	 */
	private void createDays() {
		monthLabel.setText(new StringBuffer(Util.getMonthsName(month)).append(" ").append(year).toString());
		for (int index = 0; index < days.getChildren().length; index++)
			days.getChildren()[index].dispose();
		for (int index = 0; index < 7; index++)
			new Label(days, SWT.CENTER).setText(dayNames[index]);
		int[] monthInfos = Util.getMonthInfos(month, year);
		// The first FIRSTDAY cells get greyed days of the previous month. For example, FIRSTDAY 2
		// with LASTDAYBEFORE 31 gives 30 and 31 under Mo and Di.
		for (int day = monthInfos[Util.LASTDAYBEFORE] - monthInfos[Util.FIRSTDAY] + 1;
				day <= monthInfos[Util.LASTDAYBEFORE]; day++)
			createOtherDay(day);
		for (int day = 1; day <= monthInfos[Util.NROFDAYS]; day++) {
			final Date dayDate = Util.createDate(day, month, year);
			Button button = new Button(days, SWT.TOGGLE | SWT.CENTER);
			button.setText(Integer.toString(day));
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			button.setSelection(fromDate != null && untilDate != null
					&& !dayDate.before(fromDate) && !dayDate.after(untilDate));
			// Date.equals compares exact instants, so actDate is bracketed and focused only if it
			// matches the date built for this day.
			if (dayDate.equals(actDate)) {
				button.setText(new StringBuffer("[").append(day).append("]").toString());
				button.setFocus();
			}
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					date = dayDate;
					shell.dispose();
				}
			});
		}
		// Greyed next-month days complete the last row. For example, FIRSTDAY 2 with 30 days fills
		// 32 cells, so days 1 to 3 bring the count to 35; a month whose last row is already full
		// adds none.
		for (int day = 1; (monthInfos[Util.FIRSTDAY] + monthInfos[Util.NROFDAYS] + day - 1) % 7 != 0; day++)
			createOtherDay(day);
		days.layout();
	}

	private void createOtherDay(int day) {
		Label label = new Label(days, SWT.CENTER);
		label.setText(Integer.toString(day));
		label.setEnabled(false);
	}
}
