/*
 * Holds a named list of typed entries (numbers, strings, hex byte blocks, comments, unrecognised
 * tags and nested lists), reads it from a tagged text form and writes it back. Parsing starts at
 * ReadMeta, which loops over key/value pairs; SetValueParse picks the value kind from its first
 * characters and recurses into a child list for nested tags. Lookups go through GetTMetaOption,
 * which treats "." in a name as a path into nested lists and can create missing entries on the
 * way. Entries sit in a 1-based XArray, so every 0-based public index is shifted by one before
 * use. WriteMeta emits the nested tagged form, while WriteMetaSmooth flattens nested lists into
 * dotted keys that GetTMetaOption rebuilds on reading.
 */
package com.dorletec.system;

/*	extremely simple (perhaps even primitive) meta data parser
 *
 */

public class TMetaList
{
	/**
	 * Type codes stored in TMetaOption.type; they pick the parse and write branch for each entry,
	 * and TMTMeta or TMTAMeta in myType picks which tags a whole list uses.
	 */
	public final static int TMTNone=0;
	public final static int TMTComment=1;
	public final static int TMTNumber=2;
	public final static int TMTString=3;
	public final static int TMTData=4;
	public final static int TMTMeta=5;
	public final static int TMTAMeta=6;
	public final static int TMTUnknown=7;
	
	public final static String kCCommentStart="/";
	public final static String kCCommentEnd="/";
	
	/**
	 * A line comment ends at the first "\n", or at "\r" when no "\n" is present, or at the end of
	 * the input.
	 */
	public final static String kCPPCommentStart="//";
	public final static String kCPPCommentEnd="\n";  // could be \n or \r or both
	public final static String kCPPCommentEnd2="\r";
	public final static String kUnknownTagStartStart="<";
	public final static String kUnknownTagStartStop=">";
	public final static String kUnknownTagStopStop=">";
	
	/**
	 * Tag pairs that bracket a byte block, a keyed list and an anonymous (index-keyed) list;
	 * ReadMeta and SetValueParse pick a branch by testing which start tag the text begins with.
	 */
	public final static String kDataTagStart="<data>";
	public final static String kDataTagStop="</data>";
	
	public final static String kMetaTagStart="<meta>";
	public final static String kMetaTagStop="</meta>";
	
	public final static String kAnonMetaTagStart="<ameta>";
	public final static String kAnonMetaTagStop="</ameta>";
	
	/**
	 * Anonymous entries get keys made of these brackets around a counter, so "[1]" is the first
	 * value read from an ameta block.
	 */
	public final static String kAnonElStart="[";
	public final static String kAnonElStop="]";
	
	/**
	 * Separates path parts in names such as "a.b", which GetTMetaOption and Exists split at the
	 * first occurrence.
	 */
	public final static String kMLSeperator=".";
	
	public final static String kReturn="\n";
	public final static String kReturn2="\r";
	public final static String kQuote="\"";
	public final static String kTab="\t";

	/********************************************************************************************************************
	 */

	boolean throwIfGetFails=false;

	/**
	 * When true the nested writers indent with tabs; mBeautyElements is the tab depth for this
	 * list's entries and is set to the parent depth plus one by the parent's writer just before it
	 * writes this list.
	 */
	boolean beautify=true;
	int mBeautyElements=1;

	/**
	 * Holds TMetaOption entries in insertion order; its item methods are 1-based, so position 0
	 * means "not found" in FetchIndexOfKey.
	 */
	XArray /*TMetaOption*/ mElements = null;
	int theValue='b';
	
	/**
	 * When true, failed lookups with creation off and out-of-range index lookups throw instead of
	 * returning null.
	 */
	int myType=TMTMeta;

	// construct list
	public TMetaList()
	{
		mElements = new XArray();
		throwIfGetFails=false;
		beautify=true;
		theValue='i';	
		myType=TMTMeta;
	}

	// copy list
	public TMetaList(TMetaList other)
	{
		mElements = new XArray();
		throwIfGetFails=false;
		beautify=true;
		theValue='i';	
		myType=TMTMeta;
	
		// The copied flags and elements replace the defaults set above; a null source leaves an
		// empty keyed list.
		if(other!=null){
		myType=other.myType;
		beautify=other.beautify;
		throwIfGetFails=other.throwIfGetFails;
		// A failure while copying is swallowed, leaving whatever elements were copied before it.
		try {
		TMetaOption option;
		for (int loop = 0; loop < other.NumElements(); loop++)
		{
			option = other.GetTMetaOptionFromIndex(loop).Duplicate();
			Add(option);
		}
		}catch (Exception e){
		}
		}
	}

	public void Clear()
	{
		// Removes from the end count times, so the loop bound is fixed before the list starts
		// shrinking.
		long count = NumElements();

		for (long loop = 0; loop < count; loop++)
			RemoveLastElement();
	}

	public int Length(){
		return NumElements();
	}
	
	public int NumElements()
	{
		return mElements.GetCount();
	}

	/*	main reading stuff. This is what will be called outside.
	 *
	 */

	public void ReadMeta(XString s) throws XException
	{
		// Only leading whitespace is skipped; the text must then start with a start tag or the
		// method throws before consuming anything.
		s.RemoveLeadingWhiteSpace();
		if(s.BeginsWith(kMetaTagStart)){
			s.RemoveXCharsFromStart(XString.CStringLength(kMetaTagStart));
			s.RemoveLeadingWhiteSpace();
			
			myType=TMTMeta;
			// Input that ends without "</meta>" leaves ReadWord with zero characters, so
			// ReadKeyPair throws "missing key" instead of looping forever.
			while (!s.BeginsWith(kMetaTagStop))
			{
				ReadKeyPair(s);
				s.RemoveLeadingWhiteSpace();
			}
		}else if(s.BeginsWith(kAnonMetaTagStart)){
			// ReadAnonMeta stops at "</ameta>" without consuming it; the check below then verifies
			// and removes the stop tag.
			s.RemoveXCharsFromStart(XString.CStringLength(kAnonMetaTagStart));
			
			myType=TMTAMeta;
			ReadAnonMeta(s);
		}else{
			throw new XException("<meta> tag is missing");
		}

		if(myType==TMTMeta){
			if (!s.BeginsWith(kMetaTagStop))
				throw new XException("</meta> tag is missing");
	
			s.RemoveXCharsFromStart(XString.CStringLength(kMetaTagStop));
		}else if(myType==TMTAMeta){
			if (!s.BeginsWith(kAnonMetaTagStop))
				throw new XException("</ameta> tag is missing");
	
			s.RemoveXCharsFromStart(XString.CStringLength(kAnonMetaTagStop));
		}else
			throw new XException("</meta> tag is missing");
	}

