/*
 * Stand-in of the host platform: an object's entity name and the properties it holds.
 */
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, Object> properties;

    DynamicObjectType(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /** Property name to value, read-only. */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
