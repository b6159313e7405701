/*
 * Saves a small bond family into the stand-in host, writes the totals back upward and checks a new
 * resale against the amount still available. Run after `mvn -B verify`:
 * java -Dfile.encoding=UTF-8 -cp target/classes example/BondExample.java
 */
import java.math.BigDecimal;
import java.util.Collections;
import java.sql.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bdim.common.constant.EntityConst;
import kd.tmc.bdim.common.helper.BondHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BondExample {

    /**
     * Stores the bill at once; nameValues alternate property name and value, so an odd count fails
     * on the missing value. The store keeps its own copy, so later changes to the returned object
     * are not stored until it is saved again.
     */
    static DynamicObject bill(String entity, long id, Object... nameValues) {
        DynamicObject bill = new DynamicObject(entity);
        bill.set("id", id);
        for (int i = 0; i < nameValues.length; i += 2) {
            bill.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    public static void main(String[] args) {
        String audit = BillStatusEnum.AUDIT.getValue();
        DynamicObject cny = bill("bd_currency", 1L, "name", "CNY", "amtprecision", 2);
        DynamicObject plan = bill(EntityConst.CFM_LOANCONTRACT_BO, 100L, "billno", "PLAN-1", "currency", cny);
        DynamicObject issue = bill(EntityConst.CFM_LOANBILL_BOND, 200L, "billno", "BOND-1", "loancontractbill", plan,
                "convertrate", new BigDecimal("7.1"), "billstatus", audit, "confirmstatus", "yetconfirm");
        // The resale points at the issue through initbondnof7; its draw of 300 and close of 50 are
        // taken out of the resale pool by the writeback.
        DynamicObject resale = bill(EntityConst.CFM_LOANBILL_BOND, 201L, "billno", "RESELL-1", "initbondnof7", issue,
                "resellbond", true, "loancontractbill", plan, "billstatus", audit, "confirmstatus", "yetconfirm",
                "drawamount", new BigDecimal("300"), "closeamt", new BigDecimal("50"), "bizdate", Date.valueOf("2026-03-01"));
        DynamicObject loan = new DynamicObject("loans");
        loan.set("e_loanbill", issue);
        loan.set("e_repayamount", new BigDecimal("1000"));
        DynamicObjectCollection loans = new DynamicObjectCollection();
        loans.add(loan);
        // An audited, confirmed buy-back meant for resale: its row's 1000 forms the pool, leaving
        // 1000 - 300 - 50 = 650 resellable on the issue.
        bill("cfm_repaymentbill", 300L, "billno", "REPAY-1", "loans", loans, "isbuyback", true, "isbuyandresell", true,
                "billstatus", audit, "confirmstatus", "yetconfirm", "bizdate", Date.valueOf("2026-02-01"));

        // The map lets the writeback find the issue object to update; without the issue's id in
        // it, nothing is written to the issue.
        BondHelper.writebackBondBillAndOtherInfo(resale, Collections.singletonMap(issue.getLong("id"), issue));
        // The totals were set on the in-memory issue only; saving them lets the plan writeback,
        // which gets just plan ids and so reads stored bonds, see them.
        SaveServiceHelper.save(new DynamicObject[]{issue});
        // Each plan total becomes the sum of its bonds' totals times convertrate, rounded to the
        // plan currency's amtprecision, so 650 resellable becomes 4615.00.
        BondHelper.writebackInitBondPlanBill(Collections.singletonList(plan.getLong("id")));

        DynamicObject newResale = bill(EntityConst.CFM_LOANBILL_BOND, 202L, "billno", "RESELL-2", "initbondnof7", issue,
                "resellbond", true, "billstatus", BillStatusEnum.SAVE.getValue(), "drawamount", new BigDecimal("700"));
        // With 650 left and no close amount, a draw of 700 is over the limit, so a message rather
        // than null is expected.
        String message = BondHelper.checkLastAmtValidateInfo(newResale);

        DynamicObject savedPlan = TmcDataServiceHelper.loadSingle(100L, EntityConst.CFM_LOANCONTRACT_BO);
        for (String total : new String[]{"buybacktotalamt", "reselltotalamt", "canceltotalamt", "resellableamt"}) {
            System.out.println(total + ": issue " + issue.getBigDecimal(total) + ", plan " + savedPlan.getBigDecimal(total));
        }
        System.out.println("lastpowerdate: " + issue.getDate("lastpowerdate"));
        System.out.println("RESELL-2 check: " + message);
    }
}
