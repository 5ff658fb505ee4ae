/*
 * Gives page script several services: a background exchange-rate fetch whose result is polled,
 * receipt JPEGs stored by random hex id under the files directory, a cached summary for the
 * home-screen widget, a request to pin the widget, and opening https links. Fetch state is kept in
 * volatile fields shared by the worker thread and the polling calls.
 */
package com.zenratra.maaser;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONObject;

public class ExtrasBridge {
	private final Activity activity;
	public ExtrasBridge(Activity activity){this.activity=activity;}
	private volatile boolean fxBusy=false;
	private volatile String fxResult="";
	private volatile String fxDiagnostic="";
	/**
	 * Accepts only 32 lowercase hex characters, which is a UUID with its dashes removed, so an id
	 * cannot contain path separators. The receipts directory is created on first use.
	 */
	private File path(String id){
		if(id==null||!id.matches("[a-f0-9]{32}"))throw new IllegalArgumentException();
		File dir=new File(activity.getFilesDir(),"receipts");
		if(!dir.exists()&&!dir.mkdirs())throw new IllegalStateException();
		return new File(dir,id+".jpg");
	}
	/**
	 * While a fetch runs, further calls start nothing and still return "pending". Polling
	 * readFxResult returns "" until the fetch finishes.
	 */
	@JavascriptInterface public synchronized String requestFx(){
		if(!fxBusy){
			fxBusy=true;fxResult="";fxDiagnostic="";
			new Thread(new Runnable(){@Override public void run(){
				try{
					String[] result=FxRates.fetch();
					// Both values are written before busy is cleared in finally, so a poller that
					// sees busy false reads both from the same fetch. Any exception sets them to
					// "APP" and "[]".
					fxDiagnostic=result[1];
					fxResult=result[0];
				}catch(Exception ignored){fxDiagnostic="APP";fxResult="[]";}
				finally{fxBusy=false;}
			}},"maaser-public-fx").start();
		}
		return "pending";
	}
	@JavascriptInterface public String readFxResult(){return fxBusy?"":fxResult;}
	@JavascriptInterface public String readFxDiagnostic(){
		return fxBusy?"":fxDiagnostic;
	}
	@JavascriptInterface public void openFxAttribution(){
		activity.runOnUiThread(new Runnable(){@Override public void run(){
			try{activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.exchangerate-api.com")));}
			catch(Exception ignored){}
		}});
	}
	@JavascriptInterface public synchronized String saveReceipt(String dataUrl){
		File out=null;
		try{
			String prefix="data:image/jpeg;base64,";
			// The length limit is checked before decoding: 2,800,000 base64 characters decode to
			// at most 2,100,000 bytes, the same ceiling readReceipt accepts.
			if(dataUrl==null||!dataUrl.startsWith(prefix)||dataUrl.length()>2_800_000)return "error";
			byte[] bytes=Base64.decode(dataUrl.substring(prefix.length()),Base64.DEFAULT);
			// JPEG data starts with the 0xFF 0xD8 marker
			if(bytes.length<4||(bytes[0]&0xFF)!=0xFF||(bytes[1]&0xFF)!=0xD8)return "error";
			String id=UUID.randomUUID().toString().replace("-","");
			out=path(id);
			FileOutputStream stream=new FileOutputStream(out);
			// sync pushes the bytes to storage before the id is returned. If anything fails after
			// the file is created, the catch deletes the partial file.
			try{stream.write(bytes);stream.getFD().sync();}finally{stream.close();}
			return id;
		}catch(Exception e){if(out!=null)out.delete();return "error";}
	}
	@JavascriptInterface public synchronized String readReceipt(String id){
		try{
			File file=path(id);if(!file.exists()||file.length()>2_100_000L)return "";
			FileInputStream in=new FileInputStream(file);
			ByteArrayOutputStream out=new ByteArrayOutputStream();byte[] b=new byte[8192];int n;
			try{while((n=in.read(b))!=-1)out.write(b,0,n);}finally{in.close();}
			return "data:image/jpeg;base64,"+Base64.encodeToString(out.toByteArray(),Base64.NO_WRAP);
		}catch(Exception e){return "";}
	}
	@JavascriptInterface public synchronized boolean deleteReceipt(String id){
		try{return path(id).delete();}catch(Exception e){return false;}
	}
	@JavascriptInterface public String cacheWidget(String payload){
		try{
			JSONObject data=new JSONObject(payload);
			String amount=data.getString("amount"),title=data.getString("title"),asOf=data.getString("asOf");
			if(amount.length()>80||title.length()>120||asOf.length()>120)return "error";
			// commit writes synchronously, so a failure is reported before the widget refresh.
			// Language and rate default to "en" and 10.
			SharedPreferences p=activity.getSharedPreferences("maaser-widget-v1",Activity.MODE_PRIVATE);
			boolean ok=p.edit().putString("amount",amount).putString("title",title).putString("asOf",asOf)
				.putString("language",data.optString("language","en"))
				.putInt("rate",data.optInt("rate",10))
				.putLong("cachedAt",System.currentTimeMillis()).commit();
			if(!ok)return "error";
			activity.runOnUiThread(new Runnable(){@Override public void run(){MaaserWidget.updateAll(activity);}});
			return "saved";
		}catch(Exception e){return "error";}
	}
	@JavascriptInterface public String addWidget(){
		try{
			AppWidgetManager manager=AppWidgetManager.getInstance(activity);
			// Pinning needs API 26 and launcher support. The request is made on the UI thread, so
			// "requested" only means it was queued.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O||!manager.isRequestPinAppWidgetSupported())return "unsupported";
			final ComponentName provider=new ComponentName(activity,MaaserWidget.class);
			activity.runOnUiThread(new Runnable(){@Override public void run(){
				AppWidgetManager.getInstance(activity).requestPinAppWidget(provider,null,null);
			}});
			return "requested";
		}catch(Exception e){return "error";}
	}
	@JavascriptInterface public String openLink(String value){
		try{
			Uri uri=Uri.parse(value);
			if(!"https".equals(uri.getScheme()))return "bad";
			Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return "opened";
		}catch(Exception e){return "error";}
	}
}
