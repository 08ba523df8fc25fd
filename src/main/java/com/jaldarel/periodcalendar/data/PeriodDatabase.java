/*
 * Keeps a period-tracking app's data in a local SQLite database with three tables: one row per day
 * of entries (period), recorded cycles (cycle) and reminder settings (reminder). Callers share one
 * helper through getInstance, and onCreate builds the tables and seeds the reminder rows the first
 * time the file is opened. Day entries and cycles are found by "yyyy-MM-dd" date text, so each
 * save method first looks up a row for that day and then updates it or inserts a new one. Read
 * methods walk a cursor into NoteData, Cycle, CycleList, ChartData or ReminderSchedule objects; on
 * most errors they print the stack trace and return what was collected so far. A cycle's flow end
 * is not stored: it is derived on read as start milliseconds plus flow_length whole days.
 */
package com.jaldarel.periodcalendar.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.jaldarel.periodcalendar.note_editor.NoteData;
import com.jaldarel.periodcalendar.reminders.ReminderSchedule;
import com.jaldarel.periodcalendar.reports.ChartData;
import com.jaldarel.periodcalendar.reports.Cycle;
import com.jaldarel.periodcalendar.reports.CycleList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PeriodDatabase extends SQLiteOpenHelper {

    Context context;
    /**
     * The one helper handed out by getInstance, built lazily from the application context so it
     * does not keep an Activity alive.
     */
    private static PeriodDatabase instance;

    /**
     * Opens the file "PeriodDatabase" at schema version 1; onUpgrade does nothing, so the table
     * layout comes only from onCreate.
     */
    public PeriodDatabase(Context context) {
        super(context, "PeriodDatabase", null, 1);

        this.context = context;
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each create their own helper.
     */
    public static synchronized PeriodDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new PeriodDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Runs only when the database file does not exist yet. Numeric period columns default to 0,
     * which the read methods treat as "not recorded"; detail holds JSON that is read back through
     * Gson as NoteData. Cycles keep each date twice, as text for queries and as epoch milliseconds
     * for building Cycle objects.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //DATA
        String SQL_PERIOD = "CREATE TABLE period(id INTEGER PRIMARY KEY AUTOINCREMENT,creationdate TEXT,detail TEXT,weight REAL DEFAULT 0,temperature REAL DEFAULT 0,sleep REAL DEFAULT 0,note TEXT)";
        db.execSQL(SQL_PERIOD);

        //CYCLE
        String SQL_CYCLE = "CREATE TABLE cycle(cycle_start_date TEXT,cycle_start_ms INTEGER,cycle_end_date TEXT,cycle_end_date_ms INTEGER,cycle_length INTEGER,flow_length INTEGER)";
        db.execSQL(SQL_CYCLE);

        //REMINDERS
        String SQL_REMINDER = "CREATE TABLE reminder(reminder_type INTEGER,reminder_date INTEGER,reminder_message TEXT,reminder_is_on INTEGER)";
        db.execSQL(SQL_REMINDER);

        // Reminder rows must exist from the start, because updateReminder only updates rows by
        // type and never inserts them.
        insertDefaultReminders(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    private void insertDefaultReminders(SQLiteDatabase db) {

        ContentValues val = new ContentValues();

        // The bound is inclusive, so eight rows are written, types 0 through 7, each off, with
        // date 0 and an empty message. Reusing one ContentValues is sound because all four keys
        // are overwritten on each pass.
        for (int i = 0; i <= 7; i++) {

            val.put("reminder_type", i);
            val.put("reminder_date", 0);
            val.put("reminder_message", "");
            val.put("reminder_is_on", 0);

            db.insert("reminder", null, val);
        }
    }

    /**
     * Returns null when no row exists for the day. If several rows share the date, each pass
     * overwrites note, so the last row wins.
     */
    public NoteData getPeriodForDate(Date date) {

        NoteData note = null;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date);

        String searchQuery = "SELECT * FROM period WHERE creationdate ='" + dateString + "' ";

        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(searchQuery, null);

            if (cursor.moveToFirst()) {

                do {
                    Gson gson = new Gson();
                    // A row saved only with weight, temperature, sleep or note has no detail JSON;
                    // an empty NoteData still lets those values be applied.
                    if (cursor.getString(cursor.getColumnIndex("detail")) != null) {
                        note = gson.fromJson(cursor.getString(cursor.getColumnIndex("detail")), NoteData.class);
                    } else {
                        note = new NoteData();
                    }

                    // 0 is the column default and means nothing was recorded, so it is skipped and
                    // whatever value came from the detail JSON is kept.
                    if (cursor.getFloat(cursor.getColumnIndex("weight")) != 0)
                        note.setWeight(cursor.getFloat(cursor.getColumnIndex("weight")));

                    if (cursor.getFloat(cursor.getColumnIndex("temperature")) != 0)
                        note.setTemperature(cursor.getFloat(cursor.getColumnIndex("temperature")));

                    if (cursor.getFloat(cursor.getColumnIndex("sleep")) != 0)
                        note.setSleep(cursor.getFloat(cursor.getColumnIndex("sleep")));


                    // The note column is copied even when it is null, replacing any note held in
                    // the detail JSON.
                    note.setNote(cursor.getString(cursor.getColumnIndex("note")));


                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return note;

    }

    /**
     * Lists every cycle, newest start date first, and skips rows that throw while being read. Flow
     * end example: cycle_start_ms 1000000000 and flow_length 5 give 1000000000 + 5 × 86400000 =
     * 1432000000.
     */
    public CycleList getAllCycles() {

        ArrayList<Cycle> cycles = new ArrayList<>();

        try {

            SQLiteDatabase database = getReadableDatabase();
            String query = "SELECT * " +
                    " FROM cycle ORDER BY date (cycle_start_date) DESC";

            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {

                    try {

                        Cycle cycle = new Cycle(cursor.getLong(cursor.getColumnIndex("cycle_start_ms")),
                                cursor.getLong(cursor.getColumnIndex("cycle_end_date_ms")),
                                cursor.getLong(cursor.getColumnIndex("cycle_start_ms")) + (PeriodUtils.DAY_MILLIS * cursor.getInt(cursor.getColumnIndex("flow_length"))),
                                cursor.getInt(cursor.getColumnIndex("flow_length")),
                                cursor.getInt(cursor.getColumnIndex("cycle_length")));

                        cycles.add(cycle);

                    } catch (Exception e) {
                        // skip unreadable row
                    }

                } while (cursor.moveToNext());

            }

            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new CycleList(cycles);

    }

    /**
     * month is epoch milliseconds. The range runs from that instant's date to the last day of the
     * same month, so only a time on the 1st covers the whole month. BETWEEN on the text works
     * because yyyy-MM-dd sorts in date order. With no per-row catch, one unreadable row ends the
     * loop through the outer catch, and the cycles read before it are returned.
     */
    public CycleList getCyclesInMonth(long month) {

        ArrayList<Cycle> cycles = new ArrayList<>();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(month);

        // getActualMaximum gives 28 to 31 for the month, e.g. 30 for a 30-day month, so the upper
        // bound is day 30.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));

        String query = "SELECT * " +
                " FROM cycle WHERE cycle_start_date BETWEEN '" + formatter.format(month) + "' " +
                "AND '" + formatter.format(end.getTimeInMillis()) + "' ORDER BY cycle_start_date";


        try {

            SQLiteDatabase database = getReadableDatabase();


            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {

                do {

                    Cycle cycle = new Cycle(cursor.getLong(cursor.getColumnIndex("cycle_start_ms")),
                            cursor.getLong(cursor.getColumnIndex("cycle_end_date_ms")),
                            cursor.getLong(cursor.getColumnIndex("cycle_start_ms")) + (PeriodUtils.DAY_MILLIS * cursor.getInt(cursor.getColumnIndex("flow_length"))),
                            cursor.getInt(cursor.getColumnIndex("flow_length")),
                            cursor.getInt(cursor.getColumnIndex("cycle_length")));

                    cycles.add(cycle);

                } while (cursor.moveToNext());

            }

            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new CycleList(cycles);

    }

    /**
     * One chart point per cycle that starts in the given year: the value is cycle_length, and the
     * label is the start day plus the short month name in the default locale. Parsing uses an
     * English-locale formatter so digit parsing does not depend on the device locale.
     */
    public ChartData getCycleChartForYear(int year) {

        ArrayList<Float> data = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String query = "SELECT * " +
                " FROM cycle WHERE cycle_start_date BETWEEN '" + Integer.toString(year) + "-01-01' " +
                "AND '" + Integer.toString(year) + "-12-31' ORDER BY date (cycle_start_date)";

        try {

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {

                    // If the start date cannot be parsed, cal keeps the previous row's date (or
                    // the current time on the first row), so the label repeats that date while the
                    // point is still added.
                    try {
                        cal.setTime(formatter.parse(cursor.getString(cursor.getColumnIndex("cycle_start_date"))));

                    } catch (Exception e) {
                        // keep the previous date
                    }

                    try {

                        labels.add(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));

                        data.add(cursor.getFloat(cursor.getColumnIndex("cycle_length")));
                    } catch (Exception e) {

                    }

                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ChartData(data, labels);

    }


    /**
     * Builds a fixed 28-day chart starting at startDate, with each slot labelled by its day of
     * month and defaulting to 0. type picks the column: 2 weight, 3 temperature, 4 sleep. Any
     * other type leaves all slots at 0. endDate only bounds the query, so rows after the 28th slot
     * are dropped. If startDate does not parse, the slots start at today.
     */
    public ChartData getDailyChartData(String startDate, String endDate, int type) {

        ArrayList<Float> data = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> slotDates = new ArrayList<>();

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            cal.setTime(formatter.parse(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calendar.add rolls over month ends: starting on the 30th of a 31-day month gives labels
        // 30, 31, 1, 2 and so on.
        for (int i = 0; i < 28; i++) {

            slotDates.add(formatter.format(cal.getTime()));
            labels.add(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
            data.add(0f);

            cal.add(Calendar.DAY_OF_MONTH, 1);

        }

        String query = "SELECT * " +
                " FROM period WHERE creationdate BETWEEN ? " +
                "AND ? ORDER BY creationdate";

        try {

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, new String[]{startDate, endDate});

            if (cursor.moveToFirst()) {

                do {

                    try {
                        // Slots are matched by exact text, so creationdate must be stored in the
                        // same yyyy-MM-dd form that formatter produces.
                        if (slotDates.contains(cursor.getString(cursor.getColumnIndex("creationdate")))) {

                            int index = slotDates.indexOf(cursor.getString(cursor.getColumnIndex("creationdate")));

                            switch (type) {
                                case 2:
                                    data.set(index, cursor.getFloat(cursor.getColumnIndex("weight")));
                                    break;
                                case 3:
                                    data.set(index, cursor.getFloat(cursor.getColumnIndex("temperature")));
                                    break;
                                case 4:
                                    data.set(index, cursor.getFloat(cursor.getColumnIndex("sleep")));
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        // skip unreadable row
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ChartData(data, labels);

    }

    /**
     * id selects the row by reminder_type. The time is stored only when turning on with a non-zero
     * time, so turning off keeps the previous time. An empty message keeps the stored one, and
     * message must not be null because equals is called on it. The on flag is always written.
     */
    public void updateReminder(int id, long time, String message, int on) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        if (on != 0 && time != 0) {
            values.put("reminder_date", time);
        }

        if (!message.equals(""))
            values.put("reminder_message", message);
        values.put("reminder_is_on", on);

        database.update("reminder", values, "reminder_type = '" + id + "'", null);

    }

    /**
     * type picks the single column written: 1 detail JSON, 2 weight, 3 temperature, 4 sleep, 5
     * note. Other types write only the date. Because an update touches only that column, the other
     * values already saved for the day are kept.
     */
    public boolean savePeriodEntry(int type, float value, String periodDetail, String note, Date date) {

        boolean isInserted = false;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(cal.getTime());
        String searchQuery = "SELECT weight FROM period WHERE creationdate ='" + dateString + "' ";

        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(searchQuery, null);

            // Any matching row makes the save an update; the extra moveToNext loop changes nothing
            // once the flag is set.
            if (cursor.moveToFirst()) {

                isInserted = true;

                while (cursor.moveToNext()) {
                    isInserted = true;
                }
            }
            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isSaved = false;

        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("creationdate", dateString);

            switch (type) {
                case 1:
                    values.put("detail", periodDetail);
                    break;
                case 2:
                    values.put("weight", value);
                    break;
                case 3:
                    values.put("temperature", value);
                    break;
                case 4:
                    values.put("sleep", value);
                    break;
                case 5:
                    values.put("note", note);
                    break;
            }

            if (isInserted) {
                // Counts as saved only when exactly one row changed, so if duplicate rows exist
                // for that date the rows are written but false is returned.
                isSaved = (database.update("period", values, "creationdate = '" + dateString + "'", null) == 1);
                database.close();
            } else {
                long result = database.insert("period", null, values);
                isSaved = result != -1;
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * length is the cycle length in days, and the end is the last day: start + (length − 1) days,
     * e.g. length 28 gives start + 27 × 86400000 ms. DAY_MILLIS is long, so the product does not
     * overflow int.
     */
    public boolean saveCycle(long startDateMs, long endDateMs, int length, int flowTime) {

        boolean isInserted = false;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startDateMs);
        // This only affects the Calendar used to format startDate; the stored cycle_start_ms is
        // still the startDateMs that was passed in.
        cal.set(Calendar.HOUR_OF_DAY, 0);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis((startDateMs) + ((length - 1) * PeriodUtils.DAY_MILLIS));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = formatter.format(cal.getTime());
        String endDate = formatter.format(calEnd.getTime());

        String searchQuery = "SELECT *  FROM cycle WHERE cycle_start_date ='" + startDate + "' ";

        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(searchQuery, null);

            if (cursor.moveToFirst()) {

                do {
                    isInserted = true;
                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isSaved = false;

        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("flow_length", flowTime);
            values.put("cycle_length", length);

            // When a cycle already starts on startDate, that row is moved: its start becomes
            // endDateMs and its end becomes endDateMs + (length − 1) days. The startDateMs
            // parameter is not stored in this branch.
            if (isInserted) {
                values.put("cycle_start_date", formatter.format(endDateMs));
                values.put("cycle_start_ms", endDateMs);
                values.put("cycle_end_date", formatter.format((endDateMs) + ((length - 1) * PeriodUtils.DAY_MILLIS)));
                values.put("cycle_end_date_ms", (endDateMs) + ((length - 1) * PeriodUtils.DAY_MILLIS));
                isSaved = (database.update("cycle", values, "cycle_start_date = '" + startDate + "'", null) == 1);
                database.close();
            } else {
                // A new row takes its start from startDateMs and its end from calEnd, as computed
                // above.
                values.put("cycle_start_date", startDate);
                values.put("cycle_start_ms", startDateMs);
                values.put("cycle_end_date", endDate);
                values.put("cycle_end_date_ms", calEnd.getTimeInMillis());
                isSaved = database.insert("cycle", null, values) != -1;
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * Reads only the newest cycle by start date. When the table is empty, or a column fails to
     * read, the Cycle is built from zeros or from the values read before the failure.
     */
    public Cycle getLastCycle() {

        long startDateMs = 0;
        long endDateMs = 0;
        long flowEnd = 0;
        int flowLength = 0;
        int cycleLength = 0;

        String query = "SELECT * " +
                " FROM cycle ORDER BY date (cycle_start_date) DESC LIMIT 1";

        try {

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {

                    try {
                        startDateMs = cursor.getLong(cursor.getColumnIndex("cycle_start_ms"));
                        endDateMs = cursor.getLong(cursor.getColumnIndex("cycle_end_date_ms"));
                        flowEnd = cursor.getLong(cursor.getColumnIndex("cycle_start_ms")) + (PeriodUtils.DAY_MILLIS * cursor.getInt(cursor.getColumnIndex("flow_length")));
                        flowLength = cursor.getInt(cursor.getColumnIndex("flow_length"));
                        cycleLength = cursor.getInt(cursor.getColumnIndex("cycle_length"));
                    } catch (Exception e) {
                        // keep the values read so far
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Cycle(startDateMs, endDateMs, flowEnd, flowLength, cycleLength);

    }

    /**
     * Newest first, at most seven cycles: i counts every row visited, and the break after adding
     * the seventh ends the loop. Rows that throw are still counted but not added, so fewer than
     * seven may come back. Returns null rather than an empty list when nothing was read.
     */
    public CycleList getRecentCycles() {

        ArrayList<Cycle> cycles = new ArrayList<>();

        int i = 0;

        String query = "SELECT * " +
                " FROM cycle ORDER BY date (cycle_start_date) DESC";

        try {

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {

                    ++i;

                    try {

                        Cycle cycle = new Cycle(cursor.getLong(cursor.getColumnIndex("cycle_start_ms")),
                                cursor.getLong(cursor.getColumnIndex("cycle_end_date_ms")),
                                cursor.getLong(cursor.getColumnIndex("cycle_start_ms")) + (PeriodUtils.DAY_MILLIS * cursor.getInt(cursor.getColumnIndex("flow_length"))),
                                cursor.getInt(cursor.getColumnIndex("flow_length")),
                                cursor.getInt(cursor.getColumnIndex("cycle_length")));

                        cycles.add(cycle);

                        // break inside the try leaves the do-while itself, so the cursor is closed
                        // right after the seventh row.
                        if (i > 6) break;

                    } catch (Exception e) {
                        // skip unreadable row
                    }

                } while (cursor.moveToNext());

            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cycles.size() > 0 ? new CycleList(cycles) : null;

    }

    /**
     * Builds three parallel lists in which index k of each comes from the same reminder row. The
     * query has no ORDER BY, and a row that fails to read is left out of all three, which keeps
     * the lists aligned.
     */
    public ReminderSchedule getReminders() {

        ArrayList<Long> times = new ArrayList<>();
        ArrayList<Integer> isOn = new ArrayList<>();
        ArrayList<String> messages = new ArrayList<>();

        String query = "SELECT * " +
                " FROM reminder ";

        try {

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {

                    try {

                        times.add(cursor.getLong(cursor.getColumnIndex("reminder_date")));
                        isOn.add(cursor.getInt(cursor.getColumnIndex("reminder_is_on")));
                        messages.add(cursor.getString(cursor.getColumnIndex("reminder_message")));

                    } catch (Exception e) {
                        // skip unreadable row
                    }

                } while (cursor.moveToNext());

            }

            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ReminderSchedule(times, isOn, messages);

    }

}
