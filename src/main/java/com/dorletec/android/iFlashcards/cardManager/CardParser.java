/*
 * Turns card sets into a header plus card list pair from one of two sources: a JSON object with a
 * header and a cardlist array, or flat text with an optional meta block followed by cards. The
 * flat parser first reads the header from at most the first 2000 characters and starts card
 * parsing at the offset the header reader reports. It then picks the text's newline style once and
 * walks a single CharPointer forward through the text. Each question or answer is either plain
 * lines or a block wrapped in question or answer tags, read through searchForTags.
 */
package com.dorletec.android.iFlashcards.cardManager;

import android.util.Pair;

import com.dorletec.system.CharPointer;
import com.dorletec.system.TMetaList;
import com.dorletec.system.XException;
import com.dorletec.system.XString;
import com.dorletec.system.android.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardParser {

	/**
	 * Tags for multi-line questions and answers, matched ignoring case; CardWriter writes the same
	 * tags.
	 */
	private static String kFQStart = "<" + "question>";
	private static String kFQEnd = "<" + "/question>";
	private static String kFAStart = "<" + "answer>";
	private static String kFAEnd = "<" + "/answer>";

	private String kHeaderStartTag = "<meta>";
	private String kHeaderEndTag = "</meta>";
	
	/**
	 * Throws JSONException if the text does not hold a JSON object.
	 */
	public static Pair<CardSetHeader, CardList> parseFromJSON(String jsonString) throws JSONException
	{
		JSONObject obj = new JSONObject(jsonString);
		
		return parseFromJSON(obj);
	}

	
	/**
	 * Keys read with getString must be present or JSONException is thrown; only calvoVelId
	 * (default -1) and folders may be absent. cardCount comes from the cards actually read, not
	 * from the header.
	 */
	public static Pair<CardSetHeader, CardList> parseFromJSON(JSONObject obj) throws JSONException
	{
		CardSetHeader header = new CardSetHeader();
		
		JSONObject headerObj = obj.getJSONObject("header");
		
		header.calvoVelDBID = headerObj.optInt("calvoVelId", -1);
		header.author = headerObj.getString("authorName");
		header.tags = headerObj.getString("tags");
		
		
		header.modifiedDate = headerObj.getString("modifiedDate");

		header.fileName = headerObj.getString("fileName");
		
		header.description = headerObj.getString("description");
		
		if (headerObj.has("folders"))
		{
			header.folders = headerObj.getString("folders");
		}
		
		header.calvoVelModifiedDate = headerObj.getString("modifiedDate");
		
		JSONArray jsonCardList = obj.getJSONArray("cardlist");
		
		CardList cardList = new CardList();
		
		for (int i = 0; i < jsonCardList.length(); i++)
		{
			JSONObject cardObj = jsonCardList.getJSONObject(i);
			
			String question = cardObj.getString("question");
			String answer = cardObj.getString("answer");
			String hint = cardObj.getString("hint");
			
			cardList.add(new Card(question, answer, hint));
		}
		
		header.cardCount = cardList.size();
		
		return new Pair<CardSetHeader, CardList>(header, cardList);
	}
	
	
	
	/**
	 * Fills header from the meta block at p and returns the count the meta reader reports as read,
	 * which the caller uses as the offset where cards begin. The database id and date go together:
	 * without calvoVelID both are reset to -1 and empty, even if a date is present. Other keys
	 * keep the header's defaults when absent.
	 */
	private static int parseHeader(CardSetHeader header, CharPointer p) throws XException
	{
		TMetaList meta = new TMetaList();
		
		int n = meta.ReadMetaReturnBytesRead(p);
		
		if (meta.Exists("calvoVelID"))
		{
			header.calvoVelDBID = meta.GetValue("calvoVelID");
			header.modifiedDate = meta.GetValueString("date");
		}
		else
		{
			header.calvoVelDBID = -1;
			header.modifiedDate = "";
		}
	
		if (meta.Exists("author"))
		{
			header.author = meta.GetValueString("author");
		}
		
		if (meta.Exists("tags"))
		{
			header.tags = meta.GetValueString("tags");
		}
		
		if (meta.Exists("folders"))
		{
			header.folders = meta.GetValueString("folders");
		}

		
		if (meta.Exists("description"))
		{
			header.description = meta.GetValueString("description");
		}

		if (meta.Exists("fileName"))
		{
			header.fileName = meta.GetValueString("fileName");
		}
		
		return n;
		
	}
	
	/**
	 * Any exception from the meta reader yields 0, so card parsing then starts at the beginning of
	 * the text.
	 */
	private static int tryParseHeader(CardSetHeader header, CharPointer p)
	{
		try { return parseHeader(header, p); } catch (Exception e) { return 0; }
	}
	
	public static Pair <CardSetHeader, CardList> parseCardsFromFlatFile(String cardSetString)
	{
		
		XString copy = new XString(cardSetString);

		CardList cardList = new CardList();
		CardSetHeader header = new CardSetHeader();
		
		int headerLength;
		
		if (copy.length() > 2000)
		{
			// only the start of the text is searched for the meta header
			CharPointer p = new CharPointer(copy.CString().substring(0, 2000));
			headerLength = tryParseHeader(header, p);
		}
		else
		{
			CharPointer p = new CharPointer(copy.CString());
			headerLength = tryParseHeader(header, p);
		}
		
		Log.debug("header len is: " + headerLength);

		Log.debug("Copy is: " + copy.Length());
		int newlineLength;
		CharPointer newlinePointer = new CharPointer();
		
		// The newline style is chosen once for the whole text: any CRLF wins, else any lone CR,
		// else LF. For example, a file with one CRLF line and other LF lines is split on CRLF
		// only.
		if (XString.FindIgnoreCase(copy.CString(), "\r\n") != null)
		{
			newlinePointer.assign("\r\n");
			newlineLength = 2;
		}
		else
			if (XString.FindIgnoreCase(copy.CString(), "\r") != null)
			{
				newlinePointer.assign("\r");
				newlineLength = 1;
			} 
			else 
			{
				newlinePointer.assign("\n");
				newlineLength = 1;				
			}
		
		XString question = new XString();
		XString answer = new XString();
		
		
		CharPointer pointer = new CharPointer();
		
		pointer.assign(copy.CString());
		// Card parsing starts after the header; pointer's index is then advanced in place by the
		// loop and by searchForTags.
		pointer.ind = headerLength;
		CharPointer next = new CharPointer();
		
		while (true)
		{
			
			// question
			question.Clear();
			
			// Whitespace before each question is skipped.
			pointer = XString.SkipWhiteSpace(pointer);
			
			if (XString.BeginsWithIgnoreCase(pointer, kFQStart))
			{
				
				Log.debug("reading question tag");
				CharPointer result = searchForTags(pointer, question, kFQStart, kFQEnd);
				
				// A missing closing tag stops parsing; the cards read so far are kept.
				if (result == null) break;
				
				// Steps past the newline expected right after the closing tag.
				result.ind += newlineLength;
				pointer = result;
				
				question.Replace(newlinePointer, "\n");
				
				
				// drop the trailing newline before </question>
				
				if (question.EndsWith("\n"))
				{
					question.RemoveXCharsFromEnd(XString.strlen("\n"));
				}
			}
			else
			{
				// An untagged question is one line. A newline right at the pointer is a blank line
				// and is skipped; with no newline left, the question runs to the end of the text.
				next = XString.FindIgnoreCase(pointer, newlinePointer);
	
				if (next == null) 
				{
					next = new CharPointer();
					next.ind = pointer.actualString().length();					
				}
				else
					if (next == pointer)
				    {
					   Log.debug("encountered blank line question. skipping");
					   pointer.ind += newlineLength;
					   continue;
				    }

				question.AppendXChars(pointer, next.ind - pointer.ind);
				pointer.ind = next.ind + newlineLength;
			}

			question.Replace(newlinePointer, "\n");

			// an empty question ends the list
			if (question.length() == 0) break;
			
			// answer
			answer.Clear();
			
			if (XString.BeginsWithIgnoreCase(pointer, kFAStart))
			{
				pointer = searchForTags(pointer, answer, kFAStart, kFAEnd);
				// As with the question, a missing closing answer tag drops this card and ends
				// parsing.
				if (pointer == null) break;
				
				answer.Replace(newlinePointer, "\n");
				
				// drop the trailing newline before </answer>, as for the question
				if (answer.EndsWith("\n"))
					answer.RemoveXCharsFromEnd(XString.strlen("\n"));
				
				cardList.add(new Card(question.CString(), answer.CString(), ""));
			}
			else
			{
				// i counts the lines read so that lines after the first are joined with a newline;
				// e.g. "Q\nA1\nA2\n\n" gives the card (Q, "A1\nA2").
				int i = 0; 
				boolean eofLine = false;
			
				// untagged answers run until a blank line or the end of the text
				while (true)
				{
					next = XString.FindIgnoreCase(pointer, newlinePointer);
					
					if (next == null)
					{
						eofLine = true;
						// At the end of the text the last line runs to the end and the pointer is
						// not moved past a newline, so the next pass finds the end at the pointer,
						// adds the card, and the outer loop then stops on eofLine.
						next = new CharPointer(pointer.actualString(), pointer.ind + pointer.string().length());
					}

					// An empty line closes the answer and stores the card; cards read from this
					// format always get an empty hint.
					if (next.equals(pointer))
					{
						
						answer.Replace(newlinePointer, "\n");
						
						cardList.add(new Card(question.CString(), answer.CString(), ""));
						break;
					}
					else
					{
						if (i > 0)
						{
							answer.Append("\n");
						}
						
						answer.AppendXChars(pointer, next.ind - pointer.ind);
						pointer.ind = next.ind + (eofLine ? 0 : newlineLength); 
						
						i++;
					}
				}

				if (eofLine) break;

			}
			
		}

		return new Pair <CardSetHeader, CardList>(header, cardList);
	}

	// Reads the text between tag and endTag into value; returns null if endTag is missing.
	static CharPointer searchForTags(CharPointer pointer, XString value, String tag, String endTag)
	{
		// If pointer does not start with tag, it is returned unchanged and value is left as it
		// was. Otherwise the same pointer object is moved past the end tag, and whitespace after
		// the opening tag is kept out of value.
		if (XString.BeginsWithIgnoreCase(pointer, tag))
		{
			pointer.ind += XString.strlen(tag);
			pointer = XString.SkipWhiteSpace(pointer);

			CharPointer res = XString.FindIgnoreCase(pointer, endTag);
			
			if (res == null)
			{
				return null;
			}
			
			value.Clear();
			value.AppendXChars(pointer, res.ind - pointer.ind);
			
			pointer.ind = res.ind + XString.strlen(endTag);
		}
		return pointer;
	}

}
