/*
 * Tracks whether a booking view is active with one flag. viewNextBooking sets it through
 * setBookingView, and isBookingView reads it. The display methods, such as showEtaMessage,
 * showRoute and showMiniCars, each branch on that flag, and showAlarmBar goes through
 * showEtaMessage.
 */
package au.com.quasavel.OnTapPassenger;

import au.com.quasavel.OnTapPassenger.model.Booking;

public class BookingHandler {

	/**
	 * Starts false, so the flag-checked branches are skipped until viewNextBooking or
	 * setBookingView(true) runs.
	 */
	private boolean mIsBookingView = false;
	private Booking mBooking = new Booking();
	
	protected void setCurrentBooking(Booking currentBooking) {
		
	}

	protected void getCurrentBooking() {
		
	}

	protected void setNextBooking(Booking currentBooking) {
		
	}

	protected void getNextBooking() {
		
	}


	protected void viewNextBooking() {
		
		setBookingView(true);
	
	}

	protected void setBookingView(boolean bIsBookingView) {
		mIsBookingView = bIsBookingView;
	}

	protected boolean isBookingView() {
		return mIsBookingView;
	}

	protected void showAlarmBar() {
		showEtaMessage();
	}

	protected void showEtaMessage() {

		if (isBookingView()) {	
		
		}
		
	}
	protected void showPickupDate() {
		if (isBookingView()) {
		
		}
	}
	
	protected void setOptionsMenu() {
		if (isBookingView()) {
		
		}
	}

	protected void showDestination() {
		if (isBookingView()) {
		
		}
	}
	protected void showOrigin() {
		if (isBookingView()) {
		
		}
	}
	protected void getDriverInfo() {
		if (isBookingView()) {
		
		}
	}
	protected void setLocationPin() {
		if (isBookingView()) {
		
		}
	}
	protected void showMiniCars() {
		if (isBookingView()) {
		
		}
	}
	protected void showRoute() {
		if (isBookingView()) {
		
		}
	}

}
