/*
 * Accepts book files by the end of their name, optionally narrowed by school level.
 */
package com.garsavel.online_study.util;

import java.io.File;
import java.io.FilenameFilter;

public class BookFileFiter implements FilenameFilter{

	// 文件类型，比如book.JXW，book为书名，JXW为文件后缀
	private String type;
	private String grade = null;

	public BookFileFiter(String type, String grade) {
		this.type = type;
		this.grade = grade;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		boolean ret = false;
		if(grade == null)
		{
			ret = name.endsWith(type) || name.endsWith("JXW") || name.endsWith("JXWX") || name.toLowerCase().endsWith("ptb");
		}
		else
		{
			// A name counts as middle or high school if it contains any of these markers. 中学 keeps
			// only such names and 小学 keeps only the others, while any other grade applies just the
			// suffix test. For example, 语文七年级上.JXW passes for 中学 and fails for 小学. The JXW
			// suffixes are case-sensitive; ptb is not.
			boolean highSchool = (name.contains("初中") || name.contains("高中") || name.contains("七年级") || name.contains("八年级") || name.contains("九年级")
					|| name.contains("7年级") || name.contains("8年级") || name.contains("9年级"));
			
			if(this.grade.equals("中学"))
			{
				ret = name.endsWith(type) || name.endsWith("JXW") || name.endsWith("JXWX") || name.toLowerCase().endsWith("ptb");
				ret = ret && highSchool;
			}
			else if(this.grade.equals("小学"))
			{
				ret = name.endsWith(type) || name.endsWith("JXW") || name.endsWith("JXWX") || name.toLowerCase().endsWith("ptb");
				ret = ret && !highSchool;
			}
			else
			{
				ret = name.endsWith(type) || name.endsWith("JXW") || name.endsWith("JXWX") || name.toLowerCase().endsWith("ptb"); 
			}
		}
		return ret;
	}
}
