/*
 * Static helpers for bond issue bills and their resale bills (both of type cfm_loanbill_bond),
 * their repayment bills (cfm_repaymentbill) and the bond plan bills (cfm_loancontract_bo). A
 * resale bill points to its initial issue bill through initbondnof7. Three lookup methods turn a
 * list of bills into one query on cfm_loanbill_bond. They return loaded DynamicObject[] when
 * isNeedSave is true and a DynamicObjectCollection of rows otherwise, so callers must cast to
 * match the flag they pass. The check methods return a message, or null when the bill may proceed.
 * Write-back goes upward: writebackBondBillAndOtherInfo recomputes an issue bill's totals from
 * audited repayment and resale bills, and writebackInitBondPlanBill then sums the issue bills into
 * their plan bills.
 */
package kd.tmc.bdim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bdim.common.constant.EntityConst;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondHelper {

    /** 获取转换汇率   */
    public static BigDecimal getRate(Long fromCurrencyId, DynamicObject transCurrency, DynamicObject org, String number) {
        // The rate starts at one, so when both currencies are the same the result is 1 and no rate
        // lookup happens.
        BigDecimal rate = BigDecimal.ONE;
        Long toCurrencyId = (Long)transCurrency.getPkValue();
        // The comparison is by Long value; the target currency id is the primary key of
        // transCurrency.
        if (!fromCurrencyId.equals(toCurrencyId)) {
            // The rate is looked up for the given org on the current date, not on any bill date.
            rate = TmcBusinessBaseHelper.getExchangeRate(fromCurrencyId, toCurrencyId,
                    (Long)org.getPkValue(), DateUtils.getCurrentDate());
            // A null rate means none is maintained for this pair. The source currency is loaded
            // only to put its name in the error, e.g. "org: no rate for [USD] to [CNY]. Bill no
            // X".
            if (rate == null) {
                DynamicObject currency = TmcDataServiceHelper.loadSingle(fromCurrencyId, "bd_currency");
                throw new KDBizException(String.format(
                        ResManager.loadKDString("%1$s:没有维护[%2$s]转换[%3$s]的汇率.单号%4$s:","BondHelper_0", "tmc-bdim-common")
                        ,org.getString("name"),
                        currency.getString("name"),
                        transCurrency.getString("name"), number));
            }
        }
        return rate;
    }

    /**
     * Re-points a resale bill's upstream BOTP link so that its source is the bond plan bill named
     * in loancontractbill rather than its issue bill.
     */
    public static void reBuildUpBillBotpLink(DynamicObject reSellBill){
        Map<String,HashSet<Long>> sourceBillMap = BFTrackerServiceHelper.findSourceBills(EntityConst.CFM_LOANBILL_BOND, new Long[]{reSellBill.getLong("id")});
        // A link from another cfm_loanbill_bond is taken to come from the issue bill in
        // initbondnof7, and that relation is removed.
        if(EmptyUtil.isNoEmpty(sourceBillMap) && sourceBillMap.containsKey(EntityConst.CFM_LOANBILL_BOND)){
            TmcBotpHelper.deleteRation(EntityConst.CFM_LOANBILL_BOND,reSellBill.getLong("initbondnof7_id"), reSellBill.getLong("id"));
        }

        // When no source bills exist at all, the plan link is always created. loancontractbill
        // must then be set on the bill.
        if(EmptyUtil.isEmpty(sourceBillMap) || !sourceBillMap.containsKey(EntityConst.CFM_LOANCONTRACT_BO)){
            DynamicObject loanContractBillF7 = reSellBill.getDynamicObject("loancontractbill");
            TmcBotpHelper.saveRelation(EntityConst.CFM_LOANCONTRACT_BO, loanContractBillF7.getLong("id"), EntityConst.CFM_LOANBILL_BOND, reSellBill.getLong("id"));
        }
    }

    /**
     * 判断发行/转售单是否存在在途下游单据
     * 条件：同一代码项下，
     * 1.存在状态为暂存/提交下的转售发行单->进行提示
     * 2.存在状态为暂存/提交下的还款处理单->进行提示
     * @param bondBillDO 发行单
     * @return 提示信息，无在途单据时返回null
     */
    public static String checkOnWayDownBillByBondBill(DynamicObject bondBillDO){
        Long initBondId = bondBillDO.getLong("id");
        List<String> onWayStatus = Arrays.asList(BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue());
        // 判断发行单下是否存在暂存|提交状态的转售单
        DynamicObjectCollection resellIngBills = (DynamicObjectCollection) getReSellBillsByBondBills(Collections.singletonList(bondBillDO), "id,billno,billstatus",false,null);
        // With isNeedSave false the lookup returns a row collection, so the cast above holds. Only
        // resales of this issue in SAVE or SUBMIT status count as in flight.
        if(EmptyUtil.isNoEmpty(resellIngBills)){
            String resellIngNos = resellIngBills.stream().filter(o -> onWayStatus.contains(o.getString("billstatus")))
                    .map(o -> o.getString("billno")).collect(Collectors.joining(","));
            // The joined bill numbers are empty when every resale is past submit, and the method
            // then goes on to check repayment bills.
            if(EmptyUtil.isNoEmpty(resellIngNos)){
                return ResManager.loadKDString("同一债券代码项下的发行记录中存在关联的在途单据：转售发行（%1$s），请处理后再进行此操作。", "BondHelper_1", "tmc-bdim-common", resellIngNos);
            }
        }

        // 判断转售单、发行单下是否存在暂存|提交状态的还款处理单
        Set<Long> reSellBillIds = resellIngBills != null ? resellIngBills.stream().map(o -> o.getLong("id")).collect(Collectors.toSet()) : new HashSet<>();
        // The issue bill's own id is added so that repayment bills written directly against it are
        // caught along with those against its resales.
        reSellBillIds.add(initBondId);
        QFilter ingStatusFilter = new QFilter("billstatus", QCP.in, onWayStatus);
        QFilter repayReSellQFilter = new QFilter("loans.e_loanbill.id", QCP.in, reSellBillIds).and(ingStatusFilter);
        // Repayment bills are matched through their loans entry's e_loanbill id, and only those
        // still saved or submitted are returned.
        DynamicObjectCollection repayReSellIngBills = QueryServiceHelper.query("cfm_repaymentbill", "id,billno", repayReSellQFilter.toArray());
        if(EmptyUtil.isNoEmpty(repayReSellIngBills)){
            String repayReSellIngNos = repayReSellIngBills.stream().map(o -> o.getString("billno"))
                    .collect(Collectors.joining(","));
            return ResManager.loadKDString("同一债券代码项下的发行/转售记录中存在关联的在途单据：还款处理单（%1$s），请处理后再进行此操作。", "BondHelper_2", "tmc-bdim-common", repayReSellIngNos);
        }
        // null means neither resale nor repayment bills are in flight.
        return null;
    }

    /**
     * 判断转售发行单是否存在在途下游单据
     * 条件：同一代码项下的其他发行/转售单存在状态为暂存/提交的还款处理单
     * @return 提示信息，无在途单据时返回null
     */
    public static String CheckOnWayDownBillByReSellBill(DynamicObject reSellBillDO) {
        // Fetches the issue bill and every resale under it, minus this resale itself, so that only
        // the other bills of the same bond are checked.
        DynamicObjectCollection allBondBillsByResellBills = (DynamicObjectCollection) getAllBondBillsByResellBills(Collections.singletonList(reSellBillDO), "id",false,
                new QFilter("id", QCP.not_equals, reSellBillDO.getLong("id")));
        List<Long> bondIds = allBondBillsByResellBills.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
        List<String> onWayStatus = Arrays.asList(BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue());
        QFilter ingStatusFilter = new QFilter("billstatus", QCP.in, onWayStatus);
        // Any saved or submitted repayment bill against one of those bills blocks the operation.
        // The message key is shared with checkOnWayDownBillByBondBill.
        QFilter repayReSellQFilter = new QFilter("loans.e_loanbill.id", QCP.in, bondIds).and(ingStatusFilter);
        DynamicObjectCollection repayReSellIngBills = QueryServiceHelper.query("cfm_repaymentbill", "id,billno", repayReSellQFilter.toArray());
        if (EmptyUtil.isNoEmpty(repayReSellIngBills)) {
            String repayReSellIngNos = repayReSellIngBills.stream().map(o -> o.getString("billno"))
                    .collect(Collectors.joining(","));
            return ResManager.loadKDString("同一债券代码项下的发行/转售记录中存在关联的在途单据：还款处理单（%1$s），请处理后再进行此操作。", "BondHelper_2", "tmc-bdim-common", repayReSellIngNos);
        }
        return null;
    }

    /**
     * Checks a resale bill's drawamount plus closeamt against the amount still available. That
     * amount is the buy-back-and-resell repayments minus what other resales have already used.
     * Only audited and confirmed bills count, and the bill itself is excluded.
     */
    public static String checkLastAmtValidateInfo(DynamicObject resellBill){
        // 校验最新的“发行/转售金额” + 注销金额 <= 可发行/转售金额
        // 获取其他审核且已确认状态的转售、还款处理单，用于计算
        QFilter billStatusQfilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue()).and("confirmstatus", QCP.equals, "yetconfirm");
        QFilter notSelfQFilter = new QFilter("id", QCP.not_equals, resellBill.getLong("id"));
        long initBondId = resellBill.getDynamicObject("initbondnof7").getLong("id");
        // The related bills are the issue bill and all its resales that are audited and confirmed,
        // excluding this bill.
        DynamicObjectCollection allBondBills = (DynamicObjectCollection) getAllBondBillsByResellBills(Collections.singletonList(resellBill), "id", false,
                billStatusQfilter.and(notSelfQFilter));
        Set<Long> allBondBillIds = allBondBills.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
        // 计算买回且买入转售
        QFilter repayReSellQFilter = new QFilter("loans.e_loanbill.id", QCP.in, allBondBillIds);
        // Only repayments that are both a buy-back and a buy-and-resell create amount that can be
        // resold.
        QFilter statusQfilter = new QFilter("isbuyback", QCP.equals, true).and("isbuyandresell", QCP.equals, true)
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue()).and("confirmstatus", QCP.equals, "yetconfirm");
        DynamicObjectCollection repayBills = QueryServiceHelper.query("cfm_repaymentbill", "loans.e_repayamount", repayReSellQFilter.and(statusQfilter).toArray());
        BigDecimal allBuyBackAmt = repayBills.stream().map(o -> o.getBigDecimal("loans.e_repayamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        // 计算已转售金额
        QFilter resellQfilter = new QFilter("initbondnof7.id", QCP.equals, initBondId).and(billStatusQfilter).and(notSelfQFilter);
        DynamicObjectCollection resellBills = QueryServiceHelper.query(EntityConst.CFM_LOANBILL_BOND, "id,drawamount,closeamt", resellQfilter.toArray());
        // Each other resale consumes its drawn amount plus its cancelled amount.
        BigDecimal allResellAmt = resellBills.stream().map(o -> o.getBigDecimal("drawamount").add(o.getBigDecimal("closeamt"))).reduce(BigDecimal.ZERO, BigDecimal::add);
        // For example, 1000 bought back, less other resales of 300 drawn and 50 closed, leaves 650
        // available.
        BigDecimal notDrawAmount = allBuyBackAmt.subtract(allResellAmt);
        // 加上本次的转售金额，校验 可发行/转售金额
        if (resellBill.getBigDecimal("drawamount").add(resellBill.getBigDecimal("closeamt")).compareTo(notDrawAmount) > 0) {
            return ResManager.loadKDString("发行/转售金额和注销金额之和应小于或等于最新的“可发行/转售金额：%s”，请确认。",
                    "ReSellBondSaveOrSubmitValidator_06", "tmc-bdim-business", notDrawAmount.toPlainString());
        }
        return null;
    }

    /**
     * Resolves resale bills to their issue bills. The ids are collected into a set, so several
     * resales of one issue load it once.
     */
    public static Object getBondBillsByResels(List<DynamicObject> reSellBills, String selectProps, boolean isNeedSave, QFilter defQfilter){
        // 获取转售单对应的发行单
        Set<Long> initBondBillIds = reSellBills.stream()
                .map(reSellBill -> reSellBill.getDynamicObject("initbondnof7").getLong("id")).collect(Collectors.toSet());
        QFilter initbondnof7Filter = new QFilter("id", QCP.in, initBondBillIds);
        // An optional extra filter is ANDed onto the id filter.
        if(EmptyUtil.isNoEmpty(defQfilter)){
            initbondnof7Filter = initbondnof7Filter.and(defQfilter);
        }
        // Load returns full bills that can be changed and saved. Query returns read-only rows with
        // only the selected properties.
        if(isNeedSave){
            return TmcDataServiceHelper.load(EntityConst.CFM_LOANBILL_BOND,selectProps,initbondnof7Filter.toArray());
        }
        return QueryServiceHelper.query(EntityConst.CFM_LOANBILL_BOND,selectProps,initbondnof7Filter.toArray());
    }

    public static Object getReSellBillsByBondBills(List<DynamicObject> bondBills, String selectProps, boolean isNeedSave, QFilter defQfilter){
        // 获取发行单关联的转售单
        Set<Long> initBondBillIds = bondBills.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
        // Matches bills whose initbondnof7 points at one of the given issue bills, which gives
        // their resales.
        QFilter initbondnof7Filter = new QFilter("initbondnof7", QCP.in, initBondBillIds);
        if(EmptyUtil.isNoEmpty(defQfilter)){
            initbondnof7Filter = initbondnof7Filter.and(defQfilter);
        }
        if(isNeedSave){
            return TmcDataServiceHelper.load(EntityConst.CFM_LOANBILL_BOND,selectProps,initbondnof7Filter.toArray());
        }
        return QueryServiceHelper.query(EntityConst.CFM_LOANBILL_BOND,selectProps,initbondnof7Filter.toArray());
    }

    public static Object getAllBondBillsByResellBills(List<DynamicObject> reSellBills, String selectProps, boolean isNeedSave, QFilter defQfilter){
        // 获取转售单对应的发行单及其下所有转售单
        Set<Long> initBondBillIds = reSellBills.stream()
                .map(reSellBill -> reSellBill.getDynamicObject("initbondnof7").getLong("id")).collect(Collectors.toSet());
        // The OR makes one query return both the issue bills themselves and every resale hanging
        // off them; defQfilter is then ANDed on.
        QFilter allbondBillFilter = new QFilter("id", QCP.in, initBondBillIds).or("initbondnof7", QCP.in, initBondBillIds);
        if(EmptyUtil.isNoEmpty(defQfilter)){
            allbondBillFilter = allbondBillFilter.and(defQfilter);
        }
        if(isNeedSave){
            return TmcDataServiceHelper.load(EntityConst.CFM_LOANBILL_BOND,selectProps,allbondBillFilter.toArray());
        }
        return QueryServiceHelper.query(EntityConst.CFM_LOANBILL_BOND,selectProps,allbondBillFilter.toArray());
    }

    public static boolean isResellBond(DynamicObject bondBill){
        // The property is checked before it is read, so bill types without a resellbond field give
        // false instead of failing.
        return bondBill.getDynamicObjectType().getProperties().containsKey("resellbond") && bondBill.getBoolean("resellbond");
    }

    /** 回写转售单以及发行单字段   */
    public static void writebackBondBillAndOtherInfo(DynamicObject reSellBill, Map<Object,DynamicObject> idInitBondBillMap){
        // The map is keyed by issue bill id; the caller supplies it and owns saving the issue
        // bill. This method changes that bill but does not save it.
        DynamicObject initbondnof7 = reSellBill.getDynamicObject("initbondnof7");
        DynamicObject bondBill = idInitBondBillMap.get(initbondnof7.getLong("id"));
        // If the issue bill is not in the map, nothing is recomputed and sibling resales are left
        // as they are.
        if(EmptyUtil.isEmpty(bondBill)){
            return;
        }
        // 回写发行单
        BondHelper.writebackBondBill(bondBill);

        // 回写关联的转售单的最新提供抵质押数据的日期
        DynamicObject[] reSellBillsByBondBills = (DynamicObject[]) BondHelper.getReSellBillsByBondBills(Collections.singletonList(bondBill), "id,billstatus,lastpowerdate", true, null);
        // All resales of the issue bill are loaded in full, because they are saved afterwards.
        for (DynamicObject siblingReSellBill : reSellBillsByBondBills) {
            // 对于已审核的转售单，更新提供抵质押数据日期；否则清空
            Date powerDate = BillStatusEnum.isAudit(siblingReSellBill.getString("billstatus")) ? bondBill.getDate("lastpowerdate") : null;
            // Audited resales take the issue bill's lastpowerdate, which writebackBondBill has
            // just recomputed. All other resales have the date cleared.
            siblingReSellBill.set("lastpowerdate" , powerDate);
        }
        // All sibling resales are saved in one call.
        SaveServiceHelper.save(reSellBillsByBondBills);
    }

    /**
     * 回写指定发行单据的买回/转售总额字段
     * @param bondBill 发行单
     */
    private static void writebackBondBill(DynamicObject bondBill) {
        // 在获得的还款处理单上，计算所有已审核的还款处理单下的特定字段总额并按要求回写数据
        long bondId = bondBill.getLong("id");
        // powerDate stays null unless some audited repayment or resale bill has a bizdate.
        Date powerDate = null;
        BigDecimal totalBuyAmount = BigDecimal.ZERO;
        BigDecimal repayCloseAmount = BigDecimal.ZERO;
        // Collects audited repayment bills written against the issue bill or against any resale
        // whose initbondnof7 is this issue.
        QFilter repayFilter = new QFilter("loans.e_loanbill.id", QCP.equals, bondId).or("loans.e_loanbill.initbondnof7", QCP.equals, bondId)
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        DynamicObjectCollection repayBills = QueryServiceHelper.query("cfm_repaymentbill", "id,isbuyback,isbuyandresell,loans.e_repayamount,bizdate", repayFilter.toArray());
        for (DynamicObject bill : repayBills) {
            BigDecimal amount = bill.getBigDecimal("loans.e_repayamount");
            // A buy-back that is resold adds to the bought-back total only.
            if (bill.getBoolean("isbuyback") && bill.getBoolean("isbuyandresell")) {
                totalBuyAmount = totalBuyAmount.add(amount);
            }
            // A buy-back that is not resold adds to the bought-back total and also counts as
            // cancelled. Repayments that are not buy-backs add no amount, but their bizdate still
            // counts below.
            if (bill.getBoolean("isbuyback") && !bill.getBoolean("isbuyandresell")) {
                totalBuyAmount = totalBuyAmount.add(amount);
                repayCloseAmount = repayCloseAmount.add(amount);
            }
            // 取最晚的还款处理单的业务日期，作为最新的支持质押的日期
            Date bizDate = bill.getDate("bizdate");
            // Keeps the latest business date seen across both loops.
            if (bizDate != null && (powerDate == null || bizDate.after(powerDate))) {
                powerDate = bizDate;
            }
        }

        // 在获得的转售单上，计算所有已审核转售单下的特定字段总额并按要求回写数据
        BigDecimal totalReSellAmount = BigDecimal.ZERO;
        BigDecimal resellCloseAmt = BigDecimal.ZERO;
        // Only audited bills flagged resellbond under this issue count as resales.
        QFilter resellFilter = new QFilter("initbondnof7", QCP.equals, bondId).and("resellbond", QCP.equals, true)
                .and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        DynamicObjectCollection resellBills = QueryServiceHelper.query(EntityConst.CFM_LOANBILL_BOND, "id,resellbond,drawamount,closeamt,bizdate", resellFilter.toArray());
        for (DynamicObject bill : resellBills) {
            totalReSellAmount = totalReSellAmount.add(bill.getBigDecimal("drawamount"));
            resellCloseAmt = resellCloseAmt.add(bill.getBigDecimal("closeamt"));
            // 取最晚的转售单的业务日期，作为最新的支持质押的日期
            Date bizDate = bill.getDate("bizdate");
            if (bizDate != null && (powerDate == null || bizDate.after(powerDate))) {
                powerDate = bizDate;
            }
        }
        // 发行单回写信息
        bondBill.set("buybacktotalamt", totalBuyAmount);
        bondBill.set("reselltotalamt", totalReSellAmount);
        BigDecimal totalCancelAmount = repayCloseAmount.add(resellCloseAmt);
        bondBill.set("canceltotalamt", totalCancelAmount);
        // For example, 1000 bought back, 400 resold, and 100 cancelled by repayment plus 50 by
        // resale gives 1000 - 400 - 150 = 450.
        BigDecimal resellableamt = totalBuyAmount.subtract(totalReSellAmount).subtract(totalCancelAmount);
        // 不能小于0
        bondBill.set("resellableamt", resellableamt.compareTo(BigDecimal.ZERO) > 0 ? resellableamt : BigDecimal.ZERO);
        // The latest bizdate from repayments and resales, or null when there are none.
        bondBill.set("lastpowerdate", powerDate);
    }

    /**
     * 回写初始债券计划单据的买回/转售总额字段
     */
    public static void writebackInitBondPlanBill(List<Long> loanContractBillIds) {
        // 计算债券计划下所有发行单折算后的金额字段总额
        DynamicObject[] loanContractBills = TmcDataServiceHelper.load(EntityConst.CFM_LOANCONTRACT_BO,
                "id,currency,resellableamt,buybacktotalamt,canceltotalamt,reselltotalamt,redeemtotalamt", new QFilter("id", QCP.in, loanContractBillIds).toArray());
        // Reads the amount totals already written on every issue or resale bill under the given
        // plans.
        DynamicObjectCollection bondBills = QueryServiceHelper.query(EntityConst.CFM_LOANBILL_BOND,
                "id,loancontractbill,convertrate,resellableamt,buybacktotalamt,canceltotalamt,reselltotalamt,redeemtotalamt",
                new QFilter("loancontractbill", QCP.in, loanContractBillIds).toArray());
        // 按债券计划分组，转换为母币，按照债券计划单ID分组
        Map<Long, BigDecimal[]> amountMap = bondBills.stream()
                .collect(Collectors.groupingBy(o -> o.getLong("loancontractbill"),
                        Collectors.collectingAndThen(Collectors.toList(), list -> {
                            // Each plan's group is folded into five sums in a fixed order:
                            // buyback, resell, redeem, cancel, resellable. The array index is the
                            // only link between this lambda and the loop below.
                            BigDecimal buyback = BigDecimal.ZERO;
                            BigDecimal reSell = BigDecimal.ZERO;
                            BigDecimal redeem = BigDecimal.ZERO;
                            BigDecimal cancel = BigDecimal.ZERO;
                            BigDecimal resellable = BigDecimal.ZERO;
                            for (DynamicObject bill : list) {
                                BigDecimal convertRate = bill.getBigDecimal("convertrate");
                                // Each amount is converted with the bill's own convertrate before
                                // summing; for example, 100 at rate 7.1 adds 710.
                                buyback = buyback.add(bill.getBigDecimal("buybacktotalamt").multiply(convertRate));
                                reSell = reSell.add(bill.getBigDecimal("reselltotalamt").multiply(convertRate));
                                redeem = redeem.add(bill.getBigDecimal("redeemtotalamt").multiply(convertRate));
                                cancel = cancel.add(bill.getBigDecimal("canceltotalamt").multiply(convertRate));
                                resellable = resellable.add(bill.getBigDecimal("resellableamt").multiply(convertRate));
                            }
                            return new BigDecimal[]{buyback, reSell, redeem, cancel, resellable};
                        })));
        // 遍历初始债券计划单，按计划单币种的金额精度四舍五入后回写数据
        for (DynamicObject contractBill : loanContractBills) {
            long contractBillId = contractBill.getLong("id");

            DynamicObject currencyDoF7 = contractBill.getDynamicObject("currency");
            // A plan with no bond bills gets all zeros, so its totals are reset rather than left
            // unchanged.
            BigDecimal[] amounts = amountMap.getOrDefault(contractBillId, new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            BigDecimal buyback = amounts[0];
            BigDecimal reSell = amounts[1];
            BigDecimal redeem = amounts[2];
            BigDecimal cancel = amounts[3];
            BigDecimal resellable = amounts[4];
            // Rounding applies only when the plan currency is present and carries amtprecision.
            // For example, with precision 2, 710.125 becomes 710.13 under HALF_UP. Otherwise the
            // unrounded products are stored.
            if (EmptyUtil.isNoEmpty(currencyDoF7) && currencyDoF7.getDynamicObjectType().getProperties().containsKey("amtprecision")) {
                int amtprecision = currencyDoF7.getInt("amtprecision");
                buyback = buyback.setScale(amtprecision, RoundingMode.HALF_UP);
                reSell = reSell.setScale(amtprecision, RoundingMode.HALF_UP);
                redeem = redeem.setScale(amtprecision, RoundingMode.HALF_UP);
                cancel = cancel.setScale(amtprecision, RoundingMode.HALF_UP);
                resellable = resellable.setScale(amtprecision, RoundingMode.HALF_UP);
            }
            contractBill.set("buybacktotalamt", buyback);
            contractBill.set("reselltotalamt", reSell);
            contractBill.set("redeemtotalamt", redeem);
            contractBill.set("canceltotalamt", cancel);
            contractBill.set("resellableamt", resellable);
        }
        // All plan bills are saved together after every total has been set.
        SaveServiceHelper.save(loanContractBills);
    }
}