	/**
	 * Any parse error is ignored; the list keeps whatever entries were read before the failure and
	 * the string is left partly consumed.
	 */
	public void ReadMetaNoThrow(XString s){
		try {
		ReadMeta(s);
		}catch(XException e){
		}
	}
	
	/*	reads in a key-value
	 *
	 */

	boolean ReadElement(XString mString) throws XException
	{
		// Returns false only at "</meta>", leaving the stop tag in place; comments and key pairs
		// are consumed and return true.
		mString.RemoveLeadingWhiteSpace();
		if (mString.BeginsWith(kCPPCommentStart))
			ReadCPPComment(mString);
		else
		if (mString.BeginsWith(kCCommentStart))
			ReadCComment(mString);
		else
		if (mString.BeginsWith(kMetaTagStop)){
			return false;
		}else
			ReadKeyPair(mString);
			
		return true;
	}

	void ReadKeyPair(XString mString) throws XException
	{
		// A key is the run of characters up to the next whitespace; a key containing "." creates
		// nested lists along the path before the value is stored.
		int count = ReadWord(mString);	// read the "key" part
		if (count == 0)
			throw new XException("missing key");

		XString xName = new XString();
		xName.AppendXChars(mString.CString(), count);
		TMetaOption option = GetTMetaOption(xName.CString(), true);
		mString.RemoveXCharsFromStart(count);

		mString.RemoveLeadingWhiteSpace();
		// Only checks that a value is present; the value itself is consumed by SetValueParse,
		// which reads past whitespace inside quotes and tags.
		count = ReadWord(mString);	// read the "value" part
		if (count == 0)
		{
			XString s = new XString();
			s.Append("missing value");
			s.Append(kReturn);
			s.Append(mString.CString());
			throw new XException(s.CString());
		}
		SetValueParse(option, mString);
	}

	/*	finds the end of the next word and returns its length
	 *
	 */

	int ReadWord(XString mString)
	{
		// Stops at the first whitespace character or at the end of the string, so the result is 0
		// for empty input or input starting with whitespace.
		int count = 0;
		while ((mString.CLength() > count) && !mString.isspace(count))		  // not (space, tab, return)
			count++;

		return count;
	}

	/********************************************************************************************************************
	 */

	void ReadCComment(XString mString) throws XException
	{
		// Takes the characters up to one end-marker length past the first start marker as the
		// comment text and stores it as a TMTComment entry.
		int startPos = mString.Find(kCCommentStart);
		if (startPos == -1)
			throw new XException("missing /");
	
		startPos += XString.CStringLength(kCCommentStart);
	
		TMetaOption option = new TMetaOption();
		option.type = TMTComment;
	
		int count = startPos+XString.CStringLength(kCCommentEnd);
		option.mstring.AppendXChars(mString.CString(), count);
		mString.RemoveXCharsFromStart(count);
		Add(option);
	}

	void ReadCPPComment(XString mString) 
	{
		int endPos;
		boolean end=false;
		
		// find the end, this can be a return or the end of the string
		endPos = mString.Find(kCPPCommentEnd);
		// Falls back to "\r" only when no "\n" exists anywhere in the remaining text.
		if (endPos == -1)
			endPos = mString.Find(kCPPCommentEnd2);
	
		if (endPos == -1){
			endPos = mString.CLength();
			end=true;
		}
	
		TMetaOption option = new TMetaOption();
		option.type = TMTComment;
	
		// The comment text excludes the line break, which stays in the string and is later dropped
		// by the caller's whitespace skipping.
		option.mstring.AppendXChars(mString.CString(), endPos);
		mString.RemoveXCharsFromStart(endPos);
	
		if(end){
			mString.RemoveXCharsFromStart(XString.CStringLength(kCPPCommentEnd));
		}
	
		Add(option);
	}

	/********************************************************************************************************************
	 */

	public void ReadAnonMeta(XString s) throws XException
	{
		// Counter for the implied keys; it starts at 1, so values read here are keyed "[1]", "[2]"
		// and so on in order.
		int count=0;
		XString tagName = new XString();
		TMetaOption option;
		
		while(true){
			s.RemoveLeadingWhiteSpace();
			// The emptiness test runs before the stop-tag test; "</ameta>" has no whitespace, so a
			// word is always found while the stop tag is present, and running out of input throws
			// here.
			int l=ReadWord(s);			// only read the value, key is implied. no key should be specified
			if(l==0) throw new XException("missing value for anon meta\r");
			
			if (s.BeginsWith(kAnonMetaTagStop))
				break;
			
			// Example: "<ameta> 5 "x" </ameta>" stores [1] as number 5 and [2] as string x.
			count++;
			tagName.Assign(kAnonElStart);
			tagName.Append(count);
			tagName.Append(kAnonElStop);

			option = GetTMetaOption(tagName.CString(), true);
			SetValueParse(option, s);
		}
	
		if (!s.BeginsWith(kAnonMetaTagStop))
			throw new XException("</ameta> tag is missing");
	}

	/********************************************************************************************************************
	 */

