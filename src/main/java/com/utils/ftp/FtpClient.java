/*
 * Uploads one local file to an FTP server on a new thread, so the caller returns at once without
 * learning the outcome. The thread logs in, creates and enters the remote directory, stores the
 * file under its own name in passive binary mode, and then disconnects in the finally block;
 * IOExceptions are only printed.
 */
package com.utils.ftp;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpClient {

	
	/**
	 * Uploads localFilePath + fileName to remotePath on a background thread.
	 * The port argument is not used.
	 *
	 * @return always an empty string
	 */
	public static String ftpUpload(String url,String port,final String username,final String password,
			final String remotePath,final String localFilePath,final String fileName) {

		new Thread(){
			public void run() { 
				
				FTPClient ftpClient = new FTPClient();
				try {
					 ftpClient.connect(url);
					 final boolean loginResult = ftpClient.login(username, password);
					 final int returnCode = ftpClient.getReplyCode();;
					// Without both a successful login and a positive reply code nothing is sent,
					// though the finally block still disconnects.
					if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {
						ftpClient.makeDirectory(remotePath);
						ftpClient.changeWorkingDirectory(remotePath);
						ftpClient.enterLocalPassiveMode();
						ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
						FileInputStream fis =  null;
						try {
							// No separator is inserted, so localFilePath must end with one, e.g.
							// "/sdcard/" + "a.jpg".
							fis = new FileInputStream(localFilePath + fileName);
							ftpClient.storeFile(fileName, fis);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
	
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			};
		}.start();
		
		return "";
	}


}
