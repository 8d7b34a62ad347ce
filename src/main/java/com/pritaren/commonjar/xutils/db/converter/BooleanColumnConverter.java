/*
 * Stores Boolean fields as INTEGER columns, true as 1 and false as 0; a null field and an SQL NULL
 * map to each other.
 */
package com.pritaren.commonjar.xutils.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritaren.commonjar.xutils.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {

	@Override
	public Boolean getFieldValue(Cursor cursor, int index) {
		// Any stored number other than 1, such as 2, reads back as false.
		return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
	}

	@Override
	public Boolean getFieldValue(final String fieldStringValue) {
		// A one-character string is true only if it is "1", so "0" or "t" give false. Longer text
		// goes through Boolean.valueOf, so "true" in any letter case is true and anything else is
		// false.
		return TextUtils.isEmpty(fieldStringValue) ? null : (fieldStringValue.length() == 1 ? "1"
				.equals(fieldStringValue) : Boolean.valueOf(fieldStringValue));
	}

	@Override
	public Object fieldValue2ColumnValue(Boolean fieldValue) {
		return fieldValue == null ? null : (fieldValue ? 1 : 0);
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}
}
