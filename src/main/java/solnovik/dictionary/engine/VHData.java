/*
 * Names the three native libraries and a default pid, loads the data library when the class is
 * initialized, and exposes static native calls that open, free and read a data source. Handles are
 * longs, and INVALID_HANDLE is defined as zero.
 */
package solnovik.dictionary.engine;

import android.util.Log;

public class VHData
{
	private static final String TAG = "VHData";
	public static final long INVALID_HANDLE = 0;
	public static final String DATA_ENGINE_NAME = "SolnovikDataEngineJNI";
	public static final String DIC_ENGINE_NAME = "SolnovikDicEngineJNI";
	public static final String SOUND_ENGINE_NAME = "SolnovikSoundEngineJNI";
	public static final String DATA_DEFAULT_PID = "SOLNOVIK DIC";
	static
	{
		// A load failure is only logged, so the class still initializes; any native call made
		// afterwards throws UnsatisfiedLinkError.
		try
		{
			System.loadLibrary(DATA_ENGINE_NAME);
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, "Could not load "+ DATA_ENGINE_NAME + " natives" + e);
		}
	}
	
	/**
	 * init takes a file name, a pid and password key bytes; read takes the handle, a start
	 * position and a length.
	 */
	public static native long init(String fname, String pid, byte[] passwordKey);
	public static native void free(long id);
	public static native byte[] read(long id, int startPos, int dataLen);
}
