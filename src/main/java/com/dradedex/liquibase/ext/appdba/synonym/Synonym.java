/*
 * Describes a synonym as a Liquibase database object whose fields all live in the attribute map
 * inherited from AbstractDatabaseObject, under the keys "name", "schema", "objectSchema",
 * "objectName", "objectType" and "private". Each getter reads back the key its setter wrote, and
 * the setters return the synonym itself so calls can be chained. The schema that holds the synonym
 * is the one object reported as containing it.
 */
package com.dradedex.liquibase.ext.appdba.synonym;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

/**
 * A synonym (an alias on DB2): another name for an object. A public synonym has no schema of its
 * own; a synonym is private unless set otherwise.
 */
public class Synonym extends AbstractDatabaseObject {

	public Synonym() {
	}

	/**
	 * A Schema object is built and stored even when both names are null, so getSchema returns an
	 * object rather than null after this constructor.
	 */
	public Synonym(String catalogName, String schemaName, String name) {
		setSchema(new Schema(catalogName, schemaName));
		setName(name);
	}

	@Override
	public DatabaseObject[] getContainingObjects() {
		// Always a one-element array; when no schema was set, its single element is null.
		return new DatabaseObject[] { getSchema() };
	}

	@Override
	public String getName() {
		return getAttribute("name", String.class);
	}

	@Override
	public Synonym setName(String name) {
		setAttribute("name", name);
		return this;
	}

	@Override
	public Schema getSchema() {
		return getAttribute("schema", Schema.class);
	}

	public Synonym setSchema(Schema schema) {
		setAttribute("schema", schema);
		return this;
	}

	public Schema getObjectSchema() {
		return getAttribute("objectSchema", Schema.class);
	}

	/**
	 * Unlike setSchema, this takes the names and builds the Schema itself.
	 */
	public Synonym setObjectSchema(String catalogName, String schemaName) {
		setAttribute("objectSchema", new Schema(catalogName, schemaName));
		return this;
	}

	public String getObjectName() {
		return getAttribute("objectName", String.class);
	}

	public Synonym setObjectName(String objectName) {
		setAttribute("objectName", objectName);
		return this;
	}

	public String getObjectType() {
		return getAttribute("objectType", String.class);
	}

	public Synonym setObjectType(String objectType) {
		setAttribute("objectType", objectType);
		return this;
	}

	public boolean isPrivate() {
		// The Boolean.TRUE default makes an unset "private" attribute read as true.
		return getAttribute("private", Boolean.TRUE);
	}

	public Synonym setPrivate(boolean isPrivate) {
		setAttribute("private", isPrivate);
		return this;
	}
}
