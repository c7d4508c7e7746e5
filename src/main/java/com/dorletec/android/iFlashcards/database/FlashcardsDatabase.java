/*
 * Stores flashcard sets and their cards in a SQLite database on the device, copying a bundled
 * starting database from the app assets when no readable database file exists yet. Each set is a
 * row in the cards table holding header columns plus the whole set serialized as flat-file text in
 * fileContent, and each card is also a row in auxCardInfo keyed by cardSetDatabaseID, carrying
 * review counters, a user mark and a spaced repetition box. Instance methods need open() to have
 * run first, and verifyDB throws while db is null. The static helpers create their own instance,
 * open it, do one job and close it at the end. The upgrade methods add columns or tables and treat
 * "duplicate" or "already exists" errors as already applied, so they can run again on an upgraded
 * file.
 */
package com.dorletec.android.iFlashcards.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.dorletec.android.iFlashcards.cardList.CardListItem;
import com.dorletec.android.iFlashcards.cardManager.Card;
import com.dorletec.android.iFlashcards.cardManager.CardList;
import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.cardManager.CardMark;
import com.dorletec.android.iFlashcards.cardManager.CardParser;
import com.dorletec.android.iFlashcards.cardManager.CardSetHeader;
import com.dorletec.android.iFlashcards.cardManager.CardWriter;
import com.dorletec.system.android.Log;
import com.calvovel.android.sqlite3.DSQLiteCursor;
import com.calvovel.android.sqlite3.DSQLiteStatement;
import com.calvovel.android.sqlite3.SQLiteUtils;
import com.calvovel.system.NumberUtil;
import com.calvovel.system.StopWatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps one SQLiteDatabase connection held in db. The field is null until open() succeeds and is
 * reset to null by close(). The static helpers reach into the db field of the instance they
 * create.
 */
public class FlashcardsDatabase {
    /**
     * Public so that static helpers can run transactions and raw SQL on it; verifyDB treats null
     * as not opened.
     */
    public SQLiteDatabase db;
    Context myContext;
    /**
     * Joins folder path segments in the folders column and in the currentFolder argument; splits
     * pass a limit of -1 so trailing empty segments are kept, e.g. "a,b," splits into three
     * segments.
     */
    public static final String FOLDER_SEPARATOR = ","; 
    
    /**
     * Asset file copied to the DB_NAME path when checkDataBase finds no database there that it can
     * open.
     */
    private final String STARTING_DB_NAME = "cardsdb_winitialsets.db";
    /**
     * Resolved through getDatabasePath, so the check, the copy and the open all target this one
     * file.
     */
    private final String DB_NAME = "cards2.db";
	public FlashcardsDatabase(Context con) {
		this.myContext = con;
	}
	
