/*
 * Generic parser that turns one ExerciseItem into a result of type T.
 */
package com.garsavel.online_study.model;

import com.garsavel.online_study.util.ExerciseItem;

public interface IXMLContentParse<T> {
	T parse(ExerciseItem item);
}
