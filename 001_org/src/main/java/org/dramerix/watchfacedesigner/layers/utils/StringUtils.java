/*
 * Parses number-list text into integers and turns camel-case words into spaced words. Matched
 * pieces of the input are normalised to ';'-separated fields and then expanded by
 * addNumbersToList, either as single values or as ranges with optional step and repeat count.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * A '-' becomes the field separator ';' only when a non-space character has appeared since the
     * last separator; otherwise it stays as a sign. "3--5" gives "3;-5" and "-2-4" gives "-2;4".
     */
    private static String replaceSeparators(String part) {
        StringBuffer result = new StringBuffer();
        boolean hasNumber = false;

        for (int i = 0; i < part.length(); i++) {
            char ch = part.charAt(i);
            if (ch == '-') {
                if (hasNumber) {
                    ch = ';';
                }
                hasNumber = false;
            } else if (ch == ';') {
                hasNumber = false;
            } else if (!Character.isSpaceChar(ch)) {
                hasNumber = true;
            }
            result.append(ch);
        }

        return result.toString();
    }

    public static List<Integer> getNumbers(String s) {
        s = s.trim();

        // Three alternatives: a bracketed interval, a dashed range of two to four numbers, or one
        // signed number. Text outside these, such as commas between numbers, is skipped by find.
        Pattern pattern = Pattern.compile("(\\s*[\\[\\]][^\\[\\]]*[\\[\\]])|(\\s*\\-?[0-9]+\\s*\\-\\s*\\-?[0-9]+(?:\\s*\\-\\s*\\-?[0-9]+)?(?:\\s*\\-\\s*\\-?[0-9]+)?)|(\\s*\\-?[0-9]+)");
        Matcher matcher = pattern.matcher(s);
        List<Integer> result = new ArrayList<>();

        while (matcher.find()) {
            String part;
            part = matcher.group(0).trim().replace(',', ';').replace(':', ';');
            if (part.length() == 0) {
                continue;
            }

            // The bracket faces choose the ends: "[0,10[" excludes 10 (0..9), and "]0,10]"
            // excludes 0 (1..10).
            if ("[]".indexOf(part.charAt(0)) >= 0) {
                char start = part.charAt(0);
                char end = part.charAt(part.length() - 1);

                boolean inclusiveStart;
                boolean inclusiveEnd;

                inclusiveStart = start == '[';
                inclusiveEnd = end == ']';

                // Intervalos...
                part = replaceSeparators(part.substring(1, part.length() - 1));
                addNumbersToList(part, result, inclusiveStart, inclusiveEnd);
            } else {
                part = replaceSeparators(part);
                addNumbersToList(part, result, true, true);
            }
        }
        return result;
    }

    /**
     * The fields are from;to;step;count, and fields after the fourth are ignored. All parsing
     * happens before the loop, so a bad field drops the whole part and adds nothing.
     */
    private static void addNumbersToList(String part, List<Integer> result, boolean inclusiveStart, boolean inclusiveEnd) {
        String[] subparts = part.split(";");
        if (subparts.length == 1) {

            try {
                int i = Integer.parseInt(subparts[0]);
                result.add(i);
            } catch (NumberFormatException ex) {
                // No problem
            }
            return;
        }

        try {
            int from = 0;
            int to = 0;
            int step = 1;
            int numberOfItems = 1;

            if (subparts.length >= 2) {
                from = Integer.parseInt(subparts[0]);
                to = Integer.parseInt(subparts[1]);
            }

            if (subparts.length >= 3) {
                step = Integer.parseInt(subparts[2]);
            }

            if (subparts.length >= 4) {
                numberOfItems = Integer.parseInt(subparts[3]);
            }

            from += inclusiveStart ? 0 : step;
            to -= inclusiveEnd ? 0 : Integer.signum(step);

            if (step > 0 && to < from || step < 0 && to > from || step == 0) {
                return; // Nothing to be done, just ignore.
            }

            // Descending ranges are swapped into ascending order with a positive step: "10;0;-3"
            // yields 0,3,6,9.
            if (from > to) {
                int aux = to;
                to = from;
                from = aux;
                step = Math.abs(step);
            }

            for (int i = from; i <= to; i += step) {
                // Each start value adds count consecutive integers: "0;10;5;2" yields
                // 0,1,5,6,10,11.
                for (int j = i; j < i + numberOfItems; j++) {
                    result.add(j);
                }
            }
        } catch (NumberFormatException ex) {
            // No problem
        }
    }

    /**
     * Puts a space before every uppercase letter after the first character, so "outElastic"
     * becomes "out Elastic" and "ABC" becomes "A B C". Null or empty input is returned unchanged.
     */
    public static String separateWords(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(s.charAt(0));
        for (int i = 1; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.isUpperCase(ch)) {
                sb.append(' ');
            }
            sb.append(ch);
        }
        return sb.toString();
    }
}
