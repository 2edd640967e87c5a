/*
 * Device stand-in (host part): puts the framework's own TabActivity back in place of
 * Robolectric's fake, so the tabs start their activities through LocalActivityManager.
 */
package device;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class FrameworkTabActivity extends ShadowActivity {
}
