package com.ixleria.sqlsafe.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches a string against a LIKE-style pattern in one left-to-right pass, with i walking the
 * pattern and j the string. A '%' or '*' sets a flag that lets later pattern characters skip ahead
 * in the string. '_' consumes one character and brackets give a character set. Leftover string
 * text goes to tailMatches, which calls like recursively, and isWholeMatch can overrule the final
 * result.
 */
public class WildcardParser {

	public static boolean like(String s, String match) {
        return like(s, match, true);
    }	
	// LIKE-style matching: '%' or '*' for any sequence, '_' for one character, [...] for a character set
	public static boolean like(String s, String match, boolean caseInsensitive){
        // A null string or pattern never matches.
        if (match == null || s == null) {
            return false;
        }        
        
        if (caseInsensitive){
            s = s.toUpperCase();
            match = match.toUpperCase();
        }
        int j = 0;
        boolean matchanymulti = false;
        String multicharmask = null;
        boolean inversemulticharmask = false;
        boolean isWholeMatch = true;        
        for (int i = 0; i < match.length(); i++) {                        
            // A wildcard as the last pattern character matches whatever text remains, so reaching
            // it returns true at once.
            if (i == match.length() - 1 && (match.charAt(i) == '%' || match.charAt(i) == '*')){
                return true;
            }
            boolean charcheck = true;
            // A backslash makes the next pattern character literal; a trailing backslash steps i
            // back, so the backslash itself is compared literally.
            if (match.charAt(i) == '\\') {
                // wildcards operators escaping
                i++;
                if (i == match.length()){
                    i--;
                }
            }else if (match.charAt(i) == '%' || match.charAt(i) == '*') {
                
                matchanymulti = true;
                String matchStr = match;
                matchStr = matchStr.replace("*", "").replace("%", "");
                // Shortcut for a pattern that starts with a wildcard: all wildcards are stripped
                // from the whole pattern, and the match succeeds if s ends with the remaining
                // text. E.g. "%ABC" on "XABC" returns true, while on "XABCY" it sets isWholeMatch
                // false.
                if(s.contains(matchStr) && i == 0){
                	String[] ss = s.split(Pattern.quote(matchStr));
                	ss = removeAllEmptyElements(ss);                	
                	for(int k = 0; k < ss.length; k++){
                		int matchPos = s.lastIndexOf(matchStr);
                		if(matchPos != -1){
                			String resultStr = s.substring(matchPos, s.length());                			
                			if(resultStr.equals(matchStr)){
                				return true;
                			}                			
                		}
                		isWholeMatch = false;                		
                	}	
                }
                continue;
            }else if (match.charAt(i) == '_') {
                // '_' consumes one string character and fails only when none is left.
                if (j == s.length()) {
                    return false;
                }
                j++;
                continue;
            }else if (match.charAt(i) == '['){
                int endbracketidx = match.indexOf(']', i);
                if (endbracketidx == -1){
                    return false;
                }
                // The text between the brackets is the set, and a leading ^ inverts it. A
                // three-character form like A-Z expands to every character in that range; reversed
                // bounds are swapped, so Z-A gives the same set. A '[' with no ']' fails above.
                multicharmask = match.substring(i + 1, endbracketidx);
                inversemulticharmask = multicharmask.startsWith("^");
                if (inversemulticharmask){
                    multicharmask = multicharmask.replace(multicharmask.substring(0, 1), "");
                }
                multicharmask = multicharmask.replace("\\^", "^");
                charcheck = false;
                i = endbracketidx;
                if (multicharmask.length() == 3 && multicharmask.charAt(1) == '-'){
                    String newmask = "";
                    char first = multicharmask.charAt(0);
                    char last = multicharmask.charAt(2);
                    if (last < first){
                        first = last;
                        last = multicharmask.charAt(0);
                    }
                    for (char c = first; c <= last; c++){
                        newmask += c;
                    }
                    multicharmask = newmask;
                }
                if (endbracketidx == -1){
                    return false;
                }
            }
            
            boolean matched = false;
            // While a wildcard is pending, characters before a literal match are skipped. Without
            // one, the first mismatch ends the scan and the match fails.
            while (j < s.length()) {
                if (charcheck && s.charAt(j) == match.charAt(i)) {
                	j++;
                	matched = true;
                    break;
                }
                if (multicharmask != null){
                    boolean ismatch = multicharmask.contains(Character.toString(s.charAt(j)));
                    if ((inversemulticharmask && ismatch) || (!inversemulticharmask && !ismatch)){
                        if (matchanymulti && !ismatch){
                            j++;
                            continue;
                        }
                        return false;                        
                    }
                    j++;
                    matched = true;
                    multicharmask = null;
                }else if (matchanymulti) {
                    j++;
                    continue;
                }
                break;
            }
            if(!matched){
            	return false;
            }
            // Once the rest of s no longer contains the wildcard-stripped pattern, later
            // characters can no longer skip ahead.
            if(!s.substring(j, s.length()).contains(match.replace("*", "").replace("%", ""))){
            	matchanymulti = false;
            }
        }
        // Unconsumed text is accepted only if the pattern after the last wildcard matches some
        // suffix of it.
        if (j < s.length() && !tailMatches(s, match)){
            return false;
        }
        return isWholeMatch;
    }	
	private static boolean tailMatches(String s, String match) {
		int lastWild = Math.max(match.lastIndexOf('*'), match.lastIndexOf('%'));
		if (lastWild == -1) {
			return false;
		}
		String tail = match.substring(lastWild + 1);
		// Tries every start position, including the empty suffix at s.length().
		for (int p = 0; p <= s.length(); p++) {
			if (like(s.substring(p), tail, false)) {
				return true;
			}
		}
		return false;
	}
	private static String[] removeAllEmptyElements(String[] split) {
		List<String> list = new ArrayList<String>(Arrays.asList(split));
		list.removeAll(Arrays.asList(null, ""));
		split = new String[list.size()];
		split = list.toArray(split);
		return split;
	}
}
