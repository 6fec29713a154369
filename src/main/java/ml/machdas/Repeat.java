package ml.machdas;

import java.io.Serializable;
import java.util.Date;

/**
 * Die Wiederholung einer Taetigkeit.
 * 
 * repeatBase bestimmt die Art der Wiederholung (Wochentage 1..7 sind So..Sa):
 * <ol>
 *  <li>alle value Tage</li>
 *  <li>am Wochentag value alle interval Wochen</li>
 *  <li>am value. Tag des Monats alle interval Monate</li>
 *  <li>am value. Tag vor Monatsende (1 = letzter Tag) alle interval Monate</li>
 *  <li>am codedWeek. Wochentag codedDay des Monats alle interval Monate</li>
 *  <li>am letzten Wochentag value des Monats alle interval Monate</li>
 * </ol>
 * Die Termine werden ab begin gezaehlt.
 */
public class Repeat implements Serializable {
	private static final long serialVersionUID = 1L;

	private int repeatBase = 1;
	private int value = 1;
	private int interval = 1;
	private Date begin = Util.getToday();
	private Date end;
	private int showForXdays;
	private Date lastCompleted;

	/**
	 * Berechnet den naechsten Termin nach dem bis-Datum der Taetigkeit und der letzten
	 * Durchfuehrung und setzt bis und ab der Taetigkeit darauf.
	 * 
	 * @return false, wenn es keinen Termin bis zum Ende der Wiederholung mehr gibt
	 */
	public boolean calcNext(Task task) {
		Date after = task.getUntil();
		// Counts from whichever is later, the until date or the last completion; with neither, the
		// first date not before begin is taken.
		if (after == null || (lastCompleted != null && lastCompleted.after(after)))
			after = lastCompleted;
		Date next;
		int count = 0;
		do {
			next = getOccurrence(count++);
		} while (next.before(begin) || (after != null && !next.after(after)));
		// end is inclusive: a date on end itself is still used.
		if (end != null && next.after(end))
			return false;
		task.setUntil(next);
		// The task becomes visible showForXdays days before its due date.
		task.setFrom(Util.dateAdd(next, -showForXdays));
		return true;
	}

	/**
	 * Liefert den count. Termin ab begin (bei monatlichen Wiederholungen
	 * kann der erste vor begin liegen).
	 */
	private Date getOccurrence(int count) {
		// An interval below 1 is treated as 1.
		int step = Math.max(interval, 1);
		if (repeatBase == 1)
			return Util.dateAdd(begin, count * Math.max(value, 1));
		if (repeatBase == 2) {
			// Days forward to the wanted weekday, e.g. begin on a Wednesday (2) and value 2
			// (Monday, 0): (0 - 2 + 7) % 7 = 5.
			int firstDay = (getWeekday(value) - getWeekday(begin) + 7) % 7;
			return Util.dateAdd(begin, firstDay + count * step * 7);
		}
		int[] date = Util.getDateInfos(begin);
		// Months counted from zero, e.g. begin in November (10), count 1, step 3 gives 13, that is
		// February of the next year.
		int months = date[Util.MONTH] - 1 + count * step;
		int month = months % 12 + 1;
		int year = date[Util.YEAR] + months / 12;
		int[] monthInfos = Util.getMonthInfos(month, year);
		int lastDay = monthInfos[Util.NROFDAYS];
		// Wochentag des Monatsletzten, Montag = 0
		int lastWeekday = (monthInfos[Util.FIRSTDAY] + lastDay - 1) % 7;
		int day;
		switch (repeatBase) {
		case 3:
			// A day past the month end falls on the last day, e.g. 31 in April becomes 30.
			day = Math.min(value, lastDay);
			break;
		case 4:
			day = lastDay - value + 1;
			break;
		case 5:
			// First occurrence of the weekday plus whole weeks, e.g. the 1st a Wednesday (2) and a
			// Tuesday (1): 1 + 6 = 7, plus 7 per further week.
			day = 1 + (getWeekday(getCodedDay()) - monthInfos[Util.FIRSTDAY] + 7) % 7
					+ (getCodedWeek() - 1) * 7;
			break;
		default:
			// Steps back from the last day to the wanted weekday.
			day = lastDay - (lastWeekday - getWeekday(value) + 7) % 7;
		}
		return Util.createDate(day, month, year);
	}

	/**
	 * Wochentag 1..7 (So..Sa) als Montag = 0 ... Sonntag = 6.
	 */
	private static int getWeekday(int weekday) {
		// E.g. 1 (Sunday) gives 6 and 2 (Monday) gives 0.
		return (weekday + 5) % 7;
	}

	/**
	 * Wochentag eines Datums, Montag = 0.
	 */
	private static int getWeekday(Date date) {
		int[] infos = Util.getDateInfos(date);
		return (Util.getMonthInfos(infos[Util.MONTH], infos[Util.YEAR])[Util.FIRSTDAY]
				+ infos[Util.DAY] - 1) % 7;
	}

	public int getRepeatBase() {
		return repeatBase;
	}

	public void setRepeatBase(int repeatBase) {
		this.repeatBase = repeatBase;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Woche und Wochentag (Art 5) werden in value kodiert: Woche * 10 + Wochentag.
	 */
	public void setCodedValue(int week, int day) {
		// The weekday 1..7 fits in the last digit, e.g. week 2 and day 3 give 23.
		this.value = week * 10 + day;
	}

	public int getCodedWeek() {
		return value / 10;
	}

	public int getCodedDay() {
		return value % 10;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public int getShowForXdays() {
		return showForXdays;
	}

	public void setShowForXdays(int showForXdays) {
		this.showForXdays = showForXdays;
	}

	public Date getLastCompleted() {
		return lastCompleted;
	}

	public void setLastCompleted(Date lastCompleted) {
		this.lastCompleted = lastCompleted;
	}
}
