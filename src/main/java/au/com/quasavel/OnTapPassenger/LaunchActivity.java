/*
 * Shows the launch layout and records a referred driver id taken from Yozio link metadata. After a
 * two-second delay it replaces itself with MainActivity.
 */
package au.com.quasavel.OnTapPassenger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import au.com.quasavel.OnTapPassenger.services.DriverService;

import com.yozio.android.Yozio;

public class LaunchActivity extends FragmentActivity {

	private Handler mStartActivityHandler = new Handler();
	private DriverService mDriverService;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		
		Yozio.initialize(this);
		Yozio.YOZIO_ENABLE_LOGGING=false;
		Intent currentintent = getIntent();
		// The value under key "d" is passed on as-is; if the map has no such entry, null is passed
		// as the referred id.
		String driverId = (String) Yozio.getMetaData(currentintent).get("d");
		mDriverService = new DriverService(this);
		mDriverService.setReferredDriverId(driverId);
	}
	
	
	@Override
    public void onResume() {
        super.onResume();
		// Each resume restarts the full 2000 ms wait. onPause removes the pending callback, so
		// leaving the screen before the delay ends stops MainActivity from being launched behind
		// it.
		mStartActivityHandler.postDelayed(mStartActivityRunnable, 2000);
	}
	 
	@Override
    public void onPause() {
        super.onPause();
    	mStartActivityHandler.removeCallbacks(mStartActivityRunnable);
	}

	private Runnable mStartActivityRunnable = new Runnable() {
		 @Override
		 public void run() {
			  final Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
			  finish();
			  startActivity(intent);
		 }
	};
	
}
