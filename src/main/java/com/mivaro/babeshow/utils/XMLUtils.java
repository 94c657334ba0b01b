/*
 * Reads a JSON asset into a ModelBean with Gson, and returns null instead of throwing when the
 * asset or its JSON is bad.
 */
package com.mivaro.babeshow.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.mivaro.babeshow.core.babyshow.model.ModelBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class XMLUtils {
	public static final String MODEL = "model";
	public static final String MODELNAME = "modelName";
	public static final String MODELTHUMNAIL = "modelThumnail";
	public static final String MODELDESCRIPTION = "modelDescription";
	public static final String MODELSUPPORTCOUNT = "modelSupportCount";

	/**
	 * jsonPath is relative to the assets folder. Any exception while opening, reading or parsing
	 * is printed and leaves the result null, so callers must check for null.
	 */
	public static ModelBean getModelList(Context context, String jsonPath) {
		ModelBean modelBean = null;
		String resultString = "";
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(context.getResources().getAssets()
					.open(jsonPath));
			br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				// Each line is trimmed and joined with no separator, so indentation and line
				// breaks drop out before parsing.
				resultString = resultString + line.trim();
			}
			Gson gson = new Gson();
			modelBean = gson.fromJson(resultString, ModelBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return modelBean;
	}

}
