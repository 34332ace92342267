/*
 * Default change-bill service describing a single entry. It maps every configuration key to the
 * names of the bill entry, its toolbar, its add, delete and modify row buttons, and its
 * change-type and source-id fields.
 */
package kd.scmc.plat.business.service.changemodel;

import java.util.HashMap;
import java.util.Map;

public class XBillChangeService implements IXBillChangeService {

    @Override
    public Map<String, Map<String, String>> getXBillEntryAndOp() {
        Map<String, Map<String, String>> result = new HashMap<>();
        Map<String, String> value = new HashMap<>();
        value.put(ENTRY_ENTITY, "billentry");
        value.put(ENTRY_BTN_TOOLBAR, "tbmainentry");
        value.put(ENTRY_BTN_ADD, "addrow");
        value.put(ENTRY_BTN_DELETE, "deleterow");
        value.put(ENTRY_BTN_MODIFY, "modifyrow");

        value.put(ENTRY_CHANGETYPE, "billentrychangetype");
        value.put(ENTRY_SRCID, "billentrysrcid");

        // The outer map is keyed by the entry name, and a new map is built on each call.
        result.put(value.get(ENTRY_ENTITY), value);
        return result;
    }
}
