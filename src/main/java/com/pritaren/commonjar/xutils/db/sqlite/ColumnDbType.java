/*
 * Lists the column types the database layer can map; INTEGER is the only one.
 */
package com.pritaren.commonjar.xutils.db.sqlite;

/**
 * 数据库列类型
 */
public enum ColumnDbType {
	INTEGER
}
