/*
 * Date, text and browser helpers for a German-language task program, built on static state that
 * init fills: today's midnight, the next midnight, and the current and next year and month as
 * digit strings. Parsing, comparison and the calendar helpers read that state. setNewDayTimer
 * schedules a NewDayTask at the next midnight; the task recomputes the state, notifies the
 * listener and schedules itself again. repeatToText turns a Repeat rule into a German phrase.
 */
package ml.machdas;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Util {
    /**
     * Midnight of the current day in the default time zone; it starts at the epoch only until the
     * static block runs init.
     */
    private static Date today=new Date(0);
    private static Date tomorrow=new Date(0);
    /**
     * A single Timer shared by every NewDayTask; once removeNewDayTimer cancels it, further
     * schedule calls throw IllegalStateException.
     */
    private static Timer timer=new Timer();
    /**
     * One static slot, so a later setNewDayTimer call replaces the earlier listener.
     */
    private static Runnable newDayListener;
    private static SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yy");
    private static String[] monthNames={"Januar","Februar","März","April","Mai","Juni",
                                        "Juli","August","September","Oktober","November","Dezember"};
    /**
     * Index 0 and index 7 are both Sunday, so getDaysShortName accepts 0 through 7.
     */
    private static String[] dayShortNames={"So","Mo","Di","Mi","Do","Fr","Sa","So"};
    /**
     * Plain numbers without leading zeros, e.g. "3" for March, which textToDate appends to partial
     * input.
     */
    private static String year,nextYear,month,nextMonth;
    /**
     * Positions in the array returned by getMonthInfos.
     */
    public static final int FIRSTDAY=0, NROFDAYS=1, LASTDAYBEFORE=2;
    /**
     * Positions in the arrays used by getDateInfos and createDate.
     */
    public static final int DAY=0, MONTH=1, YEAR=2;
    static {
        init();
    }
    private static void init() {
        Calendar cal;
        cal=Calendar.getInstance();
        // Clearing the time fields makes today exactly midnight, so a date typed for today is not
        // before(today) and is not pushed into the future.
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.HOUR_OF_DAY,0);
        today=cal.getTime();
        // A clone is used so that cal stays on today while the year and month strings are read.
        Calendar tmpCal=(Calendar)cal.clone();
        tmpCal.add(Calendar.DATE,1);
        tomorrow=tmpCal.getTime();
        year=(new StringBuffer())
                .append(cal.get(Calendar.YEAR))
                .toString();
        month=(new StringBuffer())
                .append(cal.get(Calendar.MONTH)+1)
                .toString();
        cal.add(Calendar.YEAR,1);
        nextYear=(new StringBuffer())
                .append(cal.get(Calendar.YEAR))
                .toString();
        // This runs after the year was already advanced, but only the month number is read.
        // Example: on 10.12.2024 month is "12", nextYear is "2025" and nextMonth is "1".
        cal.add(Calendar.MONTH,1);
        nextMonth=(new StringBuffer())
                .append(cal.get(Calendar.MONTH)+1)
                .toString();
    }
    public static Date getToday() {
        // Returns a copy so callers cannot change the shared today.
        return (Date)today.clone();
    }
    /**
     * null sorts after every date and two nulls are equal, e.g. compareDate(null, d) gives 1 and
     * compareDate(d, null) gives -1.
     */
    public static int compareDate(Date taskDate1,Date taskDate2) {
        if(taskDate1==null) {
            if(taskDate2==null) return 0;
            return 1;
        }
        if(taskDate2==null) return -1;
        return taskDate1.compareTo(taskDate2);
    }
    public static int compareToday(Date taskDate) {
        return compareDate(taskDate,today);
    }
    /**
     * Any exception while formatting, such as a null date, gives "-".
     */
    public static String dateToText(Date datum) {
        try {
            return sdf.format(datum);
        }
        catch(Exception e) {
            return "-";
        }
    }
    /**
     * Tries the forms in order and returns the first that parses; forms without a year resolve to
     * the next date that is not before today.
     */
    public static Date textToDate(String text) {
        Date tmpDate=checkDate(text,"dd.MM.yy");
        if(tmpDate!=null) return tmpDate;
        tmpDate=checkDate(text,"dd.MM.yyyy");
        if(tmpDate!=null) return tmpDate;
        // Input like "05.01." gets the year appended. On 10.03.2024 it parses as 05.01.2024, which
        // is past, so the result becomes 05.01.2025.
        tmpDate=checkDate(text+year,"dd.MM.yyyy");
        if(tmpDate!=null) {
            if(tmpDate.before(today))tmpDate=checkDate(text+nextYear,"dd.MM.yyyy");
            return tmpDate;
        }
        // Input like "05.01" without a trailing dot gets ".", then the year, added.
        tmpDate=checkDate(text+"."+year,"dd.MM.yyyy");
        if(tmpDate!=null) {
            if(tmpDate.before(today))tmpDate=checkDate(text+"."+nextYear,"dd.MM.yyyy");
            return tmpDate;
        }
        // Input with only a day, e.g. "5.", gets the current month and year; if that is past it
        // tries next month, and if still past or missing there, next month of next year.
        tmpDate=checkDate(text+month+"."+year,"dd.MM.yyyy");
        if(tmpDate!=null) {
            if(tmpDate.before(today))tmpDate=checkDate(text+nextMonth+"."+year,"dd.MM.yyyy");
            // This also covers a day missing from next month, such as 31 in a 30-day month, which
            // gives null. Example: on 10.12.2024, "5." gives 5.12.2024, which is past; next it
            // tries 5.1.2024, also past, and settles on 5.1.2025.
            if(tmpDate==null || tmpDate.before(today))tmpDate=checkDate(text+nextMonth+"."+nextYear,"dd.MM.yyyy");
            return tmpDate;
        }
        try {
            // A plain non-negative number counts days from today, so "3" on 10.03.2024 gives
            // 13.03.2024; a negative number falls through to null.
            if(Integer.parseInt(text)>=0) {
                Calendar workDate=Calendar.getInstance();
                workDate.setTime(today);
                workDate.add(Calendar.DATE,Integer.parseInt(text));
                return workDate.getTime();
            }                
        }
        catch(Exception e) {};
        return null;
    }
    private static Date checkDate(String datum,String format) {
        Date tmpDate;
        try {
            SimpleDateFormat formatter
                    =new SimpleDateFormat(format);
            // Non-lenient parsing rejects dates such as 31.02 instead of rolling them into March.
            formatter.setLenient(false);
            tmpDate=formatter.parse(datum);
        }
        catch(Exception e) {
            tmpDate=null;
        }
        return tmpDate;
    }
    public static String repeatToText(Repeat repeat){
        String tRepeat;
        // Base codes 1 to 6 pick the wording and any other code gives "undefiniert". Weekday
        // values are 1-based, so value 1 becomes dayShortNames[0], "So". Each case ends with the
        // break after its if/else.
        switch(repeat.getRepeatBase()) {
            case 1:
                if (repeat.getValue()>1)
                    tRepeat=( new StringBuffer("alle ")
                        .append(repeat.getValue())
                        .append(" Tage")).toString();
                else
                    tRepeat="täglich";
                    break;
            case 2:
                if (repeat.getInterval()>1)
                    tRepeat=( new StringBuffer("am ")
                        .append(getDaysShortName(repeat.getValue()-1))
                        .append(" alle ")
                        .append(repeat.getInterval())
                        .append(" Wochen")).toString();
                else
                    tRepeat=( new StringBuffer("an jedem ")
                        .append(getDaysShortName(repeat.getValue()-1))
                        ).toString();
                    break;
            case 3:
                if (repeat.getInterval()>1)
                    tRepeat=( new StringBuffer("am ")
                        .append(repeat.getValue()).append(". Tag des Monats alle ")
                        .append(repeat.getInterval())
                        .append(" Monate")).toString();
                else
                    tRepeat=( new StringBuffer("an ")
                        .append(repeat.getValue()).append(". Tag jedes Monats")
                        ).toString();
                    break;
            case 4:
                if (repeat.getInterval()>1)
                    tRepeat=( new StringBuffer("am ")
                        .append(repeat.getValue()).append(". Tag vor Monatsende alle ")
                        .append(repeat.getInterval())
                        .append(" Monate")).toString();
                else
                    tRepeat=( new StringBuffer("am ")
                        .append(repeat.getValue()).append(". Tag vor jedem Monatsende")
                        ).toString();
                    break;
            case 5:
                if (repeat.getInterval()>1)
                    tRepeat=( new StringBuffer("am ")
                        .append(repeat.getCodedWeek())
                        .append(". ")
                        .append(getDaysShortName(repeat.getCodedDay()-1))
                        .append(" des Monats alle ")
                        .append(repeat.getInterval())
                        .append(" Monate")).toString();
                else
                    tRepeat=( new StringBuffer("am ")
                        .append(repeat.getCodedWeek())
                        .append(". ")
                        .append(getDaysShortName(repeat.getCodedDay()-1))
                        .append(" jedes Monats")
                        ).toString();
                    break;
            case 6:
                if (repeat.getInterval()>1)
                    tRepeat=( new StringBuffer("am letzten ")
                        .append(getDaysShortName(repeat.getValue()-1))
                        .append(" des Monats alle ")
                        .append(repeat.getInterval())
                        .append(" Monate")).toString();
                else
                    tRepeat=( new StringBuffer("am letzten ")
                        .append(getDaysShortName(repeat.getValue()-1))
                        .append(" jedes Monats")).toString();
                    break;
            default:
                tRepeat="undefiniert";
        }
        return tRepeat;
    }
    public static String getMonthsName(int month) {
        // Month is 1-based; anything outside 1 to 12 gives null.
        if(month<=0 || month>=13)
            return null;
        else
            return monthNames[month-1];
    }
    public static String getDaysShortName(int day) {
        if(day<0 || day>=8)
            return null;
        else
            return dayShortNames[day];
    }
    public static int[] getMonthInfos(int month,int year) {
        // Starting from today keeps the time at midnight.
        Calendar cal=Calendar.getInstance();
        cal.setTime(today);
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month-1);
        cal.set(Calendar.DATE,1);
        // weekday of the first day of the month, Monday = 0
        int first=(cal.get(Calendar.DAY_OF_WEEK)-2+7)%7;
        // Stepping back one day from the 1st gives the last day of the previous month. Example for
        // March 2024: 1.3 is a Friday, so first is (6-2+7)%7 = 4, daybefore is 29 and nrof is 31.
        cal.add(Calendar.DATE,-1);
        int daybefore=cal.get(Calendar.DATE);
        cal.add(Calendar.DATE,1);
        // Moving from the 1st to the 1st of the next month and back one day gives the month's last
        // day, e.g. 1.3 to 1.4 to 31.3.
        cal.add(Calendar.MONTH,1);
        cal.add(Calendar.DATE,-1);
        int nrof=cal.get(Calendar.DATE);
        int []infos={first,nrof,daybefore};
        return infos;
    }
    public static int[] getDateInfos(Date date) {
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        // The order follows DAY, MONTH and YEAR, and the month is 1-based.
        int []infos={cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.MONTH)+1,
                cal.get(Calendar.YEAR)};
        return infos;
    }
    public static Date createDate(int day,int month,int year) {
        int dateInfos[]={day,month,year};
        return createDate(dateInfos);
    }
    public static Date createDate(int []dateInfos) {
        Calendar cal=Calendar.getInstance();
        // Starting from today gives midnight. The default Calendar is lenient, so
        // createDate(32,1,2024) rolls over to 1.2.2024.
        cal.setTime(today);
        cal.set(Calendar.YEAR,dateInfos[YEAR]);
        cal.set(Calendar.MONTH,dateInfos[MONTH]-1);
        cal.set(Calendar.DATE,dateInfos[DAY]);
        return cal.getTime();
    }
    public static Date dateAdd(Date date,int days) {
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE,days);
        return cal.getTime();
    }
    public void setNewDayTimer(Runnable runa) {
        newDayListener=runa;
        // The first run is at the next midnight; each call schedules one more task on the shared
        // timer.
        timer.schedule(new NewDayTask(this),tomorrow);
    }
    public static String subStringReplace(String str,String search,String replace) {
        int start=0;
        int pos=0;
        StringBuffer result=new StringBuffer(str.length());
        // Matches are found left to right without overlap and the inserted text is not scanned
        // again. Example: "aaa" with search "aa" and replace "b" gives "ba".
        while((pos=str.indexOf(search,start))>=0) {
            result.append(str.substring(start,pos));
            result.append(replace);
            start=pos+search.length();
        }
        result.append(str.substring(start));
        return result.toString();
    }
    public static String subStringReplace(String str,String search,String replace,boolean html) {
        // Only the replacement text is cleaned, not str. "&" is escaped first so the entities
        // added for "<" and ">" are not escaped a second time, and "\r" is removed so CRLF becomes
        // a single "<br>".
        replace=replace.replaceAll("\r","");
        if(html) {
            replace=replace.replaceAll("&","&amp;");
            replace=replace.replaceAll("<","&lt;");
            replace=replace.replaceAll(">","&gt;");
            replace=replace.replaceAll("\n","<br>");
        }
        return subStringReplace(str,search,replace);
    }
    static class NewDayTask extends TimerTask {
        final Util util;
        NewDayTask(Util util) {
            this.util=util;
        }
        public void run() {
            // The state is recomputed before the listener runs so the listener sees the new today;
            // the task is then rescheduled for the new tomorrow.
            init();
            newDayListener.run();
            timer.schedule(new NewDayTask(util),tomorrow);
        }
    }
    public static boolean launchBrowser(String url) {
        // The Windows URL handler is tried first and the shell chain second; true only means a
        // process was started, not that a page opened.
        try {
            // the url is handed over as a separate argument so no command interpreter parses it
            Runtime.getRuntime().exec(
                new String[]{"rundll32","url.dll,FileProtocolHandler",url});
            return true;
        }
        catch(Exception e){};
        try {
           // the url is handed over as positional parameter $1 so the shell never parses it
           Runtime.getRuntime().exec(
               new String[]{"sh","-c","mozilla-firefox \"$1\""
               +" || konqueror \"$1\""
               +" || netscape \"$1\""
               +" || mozilla \"$1\""
               +" || opera \"$1\""
               +" || lynx \"$1\"","sh",url});
           return true;
        }
        catch(Exception e){};
       return false;
    }
    public static void removeNewDayTimer() {
        timer.cancel();
    }
}