	void ReadData(TMetaOption option, XString mString) throws XException
	{
		// remove the preceding data start tag
		if (!mString.BeginsWith(kDataTagStart))
			throw new XException("<data> tag is missing");
	
		// The byte block is a series of whitespace-separated words of character pairs ending at
		// "</data>", so the grouped and single-spaced layouts written by WriteData both read back.
		mString.RemoveXCharsFromStart(XString.CStringLength(kDataTagStart));
	
		XBufferP theValue=new XBufferP(500);
	
		while(true)  // read in each word, converting it to hex and adding it to the buffer before moving onto the next
		{
			// The buffer is attached to the option only when the stop tag is reached; an error
			// midway leaves the option unchanged.
			mString.RemoveLeadingWhiteSpace();
	
			if (mString.BeginsWith(kDataTagStop))
			{
				mString.RemoveXCharsFromStart(XString.CStringLength(kDataTagStop));
				option.type = TMTData;
				option.mBuffer = theValue;
	
				return;
			}
	
			int count = ReadWord(mString);
			if (count == 0)
				throw new XException("TMetaList.ReadData(), string ended prematurely. no kDataTagStop reached");
	
			// Each byte takes two characters, so a word of odd length cannot be split into whole
			// bytes and is rejected.
			if (count % 2 != 0)
				throw new XException("TMetaList.ReadData(), data corrupted. odd number of data items");
	
			for (int loop = 0; loop < count; loop++)  // two hex letters per byte
			{
				// Advances a second time within the pass, so each pass handles the pair at loop-1
				// (high nibble) and loop (low nibble); a 4-character word gives pairs (0,1) and
				// (2,3) and appends two bytes.
				loop++;
	
				byte temp=0;
				// Each character is located in column 1 of sHexConversions and column 0 of that
				// row supplies its nibble value; the first is shifted into the high four bits.
				int pos = FindHexConv(mString.mString.charAt(loop - 1));
				temp += (byte) ((sHexConversions[pos][0] << 4) & 0xF0);
				pos = FindHexConv(mString.mString.charAt(loop));
				temp += (byte) sHexConversions[pos][0];
	
				theValue.AppendData(temp);
			}
	
			mString.RemoveXCharsFromStart(count);
		}
	}

	void ReadUnknownTag(TMetaOption option, XString mString) throws XException
	{
		// The opening tag is everything up to and including the first ">", e.g. "<foo>" from
		// "<foo>text</foo>".
		int theCount = mString.Find(kUnknownTagStartStop);
		if (theCount == -1)
			throw new XException("Missing kUnknownTagStartStop character(s)");

		theCount += XString.CStringLength(kUnknownTagStartStop);
		XString tagStart = new XString();
		XString tagEnd = new XString();

		tagStart.AppendXChars(mString.CString(), theCount);
		mString.RemoveXCharsFromStart(theCount);

		// The closing tag is built by inserting "/" after the opening "<", so "<foo>" gives
		// "</foo>"; WriteUnknownData builds it the same way.
		tagEnd.Append(tagStart.CString());
		theCount = XString.CStringLength(kUnknownTagStartStart);
		tagEnd.InsertBefore(theCount, XString.CStringLength("/"), "/");

		int tagEndOff = 0;
		int tagStartOff = 0;

		while(true)
		{
			// Each pass advances the search offsets for the closing and the opening tag by one,
			// until a closing tag is found before the next opening tag of the same name.
			int tagEndPos = mString.FindIndexOfOverlapping(tagEnd.CString(), tagEndOff++);
			
			int tagStartPos = mString.FindIndexOfOverlapping(tagStart.CString(), tagStartOff++);

			if (tagEndPos == -1)
				throw new XException("Missing end of unknown tag");

			// No further opening tag, or one that comes after the closing tag, means this closing
			// tag ends the value.
			if ((tagStartPos == -1) || (tagEndPos < tagStartPos))
			{
				option.type = TMTUnknown;
				option.mTag.Assign(tagStart.CString());
				// mValue gets the text between the tags and mTag keeps the full opening tag;
				// everything through the closing tag is then consumed.
				option.mValue.AppendXChars( mString.CString(), tagEndPos);
				tagEndPos += tagEnd.CLength(); 
				mString.RemoveXCharsFromStart(tagEndPos);
				return;
			}
		}
	}

	/********************************************************************************************************************
	 */

			/*	raw data
			 *
			 */

	void SetData(String name, byte []data) throws XException
	{
		// Creates the entry when missing, and reuses an existing buffer by clearing it so old
		// bytes never remain.
		TMetaOption option = GetTMetaOption(name, true);

		if (option.mBuffer != null)
			option.mBuffer.Clear();
		else
			option.mBuffer = new XBufferP();

		option.mBuffer.AppendData(data);
		option.type = TMetaList.TMTData;
	}

	int GetDataSize(String name) throws XException
	{
		// A missing entry or one without a buffer reports 0 bytes.
		TMetaOption option = GetTMetaOption(name, false);

		if ((option != null) && (option.mBuffer != null))
			return option.mBuffer.GetDataSize();

		return 0;
	}

			/*	number values
			 *
			 */

	public int GetValue(String name) throws XException
	{
		// A missing entry reads as 0, which GetValueBoolean then treats as false.
		TMetaOption option = GetTMetaOption(name, false);

		if (option != null)
			return option.mValue.ToLong();

		return 0;
	}

	public void GetValue(String name, XString str) throws XException
	{
		TMetaOption option = GetTMetaOption(name, false);

		if (option != null)
			str.Append(option.mValue.CString());
	}
	
	void GetData(String name, byte []data) throws XException
	{
		TMetaOption option = GetTMetaOption(name, false);

		// Copies exactly data.length bytes from the buffer's backing array, so the caller should
		// size the array with GetDataSize.
		if ((option != null) && (option.mBuffer != null))
			System.arraycopy(option.mBuffer.mData,0,data,0,data.length);
	}

	public String GetValueString(String name) throws XException
	{
		TMetaOption option = GetTMetaOption(name, false);
		if (option != null)
			return option.mValue.CString();
		
		return "";
	}

	void SetValueParse(String name, String val) throws XException
	{
		if (name == null)
			return;

		// Unlike SetValueString, the text is parsed, so a quoted value becomes a string, a tag
		// becomes a list or block, and anything else a number.
		TMetaOption option = GetTMetaOption(name, true);
		XString value=new XString(val);

		SetValueParse(option, value);
	}

	void SetValue(String name, XString value) throws XException
	{
		SetValue(name, value.CString());
	}
	
	public void SetValue(String name, String value) throws XException
	{
		// Always stores a string entry, so "12" set here is written back quoted rather than as a
		// number.
		SetValueString(name, value);		// force
	}
	
	/**
	 * Numeric and boolean values are formatted to text and parsed, which stores them as TMTNumber
	 * entries.
	 */
	public void SetValue(String name, double val) throws XException
	{
		XString value=new XString();
		
		value.Append(val);
		SetValueParse(name, value.CString());
	}
	
	public void SetValue(String name, boolean val) throws XException
	{
		XString value=new XString();
		
		// Booleans are stored as 1 or 0 so that GetValueBoolean can read them back through
		// GetValue.
		if(val) value.Append(1); else value.Append(0);
		SetValueParse(name, value.CString());
	}
	
