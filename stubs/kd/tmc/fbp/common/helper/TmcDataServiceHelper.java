/*
 * Stand-in of the host platform's data service: loads saved objects from the in-memory store.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.HostStore;

public class TmcDataServiceHelper {

    /** The matching saved objects, holding id and the selected properties, references as their saved objects. */
    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters) {
        List<String> props = Arrays.asList(selectProps.split(","));
        return HostStore.rows(entity, props, filters).stream().map(row -> row.bill).distinct().map(bill -> {
            DynamicObject loaded = new DynamicObject(entity);
            loaded.set("id", bill.getPkValue());
            for (String prop : props) {
                Object value = bill.get(prop);
                loaded.set(prop, value instanceof DynamicObject ? HostStore.current((DynamicObject) value) : value);
            }
            return loaded;
        }).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject saved = HostStore.find(entity, pk);
        if (saved == null) {
            return null;
        }
        DynamicObject loaded = new DynamicObject(entity);
        saved.getDynamicObjectType().getProperties().forEach(loaded::set);
        return loaded;
    }
}
