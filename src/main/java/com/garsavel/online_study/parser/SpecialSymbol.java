/*
 * Rewrites a line of math markup into HTML for display. load must run first: it fills the static
 * replacement tables and the A markers from app resources. Until then, replace returns its input
 * unchanged. replace applies every fixed substitution pair, then repeatedly asks find for the
 * earliest A or B span in the text not yet consumed. It copies the text before that span, renders
 * the span through procSubSupSymbol or procSymbolB, and continues after the span's closing marker.
 * The tables are filled only once, because load does nothing after SPECIAL_A_LEFT is set.
 */
package com.garsavel.online_study.parser;

import android.content.Context;
import android.util.Log;

import com.garsavel.online_study.nearme.gamecenter.R;

/**
 * Converts inline math markup to HTML. Fixed string pairs from resources are swapped first. Then A
 * spans (sub/superscript) and B spans are converted; a B span is '<', a letter, "&nbsp;&nbsp;",
 * its content, then '>'.
 */
public class SpecialSymbol {
	/**
	 * Location of one span: mType picks the renderer, mPosLeft is the index of its opening marker
	 * and mPosRight the index of its closing marker in the current text.
	 */
	private static class FindResult {
		public static final char TYPE_A 	    = 'a';
		public static final char TYPE_B 	    = 'b';
		
		public char mType = (char)-1;
		public int  mPosLeft     = -1;
		public int  mPosRight    = -1;
		
		/**
		 * find leaves both positions at -1 when no complete span exists, and that ends the
		 * conversion loops.
		 */
		public boolean isValid() {
			return mPosLeft >= 0 && mPosRight >= 0;
		}
	};
	
	/**
	 * Stays null until load runs, so it doubles as the loaded flag that load and replace check.
	 */
	private static String   SPECIAL_A_LEFT = null;
	private static String   SPECIAL_A_RIGHT;
	
	private static final String SPECIAL_B_RIGHT		= ">";
	/**
	 * Only its length, 14 characters, is used: as the width of a B opener, the offset of a B
	 * span's content, and the G radicand offset.
	 */
	private static final String SPECAIL_B_LEFT_X    = "<x&nbsp;&nbsp;";
	/**
	 * Must match a whole 14-character window: '<', one ASCII letter, then two "&nbsp;".
	 */
	private static final String SPECAIL_B_LEFT_RE   = "<([a-z]|[A-Z])&nbsp;&nbsp;";
	
	/**
	 * Parallel arrays: entry i of the old array is replaced by entry i of the new one.
	 */
	private static String[] SPECIAL_REPLACE_OLD = null;
	private static String[] SPECIAL_REPLACE_NEW = null;
	
	public static void load(Context context) {	
		if (null == SPECIAL_A_LEFT) {
			SPECIAL_A_LEFT 	      = context.getString(R.string.math_special_a_left);
			SPECIAL_A_RIGHT       = context.getString(R.string.math_special_a_right);
			SPECIAL_REPLACE_OLD   = context.getResources().getStringArray(R.array.math_special_replace_old);
			SPECIAL_REPLACE_NEW   = context.getResources().getStringArray(R.array.math_special_replace_new);
			
			String imageHeader        = "#local_image#";
			String text               = null;
			String imagePath          = null;
			int    arrayLen           = SPECIAL_REPLACE_NEW.length;
			
			for (int i = 0; i < arrayLen; i ++) {
				text = SPECIAL_REPLACE_NEW[i];
				// An entry carrying the image header becomes local picture HTML; the characters
				// after the header's length name a file under "symbol/".
				if (text.indexOf(imageHeader) >= 0) {
					imagePath = "symbol/" + text.substring(imageHeader.length());
					
					text = BaseParser.buildLocalPicHtml(imagePath);
					SPECIAL_REPLACE_NEW[i] = text;
				}
			}
		}
	}
	
