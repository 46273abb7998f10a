package com.taldavo.tsa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavo.config.BaseConfig;
import com.taldavo.http.connector.GetTsaFileTask;
import com.taldavo.util.AndroidUtils;
import com.taldavo.util.FileUtils;
import cn.ixsarex.utils.BitmapCache;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.Tools;
import com.taldavo.util.TsaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class HomeFragment extends Fragment {
	public LinearLayout photograph, videotape, sound_record, verify,fileManager; // 拍照，录像，录音，鉴定，文件管理分别对应的按钮
	private ProgressDialog pd = null; // 进度条对话框
	/**
	 * photoFile is chosen before the camera starts. videoFile and soundFile are set to null at
	 * launch and are only given a path once a result comes back in onActivityResult.
	 */
	private static File photoFile, videoFile; // 定义拍照、录像临时保存文件
	private static File soundFile; // 定义录音临时文件
	/****************** 拍照和录像的超时读取时间 *****************/
	public static long timeout = 6000;

	/**********************************************************************/
	public static File phoneFile; // 拨打电话时的记录文件
	/**
	 * Shared by several click handlers and onActivityResult, and replaced each time a message is
	 * shown.
	 */
	private Toast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view and the framework attaches
		// it to the container.
		View root = inflater.inflate(R.layout.legacy_fragment_home, container, false);
		// 如果登录成功
		if(TsaUtil.isLogin(getActivity())){
			// USER_NAME is filled in by LoginActivity after a successful login, so the greeting
			// shows whatever name that login stored.
			String username = BaseConfig.USER_NAME;
			Button login = (Button) root.findViewById(R.id.login);
			login.setVisibility(View.GONE);
			TextView userName = (TextView) root.findViewById(R.id.username);
			userName.setVisibility(View.VISIBLE);
			userName.setText("您好, "+username);
		// 如果没有登录
		} else {
			TextView userName = (TextView) root.findViewById(R.id.username);
			userName.setVisibility(View.GONE);
		}
		// The top bar belongs to the host activity's layout rather than this fragment's view, so
		// it is looked up through getActivity(). This requires the activity's content view to
		// exist already.
		TextView topTitle = (TextView) getActivity().findViewById(R.id.top_bar_title);
		topTitle.setText(R.string.title);
		photograph = (LinearLayout) root.findViewById(R.id.photograph);
		videotape = (LinearLayout) root.findViewById(R.id.videotape);
		sound_record = (LinearLayout) root.findViewById(R.id.sound_record);
		verify = (LinearLayout) root.findViewById(R.id.verify);
		fileManager = (LinearLayout) root.findViewById(R.id.file_manager);
		/* 拍照的点击事件 */
		photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* 判断网络是否可用 */
				if (NetWorkUtil.isNetworkConnected(getActivity())) {
					/* 判断是否已经登录 */
					if (TsaUtil.checkIsLogin(getActivity())) {
						/* 更新全局变量incall为true */
						MainActivity.incall = true;
						// The name carries the current time to the second, so two photos taken
						// within the same second map to the same file.
						photoFile = new File(
								BaseConfig.TSA_IMG_PATH
										+"TSA_IMG_"+Tools.getTimeByFormat("yyyyMMddHHmmss")
										+ BaseConfig.PHOTO_SUFFIX);
						// The parent folder must exist before the camera app is asked to write
						// into it.
						if (!photoFile.getParentFile().exists()) {
							photoFile.getParentFile().mkdirs();
						}
						Intent captrueIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE, null);
						// With EXTRA_OUTPUT set, the camera writes the full image straight into
						// photoFile. Case 1 of onActivityResult therefore reads the file and
						// ignores the returned intent data.
						captrueIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(photoFile));
						startActivityForResult(captrueIntent, 1);
					} 
				}else {
					// Duration 1 is Toast.LENGTH_LONG; the gravity call centres the message.
					Toast noNetWork = Toast.makeText(getContext(), "无法连接到网络，请检查网络设置", 1);
					// 使toast位于屏幕中央
					noNetWork.setGravity(Gravity.CENTER, 0, 0);
					// 显示提示
					noNetWork.show();
				}
			}
		});

		/* 录像的点击事件 */
		videotape.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TsaUtil.checkIsLogin(getActivity())) {
					/* 更新全局变量incall为true */
					MainActivity.incall = true;
					// No output file is given, so the recorder picks its own location and returns
					// a content Uri in the result intent. Case 2 then copies from that Uri.
					Intent captureIntent = new Intent(
							MediaStore.ACTION_VIDEO_CAPTURE);
					videoFile = null;
					startActivityForResult(captureIntent, 2);

				} else {
					toast = Toast.makeText(getActivity(), "无法连接到网络，请检查网络设置", 1);
					// 使toast位于屏幕中央
					toast.setGravity(Gravity.CENTER, 0, 0);
					// 显示提示
					toast.show();
				}
			}
		});

		/* 录音的点击事件 */
		sound_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TsaUtil.checkIsLogin(getActivity())) {
					/* 更新全局变量incall为true */
					MainActivity.incall = true;
					try {
						// If no installed app handles this action, startActivityForResult throws,
						// and the catch below reports that sound recording is unsupported.
						Intent intent = new Intent(
								"android.provider.MediaStore.RECORD_SOUND");
						soundFile = null;
						startActivityForResult(intent, 3);
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast t = Toast.makeText(getActivity(),
								"不支持本手机的录音功能！", 1);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}

				} else {
					toast = Toast.makeText(getActivity(), "无法连接到网络，请检查网络设置", 1);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		/* 在线鉴证的点击事件 */
		verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TsaUtil.checkIsLogin(getActivity())) {
					// Verification and file management are plain activity starts with no result
					// handled here.
					Intent it = new Intent(getActivity(), VerifyActivity.class);
					startActivity(it);
				} else {
					toast = Toast.makeText(getActivity(), "无法连接到网络，请检查网络设置", 1);
					// 使toast位于屏幕中央
					toast.setGravity(Gravity.CENTER, 0, 0);
					// 显示提示
					toast.show();
				}

			}
		});
		
		/*
		 * 文件管理的点击事件
		 */
		
		fileManager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TsaUtil.checkIsLogin(getActivity())) {
					Intent it = new Intent(getActivity(), FileManagerActivity.class);
					startActivity(it);
				} else {
					toast = Toast.makeText(getActivity(), "无法连接到网络，请检查网络设置", 1);
					// 使toast位于屏幕中央
					toast.setGravity(Gravity.CENTER, 0, 0);
					// 显示提示
					toast.show();
				}
			}
		});
		
		// 登录按钮的点击事件
		Button login = (Button) root.findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivity(it);
			}
		});
		
		return root;
	}

	/*
	 * 录制视频等操作后回调的方法，这个方法的第一个参数requestCode是自己定义的常数，用来标识是哪个意图回调的数据。
	 * 该方法首先判断操作是否成功。如果不成功就删除保存的文件，否则启动一个上传任务。
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int result;
		// Codes 1 to 3 match those passed by the capture click handlers. Code 4 is handled but is
		// not launched from this class, and any other code goes to the superclass.
		switch (requestCode) {
		case 1: /* 拍照 */
			// RESULT_OK is the Activity constant, reached here through the instance.
			result = getActivity().RESULT_OK;
			if (resultCode == result) {
				if (photoFile != null && photoFile.exists()) {
					/* 图片采集没有超时,正常返回，开始上传 */
					if (new Date().getTime() - photoFile.lastModified() < timeout) {
						GetTsaFileTask photoTask = new GetTsaFileTask(
								getActivity(), photoFile.getAbsolutePath());
						photoTask.execute("");
					} else {
						toast = Toast.makeText(getActivity(),
								"图片文件超时,请重新拍照", 1);
						// 使toast位于屏幕中央
						toast.setGravity(Gravity.CENTER, 0, 0);
						// 显示提示
						toast.show();
					}
				}
			} else {
				/* 操作不成功，删除文件 */
				if (photoFile != null && photoFile.exists())
					photoFile.delete();
			}
			break;
		case 2: /* 录像 */
			result = getActivity().RESULT_OK;
			if (resultCode == result) {
				// Without result data there is no Uri to copy from, so videoFile is cleared.
				if (data != null) {
					//先把视频文件复制到项目根目录下
					videoFile = new File(BaseConfig.TSA_VIDEO_PATH
							+"TSA_VIDEO_"+Tools.getTimeByFormat("yyyyMMddHHmmss")
							+ BaseConfig.VIDEO_SUFFIX);
					if (!videoFile.getParentFile().exists()) {
						videoFile.getParentFile().mkdirs();
					}
					// The copy runs only when the target does not exist yet, so a second recording
					// in the same second is not copied.
					if (!videoFile.exists()) {
						try {
							Uri uri = data.getData();
							Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
							copyrightTask c = new copyrightTask(videoFile, cursor);
							c.execute("");
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure before the task starts leaves no target file recorded.
							videoFile = null;
						}
					}
				} else {
					videoFile = null;
				}
			} else {
				if (videoFile != null && videoFile.exists())
					videoFile.delete();
			}

			break;
		case 3:/* 录音 */
			result = getActivity().RESULT_OK;
			if (resultCode == result) {
				// Without result data there is no Uri, so the switch is left without creating a
				// file.
				if (data == null)
					break;
				soundFile = new File(BaseConfig.TSA_RECORD_PATH
						+"TSA_RECORD_"+Tools.getTimeByFormat("yyyyMMddHHmmss")
						+ BaseConfig.AUDIO_SUFFIX);
				if (!soundFile.getParentFile().exists()) {
					soundFile.getParentFile().mkdirs();
				}
				
				Uri uri = data.getData();
				// The returned content Uri is resolved to a file system path so FileUtils.copy can
				// read it as a file.
				String srcPath = BitmapCache.getImagePath(getActivity(), uri, null);
				// 把文件拷贝到目标文件
				boolean isCopy = FileUtils.copy(srcPath,
						soundFile.getAbsolutePath());
				// 删除原来的文件
				if (isCopy && soundFile.exists()) {
					(new File(srcPath)).delete();
					// The upload starts only after the copy reports success and the target file
					// exists. The source recording has been deleted by then.
					new GetTsaFileTask(getActivity(),
							soundFile.getAbsolutePath()).execute("");
				}
			} else {
				if (soundFile != null && soundFile.exists())
					soundFile.delete();
			}
			break;
		// Result code 4 needs no handling in this fragment.
		case 4:/**** 拨打电话 ****/
			result = getActivity().RESULT_OK;
			if (resultCode == result) {
				/*
				 * 返回正常，此处不做处理
				 */
			}

			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * 因为录像的视频文件是在系统的资源处，然后把这些文件复制到项目文件中。
	 * 复制在异步任务中进行，期间显示进度对话框。
	 * 
	 */
	public class copyrightTask extends AsyncTask {
		/**
		 * Destination file for the copy. The cursor is positioned before its first row and is read
		 * once in doInBackground.
		 */
		File video ;
		Cursor cursor;
		public copyrightTask(File videoFile,Cursor cursor){
			this.video = videoFile;
			this.cursor = cursor;
		}
		
		@Override
		protected void onPreExecute() {
			// pd is the fragment's shared dialog field, and onPostExecute dismisses it.
			pd = AndroidUtils.buildDialog(getActivity(), "正在存储文件，请耐心等待...", -1);
			pd.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Always returns a Boolean: false if the cursor has no row or any step throws, true
			// after a full copy.
			try{
				boolean result = false;
			if (cursor.moveToNext()) {
				// The _data column holds the file system path of the recorded video.
				String videoPath = cursor.getString(cursor.getColumnIndex("_data"));
				//首先获取一个ContentResolver对象，再利用该对象调用openAssetFileDescriptor方法来得到一个AssetFileDesciptor对象
				AssetFileDescriptor sharedFile = getActivity().getContentResolver().openAssetFileDescriptor(Uri.fromFile(new File(videoPath)), "r");
				InputStream in = null;
				OutputStream outs = null;
				try {
					in = sharedFile.createInputStream();
					outs = new FileOutputStream(video);
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {
						outs.write(buffer, 0, len);
					}
				} finally {
					// Both streams and the descriptor are closed even if the copy throws midway.
					if (in != null)
						in.close();
					if (outs != null)
						outs.close();
					sharedFile.close();
				}
				//删除原文件
				(new File(videoPath)).delete();
				// The source video is deleted only after the copy loop finished without an
				// exception.
				result = true;
			}
			return result;
		}catch(Exception e) {
			return false;
		} finally {
			// The cursor is closed on every path, including failures.
			if (cursor != null)
				cursor.close();
		}
			
		}

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground returns a Boolean on every path, so this unboxing always has a value.
			boolean flag = (Boolean) result;
			if (pd != null )
				pd.dismiss();
			if (flag) {
				// The upload is started only when the copied file is present.
				if (video!= null && video.exists())
					new GetTsaFileTask(getActivity(), video.getAbsolutePath())
							.execute("");
			} else {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast toast = Toast.makeText(getActivity(), "文件存储出错", 0);
				// 使toast位于屏幕中央
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

}
