/*
 * Uploads, downloads, lists and deletes files over SFTP through one static session and channel
 * shared by every method. connectSFTP opens the session and channel, uploads one file and leaves
 * both open on success. The other static methods therefore work only after it has succeeded and
 * until disconnectSFTP closes them. Upload targets sit under SFTP_SERVER_UPLOADPATH, and missing
 * remote folders are made one level at a time; other methods take paths as given. Only connectSFTP
 * is synchronized.
 */
package com.britelin.spt.mobile.utils.SFTP;

import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.britelin.spt.mobile.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

@Deprecated
public class SftpUtils {
	protected static String host = "203.0.113.10";
	protected static String username = "sftp_user";
	protected static String password = "YOUR_SFTP_PASSWORD";
	protected static int port = 8389;

	static Session session = null;
	static ChannelSftp sftp = new ChannelSftp();
	static String SFTP_SERVER_UPLOADPATH = "/spt/dataServer/";

	/**
	 * Returns false and closes everything on any exception, including one thrown by upload. The
	 * filePath argument becomes upload's directory and mPhotoDatapath the remote file name.
	 */
	public static synchronized boolean connectSFTP(String host, int port, String username, String pwd, String filePath, String filename, String mPhotoDatapath) {
		boolean isSuccess;
		try {

			Log.e("Creating Jsch session", "1--@@" + username + host + port + "-@@" + filename + "-@@" + mPhotoDatapath);
			JSch jsch = new JSch();
			session = jsch.getSession(username, host, port);
			session.setPassword(pwd);
			System.out.println(username + "," + host + "," + port);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			Log.e("Starting Jsch session", "2");
			session.connect();
			sftp = (ChannelSftp) session.openChannel("sftp");
			Log.e("Openning sftp channel", "3");
			sftp.connect();
			Log.e("Openning sftp channel", "4");
			isSuccess = upload(filePath, filename, mPhotoDatapath);
		} catch (Exception e) {
			Log.e("open", e.toString());
			isSuccess = false;
			disconnectSFTP();
		}
		return isSuccess;
	}

	public static void disconnectSFTP() {
		if (sftp != null) {
			if (sftp.isConnected()) {
				Log.e("Closing sftp channel", "4");
				sftp.disconnect();
			}
		}
		if (session != null) {
			if (session.isConnected()) {
				session.disconnect();
				Log.e("Disconnectinn", "4");
			}
		}
		Log.e("Disconnectinn", "5");
	}

	public static boolean upload(String directory, String uploadFile, String mPhotoDatapath) throws SftpException, FileNotFoundException {
		try {
			Log.e("Disconnectinn1", SFTP_SERVER_UPLOADPATH + directory);
			sftp.cd(SFTP_SERVER_UPLOADPATH + directory);
		} catch (SftpException e) {
			int sid = e.id;
			// 目录不存在时逐级创建
			if (2 == sid) {
				// Error id 2 is the SFTP no-such-file status. For example, directory "/a/b" splits
				// into "", "a", "b", so index 0 is skipped and "/a" then "/a/b" are entered or
				// created in turn.
				String[] dirs = directory.split("/");
				String tempPath = "";
				for (int i = 1; i < dirs.length; i++) {
					tempPath += "/" + dirs[i];
					try {
						sftp.cd(tempPath);
					} catch (SftpException ee) {
						sftp.mkdir(tempPath);
					}
				}
				sftp.cd(directory + "/");
			} else {
				throw e;
			}
		}
		Log.e("Disconnectinn2", directory + "-----" + uploadFile);
		File file = new File(uploadFile);
		// Names containing ".mp4" go up unchanged. For other files, when
		// FileUtils.getByteSize(uploadFile, 2048) is true, the file returned by
		// compressImage2Little is sent in its place. The remote name is mPhotoDatapath, relative
		// to the directory entered above.
		if (uploadFile.contains(".mp4")) {
			sftp.put(file.getPath(), mPhotoDatapath);
		} else {
			boolean che = FileUtils.getByteSize(uploadFile, 2048);
			if (che) {
				File fileSuccess = FileUtils.compressImage2Little(uploadFile);
				sftp.put(fileSuccess.getPath(), mPhotoDatapath);
			} else
				sftp.put(file.getPath(), mPhotoDatapath);
		}
		Log.e("Disconnectinn文件提交成功", "6--" + file.getName() + "--" + mPhotoDatapath);
		// Any failure throws instead, so true is the only value this method returns.
		return true;
	}

	/**
	 * Uses the same directory handling as the other upload, but the bytes come from in. Errors are
	 * printed rather than thrown, so the caller cannot tell whether the upload worked.
	 */
	public static void upload(String directory, String fileName, InputStream in) {
		try {
			try {
				sftp.cd(SFTP_SERVER_UPLOADPATH + directory);
			} catch (SftpException e) {
				int sid = e.id;
				if (2 == sid) {
					String[] dirs = directory.split("/");
					String tempPath = "";
					for (int i = 1; i < dirs.length; i++) {
						tempPath += "/" + dirs[i];
						try {
							sftp.cd(tempPath);
						} catch (SftpException ee) {
							sftp.mkdir(tempPath);
						}
					}
					sftp.cd(directory + "/");
				} else {
					throw e;
				}
			}
			sftp.put(in, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static InputStream get(String fileName) {
		InputStream inInputStream = null;
		try {
			// Returns null when the read fails.
			inInputStream = sftp.get(SFTP_SERVER_UPLOADPATH + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inInputStream;
	}

	public static void download(String directory, String downloadFile, String saveFile) {
		try {
			sftp.cd(directory);
			// A saveFile with no '/' makes substring throw; the catch below prints it, so nothing
			// is downloaded.
			String _dir = saveFile.substring(0, saveFile.lastIndexOf("/"));
			CreateDirecroty(_dir);
			File file = new File(saveFile);
			sftp.get(downloadFile, file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static InputStream download(String remoteFile) throws SftpException {
		return sftp.get(remoteFile);
	}

	public static void delete(String directory, String deleteFile) {
		try {
			sftp.cd(directory);
			sftp.rm(deleteFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void CreateDirecroty(String local) {
		File localFile = new File(local);
		if (localFile.exists() == false) {
			localFile.mkdirs();
		}
	}

	@SuppressWarnings("unchecked")
	public static Vector listFiles(String directory) throws SftpException {
		return sftp.ls(directory);
	}
}
