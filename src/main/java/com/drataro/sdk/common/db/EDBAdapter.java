/*
 * Gives subclasses wrapped SQLite operations over one lazily opened database. Each operation calls
 * open before touching mDB, reports any exception to the subclass through printError instead of
 * throwing, and returns null or -1 on failure. Subclasses supply printError and the create and
 * upgrade hooks.
 */
package com.drataro.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class EDBAdapter
{
	private SQLiteDatabase mDB;
	private EDBOpenHelper mHelper;
	private Context mContext;
	
	/**
	 * These are static, so the name and version are shared by every subclass in the process. open
	 * reads them each time it creates a helper.
	 */
	protected static String DATABASE_NAME = "default.db";
	protected static int DATABASE_VERSION = 1;
	
	protected EDBAdapter(Context $context)
	{
		mContext = $context;
	}
	
	private void open(Context $context)
	{
		// Reuses the handle while it is open, so a new EDBOpenHelper is built only on the first
		// call or after the database was closed.
		if (mDB == null || !mDB.isOpen())
		{
			mHelper = new EDBOpenHelper($context, DATABASE_NAME, DATABASE_VERSION, this);
			mDB = mHelper.getWritableDatabase();
		}
	}
	
	/**
	 * The body is empty, so the finally blocks leave mDB open for the next call and the Cursors
	 * returned by query and rawQuery remain readable.
	 */
	private void close()
	{
	}
	
	protected Cursor query(String $table, String[] $columns, String $selection, String[] $selectionArgs, String $groupBy, String $having, String $orderBy)
	{
		Cursor result = null;
		try
		{
			open(mContext);
			result = mDB.query($table, $columns, $selection, $selectionArgs, $groupBy, $having, $orderBy);
		}
		catch (Exception e)
		{
			printError(e);
		}
		finally
		{
			close();
		}
		return result;
	}
	
	protected Cursor rawQuery(String $sql, String[] $selectionArgs)
	{
		Cursor result = null;
		try
		{
			open(mContext);
			result = mDB.rawQuery($sql, $selectionArgs);
		}
		catch (Exception e)
		{
			printError(e);
		}
		finally
		{
			close();
		}
		return result;
	}
	
	protected void execSQL(String $sql)
	{
		try
		{
			open(mContext);
			mDB.execSQL($sql);
		}
		catch (Exception e)
		{
			printError(e);
		}
		finally
		{
			close();
		}
	}
	
	protected void execSQL(String $sql, Object[] $bindArgs)
	{
		try
		{
			open(mContext);
			mDB.execSQL($sql, $bindArgs);
		}
		catch (Exception e)
		{
			printError(e);
		}
		finally
		{
			close();
		}
	}
	
	protected long update(String $table, ContentValues $values, String $whereClause, String[] $whereArgs)
	{
		long result = -1;
		try
		{
			open(mContext);
			result = mDB.update($table, $values, $whereClause, $whereArgs);
		}
		catch (Exception e)
		{
			printError(e);
		}
		finally
		{
			close();
		}
		return result;
	}
	
	protected long delete(String $table, String $whereClause, String[] $whereArgs)
	{
		long result = -1;
		try
		{
			open(mContext);
			result = mDB.delete($table, $whereClause, $whereArgs);
		}
		catch (Exception e)
		{
			printError(e);
		}
		finally
		{
			close();
		}
		return result;
	}
	
	protected long insert(String $table, String $nullColumnHack, ContentValues $values)
	{
		// SQLiteDatabase.insert itself returns -1 on failure, so -1 here covers both that case and
		// a caught exception. Otherwise the result is the new row ID.
		long result = -1;
		try
		{
			open(mContext);
			result = mDB.insert($table, $nullColumnHack, $values);
		}
		catch (Exception e)
		{
			printError(e);
		}
		finally
		{
			close();
		}
		return result;
	}
	
	protected abstract void printError(Exception e);
	
	protected abstract void onDBCreate(SQLiteDatabase db);
	protected abstract void onDBUpgrade(SQLiteDatabase db, int $oldVersion, int $newVersion);
}
