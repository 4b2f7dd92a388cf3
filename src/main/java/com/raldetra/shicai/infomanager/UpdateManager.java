/*
 * Checks a server for a newer app version and, if there is one, shows a blocking dialog that opens
 * the download link. CheckVersion starts an asynchronous request. Its success callback stores the
 * server's version and download URL in fields and records the version in shared preferences. It
 * also compares that version with the installed version name through isNewer before showing the
 * dialog. A failed request or an unsuccessful reply changes nothing and shows nothing.
 */
package com.raldetra.shicai.infomanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.main.MainActivity;
import com.raldetra.shicai.mode.VersionBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import org.apache.http.Header;

public class UpdateManager {
	private Context mContext;
	private String version="";
	private String apkUrl;
	
	public UpdateManager(Context context){
		this.mContext=context;
	}
	
	public void CheckVersion(){
		InfoManager manager=new InfoManager();
		manager.version("2", "", "", new TextHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson=new Gson();
				VersionBase base=gson.fromJson(arg2, new TypeToken<VersionBase>(){}.getType());
				// Only a reply whose isSuccess is "1" is used. version and apkUrl must be set
				// before checkUpdateInfo, which reads version, and before the dialog button, which
				// reads apkUrl.
				if(base.getIsSuccess().equals("1")){
					version=base.getVersion();
					apkUrl=base.getDownloadUrl();
					checkUpdateInfo();
					SharedPreferencesUtil.getInstance(mContext).setString("version", version);
				}
			}
			
		});
		
	}
	
	/**
	 * Reads the installed app's versionName from the package manager; the server version is
	 * compared against it.
	 */
	private String getVersionName(){
		PackageManager packageManager=mContext.getPackageManager();
		PackageInfo packInfo=null;
		try {
			packInfo=packageManager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return packInfo.versionName;
	}
	
	private void checkUpdateInfo(){
		if(isNewer(version,getVersionName())){
			showNoticeDialog();
		}
	}

	/**
	 * Whether version is newer than than. Versions are compared number by number, so "1.10" ranks
	 * above "1.9" and "1.0.1" above "1.0"; a part's digits only are read, and a missing part counts
	 * as 0.
	 */
	public static boolean isNewer(String version,String than){
		String[] newVersion=version.split("\\.");
		String[] oldVersion=than.split("\\.");
		for(int i=0;i<Math.max(newVersion.length,oldVersion.length);i++){
			String newPart=i<newVersion.length?newVersion[i].replaceAll("\\D",""):"";
			String oldPart=i<oldVersion.length?oldVersion[i].replaceAll("\\D",""):"";
			// Example: "2.10" against "2.9-beta" compares 2 with 2 (equal), then 10 with 9, so the
			// result is true. "2.0" against "2" compares 2 with 2, then 0 with a missing part read
			// as 0, so the result is false.
			int compare=Long.compare(newPart.isEmpty()?0:Long.parseLong(newPart),oldPart.isEmpty()?0:Long.parseLong(oldPart));
			if(compare!=0){
				return compare>0;
			}
		}
		return false;
	}

	
	private void showNoticeDialog(){
		AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
		alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
		.setNeutralButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(apkUrl));
				mContext.startActivity(intent);
				MainActivity.instance.finish();
			}
		});
		// The dialog cannot be cancelled and has one button, so back or a tap outside cannot close
		// it. The button opens apkUrl with a view intent and finishes MainActivity.instance.
		alert.setCancelable(false);
		AlertDialog aDialog=alert.create();
		aDialog.show();
	}

}
