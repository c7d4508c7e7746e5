/*
 * Turns audio markers of the form !audio[label](file) in card text into an HTML play button plus
 * an audio element whose source is resources/audio/ followed by the file, and collects every file
 * identifier found. formatAudio and formatAudioWithResult fill a fixed template, and
 * replaceAllAudio does the scan. It copies the text between markers unchanged and escapes each
 * identifier for its HTML and script contexts.
 */
package com.dorletec.android.iFlashcards.format;

import java.util.Vector;

public class Audio {
	
	public static String formatAudio(String text){
		return Audio.formatAudioWithResult(text).formattedResult;
	}
	
	public static AudioExtractionResult formatAudioWithResult(String text){
		// ${identifierScript} lands inside a double-quoted script string within a single-quoted
		// onclick attribute, so it is script-escaped and then HTML-escaped; ${identifier} only
		// needs HTML escaping.
		String replacementTemplate = "<button class='audio_button' onclick='document.getElementById(\"${identifierScript}\").play(); event.stopPropagation(); '></button><audio id='${identifier}' preload='auto'><source src='resources/audio/${identifier}'> Audio not supported.</audio>";
		
		return Audio.replaceAllAudio(text, replacementTemplate);
	}	
	
	public static class AudioExtractionResult{
		public String formattedResult = "";
		public Vector<String> audioIdentifiers = new Vector<String>();
	}	
	
	static AudioExtractionResult replaceAllAudio(String text, String template) {
		String audioIdentifierStart = "!audio[";
		
		AudioExtractionResult result = new AudioExtractionResult();
			
		int searchPos = 0;
		int lastWrittenPos = 0;
		
		for (int iteration = 0; iteration < 1000; ++iteration) { // Forced loop break at 1,000 to avoid infinite loop
			int openPos = text.indexOf(audioIdentifierStart, searchPos);
			
			if (openPos ==-1)
				break;
			
			// Search for closing bracket
			int closePos = text.indexOf(']', openPos);
			if (closePos == -1)
				break;
			
			// Search for opening parentheses
			int parenPos = text.indexOf('(', closePos);
			if (parenPos == -1)
				break;
			// A marker whose ']' is not followed by '(' is plain text; the search goes on after it.
			if (parenPos != closePos + 1) {
				searchPos = closePos + 1;
				continue;
			}
			
			int filenamePos = parenPos+1;	
			
			// Search for closing parentheses
			int endParen = text.indexOf(')', parenPos);
			if (endParen == -1)
				break;
			
			searchPos = endParen+1;
			
			// Example: "Hi !audio[x]( a.mp3 ) end" gives the identifier "a.mp3", and the output is
			// "Hi ", then the filled template, then " end".
			String identifier = text.substring(filenamePos, endParen).trim();
			
			result.audioIdentifiers.add(identifier);
			
			// With a null template only the identifiers are collected; lastWrittenPos stays 0, so
			// the output equals the input.
			if (template != null)
			{
				result.formattedResult += text.substring(lastWrittenPos, openPos);
									  
				String replacement = template.replace("${identifierScript}", escapeHtml(escapeJsString(identifier)));
				replacement = replacement.replace("${identifier}", escapeHtml(identifier));

				result.formattedResult += replacement;
				lastWrittenPos = searchPos;
			}
		}
		
		// Copies the tail after the last replaced marker; when a search breaks on a missing ']',
		// '(' or ')', that unfinished marker stays as literal text.
		result.formattedResult += text.substring(lastWrittenPos);
		
		return result;
	}
	
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '-' || c == '_' || c == ' ')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
	
}
