/*
 * Converts one field type to and from its database form: it reads from a cursor column or from
 * text, writes a column value and names the SQL column type.
 */
package com.pritaren.commonjar.xutils.db.converter;

import android.database.Cursor;

import com.pritaren.commonjar.xutils.db.sqlite.ColumnDbType;

/**
 * 列转换器
 */
public interface ColumnConverter<T> {

	T getFieldValue(final Cursor cursor, int index);

	T getFieldValue(final String fieldStringValue);

	Object fieldValue2ColumnValue(final T fieldValue);

	ColumnDbType getColumnDbType();
}