	public void SetValue(String name, int val) throws XException
	{
		XString value=new XString();
		
		value.Append(val);
		SetValueParse(name, value.CString());
	}

	void SetValue(String name, TMetaList ml) throws XException
	{
		if (name == null)
			return;

		TMetaOption option = GetTMetaOption(name, true);
		// Stores ml.Duplicate() rather than ml itself, and gives the entry the same list type as
		// ml; a null name is ignored.
		option.mlist = ml.Duplicate();
		option.type = ml.myType;
	}

			/*	string values
			 *
			 */

	void SetValueString(String name, XString value) throws XException
	{
		SetValueString(name, value.CString());
	}
	
	void SetValueString(String name, String str) throws XException
	{
		// The entry is created when missing, and the whole string is stored as a TMTString entry.
		XString cstr=new XString(str);
		TMetaOption option = GetTMetaOption(name, true);
		SetValueStringInternal(option, cstr, cstr.CLength());
	}

	/********************************************************************************************************************
	 */

	int SetValueParse(TMetaOption option, XString mString) throws XException
	{
		// Length before parsing; the difference from the length afterwards is the number of
		// characters consumed, which this method returns.
		int xLength = mString.CLength();
		int count = ReadWord(mString);
		if (count == 0)
			throw new XException("missing value");

		// The first character of the value picks its kind: quote for a string, the list, ameta and
		// data start tags for their kinds, any other "<" for an unknown tag, else a number.
		if (mString.BeginsWith(kQuote))
		{
			mString.RemoveXCharsFromStart(XString.CStringLength(kQuote));

			int endQuote = 0;
			int offset = 0;

			// Searches for the closing quote with a growing offset until it finds one preceded by
			// an even run of backslashes.
			while(true)
			{
				endQuote = mString.FindIndexOfOverlapping(kQuote, offset++);
				if (endQuote == -1)
					throw new XException("missing endquote");

				// The quote is escaped only by an odd number of backslashes before it.
				int slashes = 0;
				// Example: in a\"b" the first quote has one backslash before it and is skipped;
				// the next has none and ends the string, giving a\"b.
				while (endQuote - slashes > 0 && mString.mString.charAt(endQuote - 1 - slashes) == '\\')
					slashes++;
				if (slashes % 2 == 0)
					break;
			}

			// The raw text before the closing quote is stored, then escapes are undone, so a\"b
			// becomes a"b.
			SetValueStringInternal(option, mString, endQuote);
			option.mValue.Replace("\\\"", "\"");	// unbackquote the string for quotes
			option.mValue.Replace("\\\\", "\\");	// unbackquote the string for backquotes
			endQuote += XString.CStringLength(kQuote);
			mString.RemoveXCharsFromStart(endQuote);
		}else
		if (mString.BeginsWith(kMetaTagStart))
		{
			// A nested list replaces the entry's previous contents; the child ReadMeta consumes
			// its own start and stop tags.
			option.mlist.Clear();
			option.type = TMTMeta;
			option.mlist.ReadMeta(mString);
		}else
		if (mString.BeginsWith(kAnonMetaTagStart))
		{
			option.mlist.Clear();
			option.type = TMTAMeta;
			option.mlist.ReadMeta(mString);
		}else
		if (mString.BeginsWith(kDataTagStart))
			ReadData(option, mString);
		else
		if (mString.BeginsWith(kUnknownTagStartStart))
			ReadUnknownTag(option, mString);
		else	// its a regular number
		{
			// A number is the single word read above, stored as text; its digits are not checked
			// here.
			option.mValue.Clear();
			option.type = TMTNumber;

			option.mValue.AppendXChars(mString.CString(), count);
			mString.RemoveXCharsFromStart(count);
		}

		return (xLength - mString.CLength());
	}

	/********************************************************************************************************************
	 */

				/* fetching of tmetalist
				 *
				 */

	public TMetaList GetTMetaList(String name) throws XException
	{
		// Get-or-create: a missing name yields a new entry's list rather than null.
		return GetTMetaOption(name, true).mlist;
	}

	public TMetaList GetAnonTMetaList(String name) throws XException
	{
		// Forces both the entry and its list to the anonymous kind, keeping any entries the list
		// already holds.
		TMetaOption option = GetTMetaOption(name, true);

		if (option.type != TMTAMeta)
		{
			option.type = TMTAMeta;
			option.mlist.myType = TMTAMeta;
		}

		return option.mlist;
	}

	public int AppendIndexValue(TMetaList list) throws XException
	{
		// Index-keyed appends are only allowed on ameta lists, and the returned count equals the
		// new element's 1-based position.
		if (myType != TMTAMeta)	
			throw new XException("Needs to be ameta type!");

		TMetaOption option = CreateTMetaOptionAtLastIndex();
		option.mlist = list.Duplicate();
		option.type = list.myType;

		return NumElements();
	}

	int AppendIndexValue(String value) throws XException
	{
		if (myType != TMTAMeta)
			throw new XException("needs to be ameta list!");

		SetValueParse(CreateTMetaOptionAtLastIndex(), new XString(value));
		return NumElements();
	}

	public TMetaList CreateTMetaListAtLastIndex() throws XException
	{
		if (myType != TMTAMeta)
			throw new XException("needs to be ameta type!");

		TMetaOption option = CreateTMetaOptionAtLastIndex();
		option.type = TMTMeta;
		option.mlist.myType = TMTMeta;

		return option.mlist;
	}

	public TMetaList CreateAnonTMetaListAtLastIndex() throws XException
	{
		if (myType != TMTAMeta)
			throw new XException("needs to be ameta type!");

		TMetaOption option = CreateTMetaOptionAtLastIndex();
		option.type = TMTAMeta;
		option.mlist.myType = TMTAMeta;

		return option.mlist;
	}

	TMetaOption CreateTMetaOptionAtLastIndex() throws XException
	{
		if (myType != TMTAMeta)
			throw new XException("not anon metalist!");

		TMetaOption option = new TMetaOption();
		// The new element's key is built from one less than the value AddItem returns, wrapped in
		// the anonymous brackets.
		int tagNum = mElements.AddItem(option);

		option.type = TMTAMeta;
		option.mstring.Assign(kAnonElStart);
		option.mstring.Append(tagNum - 1);
		option.mstring.Append(kAnonElStop);

		return option;
	}


