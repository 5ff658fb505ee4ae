/*
 * Decides which main-frame navigations stay in the app's WebView and which leave as intents.
 * handleUrl returns false only for the bundled index page, which lets the WebView load it. Every
 * other URL returns true, so the WebView never loads it, and only an allowed set is handed to
 * another app.
 */
package com.zenratra.maaser;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class BankWebClient extends WebViewClient {
	
	private MainActivity activity;
    
	public BankWebClient(MainActivity activity){
		super();
		this.activity = activity;
	}
    
	/**
	 * Mail links become a SENDTO intent, and schemes other than mailto and https are dropped. For
	 * https, the bank host passes only with the exact bill-pay URL, and the guide URL opens
	 * GuideActivity. Otherwise only the exact portal URL, or a /hl/ path on the link host with no
	 * query or fragment, reaches the browser intent.
	 */
	public boolean handleUrl(String url){
		if("file:///android_asset/index.html".equals(url)) return false;
		try{
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if("mailto".equals(scheme)){
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				activity.startActivity(intent);
			}else if("https".equals(scheme)){
				String host = uri.getHost();
				if("www.chase.com".equals(host)){
					if(!"https://www.chase.com/digital/online-bill-pay".equals(url)) return true;
				}else if("https://video-guide.example/"
						.equals(url)){
					activity.startActivity(new Intent(activity,
						GuideActivity.class));
					return true;
				}else if(!"https://owner-portal.invalid/".equals(url) &&
						!("secure.plaid.com".equals(host) &&
							uri.getPath().startsWith("/hl/") &&
							uri.getQuery() == null && uri.getFragment() == null)){
					return true;
				}
				// The bill-pay URL first tries the installed bank app and falls through to the
				// browser when there is no launch intent.
				if("https://www.chase.com/digital/online-bill-pay".equals(url)){
					try{
						Intent chase = activity.getPackageManager()
							.getLaunchIntentForPackage("com.chase.sig.android");
						if(chase != null){activity.startActivity(chase);return true;}
					}catch(Exception ignored){}
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				activity.startActivity(intent);
			}
		}catch(Exception e){
			// Only the bill-pay link tells the user about a failed launch; other errors are
			// dropped silently.
			if("https://www.chase.com/digital/online-bill-pay".equals(url))
				Toast.makeText(activity,
					"Could not open Chase. Check that a browser is enabled. No payment was sent.",
					Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
	/**
	 * Subframe navigations are always blocked; only main-frame requests reach handleUrl.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
		return request.isForMainFrame() ?
			handleUrl(request.getUrl().toString()) : true;
	}
	
}
