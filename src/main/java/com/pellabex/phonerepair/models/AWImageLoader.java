/*
 * Downloads images for list rows one at a time on a background thread and refreshes the owning
 * adapter. addTask queues the map, URL, adapter and activity, and starts the worker if it is idle.
 * The worker fetches the head task with the application's HTTP client and decodes a Bitmap into
 * the map under "Bitmap". It then posts the adapter to a Handler, which calls notifyDataSetChanged
 * on the thread that built the loader.
 */
package com.pellabex.phonerepair.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseExpandableListAdapter;

import com.pellabex.phonerepair.BMapApiDemoApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AWImageLoader 
{
	private static AWImageLoader _instance = null;
	public static AWImageLoader getInstance()
	{
		if(_instance == null)
		{
			_instance = new AWImageLoader();
		}
		return _instance;
	}
	
	public static void releaseInstance()
	{
		if(_instance != null)
		{
			_instance.isRun = false;
		}
		_instance = null;
	}
	
	public AWImageLoader()
	{
		initialHandler();
		_taskThread = new TaskThread();
	}
	
	private volatile boolean isRun = false;
	private TaskThread _taskThread = null;
	private Handler _handler = null;
	/**
	 * A Handler made without a Looper argument binds to the constructing thread's looper, so the
	 * first getInstance must run on a thread that has one.
	 */
	private void initialHandler()
	{
		_handler = new Handler(new Handler.Callback(){
			public boolean handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 1:
						BaseExpandableListAdapter adapter = (BaseExpandableListAdapter)msg.obj;
						adapter.notifyDataSetChanged();
						break;
				}
				return true;
			}
		});
	}
	
	class TaskThread extends Thread
	{
		private int count = 0;
		public void run()
		{
			isRun = true;
			while(isRun)
			{
				synchronized(this)
				{
					try {
						// Polls every 300 ms. count rises only on empty polls and is reset when a
						// task is found. Empty polls see count 0, 1, 2, 3, 4, and count++ > 3
						// first holds on the fifth, so the thread ends after about 1.5 s idle.
						wait(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 队列持续为空时结束线程
				if((taskList.size() <= 0) && (count++ > 3))
				{
					isRun = false;
					break;
				}
				if(taskList.size() > 0)
				{
					count = 0;
					Object[] task = taskList.get(0);
					Map<String, Object> map = (Map<String, Object>)task[0];
					// The urlKey argument of addTask is used directly as the request URL.
					String url = (String)task[1];
					Activity activity = (Activity)task[3];
					try
					{
						BMapApiDemoApp myapp = (BMapApiDemoApp)(activity.getApplication());

						HttpGet method = new HttpGet(url);
			            HttpResponse response = myapp.getHttpClient().execute(method);
				       
						HttpEntity entity = response.getEntity();
						byte[] data = EntityUtils.toByteArray(entity);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 1;
						opt.inJustDecodeBounds = false;
						Bitmap tBitmap = BitmapFactory.decodeByteArray(data, 0,data.length,opt);
						
						map.put("Bitmap", tBitmap);
						// Removed after decoding. If anything throws, the task is dropped without
						// a refresh. Undecodable data gives a null Bitmap and still counts as done.
						taskList.remove(0);
						Message msg = _handler.obtainMessage(1,task[2]);
						msg.sendToTarget();
					}
					catch (Exception ex)
					{
						taskList.remove(task);
					}
				}
			}
			isRun = false;
		}
	}
	
	public static void addTask(Activity activity,Map<String, Object> map, String urlKey,BaseExpandableListAdapter adapter)
	{
		AWImageLoader instance = getInstance();
		Object[] obj = new Object[]{map,urlKey,adapter,activity};
		instance.taskList.add(obj);
		// A new worker starts only when none is running. If the old thread is still finishing, the
		// task waits for a later addTask.
		if(instance.isRun == false && (instance._taskThread.isAlive() == false))
		{
			// 已结束的线程不能再次启动
			if(instance._taskThread.getState() == Thread.State.TERMINATED)
			{
				instance._taskThread = instance.new TaskThread();
			}
			instance._taskThread.start();
		}
	}
	
	/**
	 * Shared queue between addTask callers and the worker, which always takes index 0.
	 */
	private List<Object[]> taskList = Collections.synchronizedList(new ArrayList<Object[]>());
}