	TMetaOption CreateAnonTMetaOption(String name) throws XException
	{
		TMetaOption option = GetTMetaOption(name, true);
		option.type = TMTAMeta;
		option.mlist.myType = TMTAMeta;

		return option;
	}

	/********************************************************************************************************************
	 *
	 */

					/* fetching the tmetaoptions
					 *
					 */

	TMetaOption GetTMetaOption(String name, boolean tmetaoptionmustexist) throws XException
	{
		// A null name returns null without throwing.
		TMetaOption option = null;

		if (name != null)
		{
			XString newName = new XString(name);
			boolean found = true;
			// A dotted name like "a.b.c" is split at the first dot: "a" is resolved here and "b.c"
			// is looked up inside its list.
			int dotPos = newName.Find(kMLSeperator);

			if (dotPos != -1)	// tmetalist reference
			{
				XString listName = new XString();

				listName.AppendXChars(name, dotPos);

				boolean exists = Exists(listName.CString());
				int type = GetTypeSingle(listName.CString());

				// An existing first part must itself be a list; a path through a number or string
				// throws.
				if (!((type == TMTMeta) | (type == TMTAMeta)) & exists)	//collision
					throw new XException("Attempting to set a metalist value on a non-metalist variable");

				if (!exists && tmetaoptionmustexist)	// list doesnt exist, create
				{
					// The kind of a newly created parent depends on the next path part: "a.[1]"
					// makes "a" an ameta list, "a.b" a keyed list, which is how flattened output
					// from WriteMetaSmooth rebuilds its nesting.
					int what = (newName.CompareToXChars(XString.CStringLength(kMLSeperator) + dotPos, kAnonElStart, XString.CStringLength(kAnonElStart))) != 0 ? TMTMeta : TMTAMeta;
					CreateOptionSingle(listName.CString(), what);
				}
				else
					found = exists;

				if (found)
				{
					// With creation off and the first part missing, found is false and the method
					// returns null.
					int index = FetchIndexOfKey(listName.CString());
					TMetaOption TMO = (TMetaOption) mElements.GetItem(index);

					listName.Assign(name);
					listName.RemoveXCharsFromStart(dotPos + XString.CStringLength(kMLSeperator));	// go to the next part of list
					option = TMO.mlist.GetTMetaOption(listName.CString(), tmetaoptionmustexist);
				}
			}
			else
			{
				// FetchIndexOfKey gives a 1-based position, so 0 means the key is absent.
				int index = FetchIndexOfKey(name);

				if (index != 0)	// found index successfully
					option = (TMetaOption) mElements.GetItem(index);
				else	// not found
				{
					if (tmetaoptionmustexist)	// create the object
					{
						// New plain entries default to a list type; a name starting with "[" gets
						// the anonymous list type, and a later value assignment replaces the type.
						int what = (!newName.BeginsWith(kAnonElStart)) ? TMTMeta : TMTAMeta;
						CreateOptionSingle(name, what);
						// Looks the name up again after creating it, which now finds it through
						// FetchIndexOfKey.
						option = GetTMetaOption(name, true);	// to be sure we get the right object
					}
					else
					{
						// Without throwIfGetFails, an absent key with creation off returns null,
						// which the Get methods turn into 0 or an empty string.
						if (throwIfGetFails)
						{
							XString exceptionBuf = new XString("TMetaList.GetTMetaOption() failed. Element= ");
							exceptionBuf.Append(name);
							throw new XException(exceptionBuf.CString());
						}
					}
				}
			}
		}

		return option;
	}

	/********************************************************************************************************************
	 *
	 */

							/* private methods
							 *
							 */

	int FetchIndexOfKey(String name)
	{
		TMetaOption TMO;
		// Linear scan by exact key; with duplicate keys the first one wins, and comment entries
		// are compared by their stored text too.
		int count = mElements.GetCount();

		for (int loop = 0; loop < count; loop++)
		{
			TMO = (TMetaOption)mElements.GetItem(loop+1);
			if (TMO.mstring.Equals(name))
				return loop + 1;
			 
		}

		return 0;
	}

	/********************************************************************************************************************
	 *
	 */

				/* internal stuff to make things easier/quicker
				 *
				 */

	void Add(TMetaOption option)
	{
		mElements.AddItem(option);
	}

	void SetValueStringInternal(TMetaOption option, XString value, int count)
	{
		// Keeps only the first count characters of value, which lets SetValueParse store the text
		// up to the closing quote without copying it first.
		option.mValue.Clear();
		option.type = TMTString;
		option.mValue.AppendXChars(value.CString(), count);
	}

	/********************************************************************************************************************
	 *
	 */

				/* check for existence and obtain type
				 *
				 */

	public boolean Exists(String name) throws XException
	{
		// A null name counts as absent.
		if (name == null)
			return false;

		boolean result = false;
		XString newName = new XString(name);
		// Dotted names recurse one level per part, and a missing parent yields false without
		// creating anything.
		int count = newName.Find(kMLSeperator);

		if (count != -1)	// tmetalist reference, split and continue
		{
			XString listName = new XString();
			listName.AppendXChars(newName.CString(), count);
			TMetaOption TMO = GetTMetaOption(listName.CString(), false);

			if (TMO != null)
			{
				listName.Assign(name);
				listName.RemoveXCharsFromStart(count + XString.CStringLength(kMLSeperator));
				result = TMO.mlist.Exists(listName.CString());
			}
		}
		else
		{
			if (FetchIndexOfKey(name) != 0)
				result = true;
		}

		return result;
	}

	int GetTypeSingle(String name)
	{
		// Only looks at this list, with no path handling; TMTNone means absent or a null name.
		if (name != null)
		{
			int index = FetchIndexOfKey(name);
			if (index != 0)
			{
				TMetaOption TMO = (TMetaOption)mElements.GetItem(index);
				return TMO.type;
			}
		}

		return TMTNone;
	}

	/********************************************************************************************************************
	 *
	 */

				/* create the option
				 *
				 */

	void CreateOptionSingle(String name, int type)
	{
		// Appends without checking for an existing key, so callers check first to avoid
		// duplicates.
		TMetaOption option = new TMetaOption();
		option.type = type;
		option.mstring.Assign(name);

		Add(option);
	}

