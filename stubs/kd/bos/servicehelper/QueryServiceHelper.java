/*
 * Stand-in of the host platform's query service: read-only rows of the saved objects, keyed by the
 * select strings as written. A referenced object is given by its id.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectProps, QFilter[] filters) {
        List<String> props = Arrays.asList(selectProps.split(","));
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (HostStore.Row row : HostStore.rows(entity, props, filters)) {
            DynamicObject out = new DynamicObject(entity);
            for (String prop : props) {
                Object value = row.apply(prop);
                out.set(prop, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(out);
        }
        return result;
    }
}
