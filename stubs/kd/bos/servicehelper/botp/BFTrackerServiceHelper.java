/*
 * Stand-in of the host platform's bill-link tracker: reads the links saved with TmcBotpHelper.
 */
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.HostStore;

public class BFTrackerServiceHelper {

    /** Source entity to the ids of the source bills linked to the given target bills. */
    public static Map<String, HashSet<Long>> findSourceBills(String targetEntity, Long[] ids) {
        Map<String, HashSet<Long>> sources = new HashMap<>();
        for (List<Object> link : HostStore.LINKS) {
            if (link.get(2).equals(targetEntity) && Arrays.asList(ids).contains(link.get(3))) {
                sources.computeIfAbsent((String) link.get(0), e -> new HashSet<>()).add((Long) link.get(1));
            }
        }
        return sources;
    }
}
