/*
 * Wraps one mutable StringBuffer, mString, with C-style helpers for building, searching, trimming,
 * splitting and replacing text. Each Assign overload is a Clear followed by the matching Append.
 * Find(String), BeginsWith and replaceAll match case-sensitively. Find(String, int), Equals,
 * EndsWith and the IgnoreCase helpers compare in lower case, mostly through CompareToXChars. The
 * static helpers scan a CharPointer's actualString() starting at its ind.
 */
package com.dorletec.system;

public class XString
{
	public StringBuffer mString = new StringBuffer();
	
	public XString()
	{
	}
	
	public XString(XString s)
	{
		Assign(s.CString());
	}
	
	public XString(String s)
	{
		Assign(s);
	}
	
	public XString(CharPointer p)
	{
		Assign(p.string());
	}
	public XString(int n)
	{
		Assign(n);
	}
	public XString(float f)
	{
		Assign(f);
	}
	
	public XString(byte[] b)
	{
		Assign(b);
	}
	
	private void Assign(float f)
	{
		Clear();
		Append(f);
	}
	
	/**
	 * Parses the text as a float and truncates toward zero, so "12.7" gives 12; unparsable or
	 * empty text gives 0.
	 */
	int ToLong()
	{
		int val = 0;
		
		try {
			val = (int)Float.parseFloat(CString());
		} catch (NumberFormatException e) {
		}
		
		return val;
	}
	
	/**
	 * Truncates without rounding to p digits after the first '.': for "3.14159" with p 2, n is 1
	 * and 4 chars are kept, giving "3.14". With p 0 the point is dropped too, giving "3". Text
	 * without a point is unchanged.
	 */
	public void SetDecimalPlaces(int p)
	{
		int n = Find(".");
		
		if (n != -1)
		{
			if (p == 0)
				SetLength(n+p);
			else
				SetLength(n+p+1);
		}
	}
	
