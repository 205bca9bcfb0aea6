package com.brilavik.olark.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class OlarkPreferences {
	private SharedPreferences settingActivity = null;
	
	public OlarkPreferences(Context context){
		settingActivity = context.getSharedPreferences("Olark_Preference", Context.MODE_PRIVATE);
	}
	
	public boolean exist(String item){
		return (settingActivity != null) ? settingActivity.contains(item) : false;
	}
	public boolean getBoolean(String item){
		return (settingActivity != null) ? settingActivity.getBoolean(item, false) : false;
	}
	public String getString(String item){
		// A missing key reads as an empty string.
		return (settingActivity != null) ? settingActivity.getString(item, "") : "";
	}
	public int getInt(String item){
		// A missing key reads as -1, the same as a stored -1. This holds for getFloat and getLong
		// too, so check exist() when that matters.
		return (settingActivity != null) ? settingActivity.getInt(item, -1) : -1;
	}
	public float getFloat(String item){
		return (settingActivity != null) ? settingActivity.getFloat(item, -1) : -1;
	}
	public long getLong(String item){
		return (settingActivity != null) ? settingActivity.getLong(item, -1) : -1;
	}
	
	/**
	 * This clears every key in the file, not only keys this class wrote.
	 */
	public void setRemoveAllPreference(){
		if(settingActivity != null){
			SharedPreferences.Editor editor = settingActivity.edit();
			if(editor != null){
				editor.clear();
				// commit() writes to disk synchronously on the calling thread, and every setter
				// below does the same.
				editor.commit();
			}
		}
	}
	
	public void setRemoveItem(String item){
		if(settingActivity != null){
			SharedPreferences.Editor editor = settingActivity.edit();
			if(editor != null){
				editor.remove(item);
				editor.commit();
			}
		}
	}
	
	public void setBoolean(String item, boolean value){
		if(settingActivity != null){
			SharedPreferences.Editor editor = settingActivity.edit();
			if(editor != null){
				editor.putBoolean(item, value);
				editor.commit();
			}
		}
	}
	
	public void setString(String item, String value){
		if(settingActivity != null){
			SharedPreferences.Editor editor = settingActivity.edit();
			if(editor != null){
				editor.putString(item, value);
				editor.commit();
			}
		}
	}
	
	public void setInt(String item, int value){
		if(settingActivity != null){
			SharedPreferences.Editor editor = settingActivity.edit();
			if(editor != null){
				editor.putInt(item, value);
				editor.commit();
			}
		}
	}
	
	public void setFloat(String item, float value){
		if(settingActivity != null){
			SharedPreferences.Editor editor = settingActivity.edit();
			if(editor != null){
				editor.putFloat(item, value);
				editor.commit();
			}
		}
	}
	
	public void setLong(String item, long value){
		if(settingActivity != null){
			SharedPreferences.Editor editor = settingActivity.edit();
			if(editor != null){
				editor.putLong(item, value);
				editor.commit();
			}
		}
	}
}
