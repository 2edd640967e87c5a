/*
 * Device stand-in (host part): puts the framework's own TabHost.TabSpec back in place of
 * Robolectric's fake.
 */
package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class FrameworkTabSpec {
}
