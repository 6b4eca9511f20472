/*
 * Routes drawer taps on the landing page. Four items open other screens, one switches the app
 * language, and one starts the logout task. Any other id does nothing except close the drawer.
 */
package app.listeners;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.ixdera.DeliveryPriceActivity;
import com.ixdera.LandingPageActivity;
import com.ixdera.R;
import com.ixdera.ReturnConfirmActivity;
import com.ixdera.SettingsActivity;
import com.ixdera.ShippingWaitingList;

/**
 * Opens the screen or runs the action of the tapped drawer item, then closes the drawer.
 */
public class LandingPageNavigationListener implements NavigationView.OnNavigationItemSelectedListener
{
	private final LandingPageActivity activity;

	public LandingPageNavigationListener(LandingPageActivity act)
	{
		this.activity = act;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Ids are compared in a chain of ifs rather than a switch, so resource ids need not be
		// compile-time constants.
		int id = item.getItemId();
		if (id == R.id.nav_shipping_waiting) {
			activity.startActivity(new Intent(activity, ShippingWaitingList.class));
		} else if (id == R.id.nav_confirm_return) {
			activity.startActivity(new Intent(activity, ReturnConfirmActivity.class));
		} else if (id == R.id.nav_delivery_price) {
			activity.startActivity(new Intent(activity, DeliveryPriceActivity.class));
		} else if (id == R.id.nav_settings) {
			activity.startActivity(new Intent(activity, SettingsActivity.class));
		} else if (id == R.id.nav_changeLanguage) {
			// The item title shows the current language; a tap switches to the other one.
			LandingPageActivity.setLanguage(activity, activity.isArabic ? "en" : "ar");
		} else if (id == R.id.nav_logout) {
			activity.new LogoutTask().execute();
		}
		// The drawer closes after every tap, including taps on ids that match no branch.
		activity.drawerLayout.closeDrawer(Gravity.START);
		// Returning true marks the event as handled and shows the item as selected.
		return true;
	}
}
