/*
 * Base link in a chain of schema updaters: each may hold a predecessor that subclasses run first.
 */
package com.garsavel.online_study.database;

abstract class DatabaseUpdater 
{
	private DatabaseUpdater mUpdater;
	abstract void update();
	public void setUpdater(DatabaseUpdater updater)
	{
		mUpdater = updater;
	}
	public DatabaseUpdater getUpdater()
	{
		return mUpdater;
	}
}
