/*
 * Static bridge to a native handwriting recognition library, which is loaded when the class
 * initializes. init(Context) opens a packaged asset and hands its file descriptor, start offset
 * and length to the native init. setParam, recognize and free then act on that native state, and
 * HandleWriteView calls them in that order for each recognition pass. The int constants are
 * parameter ids, mode flags and language codes for setParam. Language codes put a region in the
 * top four bits and a language bit below it.
 */
package com.solnovik.engine.handwrite;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class HandleWriteDecoder {
	
	public static final int  iHCR_RECOGNITION_CONFIG_FLAG = 0xf000; // 普通模式的配置项可用范围

	/**
	 * Each sentence-mode value sets the 0x2000 mask bit plus a small number, so value &
	 * iHCR_RECOGNITION_SENT_MASK is non-zero for all three.
	 */
	public static final int iHCR_RECOGNITION_SENT_MASK = 0x2000; // 句子模式配置项掩码
	public static final int iHCR_RECOGNITION_SENT_LINE = 0x2001; // 换行模式配置项
	public static final int iHCR_RECOGNITION_SENT_FS = 0x2002; // 填充格（文本框模式）配置项
	public static final int iHCR_RECOGNITION_SENT_OVLP = 0x2003; // 重叠模式配置项

	/**
	 * In decimal, 0x18000 is 98304 and 0x2000 is 8192.
	 */
	public static final int iHCR_USERDICT_SIZE = 0x18000; // 用户词料缓冲区大小
	public static final int iHCR_USERWORD_SIZE = 0x2000; // 用户词汇缓冲区大小

	public static final int iHCR_RECOGNITION_DEFAULT = 0x01; // 系统当前缺省配置项
	public static final int iHCR_RECOGNITION_CURSIVE = 0x01; // 连笔模式配置项
	/**
	 * 0x01, 0x02, 0x04 and 0x08 occupy distinct bits, so a combination ORed together can be taken
	 * apart again bit by bit.
	 */
	public static final int iHCR_RECOGNITION_SLANT = 0x02; // 手写体倾斜配置项
	public static final int iHCR_RECOGNITION_DISORDERED = 0x04; // 无序模式配置项
	public static final int iHCR_RECOGNITION_ROTATION = 0x08; // 不区分文本行方向的配置项
	public static final int iHCR_RECOGNITION_CHAR = 0x1000; // 单字输入配置项

	public static final int iHCR_LANGUAGE_NONE = 0x00000000; // 未定义语言

	/**** 手写识别引擎 - Recognition的设置参数 ****/
	public static final int iHCR_PARAM_LANGUAGE = 0; // 识别当前需要的语言(SetParam函数)
	public static final int iHCR_PARAM_RECOGMODE = 1; // iHCR_RECOGNITION_CONFIG_FLAG(SetParam函数)
	public static final int iHCR_PARAM_RECOGMANNER = 2; // 识别结果模式设置
	public static final int iHCR_PARAM_MAXCANDNUM = 3; // 设置候选字最多个数

	public static final int iHCR_LANGUAGE_Symbols = 0x00000004; // 符号
	public static final int iHCR_LANGUAGE_Numerals = 0x00000008; // 数字

	public static final int iHCR_LANGUAGE_English_LowerCase = 0x00000001; // 英文小写
	public static final int iHCR_LANGUAGE_English_UpperCase = 0x00000002; // 英文大写
	/**
	 * English is the OR of the lower-case and upper-case bits: 0x1 | 0x2 = 0x3.
	 */
	public static final int iHCR_LANGUAGE_English = 0x00000003; // 英文大小写合并
	public static final int iHCR_LANGUAGE_Gestures = 0x00000010;

	/**
	 * Regions occupy bits 28 to 31, and a code's region is code & this mask, e.g. 0x80000200 &
	 * 0xf0000000 = 0x80000000.
	 */
	public static final int iHCR_LANGUAGE_REGION_Mask = 0xf0000000 /* REGION掩码 */;
	/**
	 * Values from 0x80000000 up do not fit a positive int, so these constants and the codes built
	 * from them are negative in Java. Widened to setParam's long parameter they sign-extend, e.g.
	 * 0x80000200 becomes -2147483136L.
	 */
	public static final int iHCR_LANGUAGE_REGION_EastAsian = 0x80000000 /* 东亚 */;
	public static final int iHCR_LANGUAGE_REGION_CentralAsian = 0x90000000 /* 中亚 */;
	public static final int iHCR_LANGUAGE_REGION_AncientAsian = 0xa0000000 /* 古代亚洲 */;
	public static final int iHCR_LANGUAGE_REGION_Other = 0xb0000000 /* 其它 */;

	public static final int iHCR_LANGUAGE_REGION_European = 0x10000000 /* 欧洲 */;
	public static final int iHCR_LANGUAGE_REGION_MiddleEastern = 0x30000000 /* 中东部 */;
	public static final int iHCR_LANGUAGE_REGION_African = 0x20000000 /* 非洲 */;
	public static final int iHCR_LANGUAGE_REGION_Philippine = 0x60000000 /* 菲律宾 */;
	public static final int iHCR_LANGUAGE_REGION_Indic = 0x50000000/* 印度 */;
	public static final int iHCR_LANGUAGE_REGION_SouthEastAsian = 0x70000000 /* 东南亚 */;
	public static final int iHCR_LANGUAGE_REGION_American = 0x40000000 /* 美洲 */;

	/**
	 * Each language code ORs a region with one bit, e.g. 0x80000000 | 0x200 = 0x80000200. Low bits
	 * repeat across regions (French is also 0x200, under European), so codes match only when both
	 * the region and the bit match.
	 */
	public static final int iHCR_LANGUAGE_Chinese_GB = (iHCR_LANGUAGE_REGION_EastAsian | 0x00000200) /*
																		 * 简体中文
																		 */;
	public static final int iHCR_LANGUAGE_Chinese_Big5 = (iHCR_LANGUAGE_REGION_EastAsian | 0x00000400) /*
																			 * 繁体中文
																			 */;
	public static final int iHCR_LANGUAGE_Chinese_Symbols = (iHCR_LANGUAGE_REGION_EastAsian | 0x00000800) /*
																			 * 中文附加符号
																			 */;
	public static final int iHCR_LANGUAGE_Chinese_GBK = (iHCR_LANGUAGE_REGION_EastAsian | 0x00000100) /* 中文GBK（CP936） */;

	public static final int iHCR_LANGUAGE_Japanese_Kanji = (iHCR_LANGUAGE_REGION_EastAsian | 0x00020000) /*
																			 * 日文汉字
																			 */;
	public static final int iHCR_LANGUAGE_Japanese_Katagana = (iHCR_LANGUAGE_REGION_EastAsian | 0x00010000) /*
																			 * 日文片假名
																			 */;
	public static final int iHCR_LANGUAGE_Japanese_Hiragana = (iHCR_LANGUAGE_REGION_EastAsian | 0x00008000) /*
																			 * 日文平假名
																			 */;

	public static final int iHCR_LANGUAGE_Hangul = (iHCR_LANGUAGE_REGION_EastAsian | 0x00004000) /*
																		 * 韩文
																		 */;

	public static final int iHCR_LANGUAGE_French = (iHCR_LANGUAGE_REGION_European | 0x00000200) /*
																			 * 法文
																			 */;
	public static final int iHCR_LANGUAGE_German = (iHCR_LANGUAGE_REGION_European | 0x00000100) /*
																			 * 德文
																			 */;
	public static final int iHCR_LANGUAGE_Italy = (iHCR_LANGUAGE_REGION_European | 0x00000400) /* 意大利文 */;
	public static final int iHCR_LANGUAGE_Spanish = (iHCR_LANGUAGE_REGION_European | 0x00000800) /*
																			 * 西班牙文
																			 */;
	public static final int iHCR_LANGUAGE_Portuguese = (iHCR_LANGUAGE_REGION_European | 0x00001000) /*
																				 * 葡萄牙文
																				 */;
	public static final int iHCR_LANGUAGE_Dutch = (iHCR_LANGUAGE_REGION_European | 0x00004000) /*
																		 * 荷兰文
																		 */;
	public static final int iHCR_LANGUAGE_Polish = (iHCR_LANGUAGE_REGION_European | 0x00002000) /*
																		 * 波兰文
																		 */;
	public static final int iHCR_LANGUAGE_Czech = (iHCR_LANGUAGE_REGION_European | 0x00008000) /*
																		 * 捷克文
																		 */;
	public static final int iHCR_LANGUAGE_Hungarian = (iHCR_LANGUAGE_REGION_European | 0x00010000) /*
																			 * 匈牙利文
																			 */;
	public static final int iHCR_LANGUAGE_Norwegian = (iHCR_LANGUAGE_REGION_European | 0x00100000) /*
																			 * 挪威
																			 */;
	public static final int iHCR_LANGUAGE_Swedish = (iHCR_LANGUAGE_REGION_European | 0x00200000) /*
																			 * 瑞典语
																			 */;
	public static final int iHCR_LANGUAGE_Danish = (iHCR_LANGUAGE_REGION_European | 0x00020000) /*
																			 * 丹麦语
																			 */;
	public static final int iHCR_LANGUAGE_Finnish = (iHCR_LANGUAGE_REGION_European | 0x00040000) /*
																			 * 芬兰语
																			 */;
	public static final int iHCR_LANGUAGE_Icelandic = (iHCR_LANGUAGE_REGION_European | 0x00080000) /*
																			 * 冰岛语
																			 */;
	public static final int iHCR_LANGUAGE_Turkish = (iHCR_LANGUAGE_REGION_European | 0x00400000) /*
																			 * 土耳其语
																			 */;
	public static final int iHCR_LANGUAGE_Russian = (iHCR_LANGUAGE_REGION_European | 0x00800000) /*
																			 * 俄文
																			 */;
	public static final int iHCR_LANGUAGE_Serbian = (iHCR_LANGUAGE_REGION_European | 0x01000000) /*
																			 * 塞尔维亚文
																			 */;

	public static final int iHCR_LANGUAGE_Macedonian = (iHCR_LANGUAGE_REGION_European | 0x04000000) /*
																				 * 马其顿语
																				 */;
	public static final int iHCR_LANGUAGE_Greek = (iHCR_LANGUAGE_REGION_European | 0x02000000) /*
																				 * 希腊文
																				 */;

	public static final int iHCR_LANGUAGE_Arabic = (iHCR_LANGUAGE_REGION_MiddleEastern | 0x00000100) /*
																				 * 阿拉伯文
																				 */;
	public static final int iHCR_LANGUAGE_Hebrew = (iHCR_LANGUAGE_REGION_MiddleEastern | 0x00000200) /*
																				 * 希伯来文
																				 */;

	public static final int iHCR_LANGUAGE_Thai = (iHCR_LANGUAGE_REGION_SouthEastAsian | 0x00000100) /*
																					 * 泰文
																					 */;
	public static final int iHCR_LANGUAGE_Vietnamese = (iHCR_LANGUAGE_REGION_SouthEastAsian | 0x00000200) /*
																						 * 越南文
																						 */;

	public static final int iHCR_ACTION_Recognition = 0; // 手写识别
	public static final int iHCR_ACTION_Trad2Simp = 1; // 繁简转换
	public static final int iHCR_ACTION_Simp2Trad = 2; // 简繁转换
	public static final int iHCR_ACTION_Homophone = 3; // 设置同音异字集合
	public static final int iHCR_ACTION_Adaptation = 4; // 设置手写习惯（汉字权重）
	public static final int iHCR_ACTION_Reset = 5; // 恢复缺省设置

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static boolean init(Context context) {
		// Any IOException, from opening the asset or from closing it, is printed and turned into a
		// false result.
		try {
			// openFd works only for assets stored uncompressed in the APK; for a compressed one it
			// throws here and init returns false.
			AssetFileDescriptor afd = context.getAssets().openFd("handwrite/aiwrite.mp3");
			try {
				// The asset lies inside the APK at an offset, so the native side is given the
				// offset and length along with the descriptor.
				return init (afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				// Closed in finally, on every path, once the native init returns or throws.
				afd.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	static {
		// A missing library is logged rather than thrown, so the class still loads, but each
		// native method then throws UnsatisfiedLinkError when called.
		try{
		System.loadLibrary("SolnovikHandleWriteJNI");
		} catch (UnsatisfiedLinkError ule) {
			Log.e("HandleWriteDecoder", "WARNING: Could not load SolnovikHandleWriteJNI natives");
		}
	}

	/**
	 * 
	 * 
	 * 设置识别参数
	 * 
	 * @param param
	 * @param value
	 * 
	 * @return
	 */
	public native static  boolean setParam(int param, long value);

	/**
	 * 
	 * 
	 * 识别
	 * 
	 * @param pPtList
	 * @return
	 */
	public native static  char[] recognize(int[] pPtList);

	/**
	 * 释放
	 */
	public native static void free();

	/**
	 * Private so that callers go through init(Context), which supplies the asset's descriptor,
	 * offset and length.
	 */
	private static native boolean init(FileDescriptor fd, long offset,
			long length);
}
