/*
 * Wraps one private SharedPreferences file, opened once in the constructor, so callers read and
 * write typed values by key. Getters fall back to fixed defaults when a key is absent: false, an
 * empty string, or -1 for numbers. Each setter opens its own editor, applies one change and
 * commits it before returning.
 */
package com.brilavik.olark.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class OlarkPreferences {
	/**
	 * Stays null only if getSharedPreferences returns null, and every method checks it before use.
	 */
	private SharedPreferences settings = null;
	
	public OlarkPreferences(Context context){
		// Every instance opens the same named file for this app, so values written through one
		// instance are visible to the others.
		settings = context.getSharedPreferences("Olark_Preference", Context.MODE_PRIVATE);
	}
	
	public boolean exist(String item){
		return (settings != null) ? settings.contains(item) : false;
	}
	public boolean getBoolean(String item){
		return (settings != null) ? settings.getBoolean(item, false) : false;
	}
	public String getString(String item){
		return (settings != null) ? settings.getString(item, "") : "";
	}
	public int getInt(String item){
		// A stored -1 reads the same as a missing key, so call exist first when -1 is a valid
		// value.
		return (settings != null) ? settings.getInt(item, -1) : -1;
	}
	public float getFloat(String item){
		return (settings != null) ? settings.getFloat(item, -1) : -1;
	}
	public long getLong(String item){
		return (settings != null) ? settings.getLong(item, -1) : -1;
	}
	
	public void setRemoveAllPreference(){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				// Clear drops every key in this file, not only keys written through this class.
				editor.clear();
				// Commit writes to storage synchronously, so this call blocks the calling thread
				// until the write finishes.
				editor.commit();
			}
		}
	}
	
	public void setRemoveItem(String item){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.remove(item);
				editor.commit();
			}
		}
	}
	
	public void setBoolean(String item, boolean value){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.putBoolean(item, value);
				editor.commit();
			}
		}
	}
	
	public void setString(String item, String value){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.putString(item, value);
				editor.commit();
			}
		}
	}
	
	public void setInt(String item, int value){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.putInt(item, value);
				editor.commit();
			}
		}
	}
	
	public void setFloat(String item, float value){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.putFloat(item, value);
				editor.commit();
			}
		}
	}
	
	public void setLong(String item, long value){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.putLong(item, value);
				editor.commit();
			}
		}
	}
}