	public static String replace(String text) {
		// Without load the tables are null, so the text is returned untouched instead of failing.
		if (null == SPECIAL_A_LEFT) {
			return text;
		}
		
		int arrayLen = SPECIAL_REPLACE_OLD.length;
		// Pairs run in array order over the whole text, so a later pair also sees whatever earlier
		// pairs inserted.
		for (int i = 0; i < arrayLen; i ++) {
			text = text.replace(SPECIAL_REPLACE_OLD[i], SPECIAL_REPLACE_NEW[i]);
		}
		
		int     posLeft  = -1;
		int     posRight = -1;
		String  specialStr = null;
		FindResult result = null;
		StringBuilder sb  = new StringBuilder();
		// Each pass consumes text up to the end of one span, so text shrinks until find reports no
		// complete span. Example: "a<b&nbsp;&nbsp;x>c" has a B opener at 1 and '>' at 16; the
		// content is "x" and the letter is 'b', giving "a<b>x</b>c".
		for (result = find(text); result.isValid(); result = find(text)) {
			posLeft  = result.mPosLeft;
			posRight = result.mPosRight;
			
			sb.append(text.substring(0, posLeft));
			
			if (result.mType == FindResult.TYPE_A) {
				specialStr = text.substring(posLeft + SPECIAL_A_LEFT.length(), posRight);
				procSubSupSymbol(sb, specialStr);
				
				text = text.substring(posRight + SPECIAL_A_RIGHT.length());
			} else {
				specialStr  = text.substring(posLeft + SPECAIL_B_LEFT_X.length(), posRight);
				// the format letter follows the leading '<'
				char symbolB = text.charAt(posLeft + 1);
				procSymbolB(sb, specialStr, symbolB);
				
				text = text.substring(posRight + SPECIAL_B_RIGHT.length());
			}
		}
		
		sb.append(text);
		return sb.toString();
	}
	
	private static FindResult find(String text) {
		int posA1  = text.indexOf(SPECIAL_A_LEFT);
		// The A closer is searched only after its opener; when there is no opener the search
		// starts at 0, but posA1 < 0 then rejects A below.
		int posA2  = text.indexOf(SPECIAL_A_RIGHT, posA1 + 1);
		int posB1  = findLeftB(text);
		int posB2  = text.indexOf(SPECIAL_B_RIGHT, posB1 + 1);
		
		FindResult result = new FindResult();
		if (posA1 >= 0 && posA2 > 0) {
			// The span whose opener comes first wins. If that is a B opener with no '>' after it,
			// posB2 is -1 and the result is invalid, so replace stops converting even if an A span
			// follows.
			if (posB1 < 0 || posA1 < posB1) {
				result.mType 		= FindResult.TYPE_A;
				result.mPosLeft  	= posA1;
				result.mPosRight 	= posA2;
			}else {
				result.mType 		= FindResult.TYPE_B;
				result.mPosLeft  	= posB1;
				result.mPosRight 	= posB2;
			}
		}else {
			result.mType 		= FindResult.TYPE_B;
			result.mPosLeft  	= posB1;
			result.mPosRight 	= posB2;
		}
		
		return result;
	}
	
	private static int findLeftB(String text) {
		int pos = text.indexOf('<');

		boolean isOK = false;
		// Each '<' is tested with a 14-character window; a '<' too close to the end to fit one
		// ends the scan with -1.
		while (pos >= 0 && text.length() >= pos + SPECAIL_B_LEFT_X.length()) {
			String textLeft = text.substring(pos, pos + SPECAIL_B_LEFT_X.length());
			isOK = textLeft.matches(SPECAIL_B_LEFT_RE);
			if (isOK) {
				return pos;
			}
			
			pos ++;
			pos = text.indexOf('<', pos);
		}
		
		return -1;
	}
	
	private static void procSubSupSymbol(StringBuilder sb, String text) {
		char cur = 0;	
		char[] textBuf = text.toCharArray();
		
		boolean suping 	= false;
		boolean subing 	= false;
		for (int i = 0; i < textBuf.length; i ++) {
			cur = textBuf[i];
			
			// At most one of sup and sub is open: a switching marker closes the other first, and a
			// repeated marker changes nothing. The markers themselves are not copied. Example:
			// "x^2_i" gives x, an opened sup with 2, then </sup><sub>i and a final </sub>.
			if (cur == '^') {
				if (subing) {
					subing = false;
					sb.append("</sub>");
				}
				if (!suping) {
					suping = true;
					sb.append("<sup style=\"position:relative;top:2px;\">");
				}
			}else if (cur == '_') {
				if (suping) {
					suping = false;
					sb.append("</sup>");
				}
				
				if (!subing) {
					subing = true;
					sb.append("<sub>");
				}
			}else {
				sb.append(cur);
			}
		}
		
		// Whatever is still open at the end is closed, so each call emits balanced tags.
		if (subing) {
			subing = false;
			sb.append("</sub>");
		}
		if (suping) {
			suping = false;
			sb.append("</sup>");
		}
	}
	
	/**
	 * Renders only A spans; it is used for the fraction numerator and denominator.
	 */
	private static String procSubSupSymbolInner(String text) {
		int     posLeft    = -1;
		int     posRight   = -1;
		String  specialStr = null;
		FindResult result  =  null;
		StringBuilder sb   = new StringBuilder();
		for (result = find(text); result.isValid(); result = find(text)) {
			posLeft  = result.mPosLeft;
			posRight = result.mPosRight;
			
			sb.append(text.substring(0, posLeft));
			
			if (result.mType == FindResult.TYPE_A) {
				specialStr = text.substring(posLeft + SPECIAL_A_LEFT.length(), posRight);
				procSubSupSymbol(sb, specialStr);
				
				text = text.substring(posRight + SPECIAL_A_RIGHT.length());
			}
		}
		
		sb.append(text);
		
		return sb.toString();
	}
	
