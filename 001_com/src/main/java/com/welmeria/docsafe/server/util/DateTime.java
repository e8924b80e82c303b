/*
 * Holds one Calendar and a SimpleDateFormat and presents the date as "yyyy-MM-dd HH:mm:ss" text.
 * The string getters format the calendar and cut fixed character ranges out of that text, so they
 * assume that layout. addDay and addMonth rebuild such a string with a changed day or month and
 * parse it back. They rely on SimpleDateFormat's default lenient parsing to carry values that are
 * out of range into the next month or year. The Calendar constructor and the Calendar setter store
 * the given object itself, so later changes affect the caller's object too.
 */
package com.welmeria.docsafe.server.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class DateTime
{
  /**
   * Created as a FULL-style date format; the pattern is replaced by defaultPatternDate before each
   * parse or format.
   */
  private SimpleDateFormat defaultDateFormat = null;
  private Locale defaultLocale = null;
  private String defaultPatternDate = "yyyy-MM-dd HH:mm:ss";
  private Calendar defaultCalendar = null;
  private static Logger log = Logger.getLogger(DateTime.class);

  public DateTime()
  {
    this.defaultLocale = Locale.SIMPLIFIED_CHINESE;
    this.defaultDateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(0, this.defaultLocale));
    this.defaultCalendar = Calendar.getInstance(this.defaultLocale);
  }

  public DateTime(String date) {
    this.defaultLocale = Locale.SIMPLIFIED_CHINESE;
    this.defaultDateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(0, this.defaultLocale));
    this.defaultCalendar = Calendar.getInstance(this.defaultLocale);
    this.defaultDateFormat.applyPattern(this.defaultPatternDate);
    ParsePosition pos = new ParsePosition(0);
    // ParsePosition parsing returns null instead of throwing when the text does not match the
    // pattern.
    Date defaultDate = this.defaultDateFormat.parse(date, pos);
    this.defaultCalendar.setTime(defaultDate);
  }

  public DateTime(Date date) {
    this.defaultLocale = Locale.SIMPLIFIED_CHINESE;
    this.defaultDateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(0, this.defaultLocale));
    this.defaultCalendar = Calendar.getInstance(this.defaultLocale);
    this.defaultDateFormat.applyPattern(this.defaultPatternDate);
    this.defaultCalendar.setTime(date);
  }
  /**
   * The pattern is not applied here; getDateTime applies it on each call, so the getters still
   * work.
   */
  public DateTime(Calendar defaultCalendar) {
    this.defaultLocale = Locale.SIMPLIFIED_CHINESE;
    this.defaultDateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(0, this.defaultLocale));
    this.defaultCalendar = defaultCalendar;
  }
  public void addDay(int days) {
    String strdate = "";
    // Field 5 is Calendar.DAY_OF_MONTH.
    int day = this.defaultCalendar.get(5);
    day += days;
    // Example: day 31 plus 1 gives day 32, which lenient parsing carries into the 1st of the next
    // month; a negative count moves backwards in the same way.
    strdate = getYear() + "-" + getMonth() + "-" + String.valueOf(day) + " " + getTime();
    ParsePosition pos = new ParsePosition(0);
    this.defaultDateFormat.applyPattern(this.defaultPatternDate);
    Date defaultDate = this.defaultDateFormat.parse(strdate, pos);
    this.defaultCalendar.setTime(defaultDate);
    this.defaultDateFormat.applyPattern(this.defaultPatternDate);
  }

  public void addMonth(int months) {
    int month = getMonthInt();
    month += months;

    // Keeps the caller's current pattern so it can be restored after setDate applies the default
    // one.
    String pattern = this.defaultDateFormat.toPattern();
    String strdate = getYear() + "-" + String.valueOf(month) + "-" + 
      getDay() + " " + getTime();
    this.defaultDateFormat.applyPattern(this.defaultPatternDate);
    setDate(strdate);
    // Month 12 plus 1 gives 13, which parses as January of the next year; a day that does not
    // exist in the target month rolls over into the following month.
    this.defaultDateFormat.applyPattern(pattern);
  }

  public void setDate(String date) {
    try {
      ParsePosition pos = new ParsePosition(0);

      this.defaultDateFormat.applyPattern(this.defaultPatternDate);
      Date defaultDate = this.defaultDateFormat.parse(date, pos);
      this.defaultCalendar.setTime(defaultDate);
    } catch (Throwable e) {
      log.error("Unparseable date: " + date, e);
      throw new IllegalArgumentException("Unparseable date: " + date, e);
    }
  }
  
  public int getMonthInt() {
    // Calendar months start at 0, so 1 is added to give 1 to 12.
    return this.defaultCalendar.get(2) + 1;
  }
  
  public String getDate() {
    // The first 10 characters of the default layout are the year, month and day.
    return getDateTime().substring(0, 10);
  }

  public String getDateTime() {
    // The pattern is applied again on every call because other methods and setters can change it;
    // the substring getters depend on this layout.
    this.defaultDateFormat.applyPattern(this.defaultPatternDate);

    return this.defaultDateFormat.format(this.defaultCalendar.getTime());
  }

  public String getDay() {
    return getDateTime().substring(8, 10);
  }

  public String getHours() {
    return getDateTime().substring(11, 13);
  }

  public String getMinute() {
    return getDateTime().substring(14, 16);
  }

  public String getMonth() {
    return getDateTime().substring(5, 7);
  }

  public String getSecond() {
    return getDateTime().substring(17, 19);
  }

  public String getTime() {
    return getDateTime().substring(11);
  }

  public String getYear() {
    return getDateTime().substring(0, 4);
  }

  public Calendar getDefaultCalendar() {
    return this.defaultCalendar;
  }
  public void setDefaultCalendar(Calendar defaultCalendar) {
    this.defaultCalendar = defaultCalendar;
  }
  public int getDayofWeek() {
    // Calendar's DAY_OF_WEEK (field 7) is 1 for Sunday, so subtracting 1 gives 0 for Sunday, which
    // is mapped to 7; Monday is 1.
    int week = this.defaultCalendar.get(7) - 1;
    if (week == 0)
      week = 7;
    return week;
  }
  public int getDayOfMonth() {
    return this.defaultCalendar.get(5);
  }

  public String getWeek() {
    String weekString = null;
    int week = getDayofWeek();

    // Maps the 1 to 7 numbering from getDayofWeek to weekday names, from Monday to Sunday.
    switch (week) {
        case 1:
          weekString = "星期一";
          break;
        case 2:
          weekString = "星期二";
          break;
        case 3:
          weekString = "星期三";
          break;
        case 4:
          weekString = "星期四";
          break;
        case 5:
          weekString = "星期五";
          break;
        case 6:
          weekString = "星期六";
          break;
        case 7:
          weekString = "星期日";
    }

    return weekString;
  }

  public SimpleDateFormat getDefaultDateFormat()
  {
    return this.defaultDateFormat;
  }

  public void setDefaultDateFormat(SimpleDateFormat defaultDateFormat) {
    this.defaultDateFormat = defaultDateFormat;
  }

  public Locale getDefaultLocale() {
    return this.defaultLocale;
  }

  public void setDefaultLocale(Locale defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  public String getDefaultPatternDate() {
    return this.defaultPatternDate;
  }

  public void setDefaultPatternDate(String defaultPatternDate) {
    this.defaultPatternDate = defaultPatternDate;
  }

  public Date getDateTypeValue()
  {
    return getDefaultCalendar().getTime();
  }
}
