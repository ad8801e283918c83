// Stands in for the AdMob SDK's ad view: it shows nothing and fetches nothing, it only logs each
// request for a fresh ad.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
		Log.i("AdView", "requestFreshAd");
	}
}
