/*
 * Stand-in of the host platform: reads exchange rates from the saved bd_exrate objects.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcBusinessBaseHelper {

    /** The rate of the org's pair whose effectdate is the latest on or before the date; null when there is none. */
    public static BigDecimal getExchangeRate(Long fromCurrencyId, Long toCurrencyId, Long orgId, Date date) {
        QFilter filter = new QFilter("org", QCP.equals, orgId).and("fromcurrency", QCP.equals, fromCurrencyId)
                .and("tocurrency", QCP.equals, toCurrencyId);
        return QueryServiceHelper.query("bd_exrate", "rate,effectdate", filter.toArray()).stream()
                .filter(o -> !o.getDate("effectdate").after(date))
                .max(Comparator.comparing(o -> o.getDate("effectdate")))
                .map(o -> o.getBigDecimal("rate")).orElse(null);
    }
}
