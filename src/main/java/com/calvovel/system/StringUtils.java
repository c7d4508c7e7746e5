/*
 * Joins strings with a separator, taken from either an Iterable or an array.
 */
package com.calvovel.system;

public class StringUtils {

	public static String join(String joiner, Iterable<String> collection){
		StringBuilder sb = new StringBuilder();
		for(String s : collection){
			sb.append(s);
			sb.append(joiner);
		}
		
		// Each item is followed by the joiner, then the last joiner is cut off. For example, ", "
		// with a and b builds "a, b, " and returns "a, b". No items gives "".
		if(sb.length() > 0){
			sb = new StringBuilder(sb.substring(0, sb.length() - joiner.length()));
		}
		
		return sb.toString();
	}
	
	public static String join(String joiner, String[] strings){
		StringBuilder sb = new StringBuilder();
		for(String s : strings){
			sb.append(s);
			sb.append(joiner);
		}
		
		if(sb.length() > 0){
			sb = new StringBuilder(sb.substring(0, sb.length() - joiner.length()));
		}
		
		return sb.toString();
	}	
}
