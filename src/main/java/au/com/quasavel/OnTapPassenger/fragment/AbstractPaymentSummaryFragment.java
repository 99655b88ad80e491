/*
 * Tip selection and driver rating for a finished trip. selectTip bolds and selects one of five tip
 * options, derives the tip from cost as a fraction or a fixed dollar amount, and writes the total
 * and tip text; initTip starts with no tip. changeRating ties a top rating to the favourite bar,
 * and isDriverAdded is a flag kept for the fragment.
 */
package au.com.quasavel.OnTapPassenger.fragment;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import au.com.quasavel.OnTapPassenger.model.Booking;
import au.com.quasavel.OnTapPassenger.request.OnTapApiResponseHandler;

public class AbstractPaymentSummaryFragment extends AbstractFragment {

	enum Tip {

		/**
		 * PERCENT holds a fraction of cost (0.10 is 10%); the other values are fixed dollar
		 * amounts.
		 */
		PERCENT(0.10),
		NONE(0.0),
		FIVE(5.00),
		TEN(10.00),
		TWENTY(20.00);

		private double _value;

		private Tip(double value) {
			_value = value;
		}

		public double getValue() {
			return _value;
		}

		/**
		 * Matches by exact double equality and returns null on no match: 5.0 gives FIVE, 0.10
		 * gives PERCENT, 7.5 gives null.
		 */
		public static Tip fromValue(double value) {
			for (Tip tip : Tip.values()) {
				if (tip.getValue() == value) {

					return tip;
				}
			}
			return null;
		}
	}

	RatingBar rbRating;

	TextView tvDriverName;

	ImageView ivDriverAvatar;

	RatingBar rbFavourite;

	TextView tvAddToFavs;

	LinearLayout ll20;

	LinearLayout ll10;

	LinearLayout ll5;

	LinearLayout ll0;

	LinearLayout ll10Percent;

	ImageView iv20;

	ImageView iv10;

	ImageView iv5;

	ImageView iv0;

	ImageView iv10Percent;

	TextView tv20;

	TextView tv10;

	TextView tv5;

	TextView tv0;

	TextView tv10Percent;

	TextView tvCost;

	TextView tvTipMessage;

	Button btnSubmit;

	// --------------------
	// tips amount (double)
	// --------------------
	double cost = 0.00;

	/**
	 * Dollar amount of the last selected tip, not the Tip itself.
	 */
	double tips = 0.00;

	/**
	 * Evaluated once at construction, giving 0. It is kept current by selectTip and by
	 * PaymentSummaryFragment's booking poll.
	 */
	double totalCost = cost + tips;

	Booking booking = new Booking();

	boolean isDriverAdded = false;

	OnTapApiResponseHandler getBookingResponseHandler;

	protected void initTip() {
		selectTip(Tip.NONE);
	}

	/**
	 * Update the tip views and the total cost based on the selected tip
	 * 
	 * @param tip the selected tip
	 */
	protected void selectTip(Tip tip) {

		tv10Percent.setTypeface(tip == Tip.PERCENT ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		tv0.setTypeface(tip == Tip.NONE ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		tv5.setTypeface(tip == Tip.FIVE ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		tv10.setTypeface(tip == Tip.TEN ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		tv20.setTypeface(tip == Tip.TWENTY ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);

		iv10Percent.setSelected(tip == Tip.PERCENT);
		iv0.setSelected(tip == Tip.NONE);
		iv5.setSelected(tip == Tip.FIVE);
		iv10.setSelected(tip == Tip.TEN);
		iv20.setSelected(tip == Tip.TWENTY);

		// Calculate total cost including Tips
		if (tip == Tip.PERCENT) {
			// Example: cost 42.00 with PERCENT gives tips 4.20 and total 46.20; with FIVE it gives
			// tips 5.00 and total 47.00.
			this.tips = cost * tip.getValue();
		} else {
			this.tips = tip.getValue();
		}
		this.totalCost = cost + this.tips;

		// Only a total of exactly zero (cost 0 with NONE or PERCENT) shows the placeholder; cost 0
		// with FIVE shows $5.00.
		if (totalCost == 0) {
			tvCost.setText("$--.--");
			tvTipMessage.setText("Tip included $0.00");
		} else {
			tvCost.setText(String.format("$%.2f", totalCost));
			tvTipMessage.setText(String.format("Tip included $%.2f", this.tips));
		}

	}

	protected void changeRating() {
		// a five-star rating also marks the driver as favourite
		if (this.rbRating.getRating() == 5) {
			// Only raises the favourite bar to 1; lower ratings leave it as it is.
			this.rbFavourite.setRating(1);
		}
	}

	public boolean isDriverAdded() {
		return isDriverAdded;
	}

	public void setDriverAdded(boolean isDriverAdded) {
		this.isDriverAdded = isDriverAdded;
	}
}
