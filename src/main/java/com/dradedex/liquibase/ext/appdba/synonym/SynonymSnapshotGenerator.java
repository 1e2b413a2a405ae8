/*
 * Finds database synonyms (aliases) for Liquibase snapshots on Oracle, Db2 LUW, Db2 z/OS, SQL
 * Server and EnterpriseDB. addTo runs one catalog query per schema, turns each row into a Synonym,
 * drops Oracle system objects and attaches the rest to the Schema. snapshotObject then re-reads a
 * single synonym by schema and name. On Oracle, addTo marks each synonym it builds as
 * "snapshotComplete", and snapshotObject returns a synonym carrying that mark as-is instead of
 * querying again. Public synonyms carry a null schema and private=false, and snapshotObject maps
 * them back to PUBLIC or SYSPUBLIC.
 */
package com.dradedex.liquibase.ext.appdba.synonym;

import com.dradedex.liquibase.ext.license.LicenseCheckingSnapshotGenerator;
import com.dradedex.liquibase.ext.util.CachedQueryUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.core.AbstractDb2Database;
import liquibase.database.core.DB2Database;
import liquibase.database.core.Db2zDatabase;
import liquibase.database.core.EnterpriseDBDatabase;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.DatabaseException;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.license.LicenseServiceUtils;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.statement.core.RawSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;
import liquibase.util.StringUtil;

public class SynonymSnapshotGenerator extends LicenseCheckingSnapshotGenerator {

	/**
	 * Attribute key under which snapshotObject stores the SQL Server target catalog, which may
	 * have been filled from the synonym's own catalog when PARSENAME gave none.
	 */
	public static final String ACTUAL_OBJECT_CATALOG_NAME = "_actualObjectCatalogName";

	private final Pattern MSSQL_NAME_AND_SCHEMA_PATTERN = Pattern.compile("\\[(.*)\\]\\.\\[(.*)\\]");
	private final Pattern MSSQL_NAME_ONLY_PATTERN = Pattern.compile("\\[([^\\[\\]]*)\\]");

	/**
	 * Upper-case names; isSystemObject upper-cases the target schema before looking it up here,
	 * and it also treats APEX_ and FLOWS_ prefixes as system schemas.
	 */
	private Set<String> oracleSystemSchemas = new HashSet<>(
			Arrays.asList(
					new String[] { "APPQOSSYS", "BI", "CTXSYS", "DBMS_PRIVILEGE_CAPTURE", "DBSNMP", "DIP", "DMSYS",
							"DVSYS", "EXFSYS", "FLOWS_FILES", "LBACSYS", "MDDATA", "MDSYS", "MGMT_VIEW", "ODM",
							"ODM_MTR", "OLAPSYS", "ORACLE_OCM", "ORDDATA", "ORDSYS", "OUTLN", "SYS", "SYSMAN",
							"SYSTEM", "WMSYS", "XDB" }));

	public SynonymSnapshotGenerator() {
		// Synonyms are snapshotted as children of Schema, so addTo is handed Schema objects.
		super(Synonym.class, new Class[] { Schema.class });
	}

