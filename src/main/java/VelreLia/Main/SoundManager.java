/*
 * Plays short audio clips through one shared SoundPool, with all state held in static fields, so
 * the instance from getInstance carries nothing of its own. initSounds must run first: it creates
 * the pool, the two maps and the AudioManager that every other method uses. addSound and
 * playSoundi work on samples registered under caller-chosen indices, and stopSound stops the
 * stream last started for an index. PlaySound instead loads a file on demand into a single slot.
 * cleanup releases the pool, so initSounds has to be called again before anything else plays.
 */
package VelreLia.Main;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	private static SoundManager _instance;

	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static HashMap<Integer, Integer> mStreamMap;
	private static AudioManager mAudioManager;
	private static Context mContext;

	private SoundManager() {

	}

	public static synchronized SoundManager getInstance() {
		if (_instance == null)
			_instance = new SoundManager();
		return _instance;
	}

	public static void initSounds(Context theContext) {
		mContext = theContext;
		// Up to 4 streams can play at once on the music stream; the last argument is the
		// sample-rate quality.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mStreamMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void addSound(int Index, String fn) {
		// Maps the caller's index to the sample ID that load returns; reusing an index replaces
		// the mapping without unloading the old sample.
		mSoundPoolMap.put(Index, mSoundPool.load(Global.sdAppPath + "/Sound Files/" + fn, 1));
	}

	public static void playSoundi(int index, int loop) {
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Scales the music volume to 0..1 for play, e.g. level 7 of a maximum 15 gives about
		// 0.467.
		streamVolume = streamVolume
				/ mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The stream played is kept, as stopSound needs it rather than the sample.
		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume,
				1, loop, 1f));
	}
	
	static private int SoundIndex = -1;
	
	private static String lastFn = "";
	
	/**
	 * A name without "/" is taken from the Sound Files folder. playCount is the play count: play() gets
	 * playCount - 1, so 1 plays once and 0 passes -1, which loops forever.
	 */
	static void PlaySound(String fn, int playCount) {
		if (!lastFn.equals(fn)) {
			// Unloads the previous PlaySound sample before loading its replacement, so this path
			// keeps one sample at a time; -1 means none has been loaded yet.
			if (SoundIndex > -1) 
				mSoundPool.unload(SoundIndex);
			if (fn.indexOf("/") < 0)
				fn = Global.sdAppPath + "/Sound Files/" + fn;
			SoundIndex = mSoundPool.load(fn, 1);
		}
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int streamId = 0;
		int n = 0;
		// the sample may still be loading, so wait and retry up to 20 times
		while (streamId == 0 && n < 20) {
			// The sleep comes before every attempt, so even a ready sample starts only after 100
			// ms, and a sample that never loads gives up after about 2 seconds.
			Global.Sleep(100);
			streamId = mSoundPool.play(SoundIndex, streamVolume, streamVolume, 1, playCount - 1, 1f); 
			n++;
		}
	}

	public static void stopSound(int index) {
		if (mSoundPool != null && mStreamMap.get(index) != null)
			mSoundPool.stop(mStreamMap.get(index));
	}
	
	public static void cleanup() {
		try {
			if (mSoundPool != null)
				mSoundPool.release();
			// Nulled so stopSound's check skips the released pool; any exception during teardown
			// is swallowed.
			mSoundPool = null;
			if (mSoundPoolMap != null)
				mSoundPoolMap.clear();
			if (mAudioManager != null)
				mAudioManager.unloadSoundEffects();
			_instance = null;
			
		} catch (Exception e) {
			
		}
	}

	public static void loadSounds() {

	}

}
