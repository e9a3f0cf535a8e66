/*
 * String helpers that HttpClient uses to pull a file extension from a name.
 */
package net.rentarex;

class StringUtils2 {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * A null or empty str is returned as is. Otherwise, text after the last separator is returned:
     * "archive.tar.gz" with "." gives "gz". Both "name" and "name." give "".
     */
    public static String substringAfterLast(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        }
        if (isEmpty(separator)) {
            return "";
        }
        int pos = str.lastIndexOf(separator);
        if (pos == (-1) || pos == (str.length() - separator.length())) {
            return "";
        }
        return str.substring(pos + separator.length());
    }
}
