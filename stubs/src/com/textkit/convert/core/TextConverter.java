// Stand-in for the Chinese text converter (com.textkit.convert.core.TextConverter): hands the text on
// to opencc4j's Simplified to Traditional conversion.
package com.textkit.convert.core;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public final class TextConverter {
	private static TextConverter instance;

	private TextConverter() {
	}

	public static synchronized TextConverter getInstance() {
		if (instance == null) {
			instance = new TextConverter();
		}
		return instance;
	}

	public String convert(String text) {
		return ZhConverterUtil.toTraditional(text);
	}
}
