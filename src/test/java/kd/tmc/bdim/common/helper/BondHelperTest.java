/*
 * Exercises BondHelper against the in-memory host: each test saves issues, resales (bonds whose
 * initbondnof7 points at an issue), plans and repayment bills through the local helpers, then
 * calls one BondHelper method and checks its message, lookup result or written totals. Saved bills
 * sit in one process-wide store keyed by entity and id that is never reset, so each test keeps to
 * its own id range to stay apart from the others. Re-saving an id merges the new values into the
 * stored bill, which is how tests move a bill from one status to another.
 */
package kd.tmc.bdim.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BondHelperTest {

    private static final String BOND = "cfm_loanbill_bond";
    private static final String PLAN = "cfm_loancontract_bo";
    private static final String SAVE = BillStatusEnum.SAVE.getValue();
    private static final String SUBMIT = BillStatusEnum.SUBMIT.getValue();
    private static final String AUDIT = BillStatusEnum.AUDIT.getValue();
    /**
     * Format for the in-flight repayment message; %s takes the repayment bill number, which
     * repayment() builds as R plus its id.
     */
    private static final String REPAY_MESSAGE = "同一债券代码项下的发行/转售记录中存在关联的在途单据：还款处理单（%s），请处理后再进行此操作。";

    /** Saves a bill with the given id and property values; a bill saved again takes the new values. */
    private static DynamicObject bill(String entity, long id, Object... nameValues) {
        // HostStore.save copies these values into its own stored object, merging them into one
        // already saved under the id, so a re-save of only billstatus keeps the other properties
        // and later sets on the returned object are not stored.
        DynamicObject bill = new DynamicObject(entity);
        bill.set("id", id);
        for (int i = 0; i < nameValues.length; i += 2) {
            bill.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /** Saves a confirmed buy-back repayment bill billed R + id with one loans row. */
    private static DynamicObject repayment(long id, String status, boolean resell, DynamicObject loanBill, String amount, Date bizdate) {
        // The single loans row ties the amount to loanBill; store queries that name a loans path
        // give one row per such entry.
        DynamicObject loan = new DynamicObject("loans");
        loan.set("e_loanbill", loanBill);
        loan.set("e_repayamount", new BigDecimal(amount));
        DynamicObjectCollection loans = new DynamicObjectCollection();
        loans.add(loan);
        return bill("cfm_repaymentbill", id, "billno", "R" + id, "billstatus", status, "confirmstatus", "yetconfirm",
                "isbuyback", true, "isbuyandresell", resell, "loans", loans, "bizdate", bizdate);
    }

    /**
     * Ids as a set, so lookup results are compared without regard to row order.
     */
    private static Set<Long> ids(Collection<DynamicObject> bills) {
        return bills.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void getRateIsOneForTheSameCurrencyElseTheSavedRate() {
        DynamicObject org = bill("bos_org", 101L, "name", "Org101");
        DynamicObject cny = bill("bd_currency", 102L, "name", "CNY");
        DynamicObject usd = bill("bd_currency", 103L, "name", "USD");
        bill("bd_exrate", 104L, "org", org, "fromcurrency", usd, "tocurrency", cny, "rate", new BigDecimal("7.1"),
                "effectdate", Date.valueOf("2026-01-01"));
        // Currency id 102 is cny itself, giving exactly ONE; 103 is USD, whose saved USD-to-CNY
        // rate of 7.1 for the org is returned.
        assertEquals(BigDecimal.ONE, BondHelper.getRate(102L, cny, org, "B101"));
        assertEquals(new BigDecimal("7.1"), BondHelper.getRate(103L, cny, org, "B101"));
    }

    @Test
    public void getRateWithoutSavedRateNamesOrgCurrenciesAndBillNo() {
        DynamicObject org = bill("bos_org", 111L, "name", "Org111");
        DynamicObject cny = bill("bd_currency", 112L, "name", "CNY");
        bill("bd_currency", 113L, "name", "EUR");
        try {
            BondHelper.getRate(113L, cny, org, "B111");
            fail();
        } catch (KDBizException e) {
            assertEquals("Org111:没有维护[EUR]转换[CNY]的汇率.单号B111:", e.getMessage());
        }
    }

    @Test
    public void reBuildUpBillBotpLinkLinksTheResaleToItsPlanInsteadOfItsIssue() {
        DynamicObject plan = bill(PLAN, 121L);
        DynamicObject issue = bill(BOND, 122L, "loancontractbill", plan);
        DynamicObject resale = bill(BOND, 123L, "initbondnof7", issue, "loancontractbill", plan);
        // The resale starts linked from its issue; after the rebuild the only source left is plan
        // 121, so that link was replaced rather than added to.
        TmcBotpHelper.saveRelation(BOND, 122L, BOND, 123L);
        BondHelper.reBuildUpBillBotpLink(resale);
        assertEquals(Collections.singletonMap(PLAN, ids(121L)), BFTrackerServiceHelper.findSourceBills(BOND, new Long[]{123L}));
    }

    @Test
    public void checkOnWayDownBillByBondBillNamesResalesThenRepaymentsInFlight() {
        DynamicObject issue = bill(BOND, 131L, "billno", "B131", "billstatus", AUDIT);
        // A submitted resale, not yet audited, counts as in flight.
        bill(BOND, 132L, "billno", "S132", "initbondnof7", issue, "billstatus", SUBMIT);
        assertEquals("同一债券代码项下的发行记录中存在关联的在途单据：转售发行（S132），请处理后再进行此操作。",
                BondHelper.checkOnWayDownBillByBondBill(issue));
        // Auditing S132 clears it; the new saved repayment on the issue is then named by its bill
        // number.
        bill(BOND, 132L, "billstatus", AUDIT);
        repayment(133L, SAVE, false, issue, "10", null);
        assertEquals(String.format(REPAY_MESSAGE, "R133"), BondHelper.checkOnWayDownBillByBondBill(issue));
        // Once the repayment is audited nothing is in flight and the check gives null.
        bill("cfm_repaymentbill", 133L, "billstatus", AUDIT);
        assertNull(BondHelper.checkOnWayDownBillByBondBill(issue));
    }

    @Test
    public void checkOnWayDownBillByReSellBillLooksAtSiblingsOnly() {
        DynamicObject issue = bill(BOND, 141L, "billno", "B141");
        DynamicObject resale = bill(BOND, 142L, "initbondnof7", issue);
        DynamicObject sibling = bill(BOND, 143L, "initbondnof7", issue);
        repayment(144L, SUBMIT, false, resale, "10", null);
        // The resale's own submitted repayment is not reported: only repayments on sibling resales
        // of the same issue count here.
        assertNull(BondHelper.CheckOnWayDownBillByReSellBill(resale));
        repayment(145L, SAVE, false, sibling, "10", null);
        assertEquals(String.format(REPAY_MESSAGE, "R145"), BondHelper.CheckOnWayDownBillByReSellBill(resale));
    }

    @Test
    public void checkLastAmtValidateInfoAllowsUpToBuyBacksForResaleLessOtherResales() {
        DynamicObject issue = bill(BOND, 151L, "billstatus", AUDIT, "confirmstatus", "yetconfirm");
        bill(BOND, 152L, "initbondnof7", issue, "billstatus", AUDIT, "confirmstatus", "yetconfirm",
                "drawamount", new BigDecimal("300"), "closeamt", new BigDecimal("50"));
        // Only 153, a buy-back for resale of 1000, builds the pool; 154 has isbuyandresell false.
        // Resale 152 uses 300 + 50, leaving 650.
        repayment(153L, AUDIT, true, issue, "1000", null);
        repayment(154L, AUDIT, false, issue, "500", null);
        DynamicObject self = bill(BOND, 155L, "initbondnof7", issue, "billstatus", AUDIT, "confirmstatus", "yetconfirm",
                "drawamount", new BigDecimal("600"), "closeamt", new BigDecimal("50"));
        // A repayment on self does not enlarge the pool, as the limit of 650 below shows.
        repayment(156L, AUDIT, true, self, "77", null);
        // 600 + 50 = 650 equals the limit, which is allowed.
        assertNull(BondHelper.checkLastAmtValidateInfo(self));
        // Changed in memory only, not saved: the check reads the passed object, so 601 + 50 = 651
        // exceeds 650.
        self.set("drawamount", new BigDecimal("601"));
        assertEquals("发行/转售金额和注销金额之和应小于或等于最新的“可发行/转售金额：650”，请确认。",
                BondHelper.checkLastAmtValidateInfo(self));
    }

    @Test
    public void lookUpsGiveRowsOrLoadedBills() {
        DynamicObject issue = bill(BOND, 161L, "billno", "B161", "billstatus", SAVE);
        DynamicObject resale = bill(BOND, 162L, "initbondnof7", issue, "billstatus", SAVE);
        bill(BOND, 163L, "initbondnof7", issue, "billstatus", AUDIT);
        // Resale 164 belongs to issue 165, so it must not appear among issue 161's resales.
        bill(BOND, 164L, "initbondnof7", bill(BOND, 165L), "billstatus", AUDIT);
        // With true the lookup gives loaded bills as an array; with false, as in the calls below,
        // query rows in a DynamicObjectCollection.
        DynamicObject[] issues = (DynamicObject[]) BondHelper.getBondBillsByResels(Collections.singletonList(resale), "billno", true, null);
        assertEquals(1, issues.length);
        assertEquals("B161", issues[0].getString("billno"));
        assertEquals(ids(162L, 163L), ids((DynamicObjectCollection) BondHelper.getReSellBillsByBondBills(Collections.singletonList(issue), "id", false, null)));
        // The issue is included together with all its resales, whatever their status.
        assertEquals(ids(161L, 162L, 163L), ids((DynamicObjectCollection) BondHelper.getAllBondBillsByResellBills(Collections.singletonList(resale), "id", false, null)));
        // The extra filter applies to that whole family, leaving only audited resale 163.
        assertEquals(ids(163L), ids((DynamicObjectCollection) BondHelper.getAllBondBillsByResellBills(Collections.singletonList(resale), "id", false,
                new QFilter("billstatus", QCP.equals, AUDIT))));
    }

    @Test
    public void isResellBondNeedsTheFlag() {
        assertTrue(BondHelper.isResellBond(bill(BOND, 171L, "resellbond", true)));
        // A bond with resellbond never set reads as false.
        assertFalse(BondHelper.isResellBond(new DynamicObject(BOND)));
    }

    @Test
    public void writebackBondBillAndOtherInfoRecomputesTheIssueAndDatesItsResales() {
        DynamicObject issue = bill(BOND, 181L);
        DynamicObject resale = bill(BOND, 182L, "initbondnof7", issue, "resellbond", true, "billstatus", AUDIT,
                "drawamount", new BigDecimal("300"), "closeamt", new BigDecimal("50"), "bizdate", Date.valueOf("2026-03-01"));
        // A resale that is only saved: its 999 must not count and its lastpowerdate is cleared.
        bill(BOND, 183L, "initbondnof7", issue, "resellbond", true, "billstatus", SAVE, "drawamount", new BigDecimal("999"),
                "lastpowerdate", Date.valueOf("2026-01-01"));
        repayment(184L, AUDIT, true, issue, "1000", Date.valueOf("2026-02-01"));
        repayment(185L, AUDIT, false, resale, "100", Date.valueOf("2026-04-01"));
        // An unaudited buy-back, so its 5000 and later bizdate are ignored.
        repayment(186L, SAVE, true, issue, "5000", Date.valueOf("2026-05-01"));
        BondHelper.writebackBondBillAndOtherInfo(resale, Collections.singletonMap(181L, issue));
        // 1100 = 1000 bought back on the issue plus 100 bought back on the audited resale.
        assertEquals(new BigDecimal("1100"), issue.getBigDecimal("buybacktotalamt"));
        assertEquals(new BigDecimal("300"), issue.getBigDecimal("reselltotalamt"));
        // 150 = the resale's closeamt of 50 plus the 100 bought back without resale.
        assertEquals(new BigDecimal("150"), issue.getBigDecimal("canceltotalamt"));
        // 650 = 1000 bought back for resale, less the 300 resold and the 50 closed.
        assertEquals(new BigDecimal("650"), issue.getBigDecimal("resellableamt"));
        // The latest bizdate among the audited bills, from repayment 185, goes to the issue and to
        // the audited resale.
        assertEquals(Date.valueOf("2026-04-01"), issue.getDate("lastpowerdate"));
        assertEquals(Date.valueOf("2026-04-01"), TmcDataServiceHelper.loadSingle(182L, BOND).getDate("lastpowerdate"));
        assertNull(TmcDataServiceHelper.loadSingle(183L, BOND).getDate("lastpowerdate"));

        DynamicObject overdrawn = bill(BOND, 187L);
        DynamicObject overResale = bill(BOND, 188L, "initbondnof7", overdrawn, "resellbond", true, "billstatus", AUDIT,
                "drawamount", new BigDecimal("10"), "lastpowerdate", Date.valueOf("2026-01-01"));
        // When the issue is missing from the map nothing is written: no total appears on it and
        // the stored resale keeps its lastpowerdate.
        BondHelper.writebackBondBillAndOtherInfo(overResale, Collections.emptyMap());
        assertFalse(overdrawn.getDynamicObjectType().getProperties().containsKey("resellableamt"));
        assertEquals(Date.valueOf("2026-01-01"), TmcDataServiceHelper.loadSingle(188L, BOND).getDate("lastpowerdate"));
        BondHelper.writebackBondBillAndOtherInfo(overResale, Collections.singletonMap(187L, overdrawn));
        // No buy-backs less a draw of 10 would be -10; the resellable amount is kept at zero
        // instead.
        assertEquals(BigDecimal.ZERO, overdrawn.getBigDecimal("resellableamt"));
    }

    @Test
    public void writebackInitBondPlanBillSumsConvertedAmountsRoundedToThePlanCurrency() {
        DynamicObject cny = bill("bd_currency", 191L, "amtprecision", 2);
        DynamicObject plan = bill(PLAN, 192L, "currency", cny);
        bill(PLAN, 193L, "currency", cny, "buybacktotalamt", new BigDecimal("99"));
        // Bonds 194 and 195 both belong to plan 192; plan 193 has no bonds.
        bill(BOND, 194L, "loancontractbill", plan, "convertrate", new BigDecimal("7.1"), "buybacktotalamt", new BigDecimal("100.0175"),
                "reselltotalamt", new BigDecimal("10"), "redeemtotalamt", new BigDecimal("1"), "canceltotalamt", new BigDecimal("2"),
                "resellableamt", new BigDecimal("3"));
        bill(BOND, 195L, "loancontractbill", plan, "convertrate", new BigDecimal("0.5"), "buybacktotalamt", new BigDecimal("0.0015"));
        BondHelper.writebackInitBondPlanBill(Arrays.asList(192L, 193L));
        String[] totals = {"buybacktotalamt", "reselltotalamt", "redeemtotalamt", "canceltotalamt", "resellableamt"};
        // buybacktotalamt: 100.0175 × 7.1 = 710.12425 plus 0.0015 × 0.5 = 0.00075 gives 710.125,
        // rounded half up after summing to 710.13; rounding each term first would give 710.12.
        String[] expected = {"710.13", "71.00", "7.10", "14.20", "21.30"};
        for (int i = 0; i < totals.length; i++) {
            assertEquals(new BigDecimal(expected[i]), TmcDataServiceHelper.loadSingle(192L, PLAN).getBigDecimal(totals[i]));
            // A plan with no bonds is reset to 0.00 at the currency scale, replacing its saved 99.
            assertEquals(new BigDecimal("0.00"), TmcDataServiceHelper.loadSingle(193L, PLAN).getBigDecimal(totals[i]));
        }
    }
}
