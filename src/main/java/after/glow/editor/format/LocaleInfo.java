/*
 * Derives the device's language and country codes from the default locale and answers region
 * questions from the stored country code. deduceLocale must run before isPostcodeCountry,
 * isUnitedStates or isTraditionalChineseRegion, because all three read countryCode directly.
 * initFormats separately builds three shared number formats for the default locale. Every field is
 * static, so each caller sees whatever values were set last.
 */
package after.glow.editor.format;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class LocaleInfo {
   /**
    * Shared formatters filled by initFormats; they stay null until it has run.
    */
   public static NumberFormat numberFormat;
   public static NumberFormat percentFormat;
   public static NumberFormat decimalFormat;
   /**
    * Set by deduceLocale from the first two and last two characters of the default locale's string
    * form.
    */
   public static String languageCode;
   public static String countryCode;

   /**
    * True when countryCode matches one of the listed two-letter codes, ignoring case, so "gb" and
    * "GB" both match.
    */
   public static boolean isPostcodeCountry(){
	  return countryCode.equalsIgnoreCase("AD")
		 || countryCode.equalsIgnoreCase("AR")
		 || countryCode.equalsIgnoreCase("AS")
		 || countryCode.equalsIgnoreCase("AT")
		 || countryCode.equalsIgnoreCase("AU")
		 || countryCode.equalsIgnoreCase("BD")
		 || countryCode.equalsIgnoreCase("BE")
		 || countryCode.equalsIgnoreCase("BG")
		 || countryCode.equalsIgnoreCase("BR")
		 || countryCode.equalsIgnoreCase("CZ")
		 || countryCode.equalsIgnoreCase("DE")
		 || countryCode.equalsIgnoreCase("DK")
		 || countryCode.equalsIgnoreCase("DO")
		 || countryCode.equalsIgnoreCase("ES")
		 || countryCode.equalsIgnoreCase("FI")
		 || countryCode.equalsIgnoreCase("FO")
		 || countryCode.equalsIgnoreCase("FR")
		 || countryCode.equalsIgnoreCase("GB")
		 || countryCode.equalsIgnoreCase("GF")
		 || countryCode.equalsIgnoreCase("GG")
		 || countryCode.equalsIgnoreCase("GL")
		 || countryCode.equalsIgnoreCase("GP")
		 || countryCode.equalsIgnoreCase("GR")
		 || countryCode.equalsIgnoreCase("GT")
		 || countryCode.equalsIgnoreCase("GU")
		 || countryCode.equalsIgnoreCase("GY")
		 || countryCode.equalsIgnoreCase("HR")
		 || countryCode.equalsIgnoreCase("HU")
		 || countryCode.equalsIgnoreCase("IM")
		 || countryCode.equalsIgnoreCase("IN")
		 || countryCode.equalsIgnoreCase("IS")
		 || countryCode.equalsIgnoreCase("IT")
		 || countryCode.equalsIgnoreCase("JE")
		 || countryCode.equalsIgnoreCase("JP")
		 || countryCode.equalsIgnoreCase("LI")
		 || countryCode.equalsIgnoreCase("LK")
		 || countryCode.equalsIgnoreCase("LT")
		 || countryCode.equalsIgnoreCase("LU")
		 || countryCode.equalsIgnoreCase("MC")
		 || countryCode.equalsIgnoreCase("MD")
		 || countryCode.equalsIgnoreCase("MH")
		 || countryCode.equalsIgnoreCase("MK")
		 || countryCode.equalsIgnoreCase("MP")
		 || countryCode.equalsIgnoreCase("MQ")
		 || countryCode.equalsIgnoreCase("MX")
		 || countryCode.equalsIgnoreCase("MY")
		 || countryCode.equalsIgnoreCase("NL")
		 || countryCode.equalsIgnoreCase("NO")
		 || countryCode.equalsIgnoreCase("NZ")
		 || countryCode.equalsIgnoreCase("PH")
		 || countryCode.equalsIgnoreCase("PK")
		 || countryCode.equalsIgnoreCase("PL")
		 || countryCode.equalsIgnoreCase("PM")
		 || countryCode.equalsIgnoreCase("PR")
		 || countryCode.equalsIgnoreCase("PT")
		 || countryCode.equalsIgnoreCase("RE")
		 || countryCode.equalsIgnoreCase("RU")
		 || countryCode.equalsIgnoreCase("SE")
		 || countryCode.equalsIgnoreCase("SI")
		 || countryCode.equalsIgnoreCase("SK")
		 || countryCode.equalsIgnoreCase("SM")
		 || countryCode.equalsIgnoreCase("TH")
		 || countryCode.equalsIgnoreCase("TR")
		 || countryCode.equalsIgnoreCase("US")
		 || countryCode.equalsIgnoreCase("VA")
		 || countryCode.equalsIgnoreCase("VI")
		 || countryCode.equalsIgnoreCase("YT")
		 || countryCode.equalsIgnoreCase("ZA");
   }

   public static void deduceLocale(){
	  String locale = Locale.getDefault().toString();
	  // A string shorter than five characters, such as "en", cannot hold a language_COUNTRY pair,
	  // so the country falls back to "US". The language is taken only when at least two characters
	  // exist, and an empty string leaves languageCode as it was.
	  if (locale == null || locale.length() < 5) {
		 Log.e("fanapp", "deduceStuffBasedOnLocale could not deduce country or handset language - "+locale);
		 countryCode = "US";
		 if (locale != null && locale.length() >= 2)
			languageCode = locale.substring(0, 2);
		 return;
	  }
	  // For "en_US" this gives languageCode "en" and countryCode "US".
	  languageCode = locale.substring(0, 2);
	  countryCode = locale.substring(locale.length()-2, locale.length());
   }

   public static boolean isUnitedStates(){
	  return countryCode.equalsIgnoreCase("US");
   }

   public static boolean isTraditionalChineseRegion(){
	  // The three excluded codes are tested before the three included ones. With a two-letter
	  // code, contains acts as an equality test, so "TW" returns true and "CN" returns false.
	  if (countryCode.contains("CN")) return false;
	  if (countryCode.contains("SG")) return false;
	  if (countryCode.contains("SY")) return false;
	  if (countryCode.contains("HK")) return true;
	  if (countryCode.contains("TW")) return true;
	  if (countryCode.contains("MO")) return true;
	  return false;
   }

   public static void initFormats(){
	  numberFormat = NumberFormat.getInstance(Locale.getDefault());
	  percentFormat = DecimalFormat.getPercentInstance(Locale.getDefault());
	  decimalFormat = DecimalFormat.getNumberInstance(Locale.getDefault());
	  // Percentages show at most one decimal place, so 0.125 formats as 12.5% in a US locale.
	  // Decimals always show exactly two places, so 3 becomes 3.00.
	  percentFormat.setMinimumFractionDigits(0);
	  percentFormat.setMaximumFractionDigits(1);
	  decimalFormat.setMinimumFractionDigits(2);
	  decimalFormat.setMaximumFractionDigits(2);
   }
}
