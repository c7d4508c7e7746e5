/*
 * Pairs a shown AlertDialog with a JSON object for caller properties.
 */
package com.dorletec.system.android;

import android.app.AlertDialog;

import org.json.JSONObject;

public class MyDialog {
	public AlertDialog ad;
	public JSONObject properties = new JSONObject();
}
