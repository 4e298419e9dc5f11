/*
 * Static file helpers: copying one file, guessing a text file's charset and byte-order-mark length
 * from its first 1024 bytes, collecting files whose names end in a suffix, deleting a tree, and
 * finding a removable storage mount by two routes. The methods share no state. The two charset
 * detectors use the same byte scan and differ only in that the XML variant first hands the buffer
 * to CacheDataProcessor.xorXmlData. Most failures print a stack trace and return false, null, an
 * empty string or the default result instead of throwing.
 */
package com.garsavel.online_study.util;

import android.annotation.TargetApi;
import android.os.Environment;
import android.os.UserHandle;

import com.garsavel.online_study.service.CacheDataProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/*
	 * 拷贝文件 参数: from - 要复制的文件; to - 目的文件; overwrite - 如果目的文件存在是否覆盖;
	 * 返回值: true - 复制成功; false - 复制失败;
	 */
	public static boolean copyFile(File fromFile, File toFile, boolean overwrite) {
		// Returns false without touching the target when the source is missing, is not a regular
		// file, or is unreadable, or when the target exists and overwrite is false.
		if (!fromFile.exists())
			return false;

		if (!fromFile.isFile())
			return false;

		if (!fromFile.canRead())
			return false;

		// 目标文件的上级目录不存在，先创建上级目录;
		if (!toFile.getParentFile().exists())
			toFile.getParentFile().mkdirs();

		if (toFile.exists() && !overwrite)
			return false;
		if (toFile.exists() && overwrite) {
			toFile.delete();
		}

		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			// The loop ends when read returns -1 at end of input, so an empty source still
			// produces an empty target and true.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 获取xml文件的编码，同时返回当前占用几个字节，也就实际文本数据的起始位置 参数 ：file xml文件, 转换后的文件为UTF-8编码
	 * 返回值：0 - 编码和起始位置, 取值string[0],"UTF-8,GBK,UTF-16LE,UTF-16BE" 1 - 文本起始位置,
	 * 取值string[1],"0-不占用字节,2-占用2个字节,3-占用3个字节"
	 * */
	public static String[] getCharset(File file) {
		// Defaults are GBK with no BOM; they are returned unchanged when the file can't be read or
		// nothing below proves otherwise.
		String charset = "GBK";
		String bom_size = "0";
		// The four spare bytes keep the look-ahead inside the array: from loc 1023 a three-byte
		// check reads index 1025. Slots a short read leaves unfilled stay zero, which scans as
		// ASCII, and an empty file reads -1 and keeps the defaults.
		byte[] first3bytes = new byte[1024 + 4];
		boolean checked = false;
		int read_size = -1;

		try {
			FileInputStream fis = new FileInputStream(file);
			read_size = fis.read(first3bytes, 0, 1024);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			read_size = -1;
		}

		if (read_size == -1) {
			checked = false;
		} else {
			checked = true;
		}

		// A byte-order mark decides outright: FF FE is UTF-16LE, FE FF is UTF-16BE and EF BB BF is
		// UTF-8. bom_size tells callers how many leading bytes to skip.
		if (checked) {
			// 判断UTF-16,UTF-16BE，此类不指定分析的数据量
			if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFE) {
				charset = "UTF-16LE";
				bom_size = "2";// 占2字节
			} else if (first3bytes[0] == (byte) 0xFE
					&& first3bytes[1] == (byte) 0xFF) {
				charset = "UTF-16BE";
				bom_size = "2";// 占2字节
			} else if (first3bytes[0] == (byte) 0xEF
					&& first3bytes[1] == (byte) 0xBB
					&& first3bytes[2] == (byte) 0xBF) {
				charset = "UTF-8";
				bom_size = "3";// 占3字节
			} else {
				// Without a BOM, the result switches to UTF-8 only on a complete three-byte
				// sequence (a lead byte E0–EF followed by two bytes 80–BF); valid two-byte pairs
				// are stepped over and decide nothing. E4 B8 AD gives UTF-8, while C3 A9 followed
				// only by ASCII stays GBK.
				int loc = 0;

				// 判断是否UTF-8，只需前1024字节
				while (loc < 1024) {
					int i = byte2UnsignedInt(first3bytes[loc]);

					// A byte of F0 or above, or a lone 80–BF byte, ends the scan with the answer
					// left at GBK.
					if (i >= 0xF0) {
						break;
					}
					if (0x80 <= i && i <= 0xBF) // 单独出现BF以下的，也算是GBK
						break;

					if (0xC0 <= i && i <= 0xDF) {
						loc++;
						// 判断是否为合法的UTF8字符 范围在80—BF
						i = byte2UnsignedInt(first3bytes[loc]);
						// 双字节 (0xC0 - 0xDF) (0x80 - 0xBF),也可能在GB编码内
						if (i < 0x80 || i > 0xBF)
							break;

					} else if (0xE0 <= i && i <= 0xEF) {// also possiblely GBK
						// Reaching a three-byte lead ends the scan whether or not the sequence
						// completes, so only the first such lead is examined.
						loc++;
						// 判断是否为合法的UTF8字符 范围在80—BF
						i = byte2UnsignedInt(first3bytes[loc]);
						if (0x80 <= i && i <= 0xBF) {
							loc++;
							i = byte2UnsignedInt(first3bytes[loc]);
							if (0x80 <= i && i <= 0xBF) // 三字节 (0xE0 - 0xEF)
								// (0x80 -
								// 0xBF),也可能在GB编码内
								charset = "UTF-8";

						}

						break;

					}

					loc++;
				}

			}
		}

		String[] result = new String[2];
		result[0] = charset;
		result[1] = bom_size;

		return result;
	}

	/**
	 * 获取xml文件的编码，同时返回当前占用几个字节，也就实际文本数据的起始位置
	 * 参数 ：file xml文件, 转换后的文件为UTF-8编码
	 * 返回值：0 - 编码和起始位置, 取值string[0],"UTF-8,GBK,UTF-16LE,UTF-16BE"
	 *        1 - 文本起始位置, 取值string[1],"0-不占用字节,2-占用2个字节,3-占用3个字节"
	 * */
	public static String[] getCrXmlCharset(File file){
		String charset = "GBK";
		String bom_size = "0";
		byte[] first3bytes = new byte[1024 + 4];
		boolean checked = false;
		int read_size = -1;
		
		try {
			FileInputStream fis = new FileInputStream(file);
			read_size = fis.read(first3bytes, 0, 1024);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			read_size = -1;
		}
		
		if (read_size == -1) {
			checked = false;
		} else {
			checked = true;
		}
		
		// Runs the same detection as getCharset, but the whole buffer, zero padding included,
		// first goes through CacheDataProcessor.xorXmlData, so the tests below see what that call
		// leaves in the array rather than the raw file bytes.
		if (checked) {
			//解析Xml的协议头 
			CacheDataProcessor.xorXmlData(first3bytes, 0 , first3bytes.length);
			
			//判断UTF-16,UTF-16BE，此类不指定分析的数据量
			if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFE) {
				charset = "UTF-16LE";
				bom_size = "2";// 占2字节
			} else if (first3bytes[0] == (byte) 0xFE
					&& first3bytes[1] == (byte) 0xFF) {
				charset = "UTF-16BE";
				bom_size = "2";// 占2字节
			} else if (first3bytes[0] == (byte) 0xEF
					&& first3bytes[1] == (byte) 0xBB
					&& first3bytes[2] == (byte) 0xBF) {
				charset = "UTF-8";
				bom_size = "3";// 占3字节
			} else {
				int loc = 0;
				
				// 判断是否UTF-8，只需前1024字节
				while (loc < 1024) {
					int i = byte2UnsignedInt(first3bytes[loc]);
					
					if (i >= 0xF0) {
						break;
					}
					if (0x80 <= i && i <= 0xBF) // 单独出现BF以下的，也算是GBK
						break;
					
					if (0xC0 <= i && i <= 0xDF) {
						loc++;
						// 判断是否为合法的UTF8字符 范围在80—BF
						i = byte2UnsignedInt(first3bytes[loc]);
						// 双字节 (0xC0 - 0xDF) (0x80 - 0xBF),也可能在GB编码内
						if (i < 0x80 || i > 0xBF)
							break;
						
					} else if (0xE0 <= i && i <= 0xEF) {// also possiblely GBK
						loc++;
						// 判断是否为合法的UTF8字符 范围在80—BF
						i = byte2UnsignedInt(first3bytes[loc]);
						if (0x80 <= i && i <= 0xBF) {
							loc++;
							i = byte2UnsignedInt(first3bytes[loc]);
							if (0x80 <= i && i <= 0xBF) // 三字节 (0xE0 - 0xEF)
								// (0x80 -
								// 0xBF),也可能在GB编码内
								charset = "UTF-8";
							
						}
						
						break;
						
					}
					
					loc++;
				}
				
			}
		}
		
		String[] result = new String[2];
		result[0] = charset;
		result[1] = bom_size;
		
		return result;
	}
	
	/**
	 * Maps a signed byte to 0–255: (byte) 0xEF is -17, and -17 + 256 = 239.
	 */
	private static int byte2UnsignedInt(byte data) {
		int i;
		i = data;
		if (i < 0)
			i = i + 256;
		return i;
	}

	/**
	 * Adds the canonical path of each file whose path ends with filename, compared
	 * case-insensitively, so filename can be a bare extension such as .xml. It descends only when
	 * checkchild is true and skips directories whose path contains "/.".
	 */
	private static void findFiles(List<String> s, String path, String filename,
			boolean checkchild) {
		File f = new File(path);
		File[] f1 = f.listFiles();
		for (int i = 0; i < f1.length; i++) {
			File f2 = f1[i];
			// A path shorter than the suffix ends the call for this directory, so its later
			// entries are not checked.
			if (f2.getPath().length() - filename.length() < 0) {
				return;
			}

			if (f2.isFile()) {
				if (f2
						.getPath()
						.substring(f2.getPath().length() - filename.length())
						.toLowerCase().equals(filename.toLowerCase())) {
					try {
						s.add(f2.getCanonicalPath());
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
			} else if (f2.isDirectory()) {
				if (checkchild && f2.getPath().indexOf("/.") == -1)
					findFiles(s, f2.getPath(), filename, true);
			}
		}
	}

	public static List<String> findFiles(String path, String fileexname,
			boolean checkchild) {
		List<String> files = new ArrayList<String>();
		findFiles(files, path, fileexname, checkchild);
		return files;
	}

	/**
	 * Deletes depth first because File.delete removes only empty directories. A failure doesn't
	 * stop the walk; it only turns the result false. Null or a path that doesn't exist returns
	 * false.
	 */
	public static boolean deleteFile(File file) {
		if (file == null) {
			return false;
		}

		if (!file.exists()) {
			return false;
		}

		boolean ret = true;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (!deleteFile(f)) {
					ret = false;
				}
			}
		}

		if (!file.delete()) {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Reaches the hidden Environment$UserEnvironment class by reflection and builds one for the
	 * caller's user id. It returns the path of the first external directory the platform reports
	 * as removable, or "" when none is removable or any reflective step throws.
	 */
	@TargetApi(21)
	public static String getPhysicalExternalFilePathAboveM(){
		 try {
			 String strPath = "";
	         Class<?> classType = Class.forName("android.os.Environment$UserEnvironment");
	         Method getExternalDirsMethod = classType.getDeclaredMethod("getExternalDirs");
	         getExternalDirsMethod.setAccessible(true);

	         Class<?> classType1 = Class.forName("android.os.UserHandle");
	         Method myUserIdMethod = classType1.getDeclaredMethod("myUserId");
	         myUserIdMethod.setAccessible(true);
	         // myUserId is static, so the object passed to invoke is ignored.
	         int myUserId = (Integer) myUserIdMethod.invoke(UserHandle.class);

	         Object objUserEnvironment = classType.getDeclaredConstructor(int.class)
	                 .newInstance(myUserId);
	         File[] files = (File[]) getExternalDirsMethod.invoke(objUserEnvironment);
	         
	         for (int i = 0; i < files.length; i++) {
				if(Environment.isExternalStorageRemovable(files[i])){
					strPath = files[i].getPath();
					return strPath;
				}
			}
	         
	     } catch (Exception e) {
	         e.printStackTrace();
	     }
		
		return "";
	}
	
	/**
	 * Scans the output of the mount command for a secondary storage mount. A line must mention
	 * fat, fuse or storage and none of the excluded words; its second space-separated field is
	 * taken as the mount point. Returns the first match, or null when none matches or the command
	 * fails.
	 */
	public static String getSDCardPath() {
		String sdCardPath = null;
		try {
			BufferedReader bufferedReader = null;
			Process process = Runtime.getRuntime().exec("mount");
			InputStream inputStream = process.getInputStream();
			bufferedReader = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains("fat") || line.contains("fuse") || line.contains("storage")) {
					if (line.contains("secure") || line.contains("oem") || line.contains("asec")
							|| line.contains("firmware") || line.contains("shell") || line.contains("obb")
							|| line.contains("private") || line.contains("legacy") || line.contains("data") || line.contains("Data"))
						continue;

					String columns[] = line.split(" ");
					if (1 < columns.length) {
						String sdCard = columns[1];
						// A mount point contained in the primary root's path is rejected: with a
						// root of /storage/emulated/0, /storage/emulated fails and
						// /storage/sdcard1 passes.
						if (!Environment.getExternalStorageDirectory().getAbsolutePath().contains(sdCard)) {
							File mountFile = new File(sdCard);
							if (mountFile.isDirectory()) {
								sdCardPath = sdCard;
								break;
							}
						}
					}
				}
			}
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdCardPath;
	}

	/**
	 * Any exception, such as from a null path, yields false.
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
