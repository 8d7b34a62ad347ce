/*
 * Runs both converters both ways: a cursor cell or a string to a field value, and a field value to
 * a column value, checking nulls in each direction.
 */
package com.pritaren.commonjar.xutils.db.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Boolean and Char column converters read cursors and strings and write column values. */
@RunWith(RobolectricTestRunner.class)
public class ColumnConverterTest {
	/**
	 * One-row cursor with columns c0, c1, and so on, already moved to its row so getFieldValue can
	 * read it by index.
	 */
	private static MatrixCursor row(Object... values) {
		String[] names = new String[values.length];
		for (int i = 0; i < names.length; i++) names[i] = "c" + i;
		MatrixCursor c = new MatrixCursor(names);
		c.addRow(values);
		c.moveToFirst();
		return c;
	}

	@Test
	public void booleanConverter() {
		BooleanColumnConverter b = new BooleanColumnConverter();
		MatrixCursor c = row(1, 0, 2, null);
		assertEquals(true, b.getFieldValue(c, 0));
		assertEquals(false, b.getFieldValue(c, 1));
		// Only 1 reads true: 2 is false, and a null cell gives null.
		assertEquals(false, b.getFieldValue(c, 2));
		assertNull(b.getFieldValue(c, 3));
		assertEquals(true, b.getFieldValue("1"));
		assertEquals(false, b.getFieldValue("0"));
		// Besides "1", "TRUE" reads true; other text such as "yes" is false, but an empty string
		// is null.
		assertEquals(true, b.getFieldValue("TRUE"));
		assertEquals(false, b.getFieldValue("yes"));
		assertNull(b.getFieldValue(""));
		assertEquals(1, b.fieldValue2ColumnValue(true));
		assertEquals(0, b.fieldValue2ColumnValue(false));
		assertNull(b.fieldValue2ColumnValue(null));
	}

	@Test
	public void charConverter() {
		CharColumnConverter ch = new CharColumnConverter();
		MatrixCursor c = row(65, null);
		// Chars are stored as codes: 65 reads back as 'A', 'B' writes as 66, and a string gives
		// its first character.
		assertEquals(Character.valueOf('A'), ch.getFieldValue(c, 0));
		assertNull(ch.getFieldValue(c, 1));
		assertEquals(Character.valueOf('a'), ch.getFieldValue("ab"));
		assertNull(ch.getFieldValue((String) null));
		assertEquals(66, ch.fieldValue2ColumnValue('B'));
		assertNull(ch.fieldValue2ColumnValue(null));
	}
}
