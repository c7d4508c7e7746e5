/*
 * Records right and wrong answer counts and study seconds in study_stats, keyed by local date and
 * set id, then reads them back as summary lines and renders them as HTML tables. Both write
 * methods go through addToToday, which inserts a zeroed row for today and the set when none exists
 * and then applies the increment to that row. getStudyStats fills the day and set lists with
 * readLines and sums the day lines into total. buildHTMLString turns the result into a page of
 * three tables.
 */
package com.dorletec.android.iFlashcards;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorletec.android.iFlashcards.cardManager.CardMark;
import com.calvovel.system.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Right and wrong answers and study time, one row of study_stats per day and card set. A set id of
 * -1 stands for the additional review sessions, which span sets.
 */
public class StudyStats {
	/**
	 * Spliced into the SQL as an expression, not bound as a value, so SQLite works out the
	 * device's local calendar date on each statement and rows roll over at local midnight.
	 */
	private static final String TODAY = "date('now','localtime')";

	public static class Line {
		public String label;
		public int right;
		public int wrong;
		public long studyTime;
	}

	public Line total = new Line();
	public List<Line> days = new ArrayList<Line>();
	public List<Line> cardsets = new ArrayList<Line>();

	public static void markCardStat(SQLiteDatabase db, int cardsetId, CardMark mark) {
		if (mark == CardMark.SKIM)
			return;
		// right is quoted because RIGHT is an SQL keyword in SQLite. The column name depends only
		// on the mark, so the concatenated SET clause is one of two fixed strings.
		String column = mark == CardMark.RIGHT ? "\"right\"" : "wrong";
		// Only the WHERE placeholder exists in this assignment, so args holds just the set id.
		addToToday(db, cardsetId, column + "=" + column + "+1", new Object[] { cardsetId });
	}

	public static void incrementStudyStatTime(SQLiteDatabase db, int cardsetId, long seconds) {
		if (seconds <= 0)
			return;
		// Bind order follows the placeholders: seconds fills study_time+? and cardsetId fills the
		// WHERE clause.
		addToToday(db, cardsetId, "study_time=study_time+?", new Object[] { seconds, cardsetId });
	}

	private static void addToToday(SQLiteDatabase db, int cardsetId, String assignment, Object[] args) {
		// The SELECT yields a row only when today's row for this set is absent, so repeated calls
		// on one day keep a single row. Both placeholders take the same set id. The UPDATE must
		// run after it so the increment always finds a row to change.
		db.execSQL("INSERT INTO study_stats (date, cardset_id, \"right\", wrong, study_time) SELECT " + TODAY + ", ?, 0, 0, 0 "
				+ "WHERE NOT EXISTS (SELECT 1 FROM study_stats WHERE date=" + TODAY + " AND cardset_id=?)", new Object[] { cardsetId, cardsetId });
		db.execSQL("UPDATE study_stats SET " + assignment + " WHERE date=" + TODAY + " AND cardset_id=?", args);
	}

	public static StudyStats getStudyStats(SQLiteDatabase db) {
		StudyStats stats = new StudyStats();
		stats.total.label = "All";
		// Day lines come newest first, labelled by the date text.
		readLines(db, "SELECT date, sum(\"right\"), sum(wrong), sum(study_time) FROM study_stats GROUP BY date ORDER BY date DESC", stats.days);
		// The left join keeps rows whose set id has no cards row, such as -1, and coalesce labels
		// them 'Additional review'. ORDER BY 1 sorts by that label, ignoring case.
		readLines(db, "SELECT coalesce(cards.fileName, 'Additional review'), sum(\"right\"), sum(wrong), sum(study_time) FROM study_stats "
				+ "LEFT JOIN cards ON cards.id=study_stats.cardset_id GROUP BY cardset_id ORDER BY 1 COLLATE NOCASE", stats.cardsets);
		// The total is built from the day lines only. The set lines group the same rows
		// differently, so adding them too would count every answer twice.
		for (Line day : stats.days) {
			stats.total.right += day.right;
			stats.total.wrong += day.wrong;
			stats.total.studyTime += day.studyTime;
		}
		return stats;
	}

	private static void readLines(SQLiteDatabase db, String sql, List<Line> lines) {
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				Line line = new Line();
				line.label = c.getString(0);
				line.right = c.getInt(1);
				line.wrong = c.getInt(2);
				line.studyTime = c.getLong(3);
				lines.add(line);
			}
		} finally {
			c.close();
		}
	}

	public static String buildHTMLString(StudyStats stats) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta name='viewport' content='width=device-width'></head><body style='font-family:sans-serif'>");
		sb.append("<h2>Study Stats</h2>");
		if (stats.days.isEmpty()) {
			sb.append("<p>No cards have been studied yet.</p>");
		} else {
			appendTable("Totals", "", Collections.singletonList(stats.total), sb);
			appendTable("By day", "Date", stats.days, sb);
			appendTable("By card set", "Card set", stats.cardsets, sb);
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	private static void appendTable(String title, String labelHeader, List<Line> lines, StringBuilder sb) {
		sb.append("<h3>").append(title).append("</h3><table border='1' cellpadding='4' style='border-collapse:collapse'>");
		sb.append("<tr><th>").append(labelHeader).append("</th><th>Right</th><th>Wrong</th><th>% Right</th><th>Time</th></tr>");
		for (Line line : lines) {
			int answered = line.right + line.wrong;
			// For 2 right and 1 wrong this is 100*2/3 = 66.66…, handed to formatDecimal with 0
			// decimals. A line with no answers shows '-' rather than dividing by zero.
			String percent = answered == 0 ? "-" : NumberUtil.formatDecimal(100.0 * line.right / answered, 0) + "%";
			// Labels are date text or set names placed inside markup, so they are HTML-encoded.
			// The numbers need no encoding.
			sb.append("<tr><td>").append(TextUtils.htmlEncode(line.label)).append("</td><td>").append(line.right)
				.append("</td><td>").append(line.wrong).append("</td><td>").append(percent)
				.append("</td><td>").append(formatTime(line.studyTime)).append("</td></tr>");
		}
		sb.append("</table>");
	}

	/**
	 * 3725 seconds gives "1:02:05".
	 */
	static String formatTime(long seconds) {
		// Hours are not wrapped, so 90000 seconds gives "25:00:00".
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
