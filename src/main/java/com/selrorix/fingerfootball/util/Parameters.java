package com.selrorix.fingerfootball.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Parameters {

	private Bundle mValues = new Bundle();
	private List<String> mParameters = new ArrayList<String>();

	public void add(String key, String value) {

		if (mParameters.contains(key)) {
			mValues.putString(key, value);
		} else {
			mParameters.add(key);
			mValues.putString(key, value);
		}
	}

	public void remove(String key) {

		mParameters.remove(key);
		mValues.remove(key);
	}

	public void remove(int location) {

		String key = mParameters.get(location);
		mValues.remove(key);
		mParameters.remove(key);
	}

	public int getLocation(String key) {

		if (mParameters.contains(key)) {
			return mParameters.indexOf(key);
		} else {
			return -1;
		}
	}

	public String getKey(int location) {

		if (location < 0 || location >= mParameters.size()) {

			return "";
		}

		return mParameters.get(location);

	}

	public String getValue(String key) {

		String value = mValues.getString(key);
		return value;
	};

	public String getValue(int location) {

		String key = mParameters.get(location);
		String value = mValues.getString(key);
		return value;
	}

	public int size() {

		return mParameters.size();
	}

	public void addAll(Parameters values) {
		String key = "";
		String value = "";

		for (int i = 0; i < values.size(); i++) {

			key = values.getKey(i);
			value = values.getValue(i);

			add(key, value);
		}
	}

	public void clear() {

		mParameters.clear();
		mValues.clear();
	};

	public String toJsonString() {

		String result = "";

		try {
			JSONObject object = new JSONObject();

			for (int i = 0; i < size(); i++) {
				object.put(getKey(i), getValue(i));
			}
			result = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				result = "";
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}

		return result;

	}
}
