/*
 * A mutable holder for one word's data: its spelling, sound, phonetic mark, meaning, example,
 * cnyuyin and sound path. The fields are public and also have getters and setters.
 * ScoreReordAdapter matches rows on word and shows explain and soundmark.
 */
package com.garsavel.online_study.view.WordStudy;

/** 
 * @function 单词实体
 *
 */

public class WordEntity {
	public String word;
	public String sound;
	public String soundmark;
	public String explain;
	public String cnyuyin;
	public String example;
	public String soundpath;

	/**
	 * The arguments come in a different order from the fields: example comes before cnyuyin, so
	 * callers must pass them in this order.
	 */
	public WordEntity(String word, String sound, String soundmark,
			String explain, String example, String cnyuyin, String soundpath) {
		super();
		this.word = word;
		this.sound = sound;
		this.soundmark = soundmark;
		this.explain = explain;
		this.example = example;
		this.cnyuyin = cnyuyin;
		this.soundpath = soundpath;
	}
	/**
	 * Every field stays null until it is set.
	 */
	public WordEntity() {
		
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getSoundmark() {
		return soundmark;
	}

	public void setSoundmark(String soundmark) {
		this.soundmark = soundmark;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
	
	public void setCnyuyin(String cnyuyin) {
		this.cnyuyin = cnyuyin;
	}

	public String getCnyuyin() {
		return cnyuyin;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public String getSoundpath() {
		return soundpath;
	}

	public void setSoundpath(String soundpath) {
		this.soundpath = soundpath;
	}

	@Override
	public String toString() {
		return "WordEntity [word=" + word + ", sound=" + sound
				+ ", soundmark=" + soundmark + ", explain=" + explain
				+ ",cnyuyin=" + cnyuyin + ",example=" + example
				+ ", soundpath=" + soundpath + "]";
	}
}
