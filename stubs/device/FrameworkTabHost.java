/*
 * Device stand-in (host part): Robolectric's fake TabHost never starts a tab's activity. This
 * shadow has no @Implementation methods, so the framework's own TabHost code runs.
 */
package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {
}
