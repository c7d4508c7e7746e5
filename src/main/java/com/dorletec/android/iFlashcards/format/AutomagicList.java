/*
 * Turns runs of two or more consecutive non-blank lines into HTML bulleted lists with one <li> per
 * line, while lone lines and blank lines stay as they are. formatAutomagicList first trims the
 * text and each line, then walks the lines with one-line lookahead and an inList flag. A blank
 * line that closes a list is replaced by "</ul>", and a list that reaches the end gets "</ul>"
 * appended to its last line. Each list item passes through possibleBold, which bolds a short label
 * followed by ": ". unitTests checks these rules against expected strings.
 */
package com.dorletec.android.iFlashcards.format;

import com.calvovel.system.StringUtils;

import java.util.Vector;

public class AutomagicList {
	
	public class AutomagicListResult {
		
	}	
	
	public static String formatAutomagicList(String text) {
		text = trimAllLines(text);
		
		int line = 0;
		String[] lines = text.split("\n", -1);
		
		Vector<String> newLines = new Vector<String>();
		
		boolean inList = false;
		for (line = 0; line < lines.length; line++) {
			String currentLine = lines[line];
			
			// A blank line inside a list is consumed as the "</ul>" line, so it adds no empty
			// line; a second blank line in a row is kept as an empty line.
			if (currentLine.length() == 0) {
				if (inList) {
					inList = false;
					newLines.add("</ul>");
				}
				else {
					newLines.add("");
				}
				
				continue;
			}
			
			if (inList) {
				newLines.add("<li>" + possibleBold(currentLine));
				continue;
			}
			
			// A line starts a list only if the next line is non-blank; e.g. "x\n\ny" leaves both
			// lines plain, while "x\ny" becomes "<ul><li>x" and "<li>y</ul>".
			if (lineHasValue(line+1, lines)) { // Look ahead
				inList = true;
				newLines.add("<ul><li>" + possibleBold(currentLine));
			}
			else {
				newLines.add(currentLine);
			}
		}
		
		if (inList) {
			// No blank line closed the final list, so the close tag joins its last item instead of
			// becoming a line of its own.
			newLines.set(newLines.size()-1, newLines.lastElement() + "</ul>");	
		}		
		
		text = StringUtils.join("\n", newLines);
		return text;
	}
	
	private static boolean lineHasValue(int line, String []lines) {
		if (line >= lines.length)
			return false;
		
		return lines[line].length() > 0;
	}
	
	private static String trimAllLines(String value) {
		value = value.trim();
		String []lines = value.split("\n", -1);
		
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i].trim();
		}
		
		return StringUtils.join("\n", lines);
	}
	
	// Prefix string with <b> and postfix with </b> if it has a colon near the start
	private static String possibleBold(String q) {	
		boolean boldFound = false;
		
		boolean inTag = false;
		
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < q.length(); i++) {
			char c = q.charAt(i);
			// Only indexes 0 to 30 are searched for the colon, and only the first qualifying colon
			// counts; everything after it is copied as is.
			if (boldFound || i > 30)	{
				s.append(c);
				continue;
			}
			
			// Characters between '<' and '>' are copied without checks, so a colon inside a tag
			// attribute, such as a style, never triggers bolding.
			if (c == '<') {
				inTag = true;	
				s.append(c);
				continue;
			}
			
			if (c == '>' && inTag) {
				inTag = false;
				s.append(c);
				continue;
			}
			
			if (inTag) {
				s.append(c);
				continue;
			}
			
			if (c == ':') {
				// A colon at the end of the line, or one followed by anything but a space, does
				// not mark a label.
				boolean spaceNext = nextCharIsSpace(i+1, q);
				if (spaceNext) {
					// The colon is appended after "</b>", so "Term: text" becomes "<b>Term</b>:
					// text".
					s.insert(0, "<b>");
					s.append("</b>");
					boldFound = true;	
				}
			}
			
			s.append(c);
		}
		
		return s.toString();
	}
	
	private static boolean nextCharIsSpace(int pos, String q) {
		if (pos >= q.length())
			return false;
		
		char c = q.charAt(pos);
		return (c == ' ');
	}
	
	/**
	 * Throws a RuntimeException when the formatted input differs from the expected output.
	 */
	public static void formatTest(String input, String output) {
		input = formatAutomagicList(input);
		if (!input.equals(output))
			throw new RuntimeException("automatic list doesn't match");
	}	
	
	public static void unitTests() {
		String input = "";
		String output = "";
		
		input = "<strong>a) Primary semen analysis\u00a0</strong>\n" +
"<img data-image_id=\"0beb018f-77cd-452b-b56b-26721f74e0d5\" src=\"images/images.cgi?image_id=0beb018f-77cd-452b-b56b-26721f74e0d5&amp;width=300&amp;jpeg_quality=60\" />\n" +
"\n" +
"<strong>b) Secondary Semen analysis\u00a0</strong>\n" +
"- Leukocytes - 1 million/ml (WHO)\u00a0\n" +
"- antisperm antibody - in vasectomy, testicular trauma, orchitis, cryptoorchidism\n" +
"\n" +
"<strong>c) Tertiary Sperm assays\u00a0</strong>\n" +
"- TUNEL assay - for DNA fragmentation\u00a0\n" +
"- Comet assay - for DNA fragmentation\u00a0\n" +
"- Denatured sperm DNA assays\u00a0\n" +
"- Reactive oxygen species\u00a0\n" +
"- Sperm ultrastructural assessment - 9+2 architecture, defective in immotile cilia syndrome (Kartagener syndrome)\n" +
"\n" +
"\n" +
"<span style=\"color: #ff00ff;\">1 million - 10^6</span>";		
		
		output = "<ul><li><strong>a) Primary semen analysis\u00a0</strong>\n" +
"<li><img data-image_id=\"0beb018f-77cd-452b-b56b-26721f74e0d5\" src=\"images/images.cgi?image_id=0beb018f-77cd-452b-b56b-26721f74e0d5&amp;width=300&amp;jpeg_quality=60\" />\n</ul>\n" +
"<ul><li><strong>b) Secondary Semen analysis\u00a0</strong>\n" +
"<li>- Leukocytes - 1 million/ml (WHO)\u00a0\n" +
"<li>- antisperm antibody - in vasectomy, testicular trauma, orchitis, cryptoorchidism\n</ul>\n" +
"<ul><li><strong>c) Tertiary Sperm assays\u00a0</strong>\n" +
"<li>- TUNEL assay - for DNA fragmentation\u00a0\n" +
"<li>- Comet assay - for DNA fragmentation\u00a0\n" +
"<li>- Denatured sperm DNA assays\u00a0\n" +
"<li>- Reactive oxygen species\u00a0\n" +
"<li>- Sperm ultrastructural assessment - 9+2 architecture, defective in immotile cilia syndrome (Kartagener syndrome)\n" +
"</ul>\n" +
"\n" +
"<span style=\"color: #ff00ff;\">1 million - 10^6</span>";		
		
		formatTest(input, output);
		
		// The colon here lies past index 30 and is also last on its line, so nothing is bolded.
		input = "1234567890123456678901234567812340912341092381029381283123:\n1234567890123456678901234567812340912341092381029381283123:";
		output = "<ul><li>1234567890123456678901234567812340912341092381029381283123:\n<li>1234567890123456678901234567812340912341092381029381283123:</ul>";
		formatTest(input, output);
		
		// A colon with nothing after it is not bolded, even near the start of the line.
		input = "123456789:\n123456789:";
		output = "<ul><li>123456789:\n<li>123456789:</ul>";
		formatTest(input, output);
	}	
	
	
}
