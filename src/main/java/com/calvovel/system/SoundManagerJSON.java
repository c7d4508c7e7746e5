/*
 * Loads sounds listed in a JSON asset into a SoundPool and plays them by name. getSoundManager
 * creates one shared instance on first use, and clear releases its pool and drops it. The next
 * getSoundManager then builds an empty manager, so sounds must be loaded again. The mapping file
 * holds a sounds array of objects with name and file keys, and each file path is relative to the
 * mapping file's folder.
 */
package com.calvovel.system;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundManagerJSON {

	SoundPool soundPool;
	static SoundManagerJSON sSoundManager;

	Map<String, Integer> soundMap = new HashMap<String, Integer>();
	
	public static void clear(){
		if (sSoundManager != null) sSoundManager.soundPool.release();
		sSoundManager = null;
	}
	
	public static SoundManagerJSON getSoundManager() {
		if (sSoundManager == null) {
			sSoundManager = new SoundManagerJSON();
		}
		return sSoundManager;
	}
	
	public SoundManagerJSON() {
		// Allows up to four sounds to play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSoundMappingAssetFile(String fileName, Context context) throws Exception{
		String folder;
		// Splits a path such as audio/map.json into folder audio and file map.json; a name with no
		// slash gets an empty folder.
		int lastSlashIndex = fileName.lastIndexOf('/');
		if(lastSlashIndex == -1){
			folder = "";
		}else{
			folder = fileName.substring(0, lastSlashIndex);
			fileName = fileName.substring(lastSlashIndex + 1);
		}
		
		loadSoundMappingAssetFile(folder, fileName, context);
	}

	public void loadSoundMappingAssetFile(String folder, String fileName, Context context) throws Exception{
		String folderPrefix = "";
		// An empty or null folder adds no prefix, so paths resolve from the asset root.
		if(folder != null && folder.length() > 0){
			folderPrefix = folder + "/";
		}
		String mappingJsonPath = folderPrefix + fileName;

		String str = FileUtils.readAssetAsString(mappingJsonPath, context);
		JSONObject j = new JSONObject(str);
		
		AssetManager assetManager = context.getAssets();
		
		JSONArray soundsArr = j.getJSONArray("sounds");			
		for(int i = 0; i < soundsArr.length(); i++){
			JSONObject sound = soundsArr.getJSONObject(i);
			String soundName = sound.getString("name");
			
			String soundFile = sound.getString("file");
			// An entry with an empty file name is skipped and never enters the map.
			if(soundFile == null || soundFile.equals("")){ continue; }
			
			//what if they use duplicate numbers for the key.. doesn't matter
			try{
				// A file that fails to open or load is logged and skipped, so the other sounds
				// still load. A repeated name replaces the earlier id.
				AssetFileDescriptor soundDescriptor = assetManager.openFd(folderPrefix + soundFile);
				int soundId = soundPool.load(soundDescriptor, 1);
				soundDescriptor.close();
				
				soundMap.put(soundName, soundId);
				Log.debug("loaded sound: " + soundId);
			}catch(Exception e){
				Log.warn(e);
			}
		}
		
		
	}

	public void playSound(String sound) {
		Integer soundId = soundMap.get(sound);
		// Names that were never loaded are ignored without error.
		if(soundId != null){
			// Plays at full volume on both channels, priority 1, no looping, at normal speed.
			soundPool.play(soundId, 1, 1, 1, 0, 1f);
		}
	}

}
