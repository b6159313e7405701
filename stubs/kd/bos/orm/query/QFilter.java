/*
 * Stand-in of the host platform: a query condition on a property path, combined with others left
 * to right, so new QFilter(a).or(b).and(c) is (a OR b) AND c. A referenced object is compared by
 * its id, and numbers by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    /** The filters joined on, each with true for AND and false for OR. */
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[]{true, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        joined.add(new Object[]{false, new QFilter(property, cp, value)});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row meets this filter; the row gives the value of a property path. */
    public boolean test(Function<String, Object> row) {
        boolean result = compare(row.apply(property));
        for (Object[] join : joined) {
            boolean next = ((QFilter) join[1]).test(row);
            result = (Boolean) join[0] ? result && next : result || next;
        }
        return result;
    }

    /** The property paths that this filter and those joined on name. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        joined.forEach(join -> properties.addAll(((QFilter) join[1]).getProperties()));
        return properties;
    }

    private boolean compare(Object actual) {
        if (QCP.in.equals(cp)) {
            return ((Collection<?>) value).stream().anyMatch(item -> same(actual, item));
        }
        return QCP.equals.equals(cp) == same(actual, value);
    }

    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