	/********************************************************************************************************************
	 *
	 */

				/* get list from index
				 *
				 */

	public TMetaList GetTMetaListFromIndex(int ind) throws XException
	{
		// Index is 0-based; when it is not below the count, one element is appended per recursive
		// call until it exists, so index 3 on an empty ameta list appends four elements.
		TMetaOption option = GetTMetaOptionFromIndex(ind);
		if(option==null){
			// CreateTMetaOptionAtLastIndex throws unless this is an ameta list, so only ameta
			// lists grow here.
			CreateTMetaOptionAtLastIndex();
			return GetTMetaListFromIndex(ind);
		}
		return option.mlist;
	}

	public TMetaList GetAnonTMetaListFromIndex(int ind) throws XException
	{
		TMetaOption option;

		// Same growth as GetTMetaListFromIndex, but an existing element at the index must already
		// have the anonymous type.
		option=GetTMetaOptionFromIndex(ind);
		if(option==null){
			CreateAnonTMetaListAtLastIndex();
			return GetAnonTMetaListFromIndex(ind);
		}
		if (option.type != TMTAMeta)
			throw new XException("Type is not AMeta!");

		return option.mlist;
	}

	TMetaOption GetTMetaOptionFromIndex(int index) throws XException
	{
		// Converts the 0-based index to the array's 1-based position; anything out of range
		// returns null or throws according to throwIfGetFails.
		if ((index >= 0) && (index < mElements.GetCount()))
			return (TMetaOption)mElements.GetItem(index + 1);

		if (throwIfGetFails)
			throw new XException("throw due to getfromindex failing");

		return null;
	}

	/********************************************************************************************************************
	 *
	 */

					/* duplicating and emptying stuff
					 *
					 */

	public TMetaList Duplicate() throws XException
	{
		// Each entry is copied through TMetaOption.Duplicate, so the new list does not share the
		// entry objects with this one.
		TMetaList newList = new TMetaList();

		for (int loop = 0; loop < NumElements(); loop++)
		{
			TMetaOption option = GetTMetaOptionFromIndex(loop).Duplicate();
			newList.Add(option);
		}

		// Unlike the copy constructor, also carries mBeautyElements.
		newList.beautify = beautify;
		newList.mBeautyElements = mBeautyElements;
		newList.throwIfGetFails = throwIfGetFails;
		newList.myType = myType;
		return newList;
	}

	void OperatorEquals(TMetaList other) throws XException
	{
		// Replaces this list's contents and flags with copies of the other list's.
		Clear();
		TMetaOption option;

		for (int loop = 0; loop < other.NumElements(); loop++)
		{
			option = other.GetTMetaOptionFromIndex(loop).Duplicate();
			mElements.AddItem(option);
		}

		beautify = other.beautify;
		mBeautyElements = other.mBeautyElements;
		throwIfGetFails = other.throwIfGetFails;
		myType = other.myType;
	}
	
	public void OperatorPlusEquals(TMetaList other) throws XException
	{
		// Merges by key: keys present in both are overwritten by the other list's entry and new
		// keys are appended at the end.
		if (myType != other.myType)
			throw new XException("meta types are different");
		
		TMetaOption option, new_comer;

		for (int loop = 0; loop < other.NumElements(); loop++)
		{
			new_comer = other.GetTMetaOptionFromIndex(loop);
			option = GetTMetaOption(new_comer.mstring.CString(), true);
			option.Assign(new_comer);
		}
	}

	/********************************************************************************************************************
	 */

						/* writing out to a string
						 *
						 */

	public void WriteMeta(XString mString) throws XException		// without smoothing
	{
		// The start tag and the stop tag below depend on myType; any other type throws before
		// anything is written.
		if (myType == TMTMeta)
			mString.Append(kMetaTagStart);
		else if (myType == TMTAMeta)
			mString.Append(kAnonMetaTagStart);
		else
			throw new XException("");
		
		mString.Append(kReturn);

		// Entry positions run from 1 to the count because the element array is 1-based.
		long end = NumElements() + 1;

		for (int loop = 1; loop < end; loop++)
			WriteElement(loop, mString);

		// The stop tag is indented one tab less than the entries: at depth 1 the entries get one
		// tab and the stop tag none; a child at depth 2 puts its stop tag at one tab, in line with
		// its key.
		if (beautify)
			AddTabs(mBeautyElements - 1, mString);

		if (myType == TMTMeta)
			mString.Append(kMetaTagStop);
		else
			mString.Append(kAnonMetaTagStop);
		// A nested list's writer removes this return, as WriteElement adds its own.
		mString.Append(kReturn);
	}

	/**
	 * Always writes "<meta>" tags around the flattened entries, whatever myType is.
	 */
	void WriteMetaSmooth(XString mString) throws XException  // the root func cant do no prefix
	{
		mString.Append(kMetaTagStart);
		mString.Append(kReturn);

		WriteMetaSmooth(mString, null);

		mString.Append(kMetaTagStop);
		mString.Append(kReturn);
	}


	void WriteAnonMeta(XString mString) throws XException	// for embeded ameta stuff
	{
		// Writes the same as WriteMeta; myType already selects the ameta tags.
		WriteMeta(mString);
	}

	/*	the smoothing functions.
	*
	*/

	/*	starts at index=1
	*	ends when index>count
	*/

	void WriteMetaSmooth(XString mString, XString prefix) throws XException
	{
		// Entry positions run from 1 to the count because the element array is 1-based.
		int mCount = NumElements();

		for (int loop = 1; loop <= mCount; loop++)
			WriteElementSmooth(loop, mString, prefix);
	}

	/*	remember, a TMetaList with a prefix pre-pends it to all its elements.
	 */

