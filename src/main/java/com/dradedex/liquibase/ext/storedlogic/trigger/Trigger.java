/*
 * A Liquibase stored-logic object describing a database trigger. Each property except the catalog
 * lives in the parent's attribute map under a string key, and every setter returns this so calls
 * can chain. The catalog is held in its own field instead. Equality starts from the parent's check
 * and, when both triggers carry table names, also requires the trigger and table names to match
 * ignoring case.
 */
package com.dradedex.liquibase.ext.storedlogic.trigger;

import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;
import liquibase.structure.core.StoredDatabaseLogic;

public class Trigger extends StoredDatabaseLogic<Trigger> {
	/**
	 * Kept outside the attribute map, unlike every other property of this class.
	 */
	private Catalog catalog;

	public Trigger() {
		// Setting this up front makes isDisabled return false, not null, on a trigger that was
		// never configured.
		setDisabled(false); // this is our default
	}

	public Trigger setDisabled(boolean disabled) {
		setAttribute("disabled", disabled);
		return this;
	}

	public Boolean isDisabled() {
		return getAttribute("disabled", Boolean.class);
	}

	public Trigger setActionType(String actionType) {
		setAttribute("actionType", actionType);
		return this;
	}

	public String getActionType() {
		return getAttribute("actionType", String.class);
	}

	public Trigger setWhenClause(String whenClause) {
		setAttribute("whenClause", whenClause);
		return this;
	}

	public String getWhenClause() {
		return getAttribute("whenClause", String.class);
	}

	public Trigger setReferencingNames(String referencingNames) {
		setAttribute("referencingNames", referencingNames);
		return this;
	}

	public String getReferencingNames() {
		return getAttribute("referencingNames", String.class);
	}

	public Trigger setColumnName(String columnName) {
		setAttribute("columnName", columnName);
		return this;
	}

	public String getColumnName() {
		return getAttribute("columnName", String.class);
	}

	public Trigger setTableName(String tableName) {
		setAttribute("tableName", tableName);
		return this;
	}

	public String getTableName() {
		return getAttribute("tableName", String.class);
	}

	public Trigger setBaseObjectType(String baseObjectType) {
		setAttribute("baseObjectType", baseObjectType);
		return this;
	}

	public String getBaseObjectType() {
		return getAttribute("baseObjectType", String.class);
	}

	/**
	 * The table's schema is stored as an attribute, apart from the catalog field.
	 */
	public Trigger setTableSchema(Schema schema) {
		setAttribute("tableSchema", schema);
		return this;
	}

	public Schema getTableSchema() {
		return getAttribute("tableSchema", Schema.class);
	}

	public Trigger setTriggeringEvent(String triggeringEvent) {
		setAttribute("triggeringEvent", triggeringEvent);
		return this;
	}

	public String getTriggeringEvent() {
		return getAttribute("triggeringEvent", String.class);
	}

	public Trigger setTriggerType(String triggerType) {
		setAttribute("triggerType", triggerType);
		return this;
	}

	public String getTriggerType() {
		return getAttribute("triggerType", String.class);
	}

	public Trigger setCatalog(Catalog catalog) {
		this.catalog = catalog;
		return this;
	}

	public Catalog getCatalog() {
		return this.catalog;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// If either side has no table name, the parent's verdict decides alone, so the table is
		// not compared at all.
		if (this.getTableName() == null || ((Trigger) o).getTableName() == null) {
			return super.equals(o);
		}
		// With both table names present, the parent must agree before the case-insensitive checks
		// run.
		if (!super.equals(o)) {
			return false;
		}

		// case-insensitive compare of table and trigger names
		String thisTableName = this.getTableName().toLowerCase();
		String otherTableName = ((Trigger) o).getTableName().toLowerCase();
		// For example, trigger "TRG_A" on "Orders" and "trg_a" on "ORDERS" match here, while
		// "TRG_A" on "Items" does not.
		if (this.getName().toLowerCase().equalsIgnoreCase(((Trigger) o).getName().toLowerCase())
				&& thisTableName.equalsIgnoreCase(otherTableName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// equals takes a trigger without a table name as equal by name alone, so the hash takes the name alone, as the parent's does
		return super.hashCode();
	}
}
