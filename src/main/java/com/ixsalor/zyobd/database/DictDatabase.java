/*
 * Keeps one process-wide instance bound to a Context, along with the fault-code table name, its
 * column names and a query clause on the first column.
 */
package com.ixsalor.zyobd.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixsalor.zyobd.util.Constants;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SdCardPath")
public final class DictDatabase {

	// databaseName这是db的名字
	private static String databaseName = "AssetsDatabase";
	private static String emptyText = "";
	private static DictDatabase instance = null;

	private Context context = null;

	/**
	 * Only the first call stores a Context; later calls, even with a different Context, are
	 * ignored.
	 */
	public static void initialize(Context context) {
		if (instance == null) {
			instance = new DictDatabase(context);
		}
	}

	// 构造方法私有化，不能通过构造方法初始化对象
	private DictDatabase(Context context) {
		this.context = context;
	}

	private String dictTable = "DICT_OBD_FAULT";// 故障码表名字
	/**
	 * Uses the first seven names of Constants.dofColumns, so that array must hold at least seven
	 * entries.
	 */
	private String[] columns = { Constants.dofColumns[0],
			Constants.dofColumns[1], Constants.dofColumns[2],
			Constants.dofColumns[3], Constants.dofColumns[4],
			Constants.dofColumns[5], Constants.dofColumns[6] };
	/**
	 * The clause has a single ? placeholder, so a lookup passes exactly one argument: the value to
	 * match in the first column.
	 */
	private String whereClause = Constants.dofColumns[0] + "= ?";// 按表的第一列查询
	private Map cache = new HashMap();

}
