/*
 * Each test builds values with the library classes and checks them through those classes' own
 * getters, with no Android runtime involved.
 */
package com.dorletec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The library's meta lists, buffers, iterators and strings, as the settings screens and the card parser use them. */
public class MetaListTest {

	@Test
	public void metaListsReadBackWhatTheyWrite() throws Exception {
		TMetaList list = new TMetaList();
		// The nested block gives "a" 1 and an inner list holding "b" 2; writing and reading back
		// keeps the nesting and the backslash in the path.
		list.ReadMeta(new XString("<meta> a 1 inner <meta> b 2 </meta> </meta>"));
		list.SetValue("path", "C:\\");
		XString written = new XString();
		list.WriteMeta(written);
		String text = written.CString();
		TMetaList back = new TMetaList();
		back.ReadMeta(written);
		assertEquals(2, back.GetTMetaList("inner").GetValue("b"));
		assertEquals("C:\\", back.GetValueString("path"));

		// "\n</meta>" is 8 characters, so the expected count ends right after the closing tag,
		// before the card lines.
		assertEquals(text.indexOf("\n</meta>\n") + 8, new TMetaList().ReadMetaReturnBytesRead(new CharPointer(text + "question\nanswer\n")));

		TMetaOption from = new TMetaOption();
		from.mTag.Assign("<tag>");
		TMetaOption to = new TMetaOption();
		to.Assign(from);
		assertEquals("<tag>", to.mTag.CString());

		XBufferP buffer = new XBufferP();
		buffer.AppendData(new byte[] { 1, 2, 3 });
		assertEquals(3, buffer.Duplicate().mDataSize);
		assertEquals(0, new XBufferP().Duplicate().mDataSize);
	}

	@Test
	public void iteratorsFollowRemovals() {
		XThreadSafeList list = new XThreadSafeList();
		list.AddItem("a");
		list.AddItem("b");
		list.AddItem("c");
		XThreadSafeListIterator it = new XThreadSafeListIterator(list);
		assertEquals("a", it.Next());
		list.RemoveItem(2);
		assertEquals("c", it.Next());
	}

	@Test
	public void stringsAppendFindAndCut() {
		XString s = new XString("abcdef");
		// SubString takes a start and a length: two characters from index 2 give "cd".
		assertEquals("cd", s.SubString(2, 2));
		// A long beyond the int range is appended with all its digits.
		s.Append(5000000000L);
		assertEquals("abcdef5000000000", s.CString());
		assertNotNull(XString.strstrIgnoreCase("Hello", "hello"));
	}
}
