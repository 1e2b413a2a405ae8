package com.dradedex.liquibase.ext.storedlogic.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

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
    }
}