	/**
	 * Adds the folders column with default '', so older rows read as the root folder:
	 * compareFolders treats '' as zero segments. A failure whose message contains "duplicate"
	 * means the column is already there; it is swallowed and the empty transaction still commits.
	 */
	public void upgradeToFolders() throws Exception {
	    open();
	    db.beginTransaction();
	    try {
	        try {
	            db.execSQL("ALTER TABLE cards ADD COLUMN folders TEXT DEFAULT ''");
	        } catch (Exception e) {
	            // Only a duplicate-column message is ignored. Any other failure propagates, and
	            // the finally block ends the transaction without marking it successful, which
	            // rolls it back.
	            if (e.getMessage().contains("duplicate"))
	                ;
	            else
	                throw e;
	        }
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	}
	/**
	 * Rows with a nonzero initialCardSet are left out of the spaced repetition queries and out of
	 * getCardsToCreate; existing rows get 0.
	 */
	public void upgradeToInitialCardsetColumn() throws Exception {
	    open();
	    db.beginTransaction();
	    try {
	        try {
	            db.execSQL("ALTER TABLE cards ADD COLUMN initialCardSet INTEGER DEFAULT 0");
	        } catch (Exception e) {
	            if (e.getMessage().contains("duplicate"))
	                ;
	            else
	                throw e;
	        }
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	}
	
	/**
	 * Creates the study_stats table and tolerates "already exists". Unlike the ALTER upgrades, it
	 * catches only SQLiteException, so other exception types propagate.
	 */
	public void upgradeToStudyStats() throws Exception {
        open();
        db.beginTransaction();
        try {
            try
            {
                db.execSQL("CREATE TABLE study_stats (date date NOT NULL, cardset_id int NOT NULL, right int NOT NULL, wrong int NOT NULL, study_time int NOT NULL)");
            }
            catch (SQLiteException e) {
                if (e.getMessage().contains("already exists"))
                    ;
                else
                    throw e;
            }
            db.setTransactionSuccessful();
        }
        finally 
        {
            db.endTransaction();
        }
	}
	
    /**
     * Creates auxCardInfo and its index, then parses every set's fileContent into card rows. If
     * the table already exists, the CREATE throws before the transfer runs, so cards are not
     * copied twice. cardID is INTEGER PRIMARY KEY, so SQLite assigns it on insert.
     */
    public void updateToIndividualCards() throws Exception {
        open();
        db.beginTransaction();
        try {
            try
            {
                db.execSQL(
                        "CREATE TABLE auxCardInfo (cardSetDatabaseID INTEGER NOT NULL, cardID INTEGER PRIMARY KEY, "+
                        "question TEXT, answer TEXT, hint TEXT DEFAULT '', " +
                        "reviewCount INTEGER, rightCount INTEGER, wrongCount INTEGER, wrongPercent FLOAT, lastReviewDate DATE, userMark INTEGER, userMarkText TEXT, userNote TEXT, box INTEGER DEFAULT 0, lastBoxReviewDate DATE, boxReversed INTEGER DEFAULT 0, lastBoxReviewDateReversed DATE, "+
                        "FOREIGN KEY (cardSetDatabaseID) REFERENCES cards(id) )");
                // Speeds up the per-set lookups, deletes and replacements that filter on
                // cardSetDatabaseID.
                db.execSQL("CREATE INDEX cardset_idx ON auxCardInfo (cardSetDatabaseID);");
                StopWatch sw = new StopWatch(true);
                // Runs inside the same transaction. A parse failure is not an SQLiteException, so
                // it propagates and the table creation is rolled back with it.
                attemptTransferCardsToIndividualCards(db);
                // Elapsed time goes to standard output, not to Log.
                System.out.println("Transferred cards in: " + sw.getElapsedMillis() + " millis");
            }
            catch (SQLiteException e) {
                if (e.getMessage().contains("already exists"))
                    ;
                else
                    throw e;
            }
            db.setTransactionSuccessful();
        }
        finally 
        {
            db.endTransaction();
        }
    }

    /**
     * Runs the hint upgrade and then the syncing upgrade; each opens (reusing the connection) and
     * commits its own transaction.
     */
    public void upgradePastIndividualCards() throws Exception
    {
        upgradeToHints();
        upgradeForSyncing();
    }

    
    /**
     * updateToIndividualCards already creates auxCardInfo with a hint column, so on files created
     * by it this ALTER takes the duplicate path.
     */
    public void upgradeToHints() throws Exception
    {
        open();
        db.beginTransaction();
        try {
            try {
                db.execSQL("ALTER TABLE auxCardInfo ADD COLUMN hint TEXT DEFAULT ''");
            } catch (Exception e) {
                if (e.getMessage().contains("duplicate"))
                    ;
                else
                    throw e;
            }
            db.setTransactionSuccessful();
        }
        finally 
        {
            db.endTransaction();
        }
        
    }
    
    /**
     * Adds the modification date and dirty flag that saveCards sets and that getCardsToModify and
     * getCalvoVelCardsToDownload filter on.
     */
    public void upgradeForSyncing() throws Exception
    {
        open();
        db.beginTransaction();
        try {
        try {
                db.execSQL("ALTER TABLE cards ADD COLUMN modified_date TEXT default ''");
                db.execSQL("ALTER TABLE cards ADD COLUMN sync_dirty BOOLEAN default 0");
                // Seeds modified_date from remoteUpdateDate for sets with a positive freezingDBID,
                // the same test the sync queries use for linked sets.
                db.execSQL("UPDATE cards set modified_date=remoteUpdateDate where freezingDBID > 0");
            } catch (Exception e) {
                // If the first ALTER reports a duplicate column, the two statements after it are
                // skipped and the transaction still commits.
                if (e.getMessage().contains("duplicate"))
                    ;
                else
                    throw e;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Reads each set's id and fileContent and parses the text with CardParser; the parsed header
     * is ignored and only the card list is inserted. insertCardList writes through the db field,
     * which is the same connection the caller passes in.
     */
    private void attemptTransferCardsToIndividualCards(SQLiteDatabase db)
    {
        Cursor cards = db.rawQuery("select id, fileContent from cards", null);
        try {
            while (cards.moveToNext()) {
                Pair<CardSetHeader,CardList> p = CardParser.parseCardsFromFlatFile(cards.getString(1));
                insertCardList(cards.getInt(0), p.second);                
            }
        } finally {
            cards.close();
        }
    }
    
    /**
     * Compiles one INSERT and reuses it for every card. The five bind calls follow the five ?
     * placeholders in order: set id, question, answer, hint, userMark. Counters start at 0,
     * lastReviewDate is '' and box takes its default 0. There is no transaction here, so callers
     * wrap it.
     */
    void insertCardList(long cardSetDatabaseID, CardList cards) {
        DSQLiteStatement cardsQuery = new DSQLiteStatement(db.compileStatement(
                    "insert into auxCardInfo (cardSetDatabaseID, question, answer, hint, reviewCount, rightCount, wrongCount, wrongPercent, lastReviewDate, userMark, userMarkText, userNote) values (?,?,?,?,0,0,0,0,'', ? ,'','')"));
        for (int i = 0; i < cards.size(); i++) {
            String question = cards.get(i).getQuestion().trim();
            String answer = cards.get(i).getAnswer().trim();
            String hint = cards.get(i).hint.trim();
            // Stored values are trimmed, and a card is skipped only when both trimmed question and
            // answer are empty. For example, "  " with "" is dropped, but "" with "x" is stored.
            if (question.length() > 0 || answer.length() > 0)
            {
                cardsQuery.bind(cardSetDatabaseID);
                cardsQuery.bind(question);
                cardsQuery.bind(answer);
                cardsQuery.bind(hint);
                cardsQuery.bind(cards.get(i).userMark);
                cardsQuery.executeInsert();
            }
        }
    }
    
    /**
     * Guard called before queries; it throws when open() has not run or close() has reset db.
     */
    public void verifyDB()
    {
        if (db==null)
            throw new RuntimeException("Your cards database could not be opened.");        
    }

    /**
     * Points into the app's database directory; the file may not exist yet.
     */
    public File getDatabaseFile() {
        return myContext.getDatabasePath(DB_NAME);
    }

    /**
     * Copies the starting database from the local assets folder to the
     * database path of the application, byte by byte.
     * */
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(STARTING_DB_NAME);

        // Uses getDatabaseFile so that the copy lands exactly where open() will look.
        File outfile = getDatabaseFile();
        File folder = outfile.getParentFile();
        // On a fresh install the database directory may not exist, and FileOutputStream needs the
        // parent directory in place.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Open the target db file as the output stream
        OutputStream myOutput = new FileOutputStream(outfile);

        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream. write uses length so the last partial chunk is not
        // padded with stale buffer bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     * 
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){

        // Opens the file read-only as a probe. Any SQLiteException, such as a missing or
        // unreadable file, leaves checkDB null and makes open() copy the asset.
        SQLiteDatabase checkDB = null;

        try {
            String myPath = getDatabaseFile().getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        // The probe handle is closed at once; open() reopens the file read-write.
        if (checkDB != null)
            checkDB.close();

        return checkDB != null;
    }

    /**
     * Returns early when already open, so the upgrade methods and nested calls reuse one
     * connection. Otherwise it copies the asset if needed and then opens read-write.
     */
    public void open() throws Exception {
        if (db != null) {
            return;
        }

        boolean dbExist = checkDataBase();

        // A file that exists but cannot be opened read-only is overwritten by the asset copy.
        if (!dbExist) {
            // Copy the starting database shipped in the assets.
            this.copyDataBase();
        }

        db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), null);
        if (db == null)
            throw new RuntimeException("Couldn't open database "+getDatabaseFile().getAbsolutePath()+".");
    }

    /**
     * Nulls db so that a later open() reconnects and verifyDB reports the instance as closed.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Static form for callers that hold no instance: opens a private connection, fills cm and
     * closes.
     */
    public static void loadCards(int cardSetID, CardManager cm, Context context) throws Exception {
        FlashcardsDatabase ad = new FlashcardsDatabase(context);
        ad.open();
        ad.loadCards(cardSetID, cm);
        ad.close();
    }

    /**
     * Sets the id, then loads the header through getCardSetHeader, which throws if no cards row
     * has that id. The set's cards are appended, so cards already in cm are kept.
     */
    public void loadCards(int cardSetID, CardManager cm) {
        verifyDB();
        cm.setDbID(cardSetID);
        cm.header = getCardSetHeader(cardSetID);
        List<Card> cards = loadCards("where cardSetDatabaseID=" + cardSetID);
        cm.cards.addAll(cards);
    }

    /**
     * Reads the mark of one card, identified by set id and card id.
     */
    public int getCardMark(int cardSetDBID, int cardID)
    {
        verifyDB();
        return SQLiteUtils.simpleQueryForInt(db, "select userMark from auxCardInfo where cardSetDatabaseID="+cardSetDBID+" AND cardID="+cardID);
    }
    /**
     * Any positive mark becomes 0 and 0 or a negative mark becomes 1, so a mark of 2 toggles to 0.
     * The read and the UPDATE are separate statements with no transaction around them.
     */
    public int toggleCardMark(int cardSetDBID, int cardID)
    {
        int newUserMark = getCardMark(cardSetDBID, cardID)>0?0:1;
        String sql = "UPDATE auxCardInfo SET userMark="+newUserMark+" where cardSetDatabaseID="+cardSetDBID+" AND cardID="+cardID;
        SQLiteStatement statement = db.compileStatement(sql);
        statement.executeUpdateDelete();
        return newUserMark;
    }
    /**
     * Records one answer. RIGHT bumps rightCount and may advance the box, WRONG bumps wrongCount
     * and resets the box to 0, and any other mark counts only as a review. Every branch then
     * rewrites wrongPercent and lastReviewDate.
     */
    public static void markCardRightWrong(int cardSetDBID, int cardID, CardMark cardMark, Context context) throws Exception
    {
        FlashcardsDatabase db = new FlashcardsDatabase(context);
        db.open();
        // Check to see if we'll need to move this card to the next box. 
        boolean advanceCardToNextBox = false;
        if (cardMark==CardMark.RIGHT)
        {
            // Evaluates to 1 when the card is due. Box 0 is always due, and box n from 1 to 5 is
            // due once lastBoxReviewDate is at least boxNdays days back. For example, box 2 last
            // reviewed 5 days ago passes 5 >= 4 and advances to 3; reviewed 2 days ago, it stays.
            // Boxes above 5 hit the else branch and stop advancing.
            int newBox = SQLiteUtils.simpleQueryForInt(db.db, "select CASE"+
            	" when box=0 then 1"+
            	" when box=1 AND (julianday(lastBoxReviewDate)<=julianday('now')-"+ box1days +")"+
            	"\tthen 1"+
            	" when box=2 AND (julianday(lastBoxReviewDate)<=julianday('now')-"+ box2days +")"+
            	"\tthen 1"+
            	" when box=3 AND (julianday(lastBoxReviewDate)<=julianday('now')-"+ box3days +")"+
            	"\tthen 1"+
            	" when box=4 AND (julianday(lastBoxReviewDate)<=julianday('now')-"+ box4days +")"+
            	"\tthen 1"+
            	" when box=5 AND (julianday(lastBoxReviewDate)<=julianday('now')-"+ box5days +")"+
            	"\tthen 1"+
            	" else 0 END from auxCardInfo where cardSetDatabaseID="+cardSetDBID+" AND cardID="+cardID);
            // The box moves only when the CASE yields 1; the counters are still updated below.
            advanceCardToNextBox = newBox>0;
        }
        
        // For rightCount 3 and wrongCount 1: WRONG gives (1+1)/(1+3+1) = 0.4, RIGHT gives
        // 1/(1+3+1) = 0.2, and SKIM gives 1/4 = 0.25, since neither count changes. A SKIM with
        // both counts 0 divides by zero, which SQLite returns as NULL.
        String sql;
        if (cardMark==CardMark.RIGHT)
        {
            sql = 
                "update auxCardInfo set reviewCount=reviewCount+1, rightCount=rightCount+1";
            if (advanceCardToNextBox) {
                sql +=  ", box=box+1, lastBoxReviewDate=date('now')";
            }
        } else if (cardMark==CardMark.WRONG) {
            sql =
                "update auxCardInfo set reviewCount=reviewCount+1, wrongCount=wrongCount+1";
            // A wrong answer drops the card back to box 0 from any box and restamps
            // lastBoxReviewDate, so it is due again at once.
            sql += ", box=0, lastBoxReviewDate=date('now')";
        }
        else {
            sql = "update auxCardInfo set reviewCount=reviewCount+1";
        }
        // The UPDATE reads the counts from before it, so this answer is added in by hand.
        sql += ", wrongPercent=cast(wrongCount" + (cardMark==CardMark.WRONG ? "+1" : "") + " as float)/(wrongCount+rightCount" + (cardMark==CardMark.SKIM ? "" : "+1") + ")";
        // lastReviewDate is what the brush-up queries compare against.
        sql += ", lastReviewDate=date('now')";
        sql += " where cardSetDatabaseID="+cardSetDBID+" AND cardID="+cardID;
        // Executes through the inner instance's public db field as one UPDATE with no transaction.
        db.db.execSQL(sql);
        db.close();
    }
    
    /**
     * Counts across all sets with the same userMark > 0 test that loadMarkedCards uses.
     */
    public int getMarkedCardsCount()
    {
        return SQLiteUtils.simpleQueryForInt(db, "select count(1) as count from auxCardInfo where userMark > 0");
    }
    
    /**
     * The cards come from many sets, so the header fields are filled in by hand here rather than
     * loaded from a cards row.
     */
    public static CardManager loadCardManagerFromMarkedCards(Context context) throws Exception
    {
        FlashcardsDatabase db = new FlashcardsDatabase(context);
        db.open();
        CardManager cards = new CardManager();
        List<Card> cardz = db.loadMarkedCards();        
        cards.cards.addAll(cardz);
        
        cards.header.fileName = "Marked Cards";
        cards.header.description="Cards marked for review";
        cards.header.cardCount = cardz.size();
        db.close();
        return cards;
    }
    
    /**
     * Day thresholds spliced into SQL text: a card in box n is due again this many days after
     * lastBoxReviewDate. markCardRightWrong, the count and the loader all use them, so they stay
     * consistent.
     */
    private static final String box1days = "1";
    private static final String box2days = "4";
    private static final String box3days = "14";
    private static final String box4days = "50";
    private static final String box5days = "120";
    
    /**
     * Same condition as loadSpacedRepetitionCards but without its LIMIT 500, so the count can
     * exceed what gets loaded. Boxes 5 and above share the box5days threshold.
     */
    public int getSpacedRepetitionCardsCount()
    {
        String sql = "select count(1) as count from auxCardInfo "+
        "inner join cards on auxCardInfo.cardSetDatabaseID=cards.id where initialCardSet=0 "+
        "AND ((box=0) OR (box=1 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box1days+")) OR (box=2 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box2days+")) "+
        "OR (box=3 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box3days+")) OR (box=4 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box4days+")) "+
        "OR (box>=5 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box5days+"))) ";
        return SQLiteUtils.simpleQueryForInt(db, sql);        
    }
    
    /**
     * Also sets spacedRepetition on the header, the only loader here that does.
     */
    public static CardManager loadSpacedRepetitionCards(Context context) throws Exception
    {
        FlashcardsDatabase db = new FlashcardsDatabase(context);
        db.open();
        CardManager cards = new CardManager();
        List<Card> cardz = db.loadSpacedRepetitionCards();
        cards.cards.addAll(cardz);
        cards.header.fileName = "Spaced Repetition";
        cards.header.author = "---";
        cards.header.tags = "---";
        cards.header.description = "A spaced repetition review.<P>This test will automatically update depending on how well you know a card and its last review date.";
        cards.header.spacedRepetition = true;
        cards.header.cardCount = cards.cards.size();
        db.close();
        return cards;
    }
    
    /**
     * The join to cards lets initialCardSet exclude the starting sets; at most 500 cards are
     * returned.
     */
    private List<Card> loadSpacedRepetitionCards()
    {
        return loadCards("inner join cards on auxCardInfo.cardSetDatabaseID=cards.id where initialCardSet=0 "+
                "AND ((box=0) OR (box=1 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box1days+")) OR (box=2 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box2days+")) "+
                "OR (box=3 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box3days+")) OR (box=4 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box4days+")) "+
                "OR (box>=5 AND (julianday(lastBoxReviewDate) <= julianday('now')-"+box5days+"))) LIMIT 500");        
    }
    
    public List<Card> loadMarkedCards()
    {
        return loadCards("where userMark > 0");
    }
    
    /**
     * Same filter that loadCards(int, CardManager) uses, with a long id.
     */
    public List<Card> loadCardsFromCardSet(long cardSetDBID)
    {
        return loadCards("WHERE cardSetDatabaseID=" + cardSetDBID);
    }

    /**
     * Central card reader. conditionSQL is appended verbatim after FROM auxCardInfo, so callers
     * pass joins, WHERE, ORDER BY and LIMIT. Only question, answer, hint, set id, card id and
     * userMark are copied into each Card.
     */
    public List<Card> loadCards(String conditionSQL)
    {
        verifyDB();
        String sql = "select cardSetDatabaseID, cardID, question, answer, hint, reviewCount, rightCount, wrongCount, userMark, lastReviewDate, userMarkText, userNote, box, lastBoxReviewDate from auxCardInfo "+conditionSQL;
        List<Card> list = new ArrayList<Card>();
        DSQLiteCursor cardCursor = new DSQLiteCursor(db.rawQuery(sql,null));
        while (cardCursor.moveToNext()) {
            Card card = new Card(cardCursor.getString("question"), cardCursor.getString("answer"), cardCursor.getString("hint"));
            card.cardsetDatabaseID = cardCursor.getInt("cardSetDatabaseID");
            card.cardID = cardCursor.getInt("cardID");
            card.userMark = cardCursor.getInt("userMark");
            list.add(card);
        }
        cardCursor.close();
        return list;
    }
    
    /**
     * Strict comparison: a threshold of 0.5 counts cards wrong more than half the time. NULL
     * wrongPercent never matches.
     */
    public int getProblemCardsCount(double percentWrong)
    {
        return SQLiteUtils.simpleQueryForInt(db, "select count(1) as count from auxCardInfo where wrongPercent > "+percentWrong);
    }
    
    /**
     * Cards last reviewed more than brushUpDays days ago, newest of those first, at most 100.
     * Cards never reviewed hold '' in lastReviewDate; julianday('') is NULL, so they are excluded.
     */
    public static CardManager loadBrushupCards(int brushUpDays, Context context) throws Exception
    {
        FlashcardsDatabase db = new FlashcardsDatabase(context);
        db.open();
        CardManager cards = new CardManager();
        List<Card> cardz = db.loadCards("where julianday(lastReviewDate)<julianday('now')-"+brushUpDays+" order by lastReviewDate desc LIMIT 100");
        cards.cards.addAll(cardz);
        cards.header.fileName = "Brush up Cards";
        cards.header.author = "---";
        cards.header.tags = "---";
        cards.header.description = "Cards reviewed greater than "+brushUpDays+" days ago.";
        cards.header.cardCount = cardz.size();
        db.close();
        return cards;
    }

    /**
     * Same filter as loadBrushupCards without its LIMIT of 100.
     */
    public int getBrushUpCardsCount(int brushUpDays)
    {
        String sql = "select count(1) as count from auxCardInfo where julianday(lastReviewDate)<julianday('now')-"+brushUpDays+" order by lastReviewDate"; 
        return SQLiteUtils.simpleQueryForInt(db, sql);
    }
    
    /**
     * The description shows the threshold as a whole percent, so 0.35 renders as "35%".
     */
    public static CardManager loadProblemCards(double percentWrong, Context context) throws Exception
    {
        FlashcardsDatabase db = new FlashcardsDatabase(context);
        db.open();
        CardManager cards = new CardManager();
        List<Card> cardz = db.loadCards("where wrongPercent > "+percentWrong+" LIMIT 100");
        cards.cards.addAll(cardz);
        cards.header.fileName = "Additional Review";
        cards.header.author = "---";
        cards.header.tags = "---";
        cards.header.description = "Cards marked as incorrect > "+NumberUtil.formatDecimal(percentWrong*100, 0)+"% of the time.";
        cards.header.cardCount = cardz.size();
        db.close();
        return cards;
    }
    
    /**
     * One linked set: localID is cards.id, calvoVelID is freezingDBID, and lastCalvoVelUpdate is
     * remoteUpdateDate. As a non-static inner class, it is created here from an instance method.
     */
    public class CalvoVelSyncList
    {
        public String fileName;
        public int calvoVelID;
        public String lastCalvoVelUpdate;
        public int localID;
    }
    /**
     * Rows with freezingDBID -1 are left out, and so are NULL ones, since a NULL comparison is not
     * true. Rows with 0 are included.
     */
    public List<CalvoVelSyncList> getCalvoVelList()
    {
        verifyDB();
        ArrayList<CalvoVelSyncList> list = new ArrayList<CalvoVelSyncList>();
        Cursor c = db.rawQuery("SELECT id, fileName, freezingDBID, remoteUpdateDate FROM cards where freezingDBID != -1", null);
        while (c.moveToNext())
        {
            CalvoVelSyncList f = new CalvoVelSyncList();
            f.localID = c.getInt(0);
            f.fileName = c.getString(1);
            f.calvoVelID = c.getInt(2);
            f.lastCalvoVelUpdate = c.getString(3);
            list.add(f);
        }
        c.close();
        return list;        
    }
    /**
     * Outcome of compareFolders for one set relative to the folder being browsed.
     */
    enum eFolderTestResults
    {
        eFolderIsNotInCurrentFolder, // We're not in this folder at all
        eFolderIsInDeeperFolder, // This folder is in a deeper folder
        eFolderIsInCurrentFolder // This is in the current folder
    }
    /**
     * Compares a current folder path (split on FOLDER_SEPARATOR) to the folders content of a card set.
     */
    eFolderTestResults compareFolders(String[] currentFolder, String folderContents) 
    {
        // An empty folders string gives zero segments. "".split would give one empty segment
        // instead, so without this check a root-level set would never match an empty
        // currentFolder.
        String[] folderContentsA = new String[0];
        if (folderContents.length() > 0)
            folderContentsA = folderContents.split(FOLDER_SEPARATOR,-1);
        // Worked example with currentFolder {"bio","cells"}: folders "Bio,Cells" gives current
        // (segments compare ignoring case), "bio,cells,dna" gives deeper, and "bio" or
        // "bio,cellsx,dna" gives not-in-folder. The caller's SQL LIKE prefix filter has no segment
        // boundary, so the leading segments are compared here too.
        if (folderContentsA.length < currentFolder.length)
            return eFolderTestResults.eFolderIsNotInCurrentFolder;        
        else if (folderContentsA.length == currentFolder.length)
        {
                // Equal depth: every segment must match, ignoring case.
                for (int i=0;i<currentFolder.length;i++)
                    if (!currentFolder[i].equalsIgnoreCase(folderContentsA[i]))
                        return eFolderTestResults.eFolderIsNotInCurrentFolder;
                return eFolderTestResults.eFolderIsInCurrentFolder;
        } else {
            // folderContentsA is already greater than currentFolder so we don't have to compare the lengths.
            for (int i=0;i<currentFolder.length;i++)
                if (!currentFolder[i].equalsIgnoreCase(folderContentsA[i]))
                    return eFolderTestResults.eFolderIsNotInCurrentFolder;
            // Deeper path whose leading segments all match the current folder.
            return eFolderTestResults.eFolderIsInDeeperFolder;
        }
    }
    /**
     * Sort orders for the set list.
     */
    public enum eSortMode {
        original, fileName, cardCount, updatedDate
    }
    
    /**
     * Both "id" and "original" map to original; null or any unrecognized string falls back to
     * original.
     */
    public static eSortMode getSortModeFromString(String newSortByString)
    {
        if ("id".equals(newSortByString))
            return eSortMode.original;
        else if ("original".equals(newSortByString))
            return eSortMode.original;
        else if ("date".equals(newSortByString))
            return eSortMode.updatedDate;
        else if ("cardCount".equals(newSortByString))
            return eSortMode.cardCount;
        else if ("name".equals(newSortByString))
            return eSortMode.fileName;
        else
            return eSortMode.original;
    } 
    
    /**
     * Builds one query from an optional folder prefix filter plus a file-name or tag match, then
     * classifies each row with compareFolders. Sets directly in the folder become list items,
     * while sets deeper down are counted under their next segment and become folder items. A null
     * currentFolder lists every match with no folder grouping.
     */
    public ArrayList<CardListItem> getCardFileListMatchingNameOrTags(String searchFilter, eSortMode sortMode, String currentFolder) {
        verifyDB();
        // An empty currentFolder still restricts: cf is empty, LIKE '%' matches any non-null
        // folders, and compareFolders reports root sets as current and the rest as deeper, so the
        // root view shows top-level folders.
        boolean restrictToFolder = currentFolder != null;
        String[] cf = new String[0];
        if (currentFolder!=null && currentFolder.length() > 0)
            cf = currentFolder.split(FOLDER_SEPARATOR,-1);
        Map<String,Integer> folders = new HashMap<String,Integer>();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT id, author, tags, folders, description, fileName, numCards, freezingDBID, remoteUpdateDate, rating FROM cards where ");
        // If we are in a folder, query the folders component.
        if (restrictToFolder)
        {
            sb.append(" folders LIKE '");
            // Quotes are doubled so a quote in a folder name stays inside the SQL string literal.
            sb.append(currentFolder.replace("'", "''"));
            sb.append("%' AND ");
        }        
        sb.append("(FILENAME LIKE '%");
        // Escaped once here, before both the file-name clause and the tag tokens are built from
        // it.
        searchFilter = searchFilter.replace("'", "''");
        sb.append(searchFilter);
        sb.append("%'");
        Log.debug("SQL query: "+sb.toString());
        // Splitting on single spaces: "spanish verbs" yields (FILENAME LIKE '%spanish verbs%' OR
        // (tags LIKE '%spanish%' AND tags LIKE '%verbs%')). A filter of only spaces yields zero
        // tokens, which the length checks cover. A double space yields an empty token that matches
        // any non-null tags.
        String[] tokens = searchFilter.split(" ");
        if (tokens.length>0)
            sb.append(" OR (");
        int i=0;
        for (String token : tokens)
            sb.append("tags LIKE '%"+token+"%'"+(++i<tokens.length?" AND ":""));
        if (tokens.length>0)
            sb.append(")");
        sb.append(")");
        
        // updatedDate sorts by id descending, which is insertion order newest first, not a date
        // column.
        if (sortMode==eSortMode.fileName)
            sb.append(" ORDER BY fileName COLLATE NOCASE asc");
        else if (sortMode==eSortMode.cardCount)
            sb.append(" ORDER BY numCards desc");
        else
        {
            if (sortMode==eSortMode.updatedDate)
                sb.append(" ORDER BY id desc");
            else 
                sb.append(" ORDER BY id asc");
        }
        ArrayList<CardListItem> list = new ArrayList<CardListItem>();
        Cursor c = db.rawQuery(sb.toString(), null);
        // Only set rows take display numbers, starting at 1; folder rows get 0.
        int displayID=1;
        while (c.moveToNext())            
        {
            int cardDBID = c.getInt(0);
            String cardAuthor = c.getString(1);
            String cardTags = c.getString(2);
            String cardFolders = c.getString(3);
            String description = c.getString(4);
            String fileName = c.getString(5);
            int numCards = c.getInt(6);
            int calvoVelDBID = c.getInt(7);
            String remoteUpdateDate = c.getString(8);
            float rating = c.getFloat(9);
            eFolderTestResults testResults = compareFolders(cf, cardFolders);
            // The key is the segment just below the current path, lowercased so that "Bio" and
            // "bio" merge. With cf {"lang"}, folders "lang,Spanish,verbs" counts under "spanish".
            if (restrictToFolder && testResults == eFolderTestResults.eFolderIsInDeeperFolder) // in a subfolder of the current folder
            {
                String folderName = cardFolders.split(FOLDER_SEPARATOR,-1)[cf.length].toLowerCase();
                if (folders.containsKey(folderName))
                    folders.put(folderName, folders.get(folderName)+1);
                else
                    folders.put(folderName, 1);
            }
            else if (!restrictToFolder || testResults == eFolderTestResults.eFolderIsInCurrentFolder) // in the current folder itself
            {
                list.add(new CardListItem(false, fileName, cardTags, cardFolders, cardAuthor, description, displayID++, false, numCards, null, cardDBID, calvoVelDBID, remoteUpdateDate, rating));
            }
            Log.debug("loading id: " + cardDBID+", fileName: "+fileName);  
        }
        c.close();
        // Each folder item is inserted at index 0, so folders come before sets; their order
        // follows HashMap iteration reversed, not the alphabet.
        for (String key : folders.keySet())
        {
            String setWord = "set";
            // A count of 1 reads "set" and more reads "sets", e.g. "[3 sets]".
            if (folders.get(key) > 1)
                setWord+="s";
            // Passes true as the first argument where set rows pass false, along with the count
            // text and a right-pointing angle glyph.
            list.add(0,new CardListItem(true, key, "["+folders.get(key)+" "+setWord+"]", "", "", "", 0, false, 0, "\u203A", 0, 0, "", 0));            
        }
        return list;
    }

    /**
     * Overwrites the serialized text of one set, using bound parameters.
     */
    private void updateCardsContent(int cardDatabaseID, String newFileContent)
    {
        SQLiteStatement update = db.compileStatement("UPDATE cards SET fileContent=? WHERE id=?");
        update.bindString(1, newFileContent);
        update.bindLong(2, cardDatabaseID);
        Log.debug(update.toString());
        update.execute();
    }
    /**
     * Rewrites the blob, then deletes and reinserts every card row of the set. Card ids change,
     * and counters, box and dates restart from zero; only userMark carries over through the Card
     * objects. The callers in this class wrap it in a transaction.
     */
    private void updateCardsContent(int cardDatabaseID, CardList cards) {
        // Saving
        verifyDB();
        String newFileContent = CardWriter.writeToFlatFile(cards);
        updateCardsContent(cardDatabaseID, newFileContent);
        // Delete existing cards and re-add them
        db.execSQL("DELETE from auxCardInfo where cardSetDatabaseID="+cardDatabaseID);
        insertCardList(cardDatabaseID, cards);
    }

    /**
     * Copies userMark from stored cards onto incoming cards by exact question match. For each
     * stored card, only the first incoming card with that question is updated, and incoming cards
     * with no match keep their own mark.
     */
    private void saveCardStats(int cardDatabaseID, CardList cards)
    {
        List<Card> dbCards = this.loadCards("where cardSetDatabaseID="+cardDatabaseID);
        for (Card dbCard : dbCards) {
            for (int j=0;j<cards.size();j++) {
                if (dbCard.getQuestion().equals(cards.get(j).getQuestion())) {
                    cards.get(j).userMark = dbCard.userMark;
                    break; 
                }
            }            
        }
    }
    /**
     * Handles every local set linked to this remote id, each in its own transaction: carry marks
     * over, rewrite the header under the local id, replace the cards. newHeader.localDatabaseID is
     * left holding the last id processed.
     */
    public void updateCardsFileWithCalvoVelID(int calvoVelID, CardSetHeader newHeader, CardList newCards)
    {
        verifyDB();
        // The read cursor stays open while the loop writes through the same connection.
        Cursor c = db.rawQuery("select id from cards WHERE freezingDBID="+calvoVelID, null);
        try {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                db.beginTransaction();
                try {
                    saveCardStats(id,newCards);
                    newHeader.localDatabaseID = id;
                    updateCardsFileHeader(newHeader);
                    updateCardsContent(id, newCards);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            c.close();
        }
    }
    /**
     * Removes the card rows, then the set row, in one transaction, so neither is left without the
     * other.
     */
    public void deleteCards(int currentDBID) {
        verifyDB();
        try{
            db.beginTransaction();
            db.execSQL("DELETE from auxCardInfo where cardSetDatabaseID="+currentDBID);        
            db.execSQL("DELETE FROM cards WHERE id="+currentDBID);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Only eSaveHeaderOnly is checked; eSaveAll and eSaveCardsOnly both write header and cards,
     * and a new set ignores saveType.
     */
    public enum SaveType{
        eSaveAll,eSaveHeaderOnly,eSaveCardsOnly} 
    
    public static void saveCards(CardManager cards, SaveType saveType, boolean needSync, Context context) throws Exception {
        FlashcardsDatabase db = new FlashcardsDatabase(context);
        db.open();
        Log.debug("save cards, freezing blue id: " + cards.header.calvoVelDBID + " " + cards.header.calvoVelModifiedDate);
        // Marks the set dirty and stamps it with SQLite's UTC time, so getCardsToModify picks it
        // up.
        if (needSync) {
            cards.header.syncDirty = true;
            cards.header.modifiedDate = db.getUTCNow();
        }
        // A dbID of -1 means the set has never been stored; it is inserted, and the new row id is
        // written back.
        if (cards.getDbID() == -1) {
            int id = (int) db.addCardsFile(cards.header, cards.cards);
            cards.setDbID(id);
        } else {
            db.db.beginTransaction();
            try {
                // numCards is refreshed from the list before the header write, so the stored count
                // matches the cards.
                cards.header.cardCount = cards.cards.size();
                cards.header.localDatabaseID = cards.getDbID();
                db.updateCardsFileHeader(cards.header);
                if (saveType != SaveType.eSaveHeaderOnly)
                    db.updateCardsContent(cards.getDbID(), cards.cards);
                db.db.setTransactionSuccessful();
            } finally {
                db.db.endTransaction();
            }
        }
        db.close();
    }
    
    /**
     * DATETIME('now') is UTC in "YYYY-MM-DD HH:MM:SS" form; the cursor yields one row.
     */
    public String getUTCNow() {
        DSQLiteCursor now = new DSQLiteCursor(db.rawQuery("select DATETIME('now') as thedate", null));
        now.moveToNext();
        String date = now.getString("thedate");
        now.close();
        return date;
    }
    
    /**
     * Rejects non-positive ids, then updates only the text columns of one auxCardInfo row. It
     * returns the number of rows changed, so 0 means no match. The text is stored untrimmed, and
     * the set's fileContent is left as it is.
     */
    public int saveCard(Card card)
    {
        if (card.cardsetDatabaseID<=0)
            throw new RuntimeException("Invalid cardset: "+card.cardsetDatabaseID);
        if (card.cardID <= 0)
            throw new RuntimeException("Invalid card id: "+card.cardID);
        DSQLiteStatement updateStmt = new DSQLiteStatement(db.compileStatement("update auxCardInfo SET question=?, answer=?, hint=? where cardSetDatabaseID=? AND cardID=?"));  
        updateStmt.bind(card.getQuestion());
        updateStmt.bind(card.getAnswer());
        updateStmt.bind(card.hint);
        updateStmt.bind(card.cardsetDatabaseID);
        updateStmt.bind(card.cardID);
        return updateStmt.executeUpdateDelete();
    }
    
    /**
     * Uses bound arguments; cardID is the primary key, so at most one row comes back. Throws when
     * there is none.
     */
    public Card getCard(int cardsetDatabaseID, int cardID)
    {        
        DSQLiteCursor cursor = new DSQLiteCursor(db.query("auxCardInfo", new String[] { "question", "answer", "hint"}, "cardSetDatabaseID=? and cardID=?",
                new String[] { ""+cardsetDatabaseID, ""+cardID }, null, null, null));
        Card card = null;
        try {
        while (cursor.moveToNext())
        {
            card = new Card(cursor.getString("question"), cursor.getString("answer"), cursor.getString("hint"));
            card.cardsetDatabaseID = cardsetDatabaseID;
            card.cardID = cardID;
        }
        } finally {
            cursor.close();
        }
        if (card==null)
            throw new RuntimeException("Card not found: "+cardsetDatabaseID+": "+cardID);
        return card;
    }

    /**
     * Substring match on question or answer, with quotes doubled. A % or _ in the phrase still
     * acts as a LIKE wildcard.
     */
    public List<Card> getCardsLike(String aPhrase)
    {
        aPhrase = "%"+aPhrase+"%";
        aPhrase = aPhrase.replaceAll("'", "''");
        return loadCards("WHERE question like '"+aPhrase+"' or answer like '"+aPhrase+"'");
    }
    
    /**
     * Inserts the set row, then its card rows, in one transaction. A -1 insert result throws,
     * rolling everything back. The new id is also written into header.localDatabaseID.
     */
    public long addCardsFile(CardSetHeader header, CardList cards) {
        verifyDB();
        db.beginTransaction();
        try {
            DSQLiteStatement populateCardSettings = new DSQLiteStatement(db.compileStatement("INSERT INTO cards (author,tags,folders,description,fileName,fileContent,numCards,freezingDBID,remoteUpdateDate,rating, modified_date, sync_dirty) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"));
            populateCardSettings.bind(header.author);
            populateCardSettings.bind(header.tags);
            populateCardSettings.bind(header.folders);
            populateCardSettings.bind(header.description);
            populateCardSettings.bind(header.fileName);
            String fileContent = CardWriter.writeToFlatFile(cards);
            populateCardSettings.bind(fileContent);
            populateCardSettings.bind(cards.size());
            // The Integer remote id is bound as a plain int.
            populateCardSettings.bind(header.calvoVelDBID.intValue());
            populateCardSettings.bind(header.calvoVelModifiedDate);
            // rating is stored as 0 here and in updateCardsFileHeader.
            populateCardSettings.bind(0);
            populateCardSettings.bind(header.modifiedDate);
            populateCardSettings.bind(header.syncDirty);
            Log.debug(populateCardSettings.toString());
            long insertedCardSetID = populateCardSettings.executeInsert();
            if (insertedCardSetID == -1)
                throw new RuntimeException("row could not be inserted");
            header.localDatabaseID = insertedCardSetID;
            insertCardList(insertedCardSetID,cards);
            db.setTransactionSuccessful();
            return insertedCardSetID;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the row named by header.localDatabaseID; fileContent is not touched.
     */
    public void updateCardsFileHeader(CardSetHeader header)
    {
        verifyDB();
        DSQLiteStatement populateCardSettings = new DSQLiteStatement(db.compileStatement("UPDATE cards SET author=?, tags=?, folders=?, description=?, fileName=?, numCards=?, freezingDBID=?, remoteUpdateDate=?, rating=?, modified_date=?, sync_dirty=? WHERE id=?"));
        populateCardSettings.bind(header.author);
        populateCardSettings.bind(header.tags);
        populateCardSettings.bind(header.folders);
        populateCardSettings.bind(header.description);
        populateCardSettings.bind(header.fileName);
        populateCardSettings.bind(header.cardCount);
        populateCardSettings.bind(header.calvoVelDBID.intValue());
        populateCardSettings.bind(header.calvoVelModifiedDate);
        populateCardSettings.bind(0);
        populateCardSettings.bind(header.modifiedDate);
        populateCardSettings.bind(header.syncDirty);
        populateCardSettings.bind(header.localDatabaseID);
        Log.debug(populateCardSettings.toString());
        populateCardSettings.executeUpdateDelete();
    }
    
    /**
     * preBlock is appended after FROM cards, so it may hold WHERE, ORDER BY or LIMIT.
     */
    public List<CardSetHeader> loadCardSetHeaders(String preBlock)
    {
        List<CardSetHeader> headers = new ArrayList<CardSetHeader>();
        String sql = "SELECT id, author, tags, folders, description, fileName, initialCardSet, numCards, date, freezingDBID, remoteUpdateDate, modified_date, sync_dirty FROM cards "+preBlock ;
        DSQLiteCursor cursor = new DSQLiteCursor(db.rawQuery(sql,null));
        while (cursor.moveToNext())
        {
            CardSetHeader header = new CardSetHeader();
            header.localDatabaseID = cursor.getInt("id");
            header.author = cursor.getString("author");
            header.tags = cursor.getString("tags");
            header.folders = cursor.getString("folders");
            header.description = cursor.getString("description");
            header.fileName = cursor.getString("fileName");
            header.initialCardSet = cursor.getInt("initialCardSet");
            header.cardCount = cursor.getInt("numCards");
            header.calvoVelDBID = cursor.getInt("freezingDBID");
            header.calvoVelModifiedDate = cursor.getString("remoteUpdateDate");
            header.modifiedDate = cursor.getString("modified_date");
            header.syncDirty = cursor.getBoolean("sync_dirty");
            headers.add(header);
        }
        cursor.close();    
        return headers;
    }
    
    /**
     * Throws when no row has the id; otherwise returns the first header.
     */
    public CardSetHeader getCardSetHeader(int cardSetDatabaseID)
    {
        List<CardSetHeader> headers = loadCardSetHeaders("WHERE id="+cardSetDatabaseID);
        if (headers.size()==0)
            throw new RuntimeException("Could not load cardset: "+cardSetDatabaseID);
        return headers.get(0);
    }
    
    /**
     * Linked sets with no unsent local edits; dirty sets are left to getCardsToModify.
     */
    public List<CardSetHeader> getCalvoVelCardsToDownload()
    {
        return loadCardSetHeaders("WHERE freezingDBID > 0 and not sync_dirty");
    }

    /**
     * List the cards that the user has changed and needs to be updated to Freezing Blue. 
     */
    public List<Pair<CardSetHeader, List<Card>>> getCardsToModify()
    {
        List<Pair<CardSetHeader,List<Card>>> modifyCards = new ArrayList<Pair<CardSetHeader,List<Card>>>();
        // Linked sets flagged dirty by saveCards.
        List<CardSetHeader> headersToModify = loadCardSetHeaders("WHERE freezingDBID > 0 and sync_dirty");
        for (CardSetHeader header : headersToModify) {
            List<Card> cards = loadCardsFromCardSet(header.localDatabaseID);
            modifyCards.add(new Pair(header,cards));
        }
        return modifyCards;
    }
    /**
     * List the cards that need to be created on Freezing Blue.
     */
    public List<Pair<CardSetHeader, List<Card>>> getCardsToCreate()
    {
        List<Pair<CardSetHeader,List<Card>>> createCards = new ArrayList<Pair<CardSetHeader,List<Card>>>();
        // Sets never linked (NULL or non-positive freezingDBID), excluding the starting sets.
        List<CardSetHeader> headersToCreate = loadCardSetHeaders("WHERE (freezingDBID is NULL or freezingDBID<=0) and initialCardSet=0");
        for (CardSetHeader header : headersToCreate) {
            List<Card> cards = loadCardsFromCardSet(header.localDatabaseID);
            createCards.add(new Pair(header,cards));
        }
        return createCards;
    }
}
