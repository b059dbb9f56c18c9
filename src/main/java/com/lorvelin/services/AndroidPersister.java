/*
 * Caches integer and string settings in two static maps that mirror the activity's private
 * SharedPreferences. SetupService loads every stored value. Loads read the maps. Saves update a
 * map on the UI thread, then write both whole maps back in one commit. beginBatch and endBatch put
 * off those writes, so a group of saves costs one commit.
 */
package com.lorvelin.services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AndroidPersister {
	static private Activity context			= null;
	static private String TAG 				= "AndroidPersister";
	static private HashMap<String, String> m_stringData 	= new HashMap<String, String>();
	static private HashMap<String, Integer> m_intData 		= new HashMap<String, Integer>();	
	/**
	 * Depth of open batches; writes wait while it is above zero.
	 */
	static private int m_skipSave			= 0;
	
	public static void SetupService (Bundle savedInstanceState, Activity context) { 		
		AndroidPersister.context = context;				
		LoadDocument(0);
	}
	
	/**
	 * part picks what to load: 0 both kinds, 1 integers only, 2 strings only; values of other
	 * types are skipped.
	 */
	private static void LoadDocument(int part) {				
		SharedPreferences pref = context.getPreferences(Activity.MODE_PRIVATE);		
		for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
			if(part == 0 || part == 1) {
				if(entry.getValue() instanceof Integer)
					m_intData.put(entry.getKey(), (Integer) entry.getValue());
			}
			if(part == 0 || part == 2) {
				if(entry.getValue() instanceof String)
					m_stringData.put(entry.getKey(), (String) entry.getValue());
			}
		}			
	}
	
	/**
	 * Writes every cached entry, not just changed ones, and never removes a key.
	 */
	private static void SaveDocument() {
		SharedPreferences pref = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();		
		
		for (HashMap.Entry<String, String> entry : m_stringData.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		
		for (HashMap.Entry<String, Integer> entry : m_intData.entrySet()) {
			editor.putInt(entry.getKey(), entry.getValue());
		}
		
		editor.commit();
	}
	
	public static void beginBatch() {
		m_skipSave++;
	}
	
	/**
	 * Nested batches save only when the outermost one ends; for example begin, begin, end, end
	 * commits once, at the second end.
	 */
	public static void endBatch() {
		m_skipSave--;
		if(m_skipSave == 0) {
			SaveDocument();
		}
	}
	
	public static void saveInt(final String key, final int value) {
		// The map update and save may run after this call returns, so a loadInt right after it may
		// not see the value yet.
		context.runOnUiThread(new Runnable() {
	          public void run() {
	        	  Log.d(TAG, "saveInt: " + key + " " + Integer.toString(value));
	        	  m_intData.put(key, value);
	        	  if(m_skipSave == 0)
	        		  SaveDocument();   
	          }
		});
	}
	
	// reload the integers from the preferences when the cache is empty
	public static int loadInt(String key, int defaultValue) {
		if(m_intData.isEmpty())
			LoadDocument(1);
		// An absent key returns defaultValue.
		return m_intData.containsKey(key) ? m_intData.get(key) : defaultValue;		
	}
	
	public static void saveString(final String key, final String value) {
		context.runOnUiThread(new Runnable() {
	          public void run() {
	        	  Log.d(TAG, "saveInt: " + key + " " + value);
	        	  m_stringData.put(key, value);
	        	  if(m_skipSave == 0)
	        		  SaveDocument();   
	          }
		});
	}
	
	// reload the strings from the preferences when the cache is empty
	public static String loadString(String key) {
		if(m_stringData.isEmpty())
			LoadDocument(2);
		// An absent key returns the empty string.
		return m_stringData.containsKey(key) ? m_stringData.get(key) : "";		
	}
}
