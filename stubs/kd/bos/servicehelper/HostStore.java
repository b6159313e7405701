/*
 * Stand-in of the host platform's database: the bills saved in this process, by entity and id,
 * and the links between bills. The stand-in's service helpers read and write through it.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class HostStore {

    private static final Map<String, Map<Object, DynamicObject>> BILLS = new HashMap<>();
    /** Links as (source entity, source id, target entity, target id). */
    public static final Set<List<Object>> LINKS = new LinkedHashSet<>();

    private HostStore() {
    }

    /** Stores an object; one already stored under its entity and id takes the properties it holds. */
    public static void save(DynamicObject object) {
        String entity = object.getDynamicObjectType().getName();
        DynamicObject stored = BILLS.computeIfAbsent(entity, e -> new LinkedHashMap<>())
                .computeIfAbsent(object.getPkValue(), id -> new DynamicObject(entity));
        object.getDynamicObjectType().getProperties().forEach(stored::set);
    }

    public static DynamicObject find(String entity, Object id) {
        return BILLS.getOrDefault(entity, new HashMap<>()).get(id);
    }

    /** A reference as its saved object, where there is one. */
    public static DynamicObject current(DynamicObject reference) {
        DynamicObject saved = find(reference.getDynamicObjectType().getName(), reference.getPkValue());
        return saved != null ? saved : reference;
    }

    /**
     * The rows of an entity's saved objects that meet every filter: one per object, or one per
     * entry row where a selected or filtered path starts with that entry.
     */
    public static List<Row> rows(String entity, Collection<String> selectProps, QFilter[] filters) {
        List<String> paths = new ArrayList<>(selectProps);
        Arrays.stream(filters).forEach(filter -> paths.addAll(filter.getProperties()));
        List<Row> rows = new ArrayList<>();
        for (DynamicObject bill : BILLS.getOrDefault(entity, new HashMap<>()).values()) {
            String entry = bill.getDynamicObjectType().getProperties().entrySet().stream()
                    .filter(p -> p.getValue() instanceof DynamicObjectCollection)
                    .map(Map.Entry::getKey)
                    .filter(name -> paths.stream().anyMatch(path -> path.startsWith(name + ".")))
                    .findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Arrays.asList((DynamicObject) null)
                    : (DynamicObjectCollection) bill.get(entry);
            for (DynamicObject entryRow : entryRows) {
                Row row = new Row(bill, entry, entryRow);
                if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** One row of a query: a saved object, with one of its entry rows where the query names the entry. */
    public static final class Row implements Function<String, Object> {
        public final DynamicObject bill;
        private final String entry;
        private final DynamicObject entryRow;

        Row(DynamicObject bill, String entry, DynamicObject entryRow) {
            this.bill = bill;
            this.entry = entry;
            this.entryRow = entryRow;
        }

        /** The value at a dotted path, each reference on the way read as its saved object. */
        @Override
        public Object apply(String path) {
            String[] names = path.split("\\.");
            Object value = names[0].equals(entry) ? entryRow : bill.get(names[0]);
            for (int i = 1; i < names.length; i++) {
                value = value instanceof DynamicObject ? current((DynamicObject) value).get(names[i]) : null;
            }
            return value;
        }
    }
}
