/*
 * Keeps one lazily created SoundManager whose SoundPool plays up to four streams at once on the
 * music stream. loadSoundMappingAssetFile reads an asset text and parses it with xptree. It loads
 * the file of each sound node into the pool and maps the node's name to the returned id, which
 * playSound looks up. clear releases the pool and drops the instance, so the next getSoundManager
 * call builds an empty one.
 */
package com.dorletec.system.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorletec.system.xptree;

import java.util.HashMap;
import java.util.Map;

public class SoundManager
{
     static SoundManager sSoundManager;

     Map<String, Integer> soundMap = new HashMap<String, Integer>();

     SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

     public static void clear() {
    	 if (sSoundManager != null) sSoundManager.soundPool.release();
    	 sSoundManager = null;
     }
     
     public static SoundManager getSoundManager()
     {
          if (sSoundManager == null)
          {
               sSoundManager = new SoundManager();
          }
          return sSoundManager;
     }
     
     public void loadSoundMappingAssetFile(String path, String fname, Context ctx ) throws Exception {
    	 
    	 // Path "sfx" with fname "list" reads sfx/list; a null or empty path reads from the asset
    	 // root, and the sound files take the same prefix.
    	 if( path != null && path.length() > 0) { 
    		 path = path + "/";
    	 }
    	 else {
    		 path = "";
    	 }
    	 
    	 String xstr = FileUtils.readAssetAsString(path + fname, ctx);

	     
	     xptree xpt = new xptree();
	     
	     xpt.read(xstr);
	     
	     AssetManager amgr = ctx.getAssets(); 
	     
	     for(int i = 0; i < xpt.getNodeCount("sound"); i++) {
	    	 xptree xte = xpt.getNode("sound", i);
	    	 
	    	 String skey = xte.getValueString("name");
	    	 String sfile = xte.getValueString("file");
	    	 
	    	 // Nodes with an empty file are skipped; a file that fails to open or load is logged
	    	 // and the loop goes on. A repeated name keeps the last id.
	    	 if(!sfile.equals("")) {
	    		 try {
		    		 AssetFileDescriptor afd = amgr.openFd(path + sfile); 
		    		 int id = this.soundPool.load(afd, 1);
		    		 afd.close();
		    		 this.soundMap.put(skey, id);
		    		 Log.debug("loaded sound: " + id);
	    		 }
	    		 catch(Exception e) {
	    			 Log.warn( e);
	    		 }
	    	 }
	    	 
	     }
     }

     public void playSound(String name) {

    	 Integer ssid = this.soundMap.get(name);
    	 
    	 // Unknown names play nothing; a known sound plays once at full volume on both sides,
    	 // priority 1, normal rate.
    	 if(ssid != null)
    		 this.soundPool.play(ssid, 1, 1, 1, 0, 1f);
    }
     
}
