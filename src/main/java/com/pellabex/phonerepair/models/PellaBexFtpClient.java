/*
 * Wraps one Apache Commons Net FTPClient per instance. login connects and prepares the session,
 * the transfer and timestamp calls then reuse that connection, and logout closes it, so login must
 * succeed before the others are called. No method throws: each catches IOException, prints it and
 * reports failure through its return value.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * FTP access of the app: photo uploads and the update package.
 */
public class PellaBexFtpClient {

	private final String _host;
	private final int _port;
	private final String _user;
	private final String _password;
	private final FTPClient _ftp = new FTPClient();

	public PellaBexFtpClient(String host, int port, String user, String password, Context context) {
		_host = host;
		_port = port;
		_user = user;
		_password = password;
	}

	public boolean login() {
		try {
			_ftp.setConnectTimeout(5000);
			_ftp.connect(_host, _port);
			// A connect can succeed while the server's greeting is a refusal, so the reply code is
			// checked before logging in; on either failure the socket is closed below.
			if (FTPReply.isPositiveCompletion(_ftp.getReplyCode()) && _ftp.login(_user, _password)) {
				// Passive mode makes the client open the data connections, which also works from
				// behind NAT.
				_ftp.enterLocalPassiveMode();
				// Binary type sends the bytes unchanged, whereas ASCII mode could rewrite line
				// endings inside images and packages.
				_ftp.setFileType(FTP.BINARY_FILE_TYPE);
				return true;
			}
			_ftp.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Stores the local file in remoteDir under its own name; its remote path, or "failuer". */
	public String uploadFile(String remoteDir, String localPath) {
		File file = new File(localPath);
		// For remoteDir "/imggs" and local path /sdcard/a.jpg, the remote path is "/imggs/a.jpg".
		String remotePath = remoteDir + "/" + file.getName();
		try {
			InputStream in = new FileInputStream(file);
			boolean stored = _ftp.storeFile(remotePath, in);
			in.close();
			if (stored) {
				return remotePath;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "failuer";
	}

	/** Saves the remote file as localDir/<its name>. */
	public boolean downloadFile(String remotePath, String localDir) {
		File file = new File(localDir, new File(remotePath).getName());
		try {
			OutputStream out = new FileOutputStream(file);
			boolean done = _ftp.retrieveFile(remotePath, out);
			out.close();
			if (!done) {
				// A failed or broken transfer leaves no partial local file.
				file.delete();
			}
			return done;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		return false;
	}

	/** "FtpFileTimestamp": the remote file's modification time in ms; empty if it is absent. */
	public Map<String, Object> getFTPFileInfo(String remotePath) {
		Map<String, Object> info = new HashMap<String, Object>();
		try {
			Calendar time = _ftp.mdtmCalendar(remotePath);
			if (time != null) {
				info.put("FtpFileTimestamp", time.getTimeInMillis());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void logout() {
		try {
			_ftp.logout();
			_ftp.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
