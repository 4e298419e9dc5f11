/*
 * Static helpers for UTF-16 chars. They join two chars into one 32-bit number, give a char's
 * unsigned value, format hex, sort chars into language codes by Unicode range, and map control
 * codes 1 to 5 to ARGB colors.
 */
package solnovik.dictionary.engine;

public class VHFunc 
{

	/**
	 * word2 gives the high 16 bits and word1 the low 16 bits.
	 * Example: word1=1, word2=2 gives 0x20001 = 131073.
	 */
	public static long toLongNum(char word1, char word2)
	{
		long num1 = toUnsignedNum(word1);
		int shtBit = 16;
		// The cast to long comes before the shift: word2 0xFFFF gives 0xFFFF0000 = 4294901760,
		// which an int shift would turn negative.
		return ((long)toUnsignedNum(word2) << shtBit) + num1;
	}

	// 返回字符的无符号数值
	public static int toUnsignedNum(char tmpChar)
	{
		// A char is already 0 to 65535, so the mask and the zero shift leave the value unchanged;
		// for example U+4E2D gives 20013.
		int tmpCharNum1 = tmpChar & 0x0000FFFF;
		return tmpCharNum1 >> 0;
	}
		
	public static String toHex(int value)
	{
		int num = value;
		// Adding 256 maps byte-range negatives, so -1 becomes 255 and gives "FF". Below -256 the
		// sum stays negative: -300 becomes -44 and gives "FFFFFFD4".
		if (num < 0)
		{
			num += 256;
		}
		return Integer.toHexString(num).toUpperCase();
	}
	
	public static boolean isSelfWord(char c) 
	{
		int uc = toUnsignedNum(c);
		// 57344 to 59647 is U+E000 to U+E8FF, at the start of the Private Use Area.
		return (uc >= 57344) && (uc <= 59647);
	}

	// 是否为英文字符
	public static boolean isEngChar(char c) {
		int uc = toUnsignedNum(c);

		// 97 to 122 is 'a' to 'z', and 8304 to 8313 is U+2070 to U+2079 in the superscripts block;
		// the apostrophe, hyphen and right single quote also count.
		return ((c >= 97) && (c <= 122)) || ((c >= 'A') && (c <= 'Z'))
				|| (c == '\'') || (c == '-') || (c == '’')
				|| ((uc >= 8304) && (uc <= 8313));
	}
	
	// 是否为中文
	public static boolean isChnChar(char c)
	{
		int uc = toUnsignedNum(c);
		// U+4E00 to U+9FA5 lies within the CJK Unified Ideographs block.
		return (uc >= 0x4E00) && (uc <= 0x9FA5);
	}
	
	public static boolean isThaiChar(char c)
	{
		int uc = toUnsignedNum(c);
		return (uc >= 0x0E00) && (uc <= 0x0E7F);
	}
	
	// 是否为日文
	public static boolean isJpnChar(char c)
	{
		int uc = toUnsignedNum(c);
		// Covers the Hiragana and Katakana blocks.
		return uc >= 0x3040 && uc <= 0x30FF;
	}
	
	// 是否为韩文
	public static boolean isKorChar(char c)
	{
		int uc = toUnsignedNum(c);
		// Hangul Compatibility Jamo only, so precomposed syllables from U+AC00 on get -1 from
		// getCharLangType.
		return uc >= 0x3130 && uc <= 0x318F;
	}
	
	// 字符类别，非标点
	public static int getCharLangType(char c) {
		// Order matters: control codes (-2) and private-use chars (-3) are tested before scripts,
		// and anything unmatched stays -1. For example 'a' gives 0, U+4E2D gives 1, a tab gives -2
		// and '1' gives -1. isLetter is used rather than isEngChar, so an apostrophe gives -1.
		int t = -1;
		if (isFlagChar(c))
			t = -2;
		else if (isSelfWord(c)) 
			t = -3;
		else if (isLetter(c))
			t = 0;
		else if (isChnChar(c)) 
			t = 1;
		else if (isThaiChar(c))
			t = 8;
		else if (isJpnChar(c))
			t = 2;
		else if (isKorChar(c))
			t = 3;
		
		
		return t;
	}	
	
	// 背景颜色
	public static int getColor(char c) {
		// 01 to 05 are octal literals equal to 1 to 5, which are control codes that isFlagChar
		// accepts; any other char gives opaque black.
		switch (c) {
		case 01:
			return 0xffff0000;
		case 02:
			return 0xff0000ff;
		case 03:
			return 0xff00ff00;
		case 04:
			return 0xffb25d25;
		case 05:
			return 0xff888888;
		default:
			return 0xff000000;
		}
	}

	// 是否是英文字母
	public static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static boolean isFlagChar(char c) {
		// Accepts codes 1 to 31 except newline and carriage return, so a tab counts.
		return (c > '\0' && c < ' ' && c != '\n' && c != '\r');
	}
}
