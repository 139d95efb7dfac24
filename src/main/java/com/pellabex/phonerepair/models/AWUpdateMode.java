/*
 * Checks an FTP server for an app package whose version differs from the installed one, caches it
 * in the private "AppUpdate" directory, and offers to install it. update runs checkUpdate on a new
 * thread. checkUpdate logs in and downloads the APK when none is cached or the server copy is
 * newer. It then requires the same package name and signatures before comparing version code and
 * name. On a difference it posts the APK path to _handler, which shows a dialog whose confirm
 * button calls installApk. isHaveNewVersion repeats only the local comparison against the cached
 * file, without going online.
 */
package com.pellabex.phonerepair.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import com.pellabex.phonerepair.controls.AWEnvironments;

public class AWUpdateMode {

	private static final String FTP_SERVER_APKNAME = "/Kuaixiubao.apk";
	private static final String FTP_SERVER_UPDATEPATH = "/updateversion"
			+ FTP_SERVER_APKNAME;
	private static final String FTP_SERVER_USERNAME = "YOUR_FTP_USERNAME";
	private static final String FTP_SERVER_PASSWORD = "YOUR_FTP_PASSWORD";
	private static final int FTP_SERVER_PORT = AWEnvironments.FTP_PORT;
	private String FTP_SERVER_IP = "";

	private Activity _activity = null;
	private Handler _handler = null;

	public AWUpdateMode(Activity activity) {
		_activity = activity;
		FTP_SERVER_IP = AWEnvironments.FTP_HOST;
		initialHandler();
	}

	private void initialHandler() {
		// The Handler is bound to the looper of the thread that builds this object. It must
		// therefore be built on the UI thread for the dialog to appear.
		_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 711939: {
					String[] msgStrs = (String[]) msg.obj;
					final String path = msgStrs[0];
					// checkUpdate leaves the second entry null, so the default prompt text is
					// shown.
					String m = msgStrs[1] != null ? msgStrs[1] : "是否现在更新？";
					AlertDialog.Builder tempBuilder = new AlertDialog.Builder(_activity);
					tempBuilder.setTitle("版本更新").setMessage(m)
							.setNegativeButton("暂不更新", null)
							.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									installApk(path);

								}

							}).show();
					break;
				}
				}
				return true;
			}
		});

	}

	public void update() {
		new Thread() {
			public void run() {
				checkUpdate();
			}
		}.start();
	}

	/**
	 * True only when the cached APK exists, parses, passes hasSameSigner, and differs in version
	 * code or name. An older cached build therefore also counts.
	 */
	public boolean isHaveNewVersion() {
		boolean result = false;
		PackageManager packMg = _activity.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// 获取包信息
			packInfo = packMg.getPackageInfo(_activity.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			String localVersionCode = String.valueOf(packInfo.versionCode);
			String localVersionName = packInfo.versionName;

			File dirF = _activity.getDir("AppUpdate", Context.MODE_PRIVATE);

			// checkUpdate expects the downloaded file at this same path, the directory plus the
			// remote file name.
			File apkF = new File(dirF.getAbsolutePath() + FTP_SERVER_APKNAME);
			if (apkF.exists()) {
				packInfo = packMg.getPackageArchiveInfo(
						apkF.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				if (packInfo != null
						&& hasSameSigner(packMg, apkF.getAbsolutePath())) {
					String apkVCode = String.valueOf(packInfo.versionCode);
					String apkVName = String.valueOf(packInfo.versionName);
					if (!(localVersionCode.equals(apkVCode) && localVersionName
							.equals(apkVName))) {
						result=true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		return result;
	}

	/*
	 * 返回true 是有新版本的
	 */
	private boolean checkUpdate() {
		boolean result = false;
		
		PellaBexFtpClient ftpClient = new PellaBexFtpClient(FTP_SERVER_IP,
				FTP_SERVER_PORT, FTP_SERVER_USERNAME, FTP_SERVER_PASSWORD,
				_activity);
		// The body runs at most once, and every exit is a break, so it works as a block that can
		// be left early.
		do {
			if (!ftpClient.login()) {
				break;
			}
			File dirF = _activity.getDir("AppUpdate", Context.MODE_PRIVATE);
			File apkF = new File(dirF.getAbsolutePath() + FTP_SERVER_APKNAME);
			String remotePath = FTP_SERVER_UPDATEPATH;
			if (!apkF.exists()) {
				ftpClient.downloadFile(remotePath, dirF.getAbsolutePath());
			}else{
				Map<String, Object> map = ftpClient.getFTPFileInfo(remotePath);
				long ftpUpdateTime = 0;
				if (map != null && map.get("FtpFileTimestamp") != null) {
					ftpUpdateTime = (Long)(map.get("FtpFileTimestamp"));
				}
				// Downloads again only if the server timestamp is more than 1000 past the file's
				// lastModified, which is in milliseconds. For example, 500 ms newer does not
				// trigger a download. A missing timestamp counts as 0 and never triggers one.
				if (ftpUpdateTime > apkF.lastModified() + 1000) {
					ftpClient.downloadFile(remotePath, dirF.getAbsolutePath());
				}
			}
			ftpClient.logout();
			// If no file exists after the download attempt, there is nothing to compare.
			if (!apkF.exists()) {
				break;
			}

			// 获取包信息

			PackageManager packMg = _activity.getPackageManager();
			PackageInfo packInfo = null;
			try {
				packInfo = packMg.getPackageInfo(_activity.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				String localVersionCode = String.valueOf(packInfo.versionCode);
				String localVersionName = packInfo.versionName;
				packInfo = packMg.getPackageArchiveInfo(
						apkF.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				if (packInfo == null) {
					break;
				}
				if (!hasSameSigner(packMg, apkF.getAbsolutePath())) {
					break;
				}
				String apkVCode = String.valueOf(packInfo.versionCode);
				String apkVName = String.valueOf(packInfo.versionName);
				// Any difference in version code or name counts as an update, and only the APK
				// path is sent to the dialog.
				if (!(localVersionCode.equals(apkVCode) && localVersionName
						.equals(apkVName))) {
					result = true;
					String msgStrs[] = new String[2];
					msgStrs[0] = apkF.getAbsolutePath();
					Message msg = _handler.obtainMessage(711939, msgStrs);
					msg.sendToTarget();
				}
				break;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			break;
		} while (true);
		return result;
	}

	public void downloadApk() {

	}

	/**
	 * False when the archive cannot be read, has no signatures, or belongs to another package.
	 * Otherwise Arrays.equals compares the installed and archived signature arrays element by
	 * element, in order.
	 */
	private boolean hasSameSigner(PackageManager packMg, String apkPath)
			throws PackageManager.NameNotFoundException {
		PackageInfo archiveInfo = packMg.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !_activity.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		PackageInfo installedInfo = packMg.getPackageInfo(
				_activity.getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
	}

	private boolean installApk(String apkPath) {
		// Mode 644 lets other users read the file, so the installer process can open it. A failure
		// here only prints a stack trace, and installation still goes ahead.
		String[] command = {"chmod", "644", apkPath};
		Runtime runTime = Runtime.getRuntime(); // 启动另一个进程
		try {
			Process chmod = runTime.exec(command);
			chmod.waitFor();
			chmod.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Names one installer activity explicitly. If the device lacks it, startActivity throws
		// ActivityNotFoundException.
		intent.setClassName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity");
		_activity.startActivity(intent);
		return true;
	}
}
