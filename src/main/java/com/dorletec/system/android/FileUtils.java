/*
 * Static helpers for files and Android resources. They copy a file, read a file, asset or raw
 * resource whole into a String, make a string usable as a file name, strip an extension, and write
 * a String as UTF-8 text. The three stream readers share readInputStreamAsString.
 */
package com.dorletec.system.android;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

	public static void copyFile(String src, String dest) throws IOException {
		copyFile(new File(src), new File(dest));
	}

	/**
	 * Copies in 10000-byte chunks. FileOutputStream creates dest, or truncates it if it already
	 * exists.
	 */
	public static void copyFile(File src, File dest) throws IOException {
        FileInputStream srcStream = new FileInputStream(src);
        FileOutputStream destStream = new FileOutputStream(dest);

        byte[] buffer = new byte[10000];
        int howMuch;
        // read returns -1 at end of stream, which ends the loop.
        while((howMuch = srcStream.read(buffer)) > 0){
            destStream.write(buffer, 0, howMuch);
        }

       srcStream.close();
       destStream.close();
	    
	}
	
    /**
     * The opened asset stream is closed by readInputStreamAsString once it has been read to the
     * end.
     */
    public static String readAssetAsString(String filename, Context ctx) throws IOException {
    	return readInputStreamAsString(ctx.getAssets().open(filename));
    }
    
    public static String readRawAsString(int resourceID, Context ctx) throws IOException {
    	return readInputStreamAsString(ctx.getResources().openRawResource(resourceID));
    }
    
    /**
     * Decodes the file as UTF-8. For an ASCII file the char count equals the byte count.
     */
    public static String readFileAsString(String filename) throws java.io.IOException {
        File f = new File(filename);
        // The buffer holds one char per byte, which is at least as many chars as UTF-8 decoding
        // yields; only the chars read are kept.
        char[] buf = new char[(int) f.length()];
        InputStreamReader in = new InputStreamReader(new FileInputStream(filename), "UTF8");
        int n = 0, r;
        while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) n += r;
        in.close();
        return new String(buf, 0, n);
    }


	/**
	 * Reads the stream to its end and closes it. The bytes are decoded at the end, with the
	 * platform default charset, so a character split between chunks stays whole.
	 */
	public static String readInputStreamAsString(InputStream in) throws IOException {
		byte[] buf = new byte[10000];
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		int i;
		while(true) {
			i = in.read(buf);
			if(i<0)
				break;
			sb.write(buf, 0, i);
		}
		in.close();
		return sb.toString();
	}
	
	
	/**
	 * Replaces each of twelve characters with an underscore: tab, newline, carriage return, both
	 * slashes, colon, asterisk, question mark, double quote, angle brackets and pipe. For example
	 * "a/b:c?.txt" becomes "a_b_c_.txt".
	 */
	public static String cleanFileName(String name)
	{
		name = name.replace("\t", "_");
		name = name.replace("\n", "_");
		name = name.replace("\r", "_");
		name = name.replace("\\", "_");
		name = name.replace("/", "_");
		name = name.replace(":", "_");
		name = name.replace("*", "_");
		name = name.replace("?", "_");
		name = name.replace("\"", "_");
		name = name.replace("<", "_");
		name = name.replace(">", "_");
		name = name.replace("|", "_");
		return name;
	}

	/**
	 * Cuts at the last dot only. "archive.tar.gz" gives "archive.tar", ".profile" gives an empty
	 * string, and a name with no dot is returned unchanged.
	 */
	public static String removeExtension(String filename) {	
		int i = filename.lastIndexOf(".");		
		if(i!=-1)
			return filename.substring(0, i);
		else
			return filename;
	}
	
	
	public static void writeTextFile(String filename, String s) throws Exception	{
	    writeTextFile(new File(filename), s);
	}
	
	/**
	 * Replaces any existing content. The text is encoded as UTF-8 whatever the platform default
	 * charset is.
	 */
	public static void writeTextFile(File newFile, String s) throws Exception	{
	    BufferedWriter outfile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile), "UTF-8"));
	    outfile.write(s);
	    outfile.close();
	}


}
