/*
 * Writes card sets out in three forms: JSON in the shape CardParser.parseFromJSON reads, the flat
 * text format the flat parser reads, or an HTML ordered list for display. The JSON and flat
 * writers follow the parser's rules, such as the required header keys and when tags are needed.
 */
package com.dorletec.android.iFlashcards.cardManager;

import com.dorletec.android.iFlashcards.CardFormatter;
import com.dorletec.system.XString;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardWriter
{
	
	public static JSONObject writeToJSON(CardSetHeader header, List<Card> cardList) throws JSONException
	{
		JSONObject obj = new JSONObject();

		obj.put("header", writeHeader(header));
		
		obj.put("cardlist", writeCardList(cardList));
		
		return obj;
	}
	
	public static JSONArray writeCardList(List<Card> cardList) throws JSONException
	{
		JSONArray array = new JSONArray();
		
		for (Card card: cardList)
		{
			JSONObject cardObj = new JSONObject();
			
			cardObj.put("question", card.getQuestion());
			cardObj.put("answer", card.getAnswer());
			cardObj.put("hint", card.hint);
			
			array.put(cardObj);
		}
		
		return array;
	}
	
	public static JSONObject writeHeader(CardSetHeader header) throws JSONException 
	{
		JSONObject obj = new JSONObject();
		
		// These keys match what parseFromJSON requires; folders is written as empty text when
		// null, so the key is always a string.
		obj.put("calvoVelId", header.calvoVelDBID);
		obj.put("authorName", header.author);
		obj.put("tags", header.tags);
		obj.put("modifiedDate", header.modifiedDate);
		obj.put("fileName", header.fileName);
		obj.put("description", header.description);
		obj.put("folders", header.folders != null ? header.folders: "");
		
		return obj;
	}
	
	// Writes cards in the flat text format; multi-line questions and answers with blank lines are wrapped in tags.
	public static String writeToFlatFile(List<Card> cardList)
	{
		XString out = new XString();
		
		for (int i = 0; i < cardList.size(); i++)
		{
			
			// An untagged question must be a single line, so any newline needs tags; an untagged
			// answer ends at a blank line, so only a double newline needs tags. E.g. the answer
			// "a\nb" is written bare, while "a\n\nb" is wrapped.
			boolean use_question_tags = cardList.get(i).getQuestionXString().Find("\n") != -1;
			boolean use_answer_tags = cardList.get(i).getAnswerXString().Find("\n\n") != -1;

			if (use_question_tags) out.Append("<question>\n");
			out.Append(cardList.get(i).getQuestion());
			if (use_question_tags) out.Append("</question>");
			out.Append("\n");

			if (use_answer_tags) out.Append("<answer>\n");
			out.Append(cardList.get(i).getAnswer());
			if (use_answer_tags) out.Append("</answer>");
			// The blank line after each answer separates the cards when the text is parsed back.
			out.Append("\n\n");

		}
		
		return out.CString();
	}
	
	public static String toHTMLList(List<Card> cardList)
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("<ol class='cardlist'>");
		
		for (int i = 0; i < cardList.size(); i++)
		{
			CardFormatter.FormatResult r = CardFormatter.formatCard(cardList.get(i).getQuestion(), cardList.get(i).getAnswer());
			
			builder.append("<li>");
			builder.append("<div class='card'>");
			builder.append("<div class='question'>");
			builder.append(r.formattedQuestion);
			builder.append("</div>");

			String hint = cardList.get(i).hint;
			
			// The hint block is written only for a non-empty hint, which is HTML-encoded, while
			// the question and answer come already formatted by CardFormatter.
			if (hint.length() > 0)
			{
				builder.append("<div class='hint_container'>");
				builder.append("<div class='hint'>");
				builder.append(TextUtils.htmlEncode(hint));
				builder.append("</div>");
				builder.append("</div>");
			}
			
			builder.append("<div class='answer'>");
			builder.append(r.formattedAnswer);
			builder.append("</div>");
			builder.append("</div>");
			builder.append("<BR>");
			builder.append("<HR>");
			builder.append("<BR>");
		}
		
		builder.append("</ol>");
		
		return builder.toString();
	}
}
