// Stand-in for the Baidu location SDK: hands its listeners the last position Android's LocationManager knows.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Ignores the option, unlike the Baidu SDK, so start() gives one position and never repeats at
	 * a scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		post();
	}

	public void requestLocation() {
		if (started)
			post();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	private void post() {
		final Location known = lastKnown();
		if (known == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				// Address and province stay empty, unlike Baidu's when an address is asked for.
				BDLocation location = new BDLocation(known.getLatitude(), known.getLongitude(), "", "");
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException | IllegalArgumentException e) {
			}
		}
		return best;
	}
}
