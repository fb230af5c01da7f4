/*
 * Downloads a file into a folder on external storage on a worker thread while a progress dialog
 * shows. It then installs the file if it is an APK, or opens it in a viewer otherwise.
 * Constructing the object shows the dialog and starts the thread at once. The worker reports
 * progress as handler message 1 and completion as message 2, and the handler updates the dialog
 * and launches the file. The cancel button only sets a flag, which the worker checks after each
 * chunk.
 */
package com.zalroto.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.zalroto.R;
import com.zalroto.widget.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

public class ApkDownloader {

	private Context context;
	private ProgressDialog progressDialog;
	private String url;
	private DownloadThread downloadThread;
	private String fileName;
	/**
	 * The download folder is created if it is missing, and the file inside it is replaced on every
	 * download.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ "/lvxin";
	private boolean cancelled = false;

	public ApkDownloader(Context context, String url, String fileName) {
		this.context = context;
		this.url = url;
		this.fileName = fileName;

		
		progressDialog = new ProgressDialog(context);

		String title =context.getString(R.string.load_title);
		String cancel = context.getString(R.string.cancel);

		progressDialog.setProgress(0)
				.setTitleText(title)
				.setCancelButton(cancel,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancelled = true;

							}
						}).setCancelable(false);

		progressDialog.show();

		downloadThread = new DownloadThread(url);
		downloadThread.start();
	}

	/**
	 * Builds a view intent for a local file and picks the MIME type from the text after the last
	 * dot. An extension not listed below leaves the intent with no data and no type.
	 */
	public static Intent createOpenFileIntent(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// From Android 7.0 a file has to be handed on through the FileProvider, as installApk does.
		Uri uri = Uri.fromFile(new File(filePath));
		// From API 24 the URI comes from the FileProvider named by the package name plus
		// .installProvider, and read access is granted to the receiving app.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".installProvider", new File(filePath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		String type = null;
		
		// Cuts at each dot until none is left, so the path ends as its last extension. For
		// example, /sdcard/a.b/report.docx becomes b/report.docx, then docx.
		while(filePath.contains(".")){
			filePath = filePath.substring(filePath.indexOf(".")+1, filePath.length());
		}
		

		if (filePath.equals("doc") || filePath.equals("docx")
				|| filePath.equals("txt")) {
			intent.setDataAndType(uri, "application/msword");
		} else if (filePath.equals("xls")) {
			type = "application/vnd.ms-excel";
			intent.setDataAndType(uri, type);
		} else if (filePath.equals("pdf")) {
			intent.setDataAndType(uri, "application/pdf");
		} else if (filePath.equals("jpg") || filePath.equals("jpeg")) {
			intent.setDataAndType(uri, "image/jpeg");
		} else if (filePath.equals("png")) {
			intent.setDataAndType(uri, "image/png");
		} else if (filePath.equals("gif")) {
			intent.setDataAndType(uri, "image/gif");
		}

		return intent;
	}

	private class DownloadThread extends Thread {

		private String url;
		private NumberFormat nf;

		public DownloadThread(String url) {
			this.url = url;
			nf = NumberFormat.getNumberInstance();
			nf.setMinimumIntegerDigits(0);
		}

		@Override
		public void run() {
			try {
				URL url = new URL(this.url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				Log.e("--->", "apk大小："+ conn);
				conn.connect();
				
				
				// getContentLength returns -1 when the server sends no length, and then no size is
				// shown.
				int length = conn.getContentLength();
				if(length!=-1){
					// Gives whole megabytes, rounded down. For example, 5,500,000 bytes gives 5,
					// and anything under 1 MB shows as 0m.
					final int sizeMb = length/1024/1024;
					if(progressDialog!=null){
						// The dialog's views belong to the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setSizeText(sizeMb+"m");
							}
						});
					}
				}

				Log.e("--->", "apk大小："+ length);
				InputStream is = conn.getInputStream();
				File f = new File(saveDir);
				if (!f.exists()) {
					f.mkdir();
				}

				File file = new File(saveDir, fileName);
				if (!file.exists()) {
					file.createNewFile();
				} else {
					file.delete();
					file.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(file);
				byte[] data = new byte[1024];
				int read = -1;
				int count = 0;
				

				while (true) {
					read = is.read(data);
					Log.i("--->", "^^^^^^^^^^^^^^^read:"+ read);
					count += read;
					Message message = handler.obtainMessage();
					message.what = 1;
					// With no content length the progress stays at 0 until the end.
					message.obj = length > 0 ? (int) (((float)count/length)*100) : 0;
					// For example, 512,000 of 1,024,000 bytes read gives 50, sent as message 1.
					handler.sendMessage(message);
					if (read>0) {
						fos.write(data, 0, read);
					} else {
						// End of stream, where read returns -1, sends message 2, which installs or
						// opens the file.
						handler.sendEmptyMessage(2);
						break;
					}
					// Cancel takes effect only after the current chunk is written. The loop then
					// stops without sending message 2, so nothing is opened.
					if (cancelled) {
						break;
					}
				}

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				Log.e("--->", "   MalformedURLException"+ e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("--->", "   IOException"+ e);
				e.printStackTrace();
			} finally {
				// Runs after success, failure or cancel, so the dialog closes whenever the thread
				// ends.
				Log.e("--->", "finally dialog"+ progressDialog);
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}

	}

	/**
	 * Made with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the ApkDownloader, and that thread must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				int progress = (Integer) msg.obj;
				progressDialog.setProgressText(progress + "%");
				progressDialog.setProgress(progress);
				break;
			}
			case 2:
				
				progressDialog.setProgressText("100%");
				progressDialog.setProgress(100);
				
				// Uses the same last-dot extension cut as createOpenFileIntent, here applied to
				// the file name.
				String extension = fileName;
				while(extension.contains(".")){
					 extension = extension.substring(extension.indexOf(".")+1, extension.length());
				}
				
				if(extension.equals("apk")){
					installApk();
				}else{
					// Any exception from starting the viewer is ignored, for example when no app
					// handles the type.
					try {
						Intent open = createOpenFileIntent(context, saveDir+"/"+fileName);
						context.startActivity(open);
					} catch (Exception e) {
					}
				}
				
				
				break;
			default:
				break;
			}
		}
	};

	private void installApk(){
		File file = new File(saveDir,fileName);
		if(file.exists()){
			Intent i = new Intent(Intent.ACTION_VIEW);
			if (android.os.Build.VERSION.SDK_INT>= 24) {//判读版本是否在7.0以上
                Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".installProvider", file);
              //添加这一句表示对目标应用临时授权该Uri所代表的文件
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                context.startActivity(i);
            } else {
              i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
              i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(i);
              // ends this process once the installer has been started
              android.os.Process.killProcess(android.os.Process.myPid());
            }
		}
	}

}
