package app.scene;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import app.script.ScriptValue;
import app.touch.AudioGroup;
import app.touch.DictEntry;
import app.validation.FunctionCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays named sound clips from the "3DSounds" entry of a config map. The SoundPool sample ID of
 * each entry is recorded when that entry is loaded.
 */
public class SoundManager  implements FunctionCall{
	/*
	 * This class simply plays attached sound bites.
	 */
	private SoundPool soundPool;
	private AudioGroup sounds;
	private HashMap<Integer, Boolean> loadedSounds = null;
	// SoundPool sample ID of each loaded entry, keyed by entry index.
	private ConcurrentHashMap<Integer, Integer> sampleIds = null;

	private boolean ready = false;
	private Context context;

	public SoundManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns the first entry whose key matches, so a duplicate key can only reach its first
	 * entry. Returns -1 when none matches.
	 */
	private int indexOfSound(String sound) {
		List<DictEntry>  entries = sounds.getEntries();
		for (int i=0;i<entries.size();i++){
			DictEntry de = entries.get(i);
			if (de.getKey().equals(sound)){
				return i;
			}
		}
		return -1;
	}
	@Override
	public ScriptValue call(String name, ScriptValue... args) {
		// "paly" is handled the same as "play". Only args[0] is read. Any other name returns null.
		if ("play".equals(name)){
        	play(args[0].stringValue);
        }else if ("paly".equals(name)){
        	play(args[0].stringValue);
        }
		return null;
	}
	
	public synchronized void release(){
		this.sounds = null;
		if (soundPool!=null){
			soundPool.release();
		}
		soundPool = null ;
		context = null;
		loadedSounds = null;
		sampleIds = null;
		ready = false;
		
	}

	public void play(String sound) {
		if (!TextUtils.isEmpty(sound) && this.sounds!=null && hasLoadedSounds()){
			AudioManager g_oManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = g_oManager.getRingerMode();
			// Sound plays only in normal ringer mode. Silent and vibrate mute it.
			if (ringerMode!= AudioManager.RINGER_MODE_SILENT && ringerMode!= AudioManager.RINGER_MODE_VIBRATE){
	   	 		if (this.soundPool!=null && loadedSounds!=null && loadedSounds.size()>0) {
	   	 			int idx = indexOfSound(sound);
	   	 			if (idx>=0){
	   	 				// Keys are entry indices. An entry has no key until its load-complete
	   	 				// callback succeeds.
	   	 				Object oLoaded = loadedSounds.get(idx);
	   	 				if (oLoaded!=null && oLoaded.equals(Boolean.TRUE)){
	   	 					// The sample ID is the one recorded when the entry was loaded.
	   	 					ConcurrentHashMap<Integer, Integer> ids = sampleIds;
	   	 					Integer sampleId = ids!=null ? ids.get(idx) : null;
	   	 					if (sampleId!=null){
	   	 						this.soundPool.play(sampleId, 1, 1, 0, 0, 1f);
	   	 					}
	   	 				}
	   	 			}
	   	 		}
			}
		}
    }

	public synchronized void load(HashMap<String, Object> config) {
		if (config!=null){
	   	  final AudioGroup sounds = (AudioGroup)config.get("3DSounds");
	   	  if (sounds!=null){
	   		  final List<DictEntry> entries = sounds.getEntries();
	   		  if (entries!=null){
	   			  this.sounds = sounds;
	   			  loadedSounds = new HashMap<Integer, Boolean>();
	   			  sampleIds = new ConcurrentHashMap<Integer, Integer>();
	   			  if(soundPool!=null){
	   				  soundPool.release();
	   				  soundPool = null;
	   			  }
	   			  if(soundPool==null){
	                  // Created on each load call, with max streams set to the entry count, so
	                  // sample IDs of an earlier config do not mix in.
	                  soundPool = new SoundPool(entries.size(), AudioManager.STREAM_SYSTEM, 0);
	                  soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	                	  @Override
	                	  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	                		  synchronized (SoundManager.this){
	                			  if (status==0 && loadedSounds!=null && sampleIds!=null && soundPool==SoundManager.this.soundPool){
	                				  // Stored under the index of the entry the sample ID was loaded
	                				  // for, so the key matches the entry index that play looks up.
	                				  for (Map.Entry<Integer, Integer> e : sampleIds.entrySet()){
	                					  if (e.getValue()==sampleId){
	                						  loadedSounds.put(e.getKey(), Boolean.TRUE);
	                					  }
	                				  }
	                			  }
	                		  }
	                	  }
	                  });
	   			  }
	   			  this.ready = true;
		   		  // Loading runs off the caller's thread. Until callbacks arrive, play returns
		   		  // without sound.
		   		  final SoundPool pool = soundPool;
		   		  Thread soundsThread =  new Thread(new Runnable() {
		   			  @Override
		   			  public void run() {
		   				  for (int i=0;i<entries.size();i++){
		   					  // skip loading if the pool has been released or replaced meanwhile
		   					  synchronized (SoundManager.this){
		   					  if (soundPool!=null && soundPool==pool){
		   						  String sound = entries.get(i).getPath();
		   						  if (!TextUtils.isEmpty(sound)){
		   							sampleIds.put(i, pool.load(sound, 1));
		   						  }
		   					  }
		   					  }
		   				  }
		   			  }
		   		  });
		   		  soundsThread.start();
	   		  }
	   	  }
		}
	}
	
	public boolean hasLoadedSounds(){
		return loadedSounds!=null && loadedSounds.size()>0;
	}


}
