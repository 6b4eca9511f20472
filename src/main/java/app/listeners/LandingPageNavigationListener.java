package app.listeners;

import com.google.android.material.navigation.NavigationView;
import com.ixdera.LandingPageActivity;

/**
 * Holds the landing page activity and declares no methods itself.
 */
public class LandingPageNavigationListener implements NavigationView.b_2
{
	private final LandingPageActivity activity;

	public LandingPageNavigationListener(LandingPageActivity act)
	{
		this.activity = act;
	}
}
