/*
 * Stores Character fields as INTEGER columns holding the character code; a null field and an SQL
 * NULL map to each other.
 */
package com.pritaren.commonjar.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritaren.commonjar.xutils.db.sqlite.ColumnDbType;

public class CharColumnConverter implements ColumnConverter<Character> {

	@Override
	public Character getFieldValue(Cursor cursor, int index) {
		// The int is narrowed to char, so only its low 16 bits count.
		return cursor.isNull(index) ? null : (char) cursor.getInt(index);
	}

	@Override
	public Character getFieldValue(final String fieldStringValue) {
		// Only the first character of the text is used, so "abc" gives 'a'.
		return TextUtils.isEmpty(fieldStringValue) ? null : fieldStringValue
				.charAt(0);
	}

	@Override
	public Object fieldValue2ColumnValue(Character fieldValue) {
		return fieldValue == null ? null : (int) fieldValue;
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}
}
