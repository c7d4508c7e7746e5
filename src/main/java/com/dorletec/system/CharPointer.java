/*
 * Pairs a string with a movable index. string() returns the tail from ind, or "" when ind is out
 * of range.
 */
package com.dorletec.system;

public class CharPointer {
    private String str;
    public int ind;

    public boolean equals(CharPointer rhs)
    {
        // Strings are compared with ==, so distinct String objects with the same content are
        // unequal.
        return ind == rhs.ind && str == rhs.str;
    }

    public CharPointer()
    {
        str = null; ind = 0;
    }

    public CharPointer(String astr)
    { str = astr; ind = 0; }

    public CharPointer(String astr, int aindex)
    { str = astr; ind = aindex; }

    public void assign(String astr)
    { str = astr; ind = 0; }

    public void assign(String astr, int aindex)
    { str = astr; ind = aindex; }

    public String string()
    {
        // Requires a non-null str. For example, on "abc", ind 1 gives "bc" and ind 3 gives "".
        if (ind < 0 || ind >= str.length())
            return "";
        else
            return str.substring(ind);
    }

    public String actualString()
    { return str; }

    public long index()
    { return ind; }

    public String toString()
    { return string(); }

	public boolean isNULL() { return str == null; }
}
