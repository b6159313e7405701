/*
 * Checks the code lookups on BondTypeEnum and DrawTypeEnum: a stored code maps to its constant and
 * label, an unknown code gives no label, and each yes/no check answers for the codes shown.
 */
package kd.tmc.bdim.common.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnumsTest {

    @Test
    public void knownCodeGivesConstantAndLabel() {
        assertEquals(BondTypeEnum.ZEROCOUPONBOND, BondTypeEnum.ofValue("zerocouponbond"));
        assertEquals("零息债券", BondTypeEnum.getName("zerocouponbond"));
        assertEquals(DrawTypeEnum.PARTPAYMENT, DrawTypeEnum.getByValue("partpayment"));
        assertEquals("已部分还款", DrawTypeEnum.getName("partpayment"));
    }

    @Test
    public void unknownCodeGivesNullFromBondTypeAndEmptyFromDrawType() {
        // The two enums differ on a miss, so callers must test BondTypeEnum labels for null but
        // DrawTypeEnum labels for emptiness.
        assertNull(BondTypeEnum.getName("unknown"));
        assertEquals("", DrawTypeEnum.getName("unknown"));
    }

    @Test
    public void yesNoChecks() {
        assertTrue(BondTypeEnum.isFloatRate("floatratebond"));
        assertFalse(BondTypeEnum.isFloatRate("fixedratebond"));
        assertTrue(BondTypeEnum.isFixedRateBond("fixedratebond"));
        assertTrue(DrawTypeEnum.isCloseout("closeout"));
        assertFalse(DrawTypeEnum.isDrawing(null));
    }
}
