/*
 * Static interface to a native dictionary library. Initializing the class loads the library and
 * creates a DataInfo. init2 is the entry point: it runs native init, fetches the data info string
 * and parses it into mDataInfo. getLangType and getDataType then read the parsed values, and they
 * return 0 until a parse succeeds. Lookup, fuzzy search, attribute and picture calls go straight
 * to native code.
 */
package solnovik.dictionary.engine;

import android.util.Log;

public class VHDic
{	
	private static final String TAG = "VHDic";
	
	static
	{
		try
		{
		    System.loadLibrary(VHData.DIC_ENGINE_NAME);
		}
		catch (UnsatisfiedLinkError e)
		{
		    Log.e(TAG, "Could not load " + VHData.DIC_ENGINE_NAME + " natives" + e);
		}
		// Created even when the library fails to load, so the getters never see a null mDataInfo.
		mDataInfo = new DataInfo();
	}
	
	/**
	 * init is private, so callers use init2, which also refreshes mDataInfo.
	 */
	private static native int init(String fname);
	private static DataInfo mDataInfo;
	public static native void free();
	public static native String getDataInfo();
	public static native long getIndexByInput(String input, int inputtype);
	public static native char[] getWordByIndex(long index);
	public static native char[] getWordByIndexAndOffset(long index, long offset);
	public static native long getRealIndexByIndexAndOffset(long index, long tickedStatic);
	public static native boolean fuzzySearchReady(String inputstring);
	public static native long fuzzySearchNext();
	public static native long fuzzySearchPrev();
	public static native long getWordCount();
	public static native char[] getExplainByIndex(long index);
	public static native char[] getExampleText(long exampleindex);
	public static native byte[] getPicData(long picindex);
	public static native boolean isExactMatchWord(char[] inputstring, char[] wordstring);
	public static native char[] getAttrText(int attrIndex, long subattrIndex);
	public static native long[] getAttrsByIndex(long index);
	public static native boolean hasSubAttr(int attrIndex);
	public static native char[] getIntroText();
	
    static class DataInfo
    {
    	public String id;
    	public String version;
    	public int FileSize;
    	public int SubFileNum;
    	public String CreateTime;
    	public int CodeType;
    	public int LangType;
    	public int DataType;
    	public boolean Inited = false;
    	/**
    	 * Expects at least eight pipe-separated fields. Index 6 is the data type and index 7 the
    	 * language type, not the order the fields are declared in. For example "A|1|100|2|t|0|5|3"
    	 * gives DataType 5 and LangType 3. Fewer fields throw ArrayIndexOutOfBoundsException, and
    	 * a non-numeric field throws NumberFormatException.
    	 */
    	public void parse(String retdatainfo)
    	{
    		// Cleared first, so a null string or a thrown exception leaves Inited false and the
    		// getters return 0, while values from an earlier parse stay in the fields.
    		Inited = false;
    		if(retdatainfo != null)
    		{
    			// split takes a regular expression, so the pipe is escaped; an unescaped "|" would
    			// split between every character.
    			String splitchars = "\\|";
       			String[] splits = retdatainfo.split(splitchars);
       			id = splits[0];
       			version = splits[1];
       			FileSize = Integer.parseInt(splits[2]);
       			SubFileNum = Integer.parseInt(splits[3]);
       			CreateTime = splits[4];
       			CodeType = Integer.parseInt(splits[5]);
       			DataType = Integer.parseInt(splits[6]);
       			LangType = Integer.parseInt(splits[7]);
       			Inited = true;
    		}
    	}
    }

    /**
     * Returns 0 until parse has succeeded.
     */
    public static int getLangType()
    {
    	if(mDataInfo.Inited == true)
    	{
    		return mDataInfo.LangType;
    	}
    	return 0;
    }
    
    public static int getDataType()
    {
    	if(mDataInfo.Inited == true)
    	{
    		return mDataInfo.DataType;
    	}
    	return 0;
    }

    public static int init2(String fname)
    {
    	// The info string is fetched whatever init returns; a null string leaves Inited false, and
    	// init's result is passed back unchanged.
    	int retval = init(fname);
    	String retdatainfo = getDataInfo();
    	mDataInfo.parse(retdatainfo);
    	return retval;
    }
}
