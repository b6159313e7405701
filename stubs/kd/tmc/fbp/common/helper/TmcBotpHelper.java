/*
 * Stand-in of the host platform: saves and removes links between a source bill and a target bill.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;

import kd.bos.servicehelper.HostStore;

public class TmcBotpHelper {

    public static void saveRelation(String srcEntity, Long srcId, String targetEntity, Long targetId) {
        HostStore.LINKS.add(Arrays.asList(srcEntity, srcId, targetEntity, targetId));
    }

    /** Removes the link from the source bill of that entity to the target bill. */
    public static void deleteRation(String entity, Long srcId, Long targetId) {
        HostStore.LINKS.removeIf(link -> link.get(0).equals(entity) && link.get(1).equals(srcId) && link.get(3).equals(targetId));
    }
}
