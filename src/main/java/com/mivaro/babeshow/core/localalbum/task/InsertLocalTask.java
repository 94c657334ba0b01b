/*
 * AsyncTask that passes its first map argument, of key to sets of ImageData, to
 * DatabaseService.addLocalSelect on a background thread. It stores the elapsed milliseconds in
 * time and returns count. count is always 1, whatever was written. onPostExecute only calls super.
 */
package com.mivaro.babeshow.core.localalbum.task;

import android.content.Context;
import android.os.AsyncTask;

import com.mivaro.babeshow.core.localalbum.model.ImageData;
import com.mivaro.babeshow.db.DatabaseService;

import java.util.HashSet;
import java.util.Map;

public class InsertLocalTask extends AsyncTask<Map<String, HashSet<ImageData>>, Void, Integer> {
	Context mContext;
	Long time;
	int count;

	public InsertLocalTask(Context context) {
		mContext = context;
	}

	@Override
	protected Integer doInBackground(Map<String, HashSet<ImageData>>... params) {

		long c1 = System.currentTimeMillis();
		count = 1;
		DatabaseService databaseService = new DatabaseService(mContext);
		// Only params[0] is used; any further maps passed to execute are ignored.
		databaseService.addLocalSelect(params[0]);
		long c2 = System.currentTimeMillis();
		// Wall-clock duration of the database call, in milliseconds.
		time = c2 - c1;
		return count;
	}

	@Override
	protected void onPostExecute(Integer result) {

		super.onPostExecute(result);

	}
}
