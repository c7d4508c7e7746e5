/*
 * Loads and saves a TMetaList through a text file. Reading pulls the whole file into one XString
 * for the list's ReadMeta, and writing has WriteMeta fill an XString that is then written out.
 * Both methods turn any exception into a printed stack trace and a false return.
 */
package com.dorletec.system;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

class TM {
	public static boolean ReadFromFile(TMetaList list, String filepath) {
		File 			file = new File(filepath);
		
		// A missing file returns false without touching the list.
		if (file.exists()) {
			try {
		  	int		length = (int)file.length();
				FileReader	fileReader = new FileReader(filepath);
				char[]			buff = new char[length]; 
				
				// Only the chars read are kept; multi-byte text gives fewer chars than bytes.
				int n = 0, r;
				while (n < length && (r = fileReader.read(buff, n, length - n)) > 0) n += r;
				fileReader.close();
				XString 		preamble = new XString(new String(buff, 0, n));
				
				list.ReadMeta(preamble);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
		  return false;
		}
		return true;
	}

	public static boolean WriteToFile(TMetaList list, String filepath) {
		try {
			XString 		preamble = new XString();
			list.WriteMeta(preamble);
      // FileWriter replaces any existing content of the file.
      FileWriter fileWriter = new FileWriter(filepath);
			fileWriter.write(preamble.CString(), 0, preamble.CLength());
			fileWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
