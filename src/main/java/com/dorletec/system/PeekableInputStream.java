package com.dorletec.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads characters (decoded as UTF-8) with up to two characters of look-ahead, for xptree's
 * parser. peek and get return -1 at the end of the stream.
 */
public class PeekableInputStream {
    private Reader reader;
    private int[] ahead = new int[2];
    private int aheadCount = 0;
    private long position = 0;

    public PeekableInputStream(InputStream in)
    { reader = new InputStreamReader(in, StandardCharsets.UTF_8); }

    /**
     * Looks offset characters ahead without consuming; peek(0) is the next character.
     */
    public int peek(int offset) throws IOException
    {
        while (aheadCount <= offset)
            ahead[aheadCount++] = reader.read();
        return ahead[offset];
    }

    public int peek() throws IOException
    { return peek(0); }

    public int get() throws IOException
    {
        int c = peek(0);
        ahead[0] = ahead[1];
        aheadCount--;
        if (c != -1)
            position++;
        return c;
    }

    public boolean eof() throws IOException
    { return peek(0) == -1; }

    public void skipWhitespace() throws IOException
    {
        while (!eof() && Character.isWhitespace(peek()))
            get();
    }

    /**
     * Characters consumed so far.
     */
    public long tellg()
    { return position; }
}
