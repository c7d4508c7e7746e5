/*
 * Static helpers for reading and writing files, assets and raw resources as text or bytes,
 * cleaning file names and listing directory contents. The text readers share
 * readInputStreamAsString, while copyAssetFile and fileToBase64 share readAllBinaryData, which
 * loads a whole stream into memory. Directory listing walks depth first under FileWalkOptions and
 * copies the options for each subdirectory, so the caller's object keeps its root.
 */
package com.calvovel.system;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class FileUtils
{
	public static void copyFile(String from, String to) throws IOException
	{
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);

		// Transfer bytes from in to out
		byte[] buf = new byte[10000];
		int len;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}


	public static String readAssetAsString(String filename, Context ctx) throws IOException
	{
		return readInputStreamAsString(ctx.getAssets().open(filename));
	}

	public static String readRawAsString(int id, Context ctx) throws IOException
	{
		return readInputStreamAsString(ctx.getResources().openRawResource(id));
	}

	public static String readFileAsString(String filePath) throws IOException
	{
		File file = new File(filePath);

		// The file's byte length caps the char count; UTF-8 never decodes to more chars than
		// bytes, so the buffer is large enough.
		int size = (int)file.length();
		char[] content = new char[size];
		// Decodes the file as UTF-8; only the chars read are kept.
		InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath), "UTF8");
		int n = 0, r;
		while (n < size && (r = reader.read(content, n, size - n)) > 0) n += r;
		reader.close();
		return new String(content, 0, n);
	}
	
	/**
	 * The bytes are decoded at the end with the platform default charset, so a character split
	 * between chunks stays whole. Closes the stream when done.
	 */
	public static String readInputStreamAsString(InputStream is) throws IOException
	{
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] buf = new byte[10000];
		int len;

		while ((len=is.read(buf)) >= 0)
		{
			sb.write(buf,0,len);
		}
		is.close();
		return sb.toString();
	}

	public static String cleanFileName(String filename)
	{
		// Each of these characters, tab and line breaks included, becomes an underscore; for
		// example "a/b:c" becomes "a_b_c".
		String inv = "\\/:*?\"<>|\t\n\r";
		for (int i=0; i<inv.length(); i++)
		{
			String invchar = inv.substring(i,i+1);
			filename = filename.replace(invchar,"_");
		}
		return filename;
	}

	public static String removeExtension(String str)
    {
            // Only the last dot counts: "x.tar.gz" gives "x.tar", ".cfg" gives "", and a name with
            // no dot comes back unchanged.
            int pos = str.lastIndexOf(".");

            if (pos == -1) return str;

            return str.substring(0, pos);
    }



	public static void writeTextFile(String filename, String str) throws Exception
	{
		writeTextFile(new File(filename), str);
	}

	public static void writeTextFile(File file, String str) throws Exception
	{
		// Writes UTF-8 whatever the platform default is, replacing any existing file.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		out.write(str);
		out.close();
	}

	public static void writeBinaryFile(File destination, byte[] data) throws IOException
	{
		try (FileOutputStream os = new FileOutputStream(destination))
		{
			os.write(data, 0, data.length);
		}
	}

	public static void copyAssetFile(String filename, File destFile, boolean overWriteExisting, Context ctx) throws IOException
	{
		// An existing destination is kept unless overWriteExisting is true.
		if (overWriteExisting || !destFile.exists())
		{
			try (InputStream in = ctx.getAssets().open(filename))
			{
				writeBinaryFile(destFile, readAllBinaryData(in));
			}
		}
	}

	public static byte[] readAllBinaryData(InputStream stream) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int len;
		while ((len = stream.read(buffer, 0, buffer.length)) != -1)
		{
			bos.write(buffer, 0, len);
		}
		bos.flush();
		return bos.toByteArray();
	}
	public static String fileToBase64(File file) throws IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			// NO_WRAP keeps the encoded text on one line.
			return Base64.encodeToString(readAllBinaryData(in), Base64.NO_WRAP);
		}
	}

	public static class FileWalkOptions
	{
		/**
		 * Copies all three fields so that a recursive call can change dir alone.
		 */
		public FileWalkOptions(FileWalkOptions copyFrom)
		{
			dir = copyFrom.dir;
			recursive = copyFrom.recursive;
			includeDirectories = copyFrom.includeDirectories;
		}

		public FileWalkOptions(File rootDir)
		{
			dir = rootDir;
		}
		public File dir;
		/**
		 * Both default to true: the walk descends into subdirectories and lists them too.
		 */
		public boolean recursive = true;
		public boolean includeDirectories = true;
	}

	/**
	 * Prints each absolute path to standard output and returns the same list.
	 */
	public static Vector<File> printFilesInDirectory(FileWalkOptions options)
	{
		Vector<File> files = getFilesInDirectory(options);
		for (File f : files)
		{
			System.out.println(f.getAbsoluteFile());
		}
		return files;
	}

	public static Vector<File> getFilesInDirectory(FileWalkOptions options)
	{
		Vector<File> files = new Vector<File>();
		getFilesInDirectory(options, files);
		return files;
	}
	static void getFilesInDirectory(FileWalkOptions options, Vector<File> files)
	{
		File[] fileList = options.dir.listFiles();

		for (int i = 0; i < fileList.length; i++)
		{
			File f = fileList[i];
			// A directory is added before its contents, so parents come before their children in
			// the result.
			if( f.isDirectory() )
			{
				if (options.includeDirectories)
				{
					files.add(f);
				}
				if (options.recursive)
				{
					FileWalkOptions newOptions = new FileWalkOptions(options);
					newOptions.dir = f;
					getFilesInDirectory(newOptions, files);
				}
			}
			else
			{
				// Every non-directory entry is added, whatever the options say.
				files.add(f);
			}
		}
	}
}