	/**
	 * Renders one B span by its format letter, in either case. Cases that return append their own
	 * output. Cases that break leave the result in text, which is appended at the end.
	 */
	private static void procSymbolB(StringBuilder sb, String text, char fmt) {
		switch (fmt) {
		case 'b':
		case 'B':
			sb.append("<b>").append(text);
			sb.append("</b>");
			return;
		case 'U':
		case 'u':
			sb.append("<u>").append(text);
			sb.append("</u>");
			return;
		//分数
		case 'F':
		case 'f': {
			// The split is at the first '/', so "1/2/3" gives top "1" and bottom "2/3". With no
			// '/' the content is shown plain.
			int pos = text.indexOf('/');
			if (pos == -1) {
				break;
			}
			
			String top = text.substring(0, pos);
			String bottom = text.substring(pos + 1);
			// '@' and '#' become multiplication and division signs before A spans are rendered.
			top = top.replace("@", "×"); top = top.replace("#", "÷");
			bottom = bottom.replace("@", "×"); bottom = bottom.replace("#", "÷");
			String topSuper = procSubSupSymbolInner(top);
			String bottomSub = procSubSupSymbolInner(bottom);
			text = "<span style=\"text-align:center;font-size:80%;display:inline-block;padding-left:4px;padding-right:4px\">"
				 + "<sup style=\"display:block;border-bottom:2px solid;font:inherit;\">"+ topSuper + "</sup>"
				 + "<sub style=\"font:inherit;display:block;font-size:20px\">" + bottomSub + "</sub>"
				 + "</span>";
			break;
		}
		case 'G':
		case 'g':
			// The first char is the root index and the radicand starts at position 13:
			// "3&nbsp;&nbsp;x" gives index 3 over √x. Index 0 or 1 draws only the overline, 2
			// draws √ without an index. Content under 14 chars stays plain.
			if (text.length() < SPECAIL_B_LEFT_X.length()) {
				break;
			}
		    String rootIndex = text.substring(0, 1);
		    text = text.substring(SPECAIL_B_LEFT_X.length() - 1, text.length());
		    if (rootIndex.compareTo("0") == 0) {
		    	text =  "<span style=\"border-top:2px solid;\">" + text + "</span>";
		    }else if (rootIndex.compareTo("1") == 0) {
		    	text =  "<span style=\"border-top:2px solid;\">" + text + "</span>";
		    }else {
		    	String indexHtml = "";
		    	if (rootIndex.compareTo("2") != 0) {
		    		indexHtml = "<sup style=\"position:relative;left:8px;top:-5px;font-size:60%;\">" + rootIndex + "</sup>";
		    	}
		    	
		    	text = indexHtml + "√<span style=\"border-top:2px solid;display:inline-block;\">" + text + "</span>";
		    }
			break;
		case 'A':
		case 'a':
			// Only logs; the content is then appended unchanged.
			Log.e("加点","----------------------------1");
			break;
		case 'j':
		case 'J': {
			// Expects "lim/top/bottom"; with fewer than three parts the content is shown
			// plain.
			String[] limParts = text.split("/");
			if (limParts.length < 3) {
				break;
			}
			String  lim=limParts[0],top=limParts[1],bottom=limParts[2];
			Log.e("zzj", ",lim="+lim+"----top="+top+"---"+bottom);
			// Output order is top, a line break, lim in bold, then bottom; parts after the third
			// are ignored.
			sb.append(top).append("<br>").append("<b>").append(lim).append("</b>").append("</br>").append(bottom);
			return;
		}
		case 'P':
		case 'p':
			String[] parts = text.split("/");
			//上   下
			if (parts.length >= 2) {
				String up = "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"display:inline-block;position:relative;top:4px;\">"+ "<tr style=\"font-size:80%;\"><td>" + parts[1] + "</td></tr>";
				up += "</table>";
				String down = "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"display:inline-block;position:relative;top:-8px;left:1px\">";
				down += "<tr style=\"font-size:80%\"><td>" +parts[0] + "</td></tr>";
				down += "</table>";
				text = up + down;
			}
			break;
		case 'W':
		case 'w':
			// Wraps the content in a span whose qswh attribute is "~".
			sb.append("<span qswh=\"~\">").append(text);
			sb.append("</span>");
			return;
		// Unknown letters, such as the 'x' of the opener template, show the content plain.
		default:
			break;
		}
		
		sb.append(text);
	}
}
