/*
 * Checks that the app's constant classes such as LayoutIds and ViewIds hold the same number as the
 * same-named field of R's matching nested class, then that ic_launcher's id resolves back to its
 * own entry name.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /**
     * Walks the public fields of constants, looks up a field of the same name in rType, skips
     * names rType lacks, asserts equal int values and returns how many names matched.
     */
    private static int check(Class<?> constants, Class<?> rType) throws Exception {
        int matched = 0;
        for (Field f : constants.getFields()) {
            Field r;
            try {
                r = rType.getField(f.getName());
            } catch (NoSuchFieldException absent) {
                continue;
            }
            // Both are static fields, hence getInt(null); the message names the mismatching
            // constant, e.g. "ViewIds.location".
            assertEquals(constants.getSimpleName() + "." + f.getName(), f.getInt(null), r.getInt(null));
            matched++;
        }
        return matched;
    }

    @Test
    public void everyPackagedResourceKeepsItsNumber() throws Exception {
        int matched = 0;
        for (Class<?> c : R.class.getClasses()) {
            if (c.getSimpleName().equals("layout")) matched += check(LayoutIds.class, c);
            if (c.getSimpleName().equals("id")) matched += check(ViewIds.class, c);
            if (c.getSimpleName().equals("drawable")) matched += check(DrawableResources.class, c);
            if (c.getSimpleName().equals("anim")) matched += check(AnimResources.class, c);
            if (c.getSimpleName().equals("dimen")) matched += check(DimenResources.class, c);
            if (c.getSimpleName().equals("array")) matched += check(ArrayResources.class, c);
            if (c.getSimpleName().equals("integer")) matched += check(GooglePlayVersion.class, c);
        }
        // Fails when no name matched at all, so the test cannot pass by skipping everything.
        assertTrue(matched > 0);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ic_launcher", context.getResources().getResourceEntryName(DrawableResources.ic_launcher));
    }
}
