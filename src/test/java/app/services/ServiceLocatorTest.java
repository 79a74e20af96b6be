/*
 * Checks by reflection that every static method of ServiceLocator whose name starts with "get"
 * returns a non-null object and the same instance when called twice, that 27 such getters exist,
 * and that the build info reports the running SDK level.
 */
package app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

	@Test
	public void everyGetterReturnsTheOneSharedObject() throws Exception {
		int getters = 0;
		for (Method m : ServiceLocator.class.getDeclaredMethods()) {
			// Instance methods and names without the "get" prefix are skipped and do not count
			// toward 27.
			if (!Modifier.isStatic(m.getModifiers()) || !m.getName().startsWith("get"))
				continue;
			Object first = m.invoke(null);
			assertNotNull(m.getName(), first);
			assertSame(m.getName(), first, m.invoke(null));
			getters++;
		}
		assertEquals(27, getters);
		assertEquals(Build.VERSION.SDK_INT, ServiceLocator.getBuildInfo().sdkVersion);
	}
}
