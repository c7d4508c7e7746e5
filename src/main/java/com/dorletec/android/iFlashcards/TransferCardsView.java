/*
 * Screen for copying card sets between the database and two folders on external storage. Export
 * writes every set as a JSON file into the export folder. Import parses each file in the import
 * folder, adds it as a new set and deletes the file. On Android 6 and later, each button first
 * checks its storage permission; if it is missing, it asks for it, and onRequestPermissionsResult
 * starts the action once it is granted. The work runs in ProgressThread subclasses whose result
 * text is shown in an alert.
 */
package com.dorletec.android.iFlashcards;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorletec.android.iFlashcards.cardList.CardListItem;
import com.dorletec.android.iFlashcards.cardManager.CardList;
import com.dorletec.android.iFlashcards.cardManager.CardManager;
import com.dorletec.android.iFlashcards.cardManager.CardParser;
import com.dorletec.android.iFlashcards.cardManager.CardSetHeader;
import com.dorletec.android.iFlashcards.cardManager.CardWriter;
import com.dorletec.android.iFlashcards.database.FlashcardsDatabase;
import com.dorletec.system.android.FileUtils;
import com.dorletec.system.android.Log;
import com.dorletec.system.android.MyAlert;
import com.dorletec.system.android.ProgressThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferCardsView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    try {
    	
        setContentView(R.layout.transfer_cards);
        
    	LinearLayout ll = (LinearLayout) findViewById(R.id.transfer_cards_background);
    	// The background takes the app's light theme color.
    	ll.setBackgroundColor(FlashcardsApp.getThemeColorLight(this));

        Button exportButton = (Button) findViewById(R.id.transfer_cards_export_button);        
    	exportButton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {

    			// Below API 23, storage permissions are granted at install, so no runtime check is
    			// needed.
    			if (Build.VERSION.SDK_INT < 23) {
    	    	    doExport();
    			}
    			else {
    			    if (ContextCompat.checkSelfPermission(TransferCardsView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    			    	
    					ActivityCompat.requestPermissions(TransferCardsView.this,
    			                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    			                MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
    			    }
    			    else {
    	        	    doExport();
    			    }
    			}
    	    }
    	});
    	
    	
        Button importButton = (Button) findViewById(R.id.transfer_cards_import_button);
    	importButton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {

    			if (Build.VERSION.SDK_INT < 23) {
    	        	doImport();
    			}
    			else {
    			    if (ContextCompat.checkSelfPermission(TransferCardsView.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    			    	
    					ActivityCompat.requestPermissions(TransferCardsView.this,
    			                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
    			                MY_PERMISSIONS_REQUEST_READ_STORAGE);
    			    }
    			    else {
    	        	    doImport();
    			    }
    			}		
    	    	
    			
    	    }
    	});

        
        String str;
        TextView instruction = (TextView) this.findViewById(R.id.transfer_cards_instructions);
        
        str = "Transfer files to and from your device.<P>";
        str += "<b>NOTE:</b> After exporting, you may have to reboot your phone before files will be visible to your computer.<P>";
        str += "To <b>export</b> cards: first click the <b>Export Cards</b> button. Then mount your sdcard on your computer, and copy your files from <b>iFlashcards/export</b>.<P>";
        str += "To <b>import</b> cards: first mount your sdcard on your computer. Copy your files to <b>iFlashcards/import</b>. Then mount your sdcard on your phone, and press <b>Import Cards</b>.";
        		
        instruction.setText(Html.fromHtml(str));
        
            
        // Both folders are created on open so the user can copy files into the import folder; if
        // that fails, the exception is shown in the error alert.
        createExportDirs();
        
    } 
    catch (Exception e) {
        MyAlert.errorAlert(e, this);
    }
}
    
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to
     * choose export or import.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 2;

    void doExport() {
    	new Exporter(this).startProgressThread();
    }

    void doImport() {
    	new Importer(this).startProgressThread();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {

        switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doExport();
                } 
            break;
        }
        case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doImport();
                } 
            break;
        }
        }
    }    

	/**
	 * Creates the export and import folders when absent. If mkdirs fails, it throws a
	 * RuntimeException whose message asks the user to mount the sdcard.
	 */
	static void createExportDirs() {
		
		{
			File file = new File(getExportDir());

			if (!file.exists()){
				if (!file.mkdirs())
					throw new RuntimeException("Could not create export directory " + getExportDir() + ". Please make sure your sdcard is mounted on your phone.");
			}
		}

		{
			File file = new File(getImportDir());
			if (!file.exists()){
				if (!file.mkdirs())
					throw new RuntimeException("Could not create import directory " + getImportDir() + ". Please make sure your sdcard is mounted on your phone.");
			}
		}		
	}
	
	/**
	 * Writes each set returned by getCardFileListMatchingNameOrTags to the export folder as JSON
	 * with 4-space indents, and returns the files written.
	 */
	static List<File> dumpToExternalStorage(boolean zipDir, Context context) throws Exception {

		createExportDirs();
		
		List<CardListItem> csets;
		
		FlashcardsDatabase db = new FlashcardsDatabase(context);
		db.open();
		
		List<File> fileList = new ArrayList<File>();
		
		try {
		
			csets = db.getCardFileListMatchingNameOrTags("", FlashcardsDatabase.eSortMode.original, null);
		
			for(int i=0; i<csets.size(); i++) {
	
				CardListItem cardsetListItem = csets.get(i);
				int cardset = cardsetListItem.dbid;
			
				CardManager manager = new CardManager();
				db.loadCards(cardset, manager);
				
				String fileName = cardsetListItem.fileName;
				// A set with an empty file name becomes blank_ plus its index, for example blank_3
				// for the fourth set.
				if(fileName.equals("")) fileName += "blank_" + i;
				
				// The name is cleaned first, then .json is appended unless already present, so
				// "Spanish" becomes "Spanish.json".
				fileName = FileUtils.cleanFileName(fileName);
				
				// append .json if not already there
				if(!fileName.endsWith(".json")) fileName += ".json";
				
				Log.debug("writing file: " + cardset + " " + fileName);

				//json file
        		String txt = CardWriter.writeToJSON(manager.header, manager.cards).toString(4);
        		FileUtils.writeTextFile(getExportDir() + fileName, txt);
        		
        		fileList.add(new File(getExportDir() + fileName));
			}
		}
		finally {
			// The database is closed even when loading or writing a set throws.
			db.close();
		}
				
		return fileList;
	}
	
	static String getExportDir() {
		// Both folders sit under the external storage root with a trailing slash, so file names
		// are appended directly.
		return Environment.getExternalStorageDirectory().getPath() + "/iFlashcards/export/";
	}

	static String getImportDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/iFlashcards/import/";
	}
	
	class Exporter extends ProgressThread {
    	public Exporter(Context ctx) {super(ctx, "Exporting", "Please wait...");}
		@Override public void run() {
		
    		try {
	    		List<File> files = dumpToExternalStorage(true, TransferCardsView.this);
	    		
	    		// The count shown is the number of files written in this run.
	    		postResult(files.size() + " files exported successfully to " + getExportDir());
    		}
    		catch(Exception ex) {
    			// Failures become plain text in the same alert instead of an error dialog.
    			postResult(ex.toString());
    		}					    		
		}
		
	    @Override public void onResult(String result, boolean isException) {
	    	MyAlert.okAlert(result, TransferCardsView.this);
	    }
	}

	
	class Importer extends ProgressThread {
    	public Importer(Context ctx) {super(ctx, "Importing", "Please wait...");}
		@Override public void run() {
			
    		try {
    			File dir = new File(getImportDir());
    			
    			String[] names = dir.list();
    			// File.list returns null when the folder is missing or cannot be read; that case
    			// and an empty folder give the same message.
    			if(names == null || names.length == 0) postResult("No files found to import.");
    			else {
    				FlashcardsDatabase db = new FlashcardsDatabase(TransferCardsView.this);
    				db.open();
    				
    				for(String name : names) {
        				Log.debug("importing file " + getImportDir() + name);
    					
        				CardManager manager = new CardManager();
    					Pair<CardSetHeader,CardList> both;

    					String input = FileUtils.readFileAsString(getImportDir() + name);

    					// Files ending in .json are parsed as JSON; every other name is treated as
    					// a flat card file.
    					if(name.endsWith(".json")) 
        					both = CardParser.parseFromJSON(input);
    					else
    	    				both = CardParser.parseCardsFromFlatFile(input);
    					
    					manager.header = both.first;
    					manager.cards = both.second;

    					db.addCardsFile(manager.header, manager.cards);

    					// Each file is deleted after its set is added, so a later import does not
    					// add it again.
    					new File(getImportDir() + name).delete();
    				}
    				
    				db.close();
    				
    				// The count is every name the folder listed, which is also the number of sets
    				// added when no exception occurs.
    				postResult("Successfully imported " + names.length + " files.");
    			}

    		}
    		catch(Exception ex) {
    			postResult(ex.toString());
    		}					    		
		}
		
	    @Override public void onResult(String result, boolean isException) {
	    	MyAlert.okAlert(result, TransferCardsView.this);
	    }
	}
	

}
