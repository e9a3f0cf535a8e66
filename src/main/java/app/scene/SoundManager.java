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

/**
 * Plays named sound clips from the "3DSounds" entry of a config map. The SoundPool sample ID of
 * entry i is taken to be i + 1.
 */
public class SoundManager  implements FunctionCall{
	/*
	 * This class simply plays attached sound bites.
	 */
	private SoundPool soundPool;
	private AudioGroup sounds;
	private HashMap<Integer, Boolean> loadedSounds = null;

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
		List<DictEntry>  localSounds = sounds.getEntries();
		for (int i=0;i<localSounds.size();i++){
			DictEntry de = localSounds.get(i);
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
	
	public void release(){
		this.sounds = null;
		if (soundPool!=null){
			soundPool.release();
		}
		soundPool = null ;
		context = null;
		loadedSounds = null;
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
	   	 					// The sample ID is rebuilt as idx + 1, the reverse of the sampleId - 1
	   	 					// key stored by the listener.
	   	 					this.soundPool.play(idx+1, 1, 1, 0, 0, 1f);
	   	 				}
	   	 			}
	   	 		}
			}
		}
    }

	public void load(HashMap<String, Object> config) {
		if (config!=null){
	   	  final AudioGroup sounds = (AudioGroup)config.get("3DSounds");
	   	  if (sounds!=null){
	   		  final List<DictEntry> entries = sounds.getEntries();
	   		  if (entries!=null){
	   			  this.sounds = sounds;
	   			  if(loadedSounds == null){
	   				  loadedSounds = new HashMap<Integer, Boolean>();
	   			  }
	   			  if(soundPool==null){
	                  // Created once, with max streams set to the entry count. Later load calls
	                  // reuse this pool.
	                  soundPool = new SoundPool(entries.size(), AudioManager.STREAM_SYSTEM, 0);
	                  soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	                	  @Override
	                	  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	                		  if (status==0 && loadedSounds!=null){
	                			  // Stored under sampleId - 1 so the key matches the entry index
	                			  // that play looks up.
	                			  loadedSounds.put(sampleId-1, Boolean.TRUE);
	                		  }
	                	  }
	                  });
	   			  }
	   			  this.ready = true;
		   		  // Loading runs off the caller's thread. Until callbacks arrive, play returns
		   		  // without sound.
		   		  Thread soundsThread =  new Thread(new Runnable() {
		   			  @Override
		   			  public void run() {
		   				  for (int i=0;i<entries.size();i++){
		   					  // skip loading if the pool has been released meanwhile
		   					  if (soundPool!=null){
		   						  String sound = entries.get(i).getValue();
		   						  if (!TextUtils.isEmpty(sound)){
		   							soundPool.load(sound, 1);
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