	int Find(String s, int start)
	{
		int len = CStringLength(s);
		
		for (int i=start; i<=CLength()-len; ++i)
		{
			if (CompareToXChars(i, s, len) == 0)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public int Find(String s)
	{
		return mString.toString().indexOf(s);
	}
	
	/**
	 * Asks FindIndexOfOverlapping for the 0th, 1st, 2nd ... match until it returns -1, keeping the
	 * last offset. Overlaps count, so the last "aa" in "aaa" is at 1.
	 */
	int FindLastIndexOf(String s)
	{
		int index = -1;
		
		int i = 0;
		int n;
		while ( (n = FindIndexOfOverlapping(s, i++)) != -1)
		{
			index = n;
		}
		
		return index;
	}
	
	/**
	 * Counts every offset where s matches case-insensitively, overlaps included, and returns the
	 * one numbered start, with 0 for the first; -1 when there are fewer matches.
	 */
	int FindIndexOfOverlapping(String s, int start)
	{
		int len = CStringLength(s);
		
		for (int i=0; i<=CLength()-len; ++i)
		{
			if (CompareToXChars(i, s, len) == 0)
			{
				if (start == 0)
					return i;
				start--;
			}
		}
		
		return -1;
	}
	
	/**
	 * Inserts the first len chars of c at ins. An ins at or past the end appends instead, and only
	 * that path caps len to c's length.
	 */
	public void InsertBefore(int ins, int len, String c)
	{
		if (ins >= CLength())
			AppendXChars(c, len);
		else {
			mString.insert(ins, c.substring(0, len));
		}
	}
	
	/**
	 * i++ runs even on the failing test, so the loop stops one past the first non-space and --i
	 * leaves the count of leading spaces: "  a" stops at 3 and removes 2, and an empty buffer
	 * removes 0.
	 */
	void RemoveLeadingWhiteSpace()
	{
		int i = 0;
		for (i=0; isspace(i++); )
		{
		}
		--i;
		RemoveXCharsFromStart(i);
	}
	
	boolean BeginsWith(String p)
	{
		return mString.toString().startsWith(p);
	}
	
	String SubString(int start, int len)
	{
		return mString.substring(start, start + len);
	}
	
	public void AppendXChars(String s, int n)
	{
		if (n > s.length()) n = s.length();
		
		mString.append(s.substring(0,n));
	}
	
	void RemoveXCharsFromStart(int n)
	{
		if (n > CLength()) n = CLength();
		mString.delete(0, n);
	}
	
	public void RemoveXCharsFromEnd(int n)
	{
		if (n > CLength()) n = CLength();
		mString.delete(CLength()-n, CLength());
	}
	
	void SetLength(int l)
	{
		if (CLength() > l)
		{
			RemoveXCharsFromEnd(CLength() - l);
		}
	}
	
	public void Append(XString s)
	{
		Append(s.CString());
	}
	
	public void AppendXChars(CharPointer c, int n)
	{
		Append(c.string().substring(0, n));
	}
	
	public void Assign(String s)
	{
		Clear();
		Append(s);
	}
	
	public void Assign(CharPointer p)
	{
		Assign(p.string());
	}
	
	void Assign(int n)
	{
		Clear();
		Append(n);
	}
	
	void Assign(byte[] b)
	{
		Clear();
		Append(b);
	}
	
	public void Append(CharPointer s)
	{
		Append(s.toString());
	}
	
	public void Append(long s)
	{
		Append(Long.toString(s));
	}
	
	public void Append(double s)
	{
		mString.append(s);
	}
	
	void Append(byte[] b)
	{
		Append(new String(b));
	}
	
	void Append(byte c)
	{
		Append((char)c);
	}
	
	void Append(char c)
	{
		mString.append(c);
	}
	
	void Append(int c)
	{
		mString.append(c);
	}
	
	public void Append(String s)
	{
		if (s != null)
			mString.append(s);
	}
	
	boolean Contains(String s)
	{
		return Find(s) != -1;
	}
	
	public boolean BeginsWithIgnoreCase(String p)
	{
		return BeginsWithIgnoreCase(new CharPointer(mString.toString()), p);
	}
	
	public static boolean BeginsWithIgnoreCase(CharPointer c, String p)
	{
		String s = c.string();
		if (s.length() >= p.length())
		{
			if (s.substring(0,p.length()).compareToIgnoreCase(p) == 0)
				return true;
		}
		
		return false;
	}
	
	public boolean EndsWith(String p)
	{
		if (mString.length() >= p.length())
		{
			if (mString.
					substring(mString.length()-p.length(),  mString.length()).
					equalsIgnoreCase(p))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static CharPointer FindIgnoreCase(CharPointer p, CharPointer s)
	{
		return FindIgnoreCase(p, s.string());
	}
	
	public static CharPointer FindIgnoreCase(String p, String s)
	{
		return FindIgnoreCase(new CharPointer(p), s);
	}
	
	/**
	 * Tries each start from p.ind up to the last one where s still fits, comparing lower-cased
	 * chars. Returns a new CharPointer at the match on the same underlying string, or null.
	 */
	public static CharPointer FindIgnoreCase(CharPointer p, String s)
	{
		for (int i=p.ind; i<=p.actualString().length()-s.length(); ++i)
		{
			boolean match = true;
			for (int j=0; j<s.length(); ++j)
			{
				if (Character.toLowerCase(p.actualString().charAt(i+j)) !=
						Character.toLowerCase(s.charAt(j)))
				{
					match = false;
					break;
				}
			}
			if (match)
				return new CharPointer(p.actualString(), i);
		}
		return null;
	}
	
	public int Length() { return mString.length();}
	
	public int CLength() { return mString.length(); }
	
	public String CString() { return mString.toString(); }
	
	static int CStringLength(String s)
	{
		return s.length();
	}
	
	public void Clear()
	{
		mString.delete(0, mString.length());
	}
	
	/**
	 * Requires equal lengths and a zero from the case-insensitive CompareToXChars, so "ABC" equals
	 * "abc".
	 */
	boolean Equals(String s)
	{ 
		return CLength() == s.length() && CompareToXChars(0, s, CLength()) == 0;
	}
	
	public void Replace(String s, int n)
	{
		replaceAll(s, n + "");
	}
	public void Replace(String s, char n)
	{
		replaceAll(s, n + "");
	}
	
	public void Replace(String s, String n)
	{
		replaceAll(s, n);
	}
	
	public void Replace(CharPointer p, String n)
	{
		Replace(p.string(), n);
	}
	
	public void replaceAll(String s, String n)
	{
		if (s == null || n == null) return;

		Assign(mString.toString().replace(s, n));
	}
	int CompareToXChars(int offset, String s, int count){
		return CompareToXChars(offset, s, count, true);
	}
	// when ignoreCase is true, characters are compared in lower case
	int CompareToXChars(int offset, String s, int count, boolean ignoreCase)
	{
		// A range running past the end yields -1, which the search callers read as no match rather
		// than as an ordering.
		if (offset + count > CLength()){
			return -1;
		}
			
		for (int i=0; i<count; ++i)
		{
			if(ignoreCase){
				if (
						Character.toLowerCase(mString.charAt(i+offset)) > 
								Character.toLowerCase(s.charAt(i)))
							return 1;
						else
							if (Character.toLowerCase(mString.charAt(i+offset)) < 
								Character.toLowerCase(s.charAt(i)))
							return -1;
			} else {
				
				if (
						mString.charAt(i+offset) > 
								s.charAt(i))
							return 1;
						else
							if (mString.charAt(i+offset) < 
								s.charAt(i))
							return -1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Only space, tab, newline and carriage return count. An index outside the buffer is false,
	 * which ends the leading-space scan on all-space text.
	 */
	boolean isspace(int i)
	{
		if (i<0 || i>=mString.length()) return false;
		
		char c = mString.charAt(i);
		
		if (c == ' ' ||
				c == '\t' ||
				c == '\n' ||
				c == '\r')
			return true;
		
		return false;
	}
	
	/**
	 * sep is a regular expression for String.split, which drops trailing empty pieces; each
	 * remaining piece is added to ar as a new XString.
	 */
	public static void split(String s, String sep, xvector<XString> ar)
	{
		if (s == null || sep == null) return;
		
		String[] a = s.split(sep);
		for (int i=0; i<a.length; ++i)
			ar.add(new XString(a[i]));
	}
	
	public static CharPointer SkipWhiteSpace(CharPointer p)
	{
		for (int i=p.ind; i<p.actualString().length(); ++i)
			if (!Character.isWhitespace(p.actualString().charAt(i)))
				return new CharPointer(p.actualString(), i);
		return new CharPointer(p.actualString(),p.actualString().length());
	}
	
	public static CharPointer strstrIgnoreCase(String s1, String s2)
	{
		if (s1 == null || s2 == null) return null;
		
		return FindIgnoreCase(s1, s2);
	}
	
	/**
	 * Cuts from the last '.' to the end, so "a.b.txt" becomes "a.b".
	 */
	public void StripExtension()
	{
		int l = FindLastIndexOf(".");
		if (l != -1)
		{
			Remove(l, CLength() - l);
		}
	}
	
	/**
	 * Splits at the last ':', so "host:8080" returns 8080 and leaves "host". Without a colon it
	 * returns 0 and changes nothing, while a non-numeric port returns 0 but is still removed.
	 */
	public int StripIPPort()
	{
		int ret = 0;
		int l = FindLastIndexOf(":");
		
		if (l != -1)
		{
			ret = new XString(CString().substring(l+1)).ToLong();
			RemoveXCharsFromEnd(CLength() - l);
		}
		
		return ret;
	}
	
	public void Remove(int start, int len)
	{
		if (start > CLength() || start < 0) return;
		if (start + len > CLength()) len = CLength() - start;
		
		mString.delete(start, start+len);
	}
	
	public static int strlen(String s)
	{
		return s.length();
	}
	
	public static int strlen(CharPointer p)
	{
		return p.actualString().length() - p.ind;
	}
	
	public String substring(int i, int j)
	{
		if (mString.length() <= j) return mString.substring(i, mString.length());
		return mString.substring(i, j);
	}

	public void AppendPrintf(String s, int id)
	{
		s = 	s.replaceFirst("%d", id+"");
		Append(s);
	}
	
	public int FindIgnoreCase(String s)
	{
		return Find(s, 0);
	}
	
	public int ReplaceIgnoreCaseLimit(String find, String replace)
	{
		return ReplaceIgnoreCaseLimit(find, replace, 1);
	}
	
	/**
	 * Replaces at most limit case-insensitive matches, or all of them when limit is 0 or below,
	 * and returns the count. After a match, i is moved to the replacement's last char, so ++i
	 * resumes just past it and inserted text is never rescanned. For "aXa" with "x" replaced by
	 * "yy", i goes from 1 to 2, then to 3, which is past the "yy" in "ayya".
	 */
	public int ReplaceIgnoreCaseLimit(String find, String replace, int limit)
	{
		if (find == null || replace == null) return 0;
		
		int i=0;
		int found = 0;
		int findLen = CStringLength(find);
		
		for (i=0; i<CLength(); ++i)
		{
			if (CompareToXChars(i, find, findLen) == 0)
			{
				Remove(i, findLen);
				int rLen = CStringLength(replace);
				InsertBefore(i, rLen, replace);
				
				i = i + (rLen - 1); //now i is top of rlen
				found++;
				if (limit>0 && found >= limit) break;
			}
		}
		
		return found;
	}

	public int length(){
		return this.CLength();
	}
}
