/*
 * Keeps a LandingPageActivity reference for a listener that declares no methods of its own.
 */
package app.listeners;

import com.ixdera.LandingPageActivity;

public class LandingPageListener implements c.a.a.g.f
{

	private final LandingPageActivity activity;

	public LandingPageListener(LandingPageActivity activity)
	{
		this.activity = activity;
	}

}
