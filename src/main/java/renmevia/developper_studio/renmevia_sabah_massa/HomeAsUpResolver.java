package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;

/**
     * Decides once whether Home should act as Up and remembers the answer.
     */
    public final class HomeAsUpResolver
	{
		private boolean resolved = false;
		private boolean useHomeAsUp = false;

		public HomeAsUpResolver()
		{
		}

		public boolean shouldUseHomeAsUp(final Activity activity, final String value)
		{
			// Only the first call decides. Later calls return the cached answer whatever activity
			// or value they pass.
			if (!this.resolved)
			{
				// Any value other than "none", null included, yields true.
				boolean useHomeAsUp = true;

				// "none" still allows Up when an action bar is found
				if ("none".equals(value) && ActionBarHelper.findActionBar(activity) == null)
				{
					useHomeAsUp = false;
				}

				this.useHomeAsUp = useHomeAsUp;
				this.resolved = true;
			}

			return this.useHomeAsUp;
		}
	}
