/*
 * Checks, for a handful of model codes, what each LockTypeClass family lookup reports: IP66 true
 * and false, LOTO true, and master tag false and true.
 */
package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockTypeClassTest {
    @Test
    public void modelFamiliesFollowTheirLists() {
        assertTrue(LockTypeClass.isIP66("GT2550"));
        assertFalse(LockTypeClass.isIP66("GT2000"));
        assertTrue(LockTypeClass.isLOTO("GT5300"));
        assertFalse(LockTypeClass.lockHasMasterTag("GT3000"));
        assertTrue(LockTypeClass.lockHasMasterTag("GT9999"));
    }
}
