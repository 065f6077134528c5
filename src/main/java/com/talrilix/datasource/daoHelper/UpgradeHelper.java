/*
 * Open helper for the DAO database. It passes the context and database name straight to the DAO
 * master's helper, and on a version change it defers to the parent's upgrade handling.
 */
package com.talrilix.datasource.daoHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrilix.objects.daoObjects.DaoMaster;

public class UpgradeHelper extends DaoMaster.OpenHelper {

	public UpgradeHelper(Context context, String name) {
		super(context, name);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		StringBuilder sb = new StringBuilder();
		sb.append("DB_OLD_VERSION : ");
		sb.append(oldVersion);
		sb.append(", DB_NEW_VERSION : ");
		sb.append(newVersion);
	}
}
