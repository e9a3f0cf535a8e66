/*
 * Computes lowercase hex MD5 digests of files, directory trees and strings through one static
 * MessageDigest shared by every call. Regular files are streamed into the digest, while a
 * directory hashes each child recursively, sorts the resulting name-plus-hash strings, joins them
 * and hashes that text. The public methods are synchronized on the class because the shared digest
 * holds partial state between update and digest calls. A path that is neither a file nor a
 * directory, or that fails to read, yields the text "empty".
 */
package app.util2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileMd5 {

    /**
     * Maps a nibble value 0 to 15 onto its lowercase hex character.
     */
    protected static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Filled once by the static block; stays null if MD5 is unavailable, in which case
     * hashFileContents tries to obtain it again.
     */
    protected static MessageDigest digest = null;
    static{
        try{
            digest = MessageDigest.getInstance("MD5");
        }catch (NoSuchAlgorithmException ae){
            ae.printStackTrace();
        }
    }

    private static void appendHexByte(final byte n, final StringBuffer buffer){
        // The mask removes sign extension from the promoted byte: for 0xAB, (n & 0xF0) >> 4 is 10
        // giving 'a' and n & 0x0F is 11 giving 'b'.
        final char c1 = HEX_DIGITS[(n & 0xF0) >> 4];
        final char c2 = HEX_DIGITS[n & 0x0F];
        buffer.append(c1);
        buffer.append(c2);
    }

    public static String toHexString(final byte[] array){
        return toHexString(array, 0, array.length);
    }

    private static String toHexString(final byte[] array, final int offset, final int length){
        // Two hex characters per byte, so the buffer is sized exactly.
        final StringBuffer buffer = new StringBuffer(2 * length);
        for (int i = offset; i < offset + length; ++i){
            appendHexByte(array[i], buffer);
        }
        return buffer.toString();
    }

    private static String hashDirectory(final File directory){
        final File[] list = directory.listFiles();
        // listFiles gives null for an unreadable directory; it hashes to the same "empty" marker
        // as a failed file.
        if (list == null){
            return "empty";
        }
        final List<String> nameHashes = new ArrayList<String>();
        for (final File file : list) {
            final String hashFile = hashFile(file);
            nameHashes.add(file.getName() + hashFile);
        }
        // Sorting makes the directory hash independent of the order the file system lists children
        // in.
        Collections.sort(nameHashes);
        final StringBuffer buffer = new StringBuffer();
        for (final String s : nameHashes) {
            buffer.append(s);
        }
        return hashString(buffer.toString());
    }

    public static synchronized String hashFile(final File file){
        try
        {
            if (file.isFile())
            {
                return hashFileContents(file);
            }
            else if (file.isDirectory())
            {
                return hashDirectory(file);
            }
        }
        catch (final IOException ex)
        {
            Log.e("MD5", file.getAbsolutePath(), ex);
        }
        return "empty";
    }

    private static String hashFileContents(final File file) throws IOException{
        final InputStream inputStream = new FileInputStream(file);
        try{
            // Reads in chunks sized from the stream's available byte estimate.
            final byte[] buffer = new byte[FileUtils.getBufferSize(inputStream.available())];
            if(digest == null){
                try{
                    digest = MessageDigest.getInstance("MD5");
                }catch (NoSuchAlgorithmException ae){
                    ErrorReporter.report(ae);
                }
            }
            int n;
            while ((n = inputStream.read(buffer)) > 0){
                FileMd5.digest.update(buffer, 0, n);
            }
        }catch (final IOException ex){
            if (FileMd5.digest != null){
                // Discards bytes already fed in, so a failed read cannot leak into the next hash.
                FileMd5.digest.reset();
            }
            throw ex;
        }finally{
            inputStream.close();
        }
        // digest() both returns the result and resets the shared digest for the next caller.
        final byte[] digest = FileMd5.digest.digest();
        return toHexString(digest);
    }

    public static synchronized String hashString(final String s) {
		// getBytes uses the platform default charset, so non-ASCII text can hash differently
		// across devices.
		return hashBytes(s.getBytes());
	}

	private static String hashBytes(final byte[] array){
		digest.update(array);
		return toHexString(digest.digest());
	}
}
