package com.dorletec.system;

/**
 * XString's character buffer, with StringBuilder's behaviour for the calls XString makes.
 */
public class MyStringBuffer {
    private StringBuilder sb = new StringBuilder();

    public MyStringBuffer append(String s)
    { sb.append(s); return this; }

    public MyStringBuffer append(char c)
    { sb.append(c); return this; }

    public MyStringBuffer append(int i)
    { sb.append(i); return this; }

    public MyStringBuffer append(double d)
    { sb.append(d); return this; }

    public MyStringBuffer insert(int offset, String s)
    { sb.insert(offset, s); return this; }

    public MyStringBuffer delete(int start, int end)
    { sb.delete(start, end); return this; }

    public int length()
    { return sb.length(); }

    public char charAt(int index)
    { return sb.charAt(index); }

    public String substring(int start, int end)
    { return sb.substring(start, end); }

    public String toString()
    { return sb.toString(); }
}
