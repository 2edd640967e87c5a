/*
 * Device stand-in (host part): ActivityThread asks the package manager for the SDK sandbox's
 * package name when it launches an activity, which Robolectric does not answer.
 */
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Always answers this fixed name, without asking any package service.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class SandboxPackageManager extends ShadowApplicationPackageManager {
	@Implementation
	protected String getSdkSandboxPackageName() {
		return "com.android.sdksandbox";
	}
}
