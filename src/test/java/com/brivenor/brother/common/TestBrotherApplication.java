package com.brivenor.brother.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.common.util.CommonUtils;

import java.lang.reflect.Field;

/**
 * The application under Robolectric: the package gets a certificate of the tests' own (which fails
 * the signature check, recorded by Robolectric), and the process-wide singletons start anew.
 */
public class TestBrotherApplication extends BrotherApplication {
	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] {new Signature("30820122300d06092a864886f70d01010105")};
		reset(AppDataManager.class, "instance", null);
		reset(CommonUtils.class, "lastClickTime", 0L);
		HttpRequest.cookieStore = null;
		MemoryCache.getInstance().release();
		super.onCreate();
	}

	public static void reset(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
