/*
 * Holds one value for WebUtils.runJavascript to pass as a function argument. Each constructor sets
 * type to match the one field it fills, and runJavascript reads only the field named by type.
 */
package com.calvovel.system;

import org.json.JSONObject;

public class WebUtilsVariant{
	public WebUtilsVariant(JSONObject j){
		type = VariantType.JSON;
		json = j;
	}
	
	public WebUtilsVariant(String str){
		this.type = VariantType.STRING;
		this.str = str;
	}
	
	public WebUtilsVariant(double num){
		this.type = VariantType.NUMBER;
		this.number = num;
	}
	
	public WebUtilsVariant(boolean bool){
		this.type = VariantType.BOOLEAN;
		this.bool = bool;
	}
	
	/**
	 * Decides which field below is meaningful; the others keep their default values.
	 */
	VariantType type;
	
	String str;
	boolean bool;
	double number;
	JSONObject json;
}
