/*
 * Pairs a shown AlertDialog with a JSON object of caller-defined properties.
 */
package com.calvovel.system;

import android.app.AlertDialog;

import org.json.JSONObject;

public class MyDialog{
	public AlertDialog ad;
	public JSONObject properties = new JSONObject();
}
