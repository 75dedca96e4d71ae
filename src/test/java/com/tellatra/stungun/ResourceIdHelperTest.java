/*
 * Checks ResourceIdHelper's lookups by type and name against the app's real resources. A found
 * drawable yields its generated R id and a found string yields its text, while a failed lookup
 * gives -1 for ids and null for strings.
 */
package com.tellatra.stungun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void findsResourcesByName() {
		assertEquals(R.drawable.titlebar_back,
				ResourceIdHelper.getResourceId(context, "drawable", "titlebar_back"));
		assertEquals("StunGun", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
	}

	@Test
	public void missingResourceGivesMinusOneOrNull() {
		// Each case fails in a different way: a null context, an empty name, a name that exists
		// only under another type, and an unknown name.
		assertEquals(-1, ResourceIdHelper.getResourceId(null, "drawable", "titlebar_back"));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", ""));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "menu", "titlebar_back"));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", "no_such_image"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "no_such_string"));
	}
}
