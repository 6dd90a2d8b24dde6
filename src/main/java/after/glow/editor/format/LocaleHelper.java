package after.glow.editor.format;

import com.textkit.convert.core.TextConverter;

import java.util.Locale;

public final class LocaleHelper {
   public static TextConverter translator = null;

   /**
	* Index of the first language code contained in the default locale,
	* or 0 if none matches.
	*/
   public static int currentLanguageIndex() {
	  // Uses contains on the whole locale string, so the lowest matching index wins, e.g. "pt_BR"
	  // gives 6; no match gives 0.
	  String lang = Locale.getDefault().toString();
	  // The bound 36 must equal the number of cases in languageCode.
	  for (int i = 0; i < 36; i++)
		 if (lang.contains(languageCode(i)))
			return i;
	  return 0;
   }

   /**
    * Indices outside 0 to 35 fall back to "en", the same as index 0.
    */
   public static String languageCode(int index) {
	  switch (index) {
	  case  0: return "en"; case  1: return "fr"; case  2: return "it"; case  3: return "de";
	  case  4: return "es"; case  5: return "nl"; case  6: return "pt"; case  7: return "pl";
	  case  8: return "ko"; case  9: return "ja"; case 10: return "zh"; case 11: return "ru";
	  case 12: return "ar"; case 13: return "bg"; case 14: return "ca"; case 15: return "cs";
	  case 16: return "da"; case 17: return "eu"; case 18: return "fa"; case 19: return "hr";
	  case 20: return "id"; case 21: return "he"; case 22: return "lt"; case 23: return "hu";
	  case 24: return "ms"; case 25: return "no"; case 26: return "ro"; case 27: return "sk";
	  case 28: return "sl"; case 29: return "sr"; case 30: return "fi"; case 31: return "sv";
	  case 32: return "tr"; case 33: return "uk"; case 34: return "vi"; case 35: return "vo";
	  default: return "en";
	  }
   }

   /**
	* Runs the given text through the converter, which is created on first use.
	* Returns null for null input.
	*/
   public static String translate(String text) {
	  if (text == null)
		 return null;
	  if (translator == null)
		 translator = TextConverter.getInstance();
	  return translator.convert(text);
   }
}
