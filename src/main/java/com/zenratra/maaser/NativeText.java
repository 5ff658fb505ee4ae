package com.zenratra.maaser;

import android.content.Context;

/**
 * Text shown by the Java side, in the language the page last saved for the widget.
 */
public final class NativeText {

	public static String get(Context context, String text){
		String language = context.getSharedPreferences("maaser-widget-v1", Context.MODE_PRIVATE)
			.getString("language", "en");
		if(!"he".equals(language)) return text;
		switch(text){
			case "Send GiveTen file": return "שליחת קובץ GiveTen";
			case "Save or share Excel workbook": return "שמירה או שיתוף של חוברת Excel";
			default: return text;
		}
	}
}
