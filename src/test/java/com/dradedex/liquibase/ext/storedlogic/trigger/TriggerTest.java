/*
 * Checks that two Triggers are equal and hash alike when their table and trigger names match
 * regardless of case, and that a trigger with no table equals one with a table and the same name,
 * which lets a hash set find it.
 */
package com.dradedex.liquibase.ext.storedlogic.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class TriggerTest {

    private static Trigger trigger(String table, String name) {
        return (Trigger) new Trigger().setTableName(table).setName(name);
    }

    @Test
    void equalByTableAndNameIgnoringCase() {
        assertEquals(trigger("orders", "audit_trg"), trigger("ORDERS", "AUDIT_TRG"));
        assertEquals(trigger("orders", "audit_trg").hashCode(), trigger("ORDERS", "AUDIT_TRG").hashCode());
        assertNotEquals(trigger("orders", "audit_trg"), trigger("invoices", "audit_trg"));
        assertNotEquals(trigger("orders", "audit_trg"), trigger("orders", "other_trg"));
        assertEquals(trigger("orders", "audit_trg"), trigger(null, "AUDIT_TRG"));
        // The set finds the element only if both hash alike, so the hash cannot depend on the
        // table when one of the two triggers has none.
        assertTrue(new HashSet<>(List.of(trigger("orders", "audit_trg"))).contains(trigger(null, "AUDIT_TRG")));
    }
}
