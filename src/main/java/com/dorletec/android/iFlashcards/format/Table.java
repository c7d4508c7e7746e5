/*
 * Replaces each run of two or more consecutive lines that start with '|' with a single-line HTML
 * table, and leaves other lines as they are. applyTableFormatting scans the lines and asks
 * shouldApplyTableFormatting how long the run starting at each line is. It hands any such run to
 * formatAsTable, which splits rows on '|' and uses th cells for the first row when the second line
 * is a separator.
 */
package com.dorletec.android.iFlashcards.format;

import com.calvovel.system.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Table {
	public static int MIN_TABLE_ROWS = 2;
	
	public static String applyTableFormatting(String text) {
		// split drops trailing empty strings, so blank lines at the end of the text are missing
		// from the output.
		String []lines = text.split("\\n");
	
		List<String> newLines = new ArrayList<String>();
		for (int line = 0; line < lines.length; line++) {
			int tableLines = shouldApplyTableFormatting(line, lines);
			
			if (tableLines > 0) {
				newLines.add(formatAsTable(line, lines, tableLines));
				// Skips the rest of the run; the loop's own increment then steps past the last
				// table line.
				line += (tableLines - 1);
			}
			else {
				newLines.add(lines[line]);
			}
		}
		
		return StringUtils.join("\n", newLines);
	}

	private static String formatAsTable(int start, String []lines, int tableLines) {
		boolean hasHeader = doesTableHaveHeader(start, lines);
	
		StringBuilder builder = new StringBuilder();
		builder.append("<table>");
				
		for (int line = start; line < start + tableLines; line++) {
			// Skip header indicator
			if (hasHeader && line == start+1)
				continue;
			
			String []fields = lines[line].split("\\|");
			// A row such as "|" or "||" splits into an empty array once Java drops trailing empty
			// strings, so it is left out.
			if (fields.length == 0)
				continue;				

			String tag = ((hasHeader && line == start) ? "th" : "td");
			
			builder.append("<tr>");
			for (String field : fields) {
				// Empty fields, such as the one before a leading '|', are skipped; e.g. "|Bob|5|"
				// gives <td>Bob</td><td>5</td>.
				if (field.length() > 0) {
					builder.append("<");
					builder.append(tag);
					builder.append(">");
					builder.append(field);
					builder.append("</");
					builder.append(tag);
					builder.append(">");
				}
			}
			builder.append("</tr>");
		}
		
		builder.append("</table>");
		
		return builder.toString();
	}

	private static boolean doesTableHaveHeader(int start, String []lines) {
		return (lines[start+1].startsWith("|-") || lines[start+1].startsWith("| -"));
	}

	static int shouldApplyTableFormatting(int firstLine, String []lines) {
		// Too few lines to be a table?
		if (lines.length - firstLine < MIN_TABLE_ROWS)
			return 0;
		
		int tableLines = 0;
		for (int line = firstLine; line < lines.length; line++) {
			String l = lines[line];
			if (!l.startsWith("|"))
				break;
			tableLines++;
		}
		
		if (tableLines < MIN_TABLE_ROWS)
			return 0;
			
		return tableLines;
	}
}
