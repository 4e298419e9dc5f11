/*
 * A Serializable holder for one test result under an id. It has per-word stroke details and
 * optional right/wrong flags for each language.
 */
package com.garsavel.online_study.view.WordStudy;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** 
 * @function 测试结果数据集合
 *
 */

public class ScoreEntity implements Serializable{

	/**
	 * A fixed id lets stored instances still be read after compatible changes to the class.
	 */
	private static final long serialVersionUID = 7905003107300588592L;
	public String mId;
	public List<Map<String, Map<String, List<Integer>>>> scoreList;//<单词,<中/英, <对错，笔画数>>>  
	public Map<String,List<Boolean>> rightScoreMap;//<中/英,<对错>>
	
	public ScoreEntity() {
		
	}
	/**
	 * This constructor leaves rightScoreMap null.
	 */
	public ScoreEntity(String mId,List<Map<String, Map<String, List<Integer>>>> scoreList) {
		this.mId = mId;
		this.scoreList = scoreList;
	}
	public ScoreEntity(String mId,List<Map<String, Map<String, List<Integer>>>> scoreList,
			Map<String,List<Boolean>> rightScoreMap) {
		this.mId = mId;
		this.scoreList = scoreList;
		this.rightScoreMap = rightScoreMap;
	}
}