	@Override
	public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
		// Without a valid Pro license the generator opts out for every database.
		if (!LicenseServiceUtils.isProLicenseValid()) {
			return PRIORITY_NONE;
		}
		if (database instanceof OracleDatabase || database instanceof AbstractDb2Database
				|| database instanceof MSSQLDatabase || database instanceof EnterpriseDBDatabase) {
			return super.getPriority(objectType, database);
		} else {
			return PRIORITY_NONE;
		}
	}

	@Override
	protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) {
		// Only schemas receive synonyms; any other container passes through untouched.
		if (!(foundObject instanceof Schema)) {
			return;
		}
		Database database = snapshot.getDatabase();

		String schema = ((Schema) foundObject).toCatalogAndSchema().customize(database).getSchemaName();

		String sql;
		boolean allCatalogsMode = false;
		if (database instanceof OracleDatabase) {
			// When present, this scratch value is inserted directly into an IN (...) list after
			// the current schema, so it must already be a comma-separated list of SQL string
			// literals.
			String allCatalogs = (String) snapshot.getScratchData("DatabaseSnapshot.allCatalogsString");
			sql = "SELECT NULL AS SYNONYM_CATALOG_NAME, ALL_SYNONYMS.OWNER AS SYNONYM_SCHEMA_NAME, SYNONYM_NAME, NULL AS OBJECT_CATALOG_NAME, TABLE_OWNER AS OBJECT_SCHEMA_NAME, TABLE_NAME AS OBJECT_NAME, NULL AS OBJECT_TYPE FROM ALL_SYNONYMS ";
			if (allCatalogs == null) {
				// Single-schema mode: synonyms owned by the schema plus public synonyms whose
				// target table is owned by it.
				sql += "WHERE (ALL_SYNONYMS.OWNER='" + schema
						+ "' OR (ALL_SYNONYMS.OWNER='PUBLIC' and ALL_SYNONYMS.TABLE_OWNER='" + schema + "'))";
			} else {
				// In this mode the query also returns synonyms of other owners, so the loop below
				// has to filter rows back down to the current schema.
				allCatalogsMode = true;
				sql += "WHERE (ALL_SYNONYMS.OWNER IN ('" + schema + "', " + allCatalogs
						+ ") OR (ALL_SYNONYMS.OWNER='PUBLIC' and ALL_SYNONYMS.TABLE_OWNER IN ('" + schema + "', "
						+ allCatalogs + ")))";
			}
		} else if (database instanceof DB2Database) {
			// Type codes A, q and u are mapped by decode to TABLE, SEQUENCE and MODULE; SYSPUBLIC
			// holds public aliases, and rows owned by SYSIBM are excluded. The reported object
			// schema is the alias's own TABSCHEMA.
			sql = "select a.TABSCHEMA AS SYNONYM_SCHEMA_NAME, a.TABNAME as SYNONYM_NAME, a.BASE_TABNAME as OBJECT_NAME, a.TABSCHEMA AS OBJECT_SCHEMA_NAME, decode(a.type, 'A', 'TABLE', 'q', 'SEQUENCE', 'u', 'MODULE') as OBJECT_TYPE from syscat.tables a where a.type in ('A', 'q', 'u') and (a.TABSCHEMA='"
					+ schema + "' OR a.TABSCHEMA='SYSPUBLIC') and (a.OWNER != 'SYSIBM' OR a.OWNER IS NULL)";
		} else if (database instanceof Db2zDatabase) {
			// Only type A aliases; no catalog or object type columns are selected, so those values
			// stay null.
			sql = "SELECT CREATOR AS SYNONYM_SCHEMA_NAME, NAME AS SYNONYM_NAME, TBNAME AS OBJECT_NAME, TBCREATOR AS OBJECT_SCHEMA_NAME FROM SYSIBM.SYSTABLES WHERE CREATOR ='"
					+ schema + "'AND TYPE='A'";
		} else if (database instanceof MSSQLDatabase) {
			// PARSENAME splits the stored base name into part 1 object, 2 schema and 3 database;
			// IS_MS_SHIPPED='false' leaves out shipped system synonyms.
			sql = "SELECT NULL AS SYNONYM_CATALOG_NAME, SCHEMA_NAME(SCHEMA_ID) as SYNONYM_SCHEMA_NAME, name as SYNONYM_NAME, NULL AS OBJECT_CATALOG_NAME, NULL AS OBJECT_SCHEMA_NAME, PARSENAME(BASE_OBJECT_NAME,1) AS OBJECT_NAME, PARSENAME(BASE_OBJECT_NAME,2) AS OBJECT_SCHEMA_NAME, PARSENAME(BASE_OBJECT_NAME,3) AS OBJECT_CATALOG_NAME FROM sys.synonyms WHERE SCHEMA_NAME(SCHEMA_ID)='"
					+ schema + "' AND IS_MS_SHIPPED='false'";
		} else if (database instanceof EnterpriseDBDatabase) {
			sql = getEnterpriseDBSql(schema);
			// The base EnterpriseDB query ends with a space after the closing quote, so this OR
			// clause can be appended directly.
			sql += "OR SCHEMA_NAME='PUBLIC'";
		} else {
			throw new UnexpectedLiquibaseException("Unexpected database: " + database.getShortName());
		}
		// Runs through CachedQueryUtil under a key made from this class name, with allCatalogsMode
		// passed along.
		List<Map<String, ?>> rows = CachedQueryUtil.queryIfNotCached(allCatalogsMode, sql,
				SynonymSnapshotGenerator.class.getSimpleName() + ".allRows", snapshot);

		for (Map row : rows) {
			boolean isPrivate = true;
			String synonymSchemaName = (String) row.get("SYNONYM_SCHEMA_NAME");
			// Except on SQL Server, an owner of PUBLIC or SYSPUBLIC marks the synonym public and
			// its schema is cleared to null.
			if (!(database instanceof MSSQLDatabase)
					&& (synonymSchemaName.equals("PUBLIC") || synonymSchemaName.equals("SYSPUBLIC"))) {
				isPrivate = false;
				synonymSchemaName = null;
			}

			String synonymCatalogName = (String) row.get("SYNONYM_CATALOG_NAME");
			// Oracle selects a NULL catalog, so the owner is copied in as the catalog; for public
			// synonyms this stays null because the schema was already cleared.
			if (database instanceof OracleDatabase && synonymCatalogName == null) {
				synonymCatalogName = synonymSchemaName;
			}

			Synonym synonym = new Synonym(synonymCatalogName, synonymSchemaName, (String) row.get("SYNONYM_NAME"));

			String objectCatalogName = (String) row.get("OBJECT_CATALOG_NAME");
			String objectSchemaName = (String) row.get("OBJECT_SCHEMA_NAME");
			// A one- or two-part SQL Server base name lacks schema or catalog, so those default to
			// the synonym's own; e.g. synonym dbo.S over base [Orders] gets object schema dbo.
			if (database instanceof MSSQLDatabase) {
				if (objectCatalogName == null) {
					objectCatalogName = synonymCatalogName;
				}
				if (objectSchemaName == null) {
					objectSchemaName = synonymSchemaName;
				}
			} else {
				// Elsewhere the object schema doubles as its catalog when no catalog came back.
				if (objectCatalogName == null && objectSchemaName != null) {
					objectCatalogName = objectSchemaName;
				}
			}
			synonym.setObjectSchema(objectCatalogName, objectSchemaName);
			synonym.setObjectName((String) row.get("OBJECT_NAME"));

			synonym.setPrivate(isPrivate);
			synonym.setObjectType((String) row.get("OBJECT_TYPE"));

			// Keeps rows whose catalog matches the current schema, compared case-insensitively. A
			// public synonym has an empty catalog here, so it is kept only when its target catalog
			// matches; while snapshotting HR, a public synonym to HR.EMP stays and one to
			// SCOTT.DEPT is skipped.
			if (allCatalogsMode && !StringUtil.trimToEmpty(synonym.getSchema().getCatalogName()).equalsIgnoreCase(schema)) {
				if (isPrivate) {
					continue;
				} else {
					if (!StringUtil.trimToEmpty(objectCatalogName).equalsIgnoreCase(schema)) {
						continue;
					}
				}
			}

			if (!isSystemObject(synonym, database)) {
				((Schema) foundObject).addDatabaseObject(synonym);
			}

			// An Oracle row already holds every field that snapshotObject would read, so the flag
			// lets snapshotObject return this synonym without a second query.
			if (database instanceof OracleDatabase) {
				synonym.setAttribute("snapshotComplete", Boolean.TRUE);
			}

		}
	}

	/**
	 * Only Oracle synonyms can be system objects here. The target schema name, or the catalog if
	 * the name is null, is checked against the list and prefixes. With no target at all, the
	 * synonym gets a missingSchema attribute that snapshotObject copies onto its result. Names
	 * starting with "/" and objects that Database.isSystemObject reports also count as system.
	 */
	protected boolean isSystemObject(Synonym synonym, Database database) {
		if (database instanceof OracleDatabase) {
			String schema;
			if (synonym.getObjectSchema() != null
					&& (synonym.getObjectSchema().getName() != null || synonym.getObjectSchema().getCatalogName() != null)) {
				if (synonym.getObjectSchema().getName() != null) {
					schema = synonym.getObjectSchema().getName().toUpperCase();
				} else {
					schema = synonym.getObjectSchema().getCatalogName().toUpperCase();
				}
				if (oracleSystemSchemas.contains(schema) || schema.startsWith("APEX_") || schema.startsWith("FLOWS_")) {
					return true;
				}
			} else {
				synonym.setAttribute("missingSchema", Boolean.TRUE);
			}

			if (!synonym.getName().startsWith("/") && !database.isSystemObject(synonym)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot)
			throws DatabaseException, InvalidExampleException {
		Database database = snapshot.getDatabase();

		// Single-object lookups go straight to the JDBC executor, not through the cached query.
		Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);

		String schema = null;
		// Private synonyms use their own schema. Public ones map to PUBLIC on Oracle and
		// EnterpriseDB and to SYSPUBLIC on Db2; any other database throws, since addTo only
		// produces private synonyms for SQL Server.
		if (((Synonym) example).isPrivate()) {
			schema = example.getSchema().toCatalogAndSchema().customize(database).getSchemaName();
		} else {
			if (database instanceof OracleDatabase || database instanceof EnterpriseDBDatabase) {
				schema = "PUBLIC";
			} else if (database instanceof AbstractDb2Database) {
				schema = "SYSPUBLIC";
			} else {
				throw new UnexpectedLiquibaseException("Unknown public synonym schema for " + database.getShortName());
			}
		}
		String sql;
		if (database instanceof OracleDatabase) {
			if (example.getAttribute("snapshotComplete", Boolean.FALSE)) {
				// The flag is cleared before returning, so a later snapshot of the same instance
				// queries again.
				example.setAttribute("snapshotComplete", null);
				return example;
			}
			// Unlike addTo, this query puts TABLE_OWNER in OBJECT_CATALOG_NAME and leaves the
			// object schema null.
			sql = "SELECT NULL AS SYNONYM_CATALOG_NAME, OWNER AS SYNONYM_SCHEMA_NAME, SYNONYM_NAME, TABLE_OWNER AS OBJECT_CATALOG_NAME, NULL AS OBJECT_SCHEMA_NAME, TABLE_NAME AS OBJECT_NAME, NULL AS OBJECT_TYPE FROM ALL_SYNONYMS WHERE OWNER='"
					+ schema + "' AND SYNONYM_NAME='" + example.getName() + "'";
		} else if (database instanceof DB2Database) {
			sql = "select a.TABSCHEMA AS SYNONYM_SCHEMA_NAME, a.TABNAME as SYNONYM_NAME, a.BASE_TABNAME as OBJECT_NAME, a.TABSCHEMA AS OBJECT_SCHEMA_NAME, decode(a.type, 'A', 'TABLE', 'q', 'SEQUENCE', 'u', 'MODULE') as OBJECT_TYPE from syscat.tables a where a.type in ('A', 'q', 'u') and (a.TABSCHEMA='"
					+ schema + "') and a.TABNAME='" + example.getName() + "'";
		} else if (database instanceof Db2zDatabase) {
			sql = "SELECT CREATOR AS SYNONYM_SCHEMA_NAME, NAME AS SYNONYM_NAME, TBNAME AS OBJECT_NAME, TBCREATOR AS OBJECT_SCHEMA_NAME FROM SYSIBM.SYSTABLES WHERE CREATOR ='"
					+ schema + "' AND NAME ='" + example.getName() + "' AND TYPE='A'";
		} else if (database instanceof MSSQLDatabase) {
			sql = "SELECT NULL AS SYNONYM_CATALOG_NAME, SCHEMA_NAME(SCHEMA_ID) as SYNONYM_SCHEMA_NAME, name as SYNONYM_NAME, NULL AS OBJECT_CATALOG_NAME, NULL AS OBJECT_SCHEMA_NAME, PARSENAME(BASE_OBJECT_NAME,1) AS OBJECT_NAME, PARSENAME(BASE_OBJECT_NAME,2) AS OBJECT_SCHEMA_NAME, PARSENAME(BASE_OBJECT_NAME,3) AS OBJECT_CATALOG_NAME FROM sys.synonyms WHERE SCHEMA_NAME(SCHEMA_ID)='"
					+ schema + "' AND name='" + example.getName() + "' AND IS_MS_SHIPPED='false'";
		} else if (database instanceof EnterpriseDBDatabase) {
			sql = getEnterpriseDBSql(schema);
			sql += "AND SYNONYM_NAME='" + example.getName() + "'";
		} else {
			throw new UnexpectedLiquibaseException("Unexpected database: " + database.getShortName());
		}
		List<Map<String, ?>> rows = executor.queryForList(new RawSqlStatement(sql));

		// No row means the synonym does not exist and null is returned. More than one row means
		// schema and name did not single out one synonym, which is treated as an error.
		if (rows.size() == 0) {
			return null;
		} else if (rows.size() > 1) {
			throw new DatabaseException("Too many rows returned for " + example);
		}

		Map row = rows.get(0);

		// Public synonyms keep a null schema, matching how addTo builds them.
		String synonymSchemaName = null;
		if (((Synonym) example).isPrivate()) {
			synonymSchemaName = (String) row.get("SYNONYM_SCHEMA_NAME");
		}
		Synonym synonym = new Synonym((String) row.get("SYNONYM_CATALOG_NAME"), synonymSchemaName,
				(String) row.get("SYNONYM_NAME"));
		if (database instanceof MSSQLDatabase) {
			// SQL Server synonyms are always private.
			synonym.setPrivate(true);
		} else {
			synonym.setPrivate(((Synonym) example).isPrivate());
		}

		String objectTableName = (String) row.get("OBJECT_NAME");
		String objectTableSchema = (String) row.get("OBJECT_SCHEMA_NAME");
		synonym.setObjectName(objectTableName);
		String objectTableCatalog = (String) row.get("OBJECT_CATALOG_NAME");
		// The same defaulting to the synonym's own catalog and schema as in addTo. The resolved
		// catalog is also stored as an attribute.
		if (database instanceof MSSQLDatabase) {
			if (objectTableCatalog == null) {
				objectTableCatalog = (String) row.get("SYNONYM_CATALOG_NAME");
			}
			if (objectTableSchema == null) {
				objectTableSchema = (String) row.get("SYNONYM_SCHEMA_NAME");
			}
			synonym.setAttribute(ACTUAL_OBJECT_CATALOG_NAME, objectTableCatalog);
		}
		synonym.setObjectSchema(objectTableCatalog, objectTableSchema);

		// trimToNull turns a blank type into null; Oracle, Db2 z/OS and EnterpriseDB supply no
		// type at all.
		synonym.setObjectType(StringUtil.trimToNull((String) row.get("OBJECT_TYPE")));

		synonym.setAttribute("missingSchema", example.getAttribute("missingSchema", Boolean.class));

		return synonym;
	}

	/**
	 * Maps OWNER to the synonym catalog and SCHEMA_NAME to its schema. The result ends in a space
	 * after the quoted schema so callers can append an AND or OR clause.
	 */
	private String getEnterpriseDBSql(String schema) {
		return "SELECT OWNER AS SYNONYM_CATALOG_NAME,"
				+ " SCHEMA_NAME AS SYNONYM_SCHEMA_NAME,"
				+ " SYNONYM_NAME,"
				+ " TABLE_OWNER AS OBJECT_CATALOG_NAME,"
				+ " TABLE_SCHEMA_NAME AS OBJECT_SCHEMA_NAME,"
				+ " TABLE_NAME AS OBJECT_NAME" +
				" FROM ALL_SYNONYMS WHERE SCHEMA_NAME='"
				+ schema
				+ "' ";
	}
}