	void WriteElementSmooth(int index, XString mString, XString prefix) throws XException
	{
		// Nested lists are written with no tags of their own; each leaf key carries the dotted
		// path of its parents instead, so "a" holding "b 1" writes "a.b 1".
		TMetaOption option = (TMetaOption) mElements.FetchItemAt(index);
	
		// Comments and nested lists get no prefix here; nested lists pass the prefix on to their
		// own entries.
		if ((prefix!=null) & (option.type != TMTComment) & (option.type != TMTMeta) & (option.type != TMTAMeta))
		{
	/*	remember, the result of prefix is embedded in the metalist. can have partial results, but it is just plain text, so we dont
	 *	really care. we always force it, and the user destroys it if he feels like it.
	 */	
			mString.Append(prefix.CString());
			mString.Append(kMLSeperator);
		}
		
		if (option.type == TMTComment)
		{
		mString.Append(option.mstring.CString());
		AddSpaces(1, mString);
		mString.Append(option.mValue.CString());
		}else if (option.type == TMTNumber)
		{
		mString.Append(option.mstring.CString());
		AddSpaces(1, mString);
		mString.Append(option.mValue.CString());
		}else if (option.type == TMTString)
		{
		mString.Append(option.mstring.CString());
		AddSpaces(1, mString);
		
		// Backslashes are doubled before quotes are escaped so the backslashes added for quotes
		// are not doubled again: a"b is written as "a\"b" and a\b as "a\\b".
		mString.Append(kQuote);
		XString mTemp = new XString(option.mValue.CString());	// pass thru and fine
		mTemp.Replace("\\", "\\\\");// backquote string for backquotes
		mTemp.Replace("\"", "\\\"");// backquote string for quotes
		mString.Append(mTemp.CString());
		mString.Append(kQuote);
		}else if (option.type == TMTData)
		{
		mString.Append(option.mstring.CString());
		AddSpaces(1, mString);
		WriteData(mString, option, true);
		}else if (option.type == TMTMeta)
		{
		// Depth is updated for the child even though this form writes no tabs; it still reaches
		// WriteData.
		option.mlist.mBeautyElements = mBeautyElements + 1;
		XString temp = new XString();
		
		if (prefix != null)				// setup amended prefix
		{
			temp.Append(prefix.CString());
			temp.Append(kMLSeperator);
		}
		
		// The child's prefix is the parent path plus this key, so a key "b" inside "a" writes its
		// entries as "a.b.x".
		temp.Append(option.mstring.CString());
		option.mlist.WriteMetaSmooth(mString, temp);
		// Drops the last character written, the newline from the child's last entry, because this
		// method adds its own newline at the end.
		mString.Remove(mString.CLength() - 1, 1);
		}else if (option.type == TMTAMeta)
		{
		option.mlist.mBeautyElements = mBeautyElements + 1;
		XString temp = new XString();
		
		if (prefix != null)
			{
			temp.Append(prefix.CString());
			temp.Append(kMLSeperator);
		}
		
		temp.Append(option.mstring.CString());
		option.mlist.WriteMetaSmooth(mString, temp);
		mString.Remove(mString.CLength() - 1, 1);
		}else if (option.type == TMTUnknown)
		{
			// An unknown tag is written as the key, a space, then the opening tag, original inner
			// text and rebuilt closing tag.
			mString.Append(option.mstring.CString());
			AddSpaces(1, mString);
			WriteUnknownData(mString, option, true);
		}else
		if (option.type == TMTNone)
			throw new XException("No type specified for TMetaOption.type");
		else
			throw new XException("Unknown TMetaOption.type");
		
		// Each entry ends with exactly one newline; nested writers remove theirs so they do not
		// double it.
		mString.Append(kReturn);
	}

	void WriteElement(int index, XString mString) throws XException
	{
		// Each entry line is indented to this list's depth before anything else is written.
		if (beautify)
			AddTabs(mBeautyElements, mString);

		TMetaOption option ;

		option = (TMetaOption) mElements.FetchItemAt(index);

		// In an anonymous list only values are written, since ReadAnonMeta assigns the "[n]" keys
		// again when the text is read.
		boolean inAnonML = (myType == TMTAMeta);

		if (option.type == TMTComment)
		{
			mString.Append(option.mstring.CString());
		}
		else 
		if (option.type == TMTNumber)
		{
			if (!inAnonML)
			{
				mString.Append(option.mstring.CString());
				AddSpaces(1, mString);
			}

			mString.Append(option.mValue.CString());
		}
		else 
		if (option.type == TMTString)
		{
			if (!inAnonML)
			{
				mString.Append(option.mstring.CString());
				AddSpaces(1, mString);
			}

			mString.Append(kQuote);
			XString mTemp= new XString(option.mValue.CString());		// pass thru and fine
			mTemp.Replace("\\", "\\\\");					// backquote string for backquotes
			mTemp.Replace("\"", "\\\"");					// backquote string for quotes
			mString.Append(mTemp.CString());
			mString.Append(kQuote);
		}
		else 
		if (option.type == TMTData)
		{
			if (!inAnonML)
			{
				mString.Append(option.mstring.CString());
				AddSpaces(1, mString);
			}

			WriteData(mString, option, false);
		}
		else 
		if (option.type == TMTMeta)
		{
			// The child's depth must be set before its WriteMeta call so its entries and stop tag
			// are indented one level deeper than this list's.
			option.mlist.mBeautyElements = mBeautyElements + 1;
			if (!inAnonML)
			{
				mString.Append(option.mstring.CString());
				AddSpaces(1, mString);
			}

			option.mlist.WriteMeta(mString);
			mString.Remove(mString.CLength() - 1, 1);
		}
		else
		if (option.type == TMTAMeta)
		{
			option.mlist.mBeautyElements = mBeautyElements + 1;
			if (!inAnonML)
			{
				mString.Append(option.mstring.CString());
				AddSpaces(1, mString);
			}

			option.mlist.WriteAnonMeta(mString);
			mString.Remove(mString.CLength() - 1, 1);
		}else
		if (option.type == TMTUnknown)
		{
			if (!inAnonML)
			{
				mString.Append(option.mstring.CString());
				AddSpaces(1, mString);
			}

			WriteUnknownData(mString, option, false);
		}else
		if (option.type == TMTNone)
			throw new XException("No type specified for TMetaOption.type");
		else
			throw new XException("Unknown TMetaOption.type");

		mString.Append(kReturn);
	}

	void WriteUnknownData(XString mString, TMetaOption option, boolean smooth) throws XException
	{
		if (option.type != TMTUnknown)
			throw new XException("type is not unknown type!");

		// mTag holds the full opening tag, so the output reproduces the text ReadUnknownTag
		// consumed, with the closing tag rebuilt from it.
		mString.Append(option.mTag.CString());
		mString.Append(option.mValue.CString());

		XString tempString = new XString(option.mTag.CString());
		int count = XString.CStringLength(kUnknownTagStartStart);
		tempString.InsertBefore(count, XString.CStringLength("/"), "/");

		mString.Append(tempString.CString());
	}

