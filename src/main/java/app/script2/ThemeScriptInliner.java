/*
 * Expands the Script tags of a theme document by appending converted code after each one.
 * inlineScripts scans the text for "<Script" heads: a head containing "name" has its file loaded
 * from dir/theme, otherwise a CDATA section supplies the source. processScriptLines converts that
 * source line by line through ScriptParser and reports unclosed blocks to the shared ScriptState
 * singleton. Locking that state ends the scan. The result is re-encoded as a UTF-8 stream.
 */
package app.script2;

import app.validation.ScriptState;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThemeScriptInliner {

    /** Inserts the converted scripts referenced by or embedded in Script tags into the document */
    public static InputStream inlineScripts(InputStream in, String dir) {
        ByteArrayInputStream bais = null;
        try {
            String text = readToString(in);
            StringBuffer sb = new StringBuffer(text);
            int startPos = 0;
            int s = 0;
            int e = 0;
            InputStream is = null;
            // e is the index of the '>' that closes the head, so head excludes '>'.
            while(!ScriptState.getInstance().isLocked() && (s = sb.indexOf("<Script", startPos)) != -1 && (e = sb.indexOf(">", s)) != -1){
                String head = sb.substring(s, e);
                head = head.trim();
                if(head.contains("name")){
                    // The first double-quoted value in the head is used as the file name,
                    // whichever attribute holds it.
                    int start = head.indexOf("\"")+1;
                    int end = head.indexOf("\"", start);
                    String path = dir + "/theme/" + head.substring(start, end).trim();
                    try {
                        File scriptFile = new File(path);
                        // Canonical paths resolve ".." and links, so a name escaping dir/theme is
                        // rejected before opening; the trailing separator stops a sibling folder
                        // such as theme2 from passing the prefix test.
                        String baseDir = new File(dir + "/theme").getCanonicalPath() + File.separator;
                        if (!scriptFile.getCanonicalPath().startsWith(baseDir)) {
                            throw new IOException("Script path outside theme folder: " + path);
                        }
                        is = new FileInputStream(scriptFile);
                        StringBuffer str = processScriptLines(readToString(is));
                        // A head ending in '/' is self-closing, so the code goes right after '>';
                        // otherwise it goes after the following "</Script>", whose 9 characters
                        // are skipped.
                        if(!sb.substring(e-1, e).equals("/")){
                            e = sb.indexOf("</Script>",s);
                            int endPos = e + 9;
                            sb.insert(endPos, str.toString());
                            startPos = e + 1 + str.length();
                        }
                        else {
                            // Here the search resumes exactly past the inserted text, so converted
                            // code is not scanned for tags.
                            sb.insert(e + 1, str.toString());
                            startPos = e + 1 + str.length();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // On any failure the tag is skipped by restarting the search one character
                        // after its '<'.
                        startPos = s + 1;
                    } finally {
                        // The stream variable is shared across iterations, so it is closed and set
                        // to null here before the next tag.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            is = null;
                        }
                    }
                }
                else{
                    // Both markers are searched from startPos rather than from the tag itself; the
                    // 9-character "<![CDATA[" opener is skipped and converted code goes after
                    // "]]>".
                    int start = sb.indexOf("<![CDATA[", startPos);
                    int end = sb.indexOf("]]>", startPos);
                    if(start != -1 && end != -1){
                        StringBuffer str = processScriptLines(sb.substring(start+9, end));
                        sb.insert(end+3, str.toString());
                        startPos = end + 1 + str.length();
                    }
                    else{
                        // A nameless tag without a complete CDATA section ends the scan, leaving
                        // the rest of the text unchanged.
                        break;
                    }
                }


            }
            // Any exception reaching the outer catch leaves bais null, so the caller gets null;
            // the input stream is closed in every case.
            bais = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bais;
    }

    /**
     * Reads until end of stream in 4096-byte chunks and decodes all bytes as UTF-8; the caller
     * closes the stream.
     */
    private static String readToString(InputStream is) throws IOException {
        String ret;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int br;
        while((br = is.read(buf, 0, buf.length)) != -1){
            baos.write(buf, 0, br);
        }
        ret = new String(baos.toByteArray(), "UTF-8");
        return ret;
    }

    /**
     * Convert the binscript to javascript
     * @param s - script source
     * @return converted lines, or null when processing is to stop
     */
    private static StringBuffer processScriptLines(String s){
        // Each line is trimmed and converted with its zero-based index; empty results are dropped
        // and the rest joined with CRLF.
        String[] lines = s.split("\n");
        StringBuffer result = new StringBuffer("");
        for(int i = 0; i < lines.length; i++){
            String line = lines[i].trim();
            String tmp = ScriptParser.convertLine(line, i);
            // Conversion stops at the first line after which the shared state is locked.
            if(ScriptState.getInstance().isLocked()){
                return null;
            }
            else if(!tmp.equals("")){
                result.append(tmp);
                result.append("\r\n");
            }
        }
        // After all lines, a suspended state or an open scope means a block was never wrapped in
        // braces; the recorded index picks the source line for the error, and locking ends the
        // scan in inlineScripts.
        if(ScriptState.getInstance().isSuspended()){
            int line = ScriptState.getInstance().getLine();
            ScriptState.getInstance().logError(
                    "Bin Script", "syntax error", line, lines[line],
                    "function declared at this line should be wrapped with \"{\" and \"}\"."
            );
            ScriptState.getInstance().lock();
            result = null;
        }
        else if(ScriptState.getInstance().hasScope()){
            int line = ScriptState.getInstance().getScope();
            ScriptState.getInstance().logError(
                    "Bin Script", "syntax error", line, lines[line],
                    "judgement declared at this line should be wrapped with \"{\" and \"}\"."
            );
            ScriptState.getInstance().lock();
            result = null;
        }

        return result;
    }

}
