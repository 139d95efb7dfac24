/*
 * Splash screen: on creation it starts the background service, launches an AsyncTask that imports
 * the address CSV into the local database, and starts the stat service. The task keeps the screen
 * up for about three seconds in total. It then opens the home page and finishes this activity from
 * onPostExecute, so the home page only appears after the import has run.
 */
package com.pellabex.phonerepair;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pellabex.phonerepair.models.PellaBexDatabaseHelper;
import com.pellabex.phonerepair.models.AssetsManager;
import com.pellabex.phonerepair.service.BackService;
import com.pellabex.phonerepair.views.BaseActivity;
import com.pellabex.phonerepair.views.HomePageActivity;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Date;

public class ClientActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.client_view);
		
		Intent intent = new Intent(this, BackService.class);
		startService(intent);
		
		DatabaseTask importTask = new DatabaseTask();
		importTask.execute("address.csv");
		
		this.initMTAConfig(true);
		String appkey = "YOUR_MTA_APP_KEY";
		StatService.startStatService(this, appkey, "1.6.2");
	}
	
    private void initMTAConfig(boolean isDebug) {
        // Stat reporting is switched on here, before onCreate calls startStatService.
        StatConfig.setEnableStatService(true);
    }
	
	public class DatabaseTask extends AsyncTask<String, Integer, String>
	{
		private String _title = "";
		
		public DatabaseTask() {
			super();
		}
		
		public void setTitle(String title) {
			_title = title;
		}
		
		public void reportProgress(int value) {
			publishProgress(value);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			long time0 = (new Date()).getTime();
			importDatas();
			long time1 = (new Date()).getTime();
			// keep the splash screen visible for about three seconds in total
			long delTime = 3000 - (time1 - time0);
			// Example: an import of 1200 ms leaves 1800 ms to wait, while one of 2950 ms gives 50,
			// which is raised to the 100 ms floor.
			if (delTime <= 100) delTime = 100;
			// wait() throws IllegalMonitorStateException unless the thread holds this object's
			// monitor, hence the synchronized block.
			synchronized (this) {
				try {
					wait(delTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}        			
				result = "finished";
			}
			return result;
		}
		private void importDatas()
		{
			Context context = getBaseContext();
			// The import is skipped when the db_address table already exists, so the CSV is loaded
			// at most once; a null asset leaves the table absent, and the next launch tries again.
			if (!PellaBexDatabaseHelper.getInstance(context).isExist("db_address"))
			{
				String file = AssetsManager.loadAssetsFile(context, "address.csv");
				if (file != null)
				{
					String result = PellaBexDatabaseHelper.getInstance(context).importCsvFileToTable("db_address", file, 2, "32");
					if ("success".equals(result))
					{
						
					}
				}
			}
		}
		
		@Override
		public void onProgressUpdate(Integer... progress)
		{
			
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// This runs on the UI thread after doInBackground, and finishing the activity keeps
			// the splash screen off the back stack.
			startActivity(new Intent(ClientActivity.this, HomePageActivity.class));
			finish();
		}
		
	}
}