	/****************************************************************************************************************************************************************************************************/

	void WriteData(XString mString, TMetaOption option, boolean smooth) throws XException
	{
		// The entry must be a byte block with a buffer; either check failing throws before
		// anything is written.
		if (option.type != TMTData)
			throw new XException("type is not data type!");

		if (option.mBuffer == null)
			throw new XException("buffer is NULL, no data!");

		mString.Append(kDataTagStart);

		// The nested form puts the bytes on their own line indented one level deeper than the
		// entry; the smooth form keeps everything on one line separated by spaces.
		if (!smooth)
			mString.Append(kReturn);
		else
		{
			AddSpaces(1, mString);
		}

		if (!smooth && beautify)
			AddTabs(mBeautyElements + 1, mString);

		if ((option.mBuffer != null) && option.mBuffer.GetDataSize() > 0)
		{
			int size = option.mBuffer.GetDataSize();
			byte []data = option.mBuffer.mData;
			int count = 0;

			// Each byte becomes two characters, high nibble first, each looked up by nibble value
			// in column 1 of sHexConversions.
			for (int loop = 0; loop < size; loop++)
			{
				// In the nested beautified form a space goes before every second byte, so three
				// bytes come out as a 4-character word and a 2-character word; ReadData accepts
				// this because every word has an even length.
				if (!smooth && (beautify && count % 2 == 0))
					AddSpaces(1, mString);

				byte mTemp;

				// The unsigned shift plus mask keep only the high four bits of a negative byte,
				// giving an index from 0 to 15.
				mTemp = (byte) ((data[loop] >>> 4) & 0x0F);
				mString.Append(sHexConversions[mTemp][1]);
				mTemp = (byte) (data[loop] & 0x0F);
				mString.Append(sHexConversions[mTemp][1]);

				count++;
			}
		}

		// The nested form closes the block on a new line at the entry's own depth so "</data>"
		// lines up with the key.
		if (!smooth)
		{
			mString.Append(kReturn);
			if (beautify)
				AddTabs(mBeautyElements, mString);
		}
		else
		{
			AddSpaces(1, mString);
		}

		mString.Append(kDataTagStop);
		mString.Append(kReturn);
	}

	void AddTabs(int count, XString mString)
	{
		// A count of zero or less writes nothing, which happens for the stop tag of a root list at
		// depth 1.
		while (count-- > 0)
			mString.Append(kTab);
	}

	void AddSpaces(int count, XString mString)
	{
		while (count-- > 0)
			mString.Append(" ");
	}

	/****************************************************************************************************************************************************************************************************/

	public static final char [][]sHexConversions
	= {
	};
	
	/****************************************************************************************************************************************************************************************************/

	boolean RemoveElement(String name)
	{
		// The 1-based position from FetchIndexOfKey is passed to RemoveItem as is.
		int index = FetchIndexOfKey(name);
		return mElements.RemoveItem(index);
	}

	void RemoveLastElement()
	{
		// In 1-based positions the last element sits at the count itself.
		int index = mElements.GetCount() - 1 + 1;
		mElements.RemoveItem(index);
	}

	void RemoveElementAt(int index)
	{
		// Shifts the caller's 0-based index to the array's 1-based position.
		index++;
		mElements.RemoveItem(index);
	}

	/****************************************************************************************************************************************************************************************************/

	int FindHexConv(char theChar) throws XException
	{
		// Searches column 1 for the character and returns its row; a character not in the table
		// throws, which ReadData lets propagate.
		for (int loop = 0; loop < sHexConversions.length; loop++)
			if (sHexConversions[loop][1] == theChar)
				return loop;

		throw new XException("couldn't find conversion");
	}
	
	/****************************************************************************************************************************************************************************************************/
	
	public int ReadMetaNoThrowReturnBytesRead(CharPointer chunk) {
		// A parse failure returns 0, the same result as finding no complete list.
		try {
		return ReadMetaReturnBytesRead(chunk);
		}catch(XException e){
			return 0;
		}
	}
	
	public int ReadMetaReturnBytesRead(CharPointer chunk) throws XException{
		
		// A nested meta list has its own stop tag, so the stop that closes the first start is used.
		String lower=chunk.string().toLowerCase();
		// Depth counts "<meta>" tags still open; the scan stops at the first "</meta>" that brings
		// it to zero or below, including one met before any start tag.
		int depth=0, offset=-1;
		// Example: "<meta> a <meta> b 1 </meta> </meta> rest" reaches depth 2 and returns to 0 at
		// the second stop tag, so "rest" is left unread.
		for (int i=0; i<lower.length() && offset==-1; i++)
		{
			if (lower.startsWith(TMetaList.kMetaTagStart, i)) depth++;
			else if (lower.startsWith(TMetaList.kMetaTagStop, i) && --depth<=0) offset=i;
		}
		
		// Zero means no closing tag was found and nothing was parsed or consumed.
		if(offset==-1) return 0;
		
		// Searching is done on a lower-cased copy, but the text handed to ReadMeta is cut from the
		// original string, whose length equals the copy's.
		String s=chunk.string().substring(0,offset+TMetaList.kMetaTagStop.length());
		int bytesRead=s.length();
		
		XString xs=new XString(s);
		// The returned count covers the text through the closing tag, so a caller can advance past
		// exactly what was parsed.
		ReadMeta(xs);
	
		return bytesRead; 
	}

	public void SetType(int i_TMT)
	{
		// Changes only which tags and key handling this list uses; existing entries are kept.
		myType = i_TMT;
	}
	
	/****************************************************************************************************************************************************************************************************/

	public boolean GetValueBoolean(String name) throws XException {
		// Any non-zero number, including a negative one, reads as true.
		return GetValue(name)!=0;
	}

	/****************************************************************************************************************************************************************************************************/
	
	public boolean GetKeyFromIndex(int index,XString name){
		// Index is 0-based and is shifted to the 1-based array position.
		if(index>=mElements.GetCount()) return false;
		TMetaOption options=(TMetaOption) mElements.GetItem(index+1);
		name.Assign(options.mstring.CString());
		// The key is copied even for comments, but the result is false for them and for
		// out-of-range indexes.
		return (options.type != TMTComment);
	}

	
	/****************************************************************************************************************************************************************************************************/
}
