/*
 * A tree of named nodes, each holding a text value and a numeric copy of it, read from and written
 * to a simple tag-only XML form. Paths are dot-separated child names such as "a.b.c". Getters walk
 * the path through findOrCreateNode, which appends missing nodes unless throwOnFail is set, so a
 * read can grow the tree. Setters always create missing nodes and keep value and dvalue in step.
 * read parses nested tags recursively; write prints them back indented with tabs.
 */
package com.dorletec.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class xptree {

    /**
     * dvalue is value parsed as a double, or 0 when value is not numeric.
     */
    String name, value;
    double dvalue;
    Vector<xptree> children;
    /**
     * Chooses whether getters throw on a missing node (true) or create it (false). Setters ignore
     * it.
     */
    private boolean throwOnFail;

    /**
     * read replaces the name argument with the root tag parsed from xml.
     */
    public xptree(String name, String xml, boolean throwOnFail) throws Exception {
        this.name = "root";
        this.throwOnFail = false;
        children = new Vector<xptree>();
        value = "";
        dvalue = 0;
        this.name = name;
        this.throwOnFail = throwOnFail;
        read(xml);
    }

    public xptree(String name, boolean throwOnFail) {
        this.name = "root";
        this.throwOnFail = false;
        children = new Vector<xptree>();
        value = "";
        dvalue = 0;
        this.name = name;
        this.throwOnFail = throwOnFail;
    }

    public xptree(boolean throwOnFail) {
        name = "root";
        this.throwOnFail = false;
        children = new Vector<xptree>();
        value = "";
        dvalue = 0;
        this.throwOnFail = throwOnFail;
    }

    public xptree() {
        this(false);
    }

    public xptree(String name) {
        this(name, false);
    }

    /**
     * Indexes children directly; an index out of range throws from Vector.get.
     */
    public String getNodeName(int child) {
        return children.get(child).name;
    }

    public String getNodeValueString(int child) {
        return children.get(child).value;
    }

    public boolean getValueBoolean(String xpath) throws Exception {
        return getValueBoolean(xpath, 0);
    }

    /**
     * The value is truncated to int first, so 0.5 reads as 0 and gives false.
     */
    public boolean getValueBoolean(String xpath, int nodenum) throws Exception {
        return getValueInt(xpath, nodenum) != 0;
    }

    public int getValueInt(String xpath) throws Exception {
        return getValueInt(xpath, 0);
    }

    /**
     * The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public int getValueInt(String xpath, int nodenum) throws Exception {
        xptree p = findOrCreateNode(xpath, nodenum, throwOnFail);
        return (int) p.dvalue;
    }

    public double getValueDouble(String xpath) throws Exception {
        return getValueDouble(xpath, 0);
    }

    public double getValueDouble(String xpath, int nodenum) throws Exception {
        xptree p = findOrCreateNode(xpath, nodenum, throwOnFail);
        return p.dvalue;
    }

    public String getValueString(String xpath) throws Exception {
        return getValueString(xpath, 0);
    }

    public String getValueString(String xpath, int nodenum) throws Exception {
        xptree p = findOrCreateNode(xpath, nodenum, throwOnFail);
        return p.value;
    }

    /**
     * Checks with exists first, so a missing node returns def without being created, even when
     * throwOnFail is false.
     */
    public String getValueStringDefault(String xpath, String def) throws Exception {
        if (!exists(xpath, 0))
            return def;
        else
            return findOrCreateNode(xpath, 0, throwOnFail).value;
    }

    /**
     * A missing node reads as 0 and is created holding the sum when throwOnFail is false. It
     * throws when throwOnFail is true.
     */
    public int addValueInt(String xpath, int add) throws Exception {
        int orig = getValueInt(xpath);
        setValue(xpath, orig + add);
        return orig + add;
    }

    /**
     * Walks every element but the last without creating nodes, then removes the first child that
     * has the last name. nodenum applies to the first element only, so it has no effect on a
     * one-element path. Any missing step or exception returns false.
     */
    boolean deleteNode(String xpath, int nodenum)
    {
       if (xpath == null) return false;
       try {
            String els[] = xpath.split("\\.");
            xptree nodeptr = this;
            for (int j = 0; j < els.length - 1; j++) {
                nodeptr = nodeptr.getNodePointerNoParse(els[j], (j == 0) ? nodenum : 0, false);
                if (nodeptr == null) return false;
            }
            for(int j = 0; j < nodeptr.children.size(); j++)
                if (nodeptr.children.get(j).name.equals(els[els.length-1])) {
                    nodeptr.children.removeElementAt(j);
                    return true;
                }
       } catch (Exception e) {}
       return false;
    }

    public boolean exists(String xpath) {
        return exists(xpath, 0);
    }

    public boolean exists(String xpath, int nodenum) {
        // A null path means this node, which always exists.
        if (xpath == null) return true;
        try {
            String els[] = xpath.split("\\.");
            xptree nodeptr = this;
            for (int j = 0; j < els.length; j++) {
                nodeptr = nodeptr.getNodePointerNoParse(els[j], (j == 0) ? nodenum : 0, false);
                if (nodeptr == null) return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Never creates nodes. When throwOnFail is true a missing node throws; otherwise null is returned.
     */
    private xptree getNodePointerNoParse(String el, int nodenum, boolean throwOnFail) throws Exception {
        if (el == null) {
            return this;
        } else {
            // Returns the nodenum-th child (zero-based) among those named el. With children a, b,
            // a and nodenum 1, it returns the third child.
            int count = 0;
            for (int j = 0; j < children.size(); j++)
                if (children.get(j).name.equals(el))
                    if (count == nodenum) {
                        return children.get(j);
                    } else
                        count++;

            if (throwOnFail)
                throw new Exception("failed to find node " + el + " " + nodenum);
            else
                return null;
        }
    }

    /**
     * Counts only direct children whose name equals el exactly, so a dotted path is not split.
     */
    public int getNodeCount(String el) {
        int count = 0;
        for (int j = 0; j < children.size(); j++)
            if (children.get(j).name.equals(el))
                count++;

        return count;
    }

    public void setValue(String xpath, boolean val) throws Exception {
        setValue(xpath, val ? 1 : 0, 0);
    }

    public void setValue(String xpath, int val) throws Exception {
        setValue(xpath, val, 0);
    }

    public void setValue(String xpath, int val, int nodenum) throws Exception {
        setValue(xpath, (double) val, nodenum);
    }

    public void setValue(String xpath, double val) throws Exception {
        setValue(xpath, val, 0);
    }

    /**
     * Double.toString gives "3.0" for 3, and the trailing ".0" is dropped to give "3". 2.5 stays
     * "2.5", and 1e10 stays "1.0E10" because the pattern only matches at the end.
     */
    public void setValue(String xpath, double val, int nodenum) throws Exception {
        xptree p = findOrCreateNode(xpath, nodenum, false);
        p.dvalue = val;
        p.value = Double.toString(val);
        p.value = p.value.replaceAll("\\.0$", "");
    }

    public void setValue(String xpath, String val) throws Exception {
        setValue(xpath, val, 0);
    }

    public void setValue(String xpath, String val, int nodenum) throws Exception {
        xptree p = findOrCreateNode(xpath, nodenum, false);
        p.value = val;
        try {
            // Resetting dvalue first means text that is not numeric leaves 0 rather than the
            // previous number.
            p.dvalue = 0;
            p.dvalue = Double.parseDouble(val);
        } catch (Exception e) {}
    }

    /**
     * Looks the child up again by its name, so with children a, b, a, getNode(2) returns the first
     * "a".
     */
    public xptree getNode(int child) throws Exception
    {
        return getNode(getNodeName(child), 0);
    }

    public xptree getNode(String xpath) throws Exception {
        return getNode(xpath, 0);
    }

    public xptree getNode(String xpath, int nodenum) throws Exception {
        return findOrCreateNode(xpath, nodenum, throwOnFail);
    }

    /**
     * Appends a new node at every level, even where a node of that name already exists. Calling it
     * twice with "a.b" gives two "a" children, each holding one "b".
     */
    xptree createNode(String xpath, String val) throws Exception {
        if (xpath == null || xpath.equals(""))
            throw new Exception("can't create node with bad el " + xpath);
        String els[] = xpath.split("\\.");
        int j;
        xptree nodeptr = this;
        for (j = 0; j < els.length - 1; j++)
            nodeptr = nodeptr.createNodeNoParse(els[j], "");

        return nodeptr.createNodeNoParse(els[j], val);
    }

    /**
     * The new child is built with throwOnFail false whatever this node's setting is.
     */
    public xptree createNodeNoParse(String name, String val) {
        xptree x = new xptree(name);
        x.value = val;
        try {
            x.dvalue = 0;
            x.dvalue = Double.parseDouble(val);
        } catch (Exception ex) {
        }
        children.add(x);
        return children.lastElement();
    }

    /**
     * Appends x as given, even if its name duplicates an existing child.
     */
    public void createNode(xptree x) {
        children.add(x);
    }

    public void write(OutputStreamWriter s) throws IOException {
        write(s, 0);
    }

    /**
     * A parent writes its children one per line, each indented one more tab, and writes none of
     * its own value. For root a with a child b holding "1" the output is "<a>\n\t<b>1</b>\n</a>".
     * Only '&' and '<' are escaped, and each element is flushed as it is written.
     */
    public void write(OutputStreamWriter s, int nesting) throws IOException {
        int i;
        for (i = 0; i < nesting; i++)
            s.write("\t");

        s.write("<" + name + ">");
        if (children.size() > 0) {
            s.write("\n");
            for (i = 0; i < children.size(); i++) {
                xptree k = children.get(i);
                k.write(s, nesting + 1);
                s.write("\n");
            }

            for (i = 0; i < nesting; i++)
                s.write("\t");

        } else {
            // '&' is escaped before '<' so that the "&" produced for "&lt;" is not escaped a
            // second time.
            s.write(value.replaceAll("\\&", "&amp;").replaceAll("\\<", "&lt;"));
        }
        s.write("</" + name + ">");
        s.flush();
    }

    /**
     * nodenum selects among matches of the first path element only; later elements always take
     * their first match. A null path returns this node. When throwOnFail is true a missing node throws;
     * when false it is appended.
     */
    private xptree findOrCreateNode(String xpath, int nodenum, boolean throwOnFail) throws Exception {
        if (xpath == null) {
            return this;
        } else {
            // Splits on a literal dot. An empty path yields one empty name, so it finds or creates
            // a child named "".
            String els[] = xpath.split("\\.");
            xptree nodeptr = this;
            for (int j = 0; j < els.length; j++)
                nodeptr = nodeptr.findOrCreateNodeNoParse(els[j], (j == 0) ? nodenum : 0, throwOnFail);

            return nodeptr;
        }
    }

    private xptree findOrCreateNodeNoParse(String el, int nodenum, boolean throwOnFail) throws Exception {
        if (el == null) {
            return this;
        } else {
            // Rejecting indexes more than 100 past the child count caps how many nodes one lookup
            // can append.
            if (nodenum < 0)
                throw new Exception("invalid index, negative: " + nodenum);
            if (nodenum > children.size() + 100)
                throw new Exception("invalid index, too big: " + nodenum);
            int count = 0;
            for (int j = 0; j < children.size(); j++)
                if (children.get(j).name.equals(el))
                    if (count == nodenum) {
                        return children.get(j);
                    } else
                        count++;

            if (throwOnFail)
                throw new Exception("failed to find node " + el);
            // Appends nodes until the nodenum-th match exists. With one "x" child and nodenum 2,
            // the scan ends with count 1, two more "x" nodes are appended, and the third one is
            // returned.
            xptree x;
            while (true) {
                x = createNodeNoParse(el, "");
                if (count == nodenum)
                    break;
                count++;
            }

            return x;
        }
    }

    /**
     * Leading whitespace is skipped, then characters are collected as text until a tag begins. A
     * stop tag ends this element; any other tag is parsed recursively as a child and appended.
     * Text around children is kept as well, so "<a>\n\t<b>1</b>\n</a>" gives a the value "\n\t\n"
     * and dvalue 0.
     */
    public void read(PeekableInputStream s) throws Exception {
        s.skipWhitespace();
        String tag = readStartTag(s);
        String val = new String();
        do {
            if (s.eof())
                throw new Exception("EOF when expecting content " + s.tellg());
            if (s.peek() == 60) {
                if (s.peek(1) == 47) {
                    readStopTag(s, tag);
                    name = tag;
                    // '<' is decoded before '&', the reverse of write, so "&amp;lt;" gives "&lt;".
                    val = val.replaceAll("&lt;", "<");
                    val = val.replaceAll("&amp;", "&");
                    // A null path targets this node, so dvalue is parsed from the decoded text
                    // here.
                    setValue(null, val);
                    return;
                }
                // The child takes this node's throwOnFail setting.
                xptree x = new xptree(throwOnFail);
                x.read(s);
                createNode(x);
            } else {
                val = val + (char) s.get();
            }
        } while (true);
    }

    private String readStartTag(PeekableInputStream s) throws Exception {
        if (s.get() != '<')
            throw new Exception("no opening start tag " + s.tellg());
        String val = new String();
        do {
            if (s.eof())
                throw new Exception("EOF when expecting content " + s.tellg() + " for " + val);
            if (s.peek() == '>')
                break;
            val = val + (char) s.get();
        } while (true);
        s.get();
        return val;
    }

    private void readStopTag(PeekableInputStream s, String ttag) throws Exception {
        // Because of short-circuiting the second character is read only if the first was '<'. The
        // stop name must then match the start name exactly.
        if (s.get() != '<' || s.get() != '/')
            throw new Exception("no opening stop tag " + s.tellg());
        String tag = new String();
        do {
            if (s.eof())
                throw new Exception("EOF when expecting stop tag " + s.tellg() + " " + ttag);
            if (s.peek() == 62)
                break;
            tag = tag + (char) s.get();
        } while (true);
        s.get();
        if (!tag.equals(ttag))
            throw new Exception("stop tag " + tag + " doesn't match start tag " + ttag + " " + s.tellg());
        else
            return;
    }

    public void read(String s) throws Exception {
        // The string is encoded as UTF-8 bytes before it is handed to the stream.
        PeekableInputStream p = new PeekableInputStream(new ByteArrayInputStream(s.getBytes("UTF-8")));
        read(p);
    }

    /**
     * If writing throws an IOException, the stack trace is printed and an empty string is
     * returned.
     */
    public String toString() {
        ByteArrayOutputStream b2;
        String ret = "";
        b2 = new ByteArrayOutputStream();
        try {
            write(new OutputStreamWriter(b2, "UTF-8"));
            ret = new String(b2.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getChildCount()
    {
        return children.size();
    }

    /**
     * Merges addme into this tree by name. Each child of addme sets the value of the first child
     * here with the same name, creating it if absent, then its own children are merged in.
     * Repeated names in addme all land on that first match, so the last one wins.
     */
    public void assignChildren(xptree addme)  throws Exception
    {
        for(int q=0; q<addme.children.size(); q++) {
            xptree ptr = addme.children.get(q);
            String nn = ptr.name;
            setValue(nn, ptr.value);
            if(ptr.children.size()>0)
                getNode(nn).assignChildren(ptr);
        }
    }

    public xptree createNode(String key) throws Exception {
        return createNode(key, "");
    }

    /**
     * With recurs set, the flag is applied to the whole subtree; otherwise only this node changes.
     */
    public void setThrowOnGetFail(boolean tf, boolean recurs)
    {
        throwOnFail = tf;
        if(recurs)
            for(int i=0; i<children.size(); i++) {
                xptree child = children.get(i);
                child.setThrowOnGetFail(tf, recurs);
            }
    }

    /**
     * Resets the name to "root" and empties the subtree recursively; throwOnFail is kept.
     */
    public void clear() {
        name = "root";
        value = "";
        dvalue = 0;
        for(int i=0; i<children.size(); i++) {
            xptree c = children.get(i);
            c.clear();
        }
        children.clear();
    }

}
