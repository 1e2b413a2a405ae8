/*
 * Subclasses Liquibase's H2Database so that any overridden method can be replaced at runtime by a
 * Clojure function kept in a persistent map keyed by the method's name. Every override takes the
 * same path: look the name up in fnMappings, call the superclass method when there is no entry,
 * otherwise invoke the function with this followed by the method's own arguments and cast its
 * result to the declared return type. The map is installed with __initClojureFnMappings, merged
 * into with __updateClojureFnMappings and read back with __getClojureFnMappings, and it is the
 * only state the class adds. Overloads of one name share a single key, so one function must accept
 * every arity it can be reached with. Some overrides wrap the whole dispatch, superclass call
 * included, in a catch of Throwable that passes the throwable on unchanged through rethrow.
 */
package metabase.db.liquibase.h2.proxy$liquibase.database.core;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.io.Writer;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import liquibase.CatalogAndSchema;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.RanChangeSet;
import liquibase.database.AbstractJdbcDatabase;
import liquibase.database.DatabaseConnection;
import liquibase.database.ObjectQuotingStrategy;
import liquibase.database.core.H2Database;
import liquibase.exception.ValidationErrors;
import liquibase.statement.DatabaseFunction;
import liquibase.statement.SqlStatement;
import liquibase.structure.DatabaseObject;

/**
 * Implements IProxy so Clojure code can install and swap the function map on an existing instance;
 * no constructor is declared, so instances come only from the implicit no-argument one that calls
 * the superclass's.
 */
public class H2Database$ff19274a extends H2Database implements IProxy
{
	/**
	 * Maps method-name strings to IFn values. Volatile, so a map stored by one thread is seen by
	 * other threads on their next lookup. Each override reads it exactly once, so a swap mid-call
	 * does not change the function already chosen. It stays null until initialised, and RT.get on
	 * null yields null, so until then every method falls through to the superclass.
	 */
	private volatile IPersistentMap fnMappings;

	/**
	 * Replaces the whole map, so any key absent from m reverts to superclass behaviour. This must
	 * run before __updateClojureFnMappings, which calls cons on the current map and would throw
	 * NullPointerException while the field is still null.
	 */
	public void __initClojureFnMappings(IPersistentMap m){
		fnMappings = m;
	}

	/**
	 * Merges m into the current map through cons: entries in m replace existing ones with the same
	 * key and all others are kept. For example, current {"close" f1, "commit" f2} merged with
	 * {"close" f3} gives {"close" f3, "commit" f2}. Reading the old map and storing the merged one
	 * are two separate steps, not one atomic action, so callers updating from several threads must
	 * order those updates themselves.
	 */
	public void __updateClojureFnMappings(IPersistentMap m){
		this.fnMappings = (IPersistentMap)(fnMappings.cons(m));
	}

	/**
	 * Returns the map object currently held. Persistent maps are immutable, so changing dispatch
	 * still has to go through the init or update method.
	 */
	public IPersistentMap __getClojureFnMappings(){
		return fnMappings;
	}

	public boolean canCreateChangeLogTable() {
		try {
			// Keys are matched as exact strings equal to the Java method name, so a map keyed by
			// Clojure keywords or symbols never matches and every call falls through to the
			// superclass.
			Object f = RT.get(fnMappings,"canCreateChangeLogTable");
			// A key mapped to nil counts as absent, because RT.get returns null both for a missing
			// key and for a nil value.
			if(f == null)
				return super.canCreateChangeLogTable();
			else
				return(boolean)((Boolean)((IFn)f).invoke(this));
		} catch (Throwable t) {
			// This throw is never reached, because rethrow always throws. It only tells the
			// compiler that the method cannot complete normally, so no return value is needed
			// after the catch.
			throw rethrow(t);
		}
	}

	/**
	 * Whatever the function returns is handed back as the clone without any check, so it need not
	 * be a new instance or even this class. With no entry, the superclass clone runs.
	 */
	public Object clone() {
		try {
			Object f = RT.get(fnMappings,"clone");
			if(f == null)
				return super.clone();
			else
				return ((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Void overrides call the function only for its side effects and discard whatever it returns.
	 */
	public void close(){
		try {
			Object f = RT.get(fnMappings,"close");
			if(f == null)
				super.close();
			else
				((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void commit(){
		try {
			Object f = RT.get(fnMappings,"commit");
			if(f == null)
				super.commit();
			else
				((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * There is no try here. An exception from the function or from the superclass propagates as it
	 * is, and the compiler accepts the superclass call without handling checked exceptions.
	 */
	public boolean createsIndexesForForeignKeys() {
		Object f = RT.get(fnMappings,"createsIndexesForForeignKeys");
		if(f == null)
			return super.createsIndexesForForeignKeys();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean disableForeignKeyChecks() {
		try {
			Object f = RT.get(fnMappings,"disableForeignKeyChecks");
			if(f == null)
				return super.disableForeignKeyChecks();
			else
				return(boolean)((Boolean)((IFn)f).invoke(this));
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void enableForeignKeyChecks(){
		try {
			Object f = RT.get(fnMappings,"enableForeignKeyChecks");
			if(f == null)
				super.enableForeignKeyChecks();
			else
				((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Dispatches under its own key, separate from isAutoCommit. Mapping only one of the two names
	 * leaves the other on superclass behaviour, so the two answers can differ.
	 */
	public boolean getAutoCommitMode() {
		Object f = RT.get(fnMappings,"getAutoCommitMode");
		if(f == null)
			return super.getAutoCommitMode();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	/**
	 * String results are cast, not converted. The function must return a String or nil, and nil
	 * comes back as null instead of the superclass's clause.
	 */
	public String getAutoIncrementByClause() {
		Object f = RT.get(fnMappings,"getAutoIncrementByClause");
		if(f == null)
			return super.getAutoIncrementByClause();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getAutoIncrementClause() {
		Object f = RT.get(fnMappings,"getAutoIncrementClause");
		if(f == null)
			return super.getAutoIncrementClause();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getAutoIncrementClosing() {
		Object f = RT.get(fnMappings,"getAutoIncrementClosing");
		if(f == null)
			return super.getAutoIncrementClosing();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getAutoIncrementOpening() {
		Object f = RT.get(fnMappings,"getAutoIncrementOpening");
		if(f == null)
			return super.getAutoIncrementOpening();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getAutoIncrementStartWithClause() {
		Object f = RT.get(fnMappings,"getAutoIncrementStartWithClause");
		if(f == null)
			return super.getAutoIncrementStartWithClause();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * Only what getConnection reports is affected. setConnection has its own key, so mapping just
	 * one of them lets the stored connection and the reported one differ.
	 */
	public DatabaseConnection getConnection() {
		Object f = RT.get(fnMappings,"getConnection");
		if(f == null)
			return super.getConnection();
		else
			return(DatabaseConnection)((IFn)f).invoke(this);
	}

	public String getConnectionCatalogName() {
		try {
			Object f = RT.get(fnMappings,"getConnectionCatalogName");
			if(f == null)
				return super.getConnectionCatalogName();
			else
				return(String)((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public String getConnectionSchemaName() {
		Object f = RT.get(fnMappings,"getConnectionSchemaName");
		if(f == null)
			return super.getConnectionSchemaName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public SqlStatement getConnectionSchemaNameCallStatement() {
		Object f = RT.get(fnMappings,"getConnectionSchemaNameCallStatement");
		if(f == null)
			return super.getConnectionSchemaNameCallStatement();
		else
			return(SqlStatement)((IFn)f).invoke(this);
	}

	/**
	 * The function must return a real DatabaseObject[] array. A Clojure vector or seq fails the
	 * cast with ClassCastException.
	 */
	public DatabaseObject[] getContainingObjects() {
		Object f = RT.get(fnMappings,"getContainingObjects");
		if(f == null)
			return super.getContainingObjects();
		else
			return(DatabaseObject[])((IFn)f).invoke(this);
	}

	public String getCurrentDateTimeFunction() {
		Object f = RT.get(fnMappings,"getCurrentDateTimeFunction");
		if(f == null)
			return super.getCurrentDateTimeFunction();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getDatabaseChangeLogLockTableName() {
		Object f = RT.get(fnMappings,"getDatabaseChangeLogLockTableName");
		if(f == null)
			return super.getDatabaseChangeLogLockTableName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getDatabaseChangeLogTableName() {
		Object f = RT.get(fnMappings,"getDatabaseChangeLogTableName");
		if(f == null)
			return super.getDatabaseChangeLogTableName();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * int results go through Number.intValue, so any Clojure number is accepted. A Long 2 gives 2,
	 * a Double 2.9 truncates to 2, and a Long 2147483648 wraps to -2147483648.
	 */
	public int getDatabaseMajorVersion() {
		try {
			Object f = RT.get(fnMappings,"getDatabaseMajorVersion");
			if(f == null)
				return super.getDatabaseMajorVersion();
			else
				return(int)((Number)((IFn)f).invoke(this)).intValue();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public int getDatabaseMinorVersion() {
		try {
			Object f = RT.get(fnMappings,"getDatabaseMinorVersion");
			if(f == null)
				return super.getDatabaseMinorVersion();
			else
				return(int)((Number)((IFn)f).invoke(this)).intValue();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public String getDatabaseProductName() {
		Object f = RT.get(fnMappings,"getDatabaseProductName");
		if(f == null)
			return super.getDatabaseProductName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getDatabaseProductVersion() {
		try {
			Object f = RT.get(fnMappings,"getDatabaseProductVersion");
			if(f == null)
				return super.getDatabaseProductVersion();
			else
				return(String)((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The raw List cast accepts any java.util.List, Clojure vectors included. Element types are
	 * not checked here, only where the caller later uses the elements.
	 */
	public List getDateFunctions() {
		Object f = RT.get(fnMappings,"getDateFunctions");
		if(f == null)
			return super.getDateFunctions();
		else
			return(List)((IFn)f).invoke(this);
	}

	public String getDefaultCatalogName() {
		Object f = RT.get(fnMappings,"getDefaultCatalogName");
		if(f == null)
			return super.getDefaultCatalogName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getDefaultDatabaseProductName() {
		Object f = RT.get(fnMappings,"getDefaultDatabaseProductName");
		if(f == null)
			return super.getDefaultDatabaseProductName();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * Same intValue narrowing as getDatabaseMajorVersion, so the function may return a Long, e.g.
	 * 6 becomes 6.
	 */
	public int getDefaultFractionalDigitsForTimestamp() {
		Object f = RT.get(fnMappings,"getDefaultFractionalDigitsForTimestamp");
		if(f == null)
			return super.getDefaultFractionalDigitsForTimestamp();
		else
			return(int)((Number)((IFn)f).invoke(this)).intValue();
	}

	/**
	 * Unlike the int-returning methods, this casts straight to Integer, so the function must
	 * return java.lang.Integer or nil. A Clojure integer literal is a Long and fails the cast with
	 * ClassCastException.
	 */
	public Integer getDefaultPort() {
		Object f = RT.get(fnMappings,"getDefaultPort");
		if(f == null)
			return super.getDefaultPort();
		else
			return(Integer)((IFn)f).invoke(this);
	}

	public CatalogAndSchema getDefaultSchema() {
		Object f = RT.get(fnMappings,"getDefaultSchema");
		if(f == null)
			return super.getDefaultSchema();
		else
			return(CatalogAndSchema)((IFn)f).invoke(this);
	}

	public String getDefaultSchemaName() {
		Object f = RT.get(fnMappings,"getDefaultSchemaName");
		if(f == null)
			return super.getDefaultSchemaName();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * The same Integer rule as getDefaultPort applies: a Long result fails the cast, and nil is
	 * passed back as null.
	 */
	public Integer getFetchSize() {
		Object f = RT.get(fnMappings,"getFetchSize");
		if(f == null)
			return super.getFetchSize();
		else
			return(Integer)((IFn)f).invoke(this);
	}

	public String getLineComment() {
		Object f = RT.get(fnMappings,"getLineComment");
		if(f == null)
			return super.getLineComment();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getLiquibaseCatalogName() {
		Object f = RT.get(fnMappings,"getLiquibaseCatalogName");
		if(f == null)
			return super.getLiquibaseCatalogName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getLiquibaseSchemaName() {
		Object f = RT.get(fnMappings,"getLiquibaseSchemaName");
		if(f == null)
			return super.getLiquibaseSchemaName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getLiquibaseTablespaceName() {
		Object f = RT.get(fnMappings,"getLiquibaseTablespaceName");
		if(f == null)
			return super.getLiquibaseTablespaceName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public int getMaxFractionalDigitsForTimestamp() {
		Object f = RT.get(fnMappings,"getMaxFractionalDigitsForTimestamp");
		if(f == null)
			return super.getMaxFractionalDigitsForTimestamp();
		else
			return(int)((Number)((IFn)f).invoke(this)).intValue();
	}

	public String getName() {
		Object f = RT.get(fnMappings,"getName");
		if(f == null)
			return super.getName();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * The function must return an ObjectQuotingStrategy enum constant or nil. A keyword naming the
	 * constant fails the cast.
	 */
	public ObjectQuotingStrategy getObjectQuotingStrategy() {
		Object f = RT.get(fnMappings,"getObjectQuotingStrategy");
		if(f == null)
			return super.getObjectQuotingStrategy();
		else
			return(ObjectQuotingStrategy)((IFn)f).invoke(this);
	}

	public boolean getOutputDefaultCatalog() {
		Object f = RT.get(fnMappings,"getOutputDefaultCatalog");
		if(f == null)
			return super.getOutputDefaultCatalog();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean getOutputDefaultSchema() {
		Object f = RT.get(fnMappings,"getOutputDefaultSchema");
		if(f == null)
			return super.getOutputDefaultSchema();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	/**
	 * Priority goes through intValue, so a Clojure Long such as 5 arrives as the int 5.
	 */
	public int getPriority() {
		Object f = RT.get(fnMappings,"getPriority");
		if(f == null)
			return super.getPriority();
		else
			return(int)((Number)((IFn)f).invoke(this)).intValue();
	}

	public String getQuotingEndCharacter() {
		Object f = RT.get(fnMappings,"getQuotingEndCharacter");
		if(f == null)
			return super.getQuotingEndCharacter();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getQuotingEndReplacement() {
		Object f = RT.get(fnMappings,"getQuotingEndReplacement");
		if(f == null)
			return super.getQuotingEndReplacement();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getQuotingStartCharacter() {
		Object f = RT.get(fnMappings,"getQuotingStartCharacter");
		if(f == null)
			return super.getQuotingStartCharacter();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * Any Throwable, whether from reading change sets in the superclass or from the mapped
	 * function, leaves through rethrow unchanged.
	 */
	public List getRanChangeSetList() {
		try {
			Object f = RT.get(fnMappings,"getRanChangeSetList");
			if(f == null)
				return super.getRanChangeSetList();
			else
				return(List)((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The cast targets the nested enum type, so the function must return one of its constants or
	 * nil.
	 */
	public CatalogAndSchema.CatalogAndSchemaCase getSchemaAndCatalogCase() {
		Object f = RT.get(fnMappings,"getSchemaAndCatalogCase");
		if(f == null)
			return super.getSchemaAndCatalogCase();
		else
			return(CatalogAndSchema.CatalogAndSchemaCase)((IFn)f).invoke(this);
	}

	public String getShortName() {
		Object f = RT.get(fnMappings,"getShortName");
		if(f == null)
			return super.getShortName();
		else
			return(String)((IFn)f).invoke(this);
	}

	public String getSystemSchema() {
		Object f = RT.get(fnMappings,"getSystemSchema");
		if(f == null)
			return super.getSystemSchema();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * Clojure sets implement java.util.Set, so a set literal passes this cast. A vector does not,
	 * and fails with ClassCastException.
	 */
	public Set getSystemTables() {
		Object f = RT.get(fnMappings,"getSystemTables");
		if(f == null)
			return super.getSystemTables();
		else
			return(Set)((IFn)f).invoke(this);
	}

	public Set getSystemViews() {
		Object f = RT.get(fnMappings,"getSystemViews");
		if(f == null)
			return super.getSystemViews();
		else
			return(Set)((IFn)f).invoke(this);
	}

	/**
	 * hashCode and equals dispatch under separate keys. A function mapped for one needs a matching
	 * one for the other, or hash-based collections holding this instance can stop finding it.
	 */
	public int hashCode() {
		Object f = RT.get(fnMappings,"hashCode");
		if(f == null)
			return super.hashCode();
		else
			return(int)((Number)((IFn)f).invoke(this)).intValue();
	}

	/**
	 * Wrapped in a try, unlike getAutoCommitMode. Anything thrown while asking the connection or
	 * the function is passed on unchanged.
	 */
	public boolean isAutoCommit() {
		try {
			Object f = RT.get(fnMappings,"isAutoCommit");
			if(f == null)
				return super.isAutoCommit();
			else
				return(boolean)((Boolean)((IFn)f).invoke(this));
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean isCaseSensitive() {
		Object f = RT.get(fnMappings,"isCaseSensitive");
		if(f == null)
			return super.isCaseSensitive();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean isSafeToRunUpdate() {
		try {
			Object f = RT.get(fnMappings,"isSafeToRunUpdate");
			if(f == null)
				return super.isSafeToRunUpdate();
			else
				return(boolean)((Boolean)((IFn)f).invoke(this));
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean jdbcCallsCatalogsSchemas() {
		Object f = RT.get(fnMappings,"jdbcCallsCatalogsSchemas");
		if(f == null)
			return super.jdbcCallsCatalogsSchemas();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean requiresExplicitNullForColumns() {
		Object f = RT.get(fnMappings,"requiresExplicitNullForColumns");
		if(f == null)
			return super.requiresExplicitNullForColumns();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean requiresPassword() {
		Object f = RT.get(fnMappings,"requiresPassword");
		if(f == null)
			return super.requiresPassword();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean requiresUsername() {
		Object f = RT.get(fnMappings,"requiresUsername");
		if(f == null)
			return super.requiresUsername();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	/**
	 * Superclass state reset happens only when no function is mapped. A mapped function replaces
	 * it entirely and does not call super.
	 */
	public void resetInternalState(){
		Object f = RT.get(fnMappings,"resetInternalState");
		if(f == null)
			super.resetInternalState();
		else
			((IFn)f).invoke(this);
	}

	/**
	 * Whether a mapped function or the superclass performs the rollback, any failure comes out of
	 * this method unchanged.
	 */
	public void rollback(){
		try {
			Object f = RT.get(fnMappings,"rollback");
			if(f == null)
				super.rollback();
			else
				((IFn)f).invoke(this);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean supportsAutoIncrement() {
		Object f = RT.get(fnMappings,"supportsAutoIncrement");
		if(f == null)
			return super.supportsAutoIncrement();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsBatchUpdates() {
		try {
			Object f = RT.get(fnMappings,"supportsBatchUpdates");
			if(f == null)
				return super.supportsBatchUpdates();
			else
				return(boolean)((Boolean)((IFn)f).invoke(this));
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean supportsCatalogs() {
		Object f = RT.get(fnMappings,"supportsCatalogs");
		if(f == null)
			return super.supportsCatalogs();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsDDLInTransaction() {
		Object f = RT.get(fnMappings,"supportsDDLInTransaction");
		if(f == null)
			return super.supportsDDLInTransaction();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsDropTableCascadeConstraints() {
		Object f = RT.get(fnMappings,"supportsDropTableCascadeConstraints");
		if(f == null)
			return super.supportsDropTableCascadeConstraints();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsForeignKeyDisable() {
		Object f = RT.get(fnMappings,"supportsForeignKeyDisable");
		if(f == null)
			return super.supportsForeignKeyDisable();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsInitiallyDeferrableColumns() {
		Object f = RT.get(fnMappings,"supportsInitiallyDeferrableColumns");
		if(f == null)
			return super.supportsInitiallyDeferrableColumns();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsMinMaxForSequences() {
		Object f = RT.get(fnMappings,"supportsMinMaxForSequences");
		if(f == null)
			return super.supportsMinMaxForSequences();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsNotNullConstraintNames() {
		Object f = RT.get(fnMappings,"supportsNotNullConstraintNames");
		if(f == null)
			return super.supportsNotNullConstraintNames();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsPrimaryKeyNames() {
		Object f = RT.get(fnMappings,"supportsPrimaryKeyNames");
		if(f == null)
			return super.supportsPrimaryKeyNames();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsRestrictForeignKeys() {
		Object f = RT.get(fnMappings,"supportsRestrictForeignKeys");
		if(f == null)
			return super.supportsRestrictForeignKeys();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsSchemas() {
		Object f = RT.get(fnMappings,"supportsSchemas");
		if(f == null)
			return super.supportsSchemas();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsSequences() {
		Object f = RT.get(fnMappings,"supportsSequences");
		if(f == null)
			return super.supportsSequences();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	public boolean supportsTablespaces() {
		Object f = RT.get(fnMappings,"supportsTablespaces");
		if(f == null)
			return super.supportsTablespaces();
		else
			return(boolean)((Boolean)((IFn)f).invoke(this));
	}

	/**
	 * Used implicitly by string concatenation and logging, so a function mapped here changes how
	 * this instance prints everywhere.
	 */
	public String toString() {
		Object f = RT.get(fnMappings,"toString");
		if(f == null)
			return super.toString();
		else
			return(String)((IFn)f).invoke(this);
	}

	/**
	 * The function must return a ValidationErrors object or nil. Nil reaches the caller as null
	 * rather than an empty result.
	 */
	public ValidationErrors validate() {
		Object f = RT.get(fnMappings,"validate");
		if(f == null)
			return super.validate();
		else
			return(ValidationErrors)((IFn)f).invoke(this);
	}

	/**
	 * Shares the key "correctSchema" with the two-argument overload. A mapped function is called
	 * as (this, inputSchema) here and as (this, catalog, schema) there, so it needs both arities
	 * or one call shape throws an arity error.
	 */
	public CatalogAndSchema correctSchema(CatalogAndSchema inputSchema) {
		Object f = RT.get(fnMappings,"correctSchema");
		if(f == null)
			return super.correctSchema(inputSchema);
		else
			return(CatalogAndSchema)((IFn)f).invoke(this, inputSchema);
	}

	public boolean dataTypeIsNotModifiable(String typeName) {
		Object f = RT.get(fnMappings,"dataTypeIsNotModifiable");
		if(f == null)
			return super.dataTypeIsNotModifiable(typeName);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, typeName));
	}

	/**
	 * Arguments follow this in declared order, so the function is invoked as (this, tag).
	 */
	public boolean doesTagExist(String tag){
		try {
			Object f = RT.get(fnMappings,"doesTagExist");
			if(f == null)
				return super.doesTagExist(tag);
			else
				return(boolean)((Boolean)((IFn)f).invoke(this, tag));
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Both the superclass drop and the mapped function run inside the catch, so their failures
	 * pass through rethrow unchanged.
	 */
	public void dropDatabaseObjects(CatalogAndSchema schema){
		try {
			Object f = RT.get(fnMappings,"dropDatabaseObjects");
			if(f == null)
				super.dropDatabaseObjects(schema);
			else
				((IFn)f).invoke(this, schema);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The function receives (this, obj) and must return a Boolean. With no entry, superclass
	 * equality is used.
	 */
	public boolean equals(Object obj) {
		Object f = RT.get(fnMappings,"equals");
		if(f == null)
			return super.equals(obj);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, obj));
	}

	public String escapeColumnNameList(String columnNames) {
		Object f = RT.get(fnMappings,"escapeColumnNameList");
		if(f == null)
			return super.escapeColumnNameList(columnNames);
		else
			return(String)((IFn)f).invoke(this, columnNames);
	}

	public String escapeConstraintName(String constraintName) {
		Object f = RT.get(fnMappings,"escapeConstraintName");
		if(f == null)
			return super.escapeConstraintName(constraintName);
		else
			return(String)((IFn)f).invoke(this, constraintName);
	}

	public String escapeDataTypeName(String dataTypeName) {
		Object f = RT.get(fnMappings,"escapeDataTypeName");
		if(f == null)
			return super.escapeDataTypeName(dataTypeName);
		else
			return(String)((IFn)f).invoke(this, dataTypeName);
	}

	public String escapeStringForDatabase(String string) {
		Object f = RT.get(fnMappings,"escapeStringForDatabase");
		if(f == null)
			return super.escapeStringForDatabase(string);
		else
			return(String)((IFn)f).invoke(this, string);
	}

	/**
	 * The list is passed to the function as it is, and whatever List it returns replaces the
	 * superclass's filtering.
	 */
	public List filterRollbackVisitors(List dbVisitors) {
		Object f = RT.get(fnMappings,"filterRollbackVisitors");
		if(f == null)
			return super.filterRollbackVisitors(dbVisitors);
		else
			return(List)((IFn)f).invoke(this, dbVisitors);
	}

	public boolean generateAutoIncrementBy(BigInteger incrementBy) {
		Object f = RT.get(fnMappings,"generateAutoIncrementBy");
		if(f == null)
			return super.generateAutoIncrementBy(incrementBy);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, incrementBy));
	}

	public boolean generateAutoIncrementStartWith(BigInteger startWith) {
		Object f = RT.get(fnMappings,"generateAutoIncrementStartWith");
		if(f == null)
			return super.generateAutoIncrementStartWith(startWith);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, startWith));
	}

	public String generateDatabaseFunctionValue(DatabaseFunction databaseFunction) {
		Object f = RT.get(fnMappings,"generateDatabaseFunctionValue");
		if(f == null)
			return super.generateDatabaseFunctionValue(databaseFunction);
		else
			return(String)((IFn)f).invoke(this, databaseFunction);
	}

	public String generatePrimaryKeyName(String tableName) {
		Object f = RT.get(fnMappings,"generatePrimaryKeyName");
		if(f == null)
			return super.generatePrimaryKeyName(tableName);
		else
			return(String)((IFn)f).invoke(this, tableName);
	}

	/**
	 * The function's result is returned untouched as Object with no cast, so any value including
	 * nil is allowed.
	 */
	public Object get(String parameterName) {
		Object f = RT.get(fnMappings,"get");
		if(f == null)
			return super.get(parameterName);
		else
			return((IFn)f).invoke(this, parameterName);
	}

	/**
	 * The String[] reaches the function as one array argument, not spread out. For example, values
	 * {"a", "b"} arrive as the single second argument after this.
	 */
	public String getConcatSql(String[] values) {
		Object f = RT.get(fnMappings,"getConcatSql");
		if(f == null)
			return super.getConcatSql(values);
		else
			return(String)((IFn)f).invoke(this, values);
	}

	/**
	 * The function receives (this, dataTypeName), and its numeric result is narrowed with intValue
	 * like the other int methods.
	 */
	public int getDataTypeMaxParameters(String dataTypeName) {
		Object f = RT.get(fnMappings,"getDataTypeMaxParameters");
		if(f == null)
			return super.getDataTypeMaxParameters(dataTypeName);
		else
			return(int)((Number)((IFn)f).invoke(this, dataTypeName)).intValue();
	}

	/**
	 * Three getDateLiteral overloads (String, java.sql.Date, java.util.Date) share one key and one
	 * arity, so a mapped function must tell them apart by argument type. Java chooses the overload
	 * from the static type, so a java.sql.Date held in a java.util.Date variable arrives through
	 * the java.util.Date version.
	 */
	public String getDateLiteral(String isoDate) {
		Object f = RT.get(fnMappings,"getDateLiteral");
		if(f == null)
			return super.getDateLiteral(isoDate);
		else
			return(String)((IFn)f).invoke(this, isoDate);
	}

	public String getDateLiteral(Date date) {
		Object f = RT.get(fnMappings,"getDateLiteral");
		if(f == null)
			return super.getDateLiteral(date);
		else
			return(String)((IFn)f).invoke(this, date);
	}

	public String getDateLiteral(java.util.Date defaultDateValue) {
		Object f = RT.get(fnMappings,"getDateLiteral");
		if(f == null)
			return super.getDateLiteral(defaultDateValue);
		else
			return(String)((IFn)f).invoke(this, defaultDateValue);
	}

	/**
	 * The Timestamp is passed through unchanged, and the function must return a String or nil.
	 */
	public String getDateTimeLiteral(Timestamp date) {
		Object f = RT.get(fnMappings,"getDateTimeLiteral");
		if(f == null)
			return super.getDateTimeLiteral(date);
		else
			return(String)((IFn)f).invoke(this, date);
	}

	public String getDefaultDriver(String url) {
		Object f = RT.get(fnMappings,"getDefaultDriver");
		if(f == null)
			return super.getDefaultDriver(url);
		else
			return(String)((IFn)f).invoke(this, url);
	}

	public Integer getDefaultScaleForNativeDataType(String nativeDataType) {
		Object f = RT.get(fnMappings,"getDefaultScaleForNativeDataType");
		if(f == null)
			return super.getDefaultScaleForNativeDataType(nativeDataType);
		else
			return(Integer)((IFn)f).invoke(this, nativeDataType);
	}

	public String getJdbcCatalogName(CatalogAndSchema schema) {
		Object f = RT.get(fnMappings,"getJdbcCatalogName");
		if(f == null)
			return super.getJdbcCatalogName(schema);
		else
			return(String)((IFn)f).invoke(this, schema);
	}

	public String getJdbcSchemaName(CatalogAndSchema schema) {
		Object f = RT.get(fnMappings,"getJdbcSchemaName");
		if(f == null)
			return super.getJdbcSchemaName(schema);
		else
			return(String)((IFn)f).invoke(this, schema);
	}

	/**
	 * Any Throwable from the superclass lookup or from the function is passed on unchanged through
	 * rethrow.
	 */
	public RanChangeSet getRanChangeSet(ChangeSet changeSet){
		try {
			Object f = RT.get(fnMappings,"getRanChangeSet");
			if(f == null)
				return super.getRanChangeSet(changeSet);
			else
				return(RanChangeSet)((IFn)f).invoke(this, changeSet);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public java.util.Date getRanDate(ChangeSet changeSet){
		try {
			Object f = RT.get(fnMappings,"getRanDate");
			if(f == null)
				return super.getRanDate(changeSet);
			else
				return(java.util.Date)((IFn)f).invoke(this, changeSet);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The function must return a ChangeSet.RunStatus constant or nil. Nil reaches the caller as
	 * null rather than a status.
	 */
	public ChangeSet.RunStatus getRunStatus(ChangeSet changeSet){
		try {
			Object f = RT.get(fnMappings,"getRunStatus");
			if(f == null)
				return super.getRunStatus(changeSet);
			else
				return(ChangeSet.RunStatus)((IFn)f).invoke(this, changeSet);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public String getTimeLiteral(Time time) {
		Object f = RT.get(fnMappings,"getTimeLiteral");
		if(f == null)
			return super.getTimeLiteral(time);
		else
			return(String)((IFn)f).invoke(this, time);
	}

	/**
	 * Runs inside the catch, so a failure while inspecting the connection propagates unchanged
	 * instead of counting as false.
	 */
	public boolean isCorrectDatabaseImplementation(DatabaseConnection conn){
		try {
			Object f = RT.get(fnMappings,"isCorrectDatabaseImplementation");
			if(f == null)
				return super.isCorrectDatabaseImplementation(conn);
			else
				return(boolean)((Boolean)((IFn)f).invoke(this, conn));
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean isCurrentTimeFunction(String upperValue) {
		Object f = RT.get(fnMappings,"isCurrentTimeFunction");
		if(f == null)
			return super.isCurrentTimeFunction(upperValue);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, upperValue));
	}

	public boolean isDateOnly(String isoDate) {
		Object f = RT.get(fnMappings,"isDateOnly");
		if(f == null)
			return super.isDateOnly(isoDate);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, isoDate));
	}

	public boolean isDateTime(String isoDate) {
		Object f = RT.get(fnMappings,"isDateTime");
		if(f == null)
			return super.isDateTime(isoDate);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, isoDate));
	}

	public boolean isDefaultCatalog(String catalogName) {
		Object f = RT.get(fnMappings,"isDefaultCatalog");
		if(f == null)
			return super.isDefaultCatalog(catalogName);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, catalogName));
	}

	public boolean isFunction(String string) {
		Object f = RT.get(fnMappings,"isFunction");
		if(f == null)
			return super.isFunction(string);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, string));
	}

	public boolean isLiquibaseObject(DatabaseObject object) {
		Object f = RT.get(fnMappings,"isLiquibaseObject");
		if(f == null)
			return super.isLiquibaseObject(object);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, object));
	}

	public boolean isReservedWord(String string) {
		Object f = RT.get(fnMappings,"isReservedWord");
		if(f == null)
			return super.isReservedWord(string);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, string));
	}

	public boolean isSystemObject(DatabaseObject example) {
		Object f = RT.get(fnMappings,"isSystemObject");
		if(f == null)
			return super.isSystemObject(example);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, example));
	}

	public boolean isTimeOnly(String isoDate) {
		Object f = RT.get(fnMappings,"isTimeOnly");
		if(f == null)
			return super.isTimeOnly(isoDate);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, isoDate));
	}

	public boolean isTimestamp(String isoDate) {
		Object f = RT.get(fnMappings,"isTimestamp");
		if(f == null)
			return super.isTimestamp(isoDate);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, isoDate));
	}

	/**
	 * Any Throwable from parsing, in the superclass or in the function, leaves through rethrow
	 * unchanged.
	 */
	public java.util.Date parseDate(String dateAsString){
		try {
			Object f = RT.get(fnMappings,"parseDate");
			if(f == null)
				return super.parseDate(dateAsString);
			else
				return(java.util.Date)((IFn)f).invoke(this, dateAsString);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void removeRanStatus(ChangeSet changeSet){
		try {
			Object f = RT.get(fnMappings,"removeRanStatus");
			if(f == null)
				super.removeRanStatus(changeSet);
			else
				((IFn)f).invoke(this, changeSet);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The primitive boolean is boxed to Boolean before it reaches the function, so the function
	 * sees true or false, never nil.
	 */
	public void setAutoCommit(boolean b){
		try {
			Object f = RT.get(fnMappings,"setAutoCommit");
			if(f == null)
				super.setAutoCommit(b);
			else
				((IFn)f).invoke(this, b);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The argument is boxed the same way as in setAutoCommit. A mapped function takes over storing
	 * the flag, because super is not called.
	 */
	public void setCanCacheLiquibaseTableInfo(boolean canCacheLiquibaseTableInfo) {
		Object f = RT.get(fnMappings,"setCanCacheLiquibaseTableInfo");
		if(f == null)
			super.setCanCacheLiquibaseTableInfo(canCacheLiquibaseTableInfo);
		else
			((IFn)f).invoke(this, canCacheLiquibaseTableInfo);
	}

	/**
	 * The Boolean is passed on as it is, so the function or the superclass may receive null.
	 */
	public void setCaseSensitive(Boolean aBoolean) {
		Object f = RT.get(fnMappings,"setCaseSensitive");
		if(f == null)
			super.setCaseSensitive(aBoolean);
		else
			((IFn)f).invoke(this, aBoolean);
	}

	/**
	 * No try here, so anything the superclass or the function throws while attaching the
	 * connection propagates unchanged.
	 */
	public void setConnection(DatabaseConnection conn){
		Object f = RT.get(fnMappings,"setConnection");
		if(f == null)
			super.setConnection(conn);
		else
			((IFn)f).invoke(this, conn);
	}

	public void setCurrentDateTimeFunction(String currentDateTimeFunction) {
		Object f = RT.get(fnMappings,"setCurrentDateTimeFunction");
		if(f == null)
			super.setCurrentDateTimeFunction(currentDateTimeFunction);
		else
			((IFn)f).invoke(this, currentDateTimeFunction);
	}

	public void setDatabaseChangeLogLockTableName(String tableName) {
		Object f = RT.get(fnMappings,"setDatabaseChangeLogLockTableName");
		if(f == null)
			super.setDatabaseChangeLogLockTableName(tableName);
		else
			((IFn)f).invoke(this, tableName);
	}

	public void setDatabaseChangeLogTableName(String tableName) {
		Object f = RT.get(fnMappings,"setDatabaseChangeLogTableName");
		if(f == null)
			super.setDatabaseChangeLogTableName(tableName);
		else
			((IFn)f).invoke(this, tableName);
	}

	public void setDefaultCatalogName(String defaultCatalogName) {
		Object f = RT.get(fnMappings,"setDefaultCatalogName");
		if(f == null)
			super.setDefaultCatalogName(defaultCatalogName);
		else
			((IFn)f).invoke(this, defaultCatalogName);
	}

	public void setDefaultSchemaName(String defaultSchemaName) {
		Object f = RT.get(fnMappings,"setDefaultSchemaName");
		if(f == null)
			super.setDefaultSchemaName(defaultSchemaName);
		else
			((IFn)f).invoke(this, defaultSchemaName);
	}

	public void setLiquibaseCatalogName(String liquibaseCatalogName) {
		Object f = RT.get(fnMappings,"setLiquibaseCatalogName");
		if(f == null)
			super.setLiquibaseCatalogName(liquibaseCatalogName);
		else
			((IFn)f).invoke(this, liquibaseCatalogName);
	}

	public void setLiquibaseSchemaName(String liquibaseSchemaName) {
		Object f = RT.get(fnMappings,"setLiquibaseSchemaName");
		if(f == null)
			super.setLiquibaseSchemaName(liquibaseSchemaName);
		else
			((IFn)f).invoke(this, liquibaseSchemaName);
	}

	public void setLiquibaseTablespaceName(String liquibaseTablespaceName) {
		Object f = RT.get(fnMappings,"setLiquibaseTablespaceName");
		if(f == null)
			super.setLiquibaseTablespaceName(liquibaseTablespaceName);
		else
			((IFn)f).invoke(this, liquibaseTablespaceName);
	}

	/**
	 * A mapped function replaces the superclass setter completely. If it doesn't store the value,
	 * getObjectQuotingStrategy keeps returning the old one unless it is mapped too.
	 */
	public void setObjectQuotingStrategy(ObjectQuotingStrategy objectQuotingStrategy) {
		Object f = RT.get(fnMappings,"setObjectQuotingStrategy");
		if(f == null)
			super.setObjectQuotingStrategy(objectQuotingStrategy);
		else
			((IFn)f).invoke(this, objectQuotingStrategy);
	}

	public void setOutputDefaultCatalog(boolean outputDefaultCatalog) {
		Object f = RT.get(fnMappings,"setOutputDefaultCatalog");
		if(f == null)
			super.setOutputDefaultCatalog(outputDefaultCatalog);
		else
			((IFn)f).invoke(this, outputDefaultCatalog);
	}

	public void setOutputDefaultSchema(boolean outputDefaultSchema) {
		Object f = RT.get(fnMappings,"setOutputDefaultSchema");
		if(f == null)
			super.setOutputDefaultSchema(outputDefaultSchema);
		else
			((IFn)f).invoke(this, outputDefaultSchema);
	}

	public boolean startsWithNumeric(String string) {
		Object f = RT.get(fnMappings,"startsWithNumeric");
		if(f == null)
			return super.startsWithNumeric(string);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, string));
	}

	public boolean supportsCatalogInObjectName(Class type) {
		Object f = RT.get(fnMappings,"supportsCatalogInObjectName");
		if(f == null)
			return super.supportsCatalogInObjectName(type);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, type));
	}

	/**
	 * The tag string is passed after this, and any failure writing the tag comes out unchanged.
	 */
	public void tag(String tagString){
		try {
			Object f = RT.get(fnMappings,"tag");
			if(f == null)
				super.tag(tagString);
			else
				((IFn)f).invoke(this, tagString);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public String unescapeDataTypeName(String dataTypeName) {
		Object f = RT.get(fnMappings,"unescapeDataTypeName");
		if(f == null)
			return super.unescapeDataTypeName(dataTypeName);
		else
			return(String)((IFn)f).invoke(this, dataTypeName);
	}

	public String unescapeDataTypeString(String dataTypeString) {
		Object f = RT.get(fnMappings,"unescapeDataTypeString");
		if(f == null)
			return super.unescapeDataTypeString(dataTypeString);
		else
			return(String)((IFn)f).invoke(this, dataTypeString);
	}

	/**
	 * With two arguments the function is invoked as (this, name, objectType), with objectType as
	 * the Class object itself.
	 */
	public String correctObjectName(String name, Class objectType) {
		Object f = RT.get(fnMappings,"correctObjectName");
		if(f == null)
			return super.correctObjectName(name, objectType);
		else
			return(String)((IFn)f).invoke(this, name, objectType);
	}

	public CatalogAndSchema correctSchema(String catalog, String schema) {
		Object f = RT.get(fnMappings,"correctSchema");
		if(f == null)
			return super.correctSchema(catalog, schema);
		else
			return(CatalogAndSchema)((IFn)f).invoke(this, catalog, schema);
	}

	public String escapeObjectName(String objectName, Class objectType) {
		Object f = RT.get(fnMappings,"escapeObjectName");
		if(f == null)
			return super.escapeObjectName(objectName, objectType);
		else
			return(String)((IFn)f).invoke(this, objectName, objectType);
	}

	/**
	 * The function is called as (this, statements, sqlVisitors), with the array as a single
	 * argument.
	 */
	public void execute(SqlStatement[] statements, List sqlVisitors){
		try {
			Object f = RT.get(fnMappings,"execute");
			if(f == null)
				super.execute(statements, sqlVisitors);
			else
				((IFn)f).invoke(this, statements, sqlVisitors);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Both executeRollbackStatements overloads pass three arguments under one key, so arity alone
	 * cannot separate them. A mapped function must check whether the second argument is a
	 * SqlStatement[] or a Change.
	 */
	public void executeRollbackStatements(SqlStatement[] statements, List sqlVisitors){
		try {
			Object f = RT.get(fnMappings,"executeRollbackStatements");
			if(f == null)
				super.executeRollbackStatements(statements, sqlVisitors);
			else
				((IFn)f).invoke(this, statements, sqlVisitors);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void executeRollbackStatements(Change change, List sqlVisitors){
		try {
			Object f = RT.get(fnMappings,"executeRollbackStatements");
			if(f == null)
				super.executeRollbackStatements(change, sqlVisitors);
			else
				((IFn)f).invoke(this, change, sqlVisitors);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * getAutoIncrementClause has three overloads under one key, reaching the function with 1, 3 or
	 * 5 arguments including this, so a mapped function needs all three arities.
	 */
	public String getAutoIncrementClause(String generationType, Boolean defaultOnNull) {
		Object f = RT.get(fnMappings,"getAutoIncrementClause");
		if(f == null)
			return super.getAutoIncrementClause(generationType, defaultOnNull);
		else
			return(String)((IFn)f).invoke(this, generationType, defaultOnNull);
	}

	/**
	 * Raw names from JDBC metadata go to the function as they are, and it must return a
	 * CatalogAndSchema or nil.
	 */
	public CatalogAndSchema getSchemaFromJdbcInfo(String rawCatalogName, String rawSchemaName) {
		Object f = RT.get(fnMappings,"getSchemaFromJdbcInfo");
		if(f == null)
			return super.getSchemaFromJdbcInfo(rawCatalogName, rawSchemaName);
		else
			return(CatalogAndSchema)((IFn)f).invoke(this, rawCatalogName, rawSchemaName);
	}

	public String getViewDefinition(CatalogAndSchema schema, String name){
		try {
			Object f = RT.get(fnMappings,"getViewDefinition");
			if(f == null)
				return super.getViewDefinition(schema, name);
			else
				return(String)((IFn)f).invoke(this, schema, name);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean isDefaultSchema(String catalogName, String schemaName) {
		Object f = RT.get(fnMappings,"isDefaultSchema");
		if(f == null)
			return super.isDefaultSchema(catalogName, schemaName);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, catalogName, schemaName));
	}

	public boolean isSystemView(CatalogAndSchema schema, String name) {
		Object f = RT.get(fnMappings,"isSystemView");
		if(f == null)
			return super.isSystemView(schema, name);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, schema, name));
	}

	/**
	 * The exec type enum constant is passed as is after the change set, and any failure recording
	 * the status propagates unchanged.
	 */
	public void markChangeSetExecStatus(ChangeSet changeSet, ChangeSet.ExecType execType) {
		try {
			Object f = RT.get(fnMappings,"markChangeSetExecStatus");
			if(f == null)
				super.markChangeSetExecStatus(changeSet, execType);
			else
				((IFn)f).invoke(this, changeSet, execType);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public boolean mustQuoteObjectName(String objectName, Class objectType) {
		Object f = RT.get(fnMappings,"mustQuoteObjectName");
		if(f == null)
			return super.mustQuoteObjectName(objectName, objectType);
		else
			return(boolean)((Boolean)((IFn)f).invoke(this, objectName, objectType));
	}

	/**
	 * The final modifiers only stop reassignment inside this method, and both values reach the
	 * function in order after this.
	 */
	public String quoteObject(final String rawObjectName, final Class objectType){
		Object f = RT.get(fnMappings,"quoteObject");
		if(f == null)
			return super.quoteObject(rawObjectName, objectType);
		else
			return(String)((IFn)f).invoke(this, rawObjectName, objectType);
	}

	/**
	 * The function must return an AbstractJdbcDatabase, typically this so that chained calls keep
	 * working; anything else fails the cast.
	 */
	public AbstractJdbcDatabase set(String parameterName, Object value) {
		Object f = RT.get(fnMappings,"set");
		if(f == null)
			return super.set(parameterName, value);
		else
			return(AbstractJdbcDatabase)((IFn)f).invoke(this, parameterName, value);
	}

	/**
	 * The three name parts are passed separately, in the order catalog, schema and index name, as
	 * the second to fourth arguments.
	 */
	public String escapeIndexName(String catalogName, String schemaName, String indexName) {
		Object f = RT.get(fnMappings,"escapeIndexName");
		if(f == null)
			return super.escapeIndexName(catalogName, schemaName, indexName);
		else
			return(String)((IFn)f).invoke(this, catalogName, schemaName, indexName);
	}

	public String escapeSequenceName(String catalogName, String schemaName, String sequenceName) {
		Object f = RT.get(fnMappings,"escapeSequenceName");
		if(f == null)
			return super.escapeSequenceName(catalogName, schemaName, sequenceName);
		else
			return(String)((IFn)f).invoke(this, catalogName, schemaName, sequenceName);
	}

	/**
	 * Shares the three-part argument layout with the index, sequence and view variants, but each
	 * uses its own key.
	 */
	public String escapeTableName(String catalogName, String schemaName, String tableName) {
		Object f = RT.get(fnMappings,"escapeTableName");
		if(f == null)
			return super.escapeTableName(catalogName, schemaName, tableName);
		else
			return(String)((IFn)f).invoke(this, catalogName, schemaName, tableName);
	}

	public String escapeViewName(String catalogName, String schemaName, String viewName) {
		Object f = RT.get(fnMappings,"escapeViewName");
		if(f == null)
			return super.escapeViewName(catalogName, schemaName, viewName);
		else
			return(String)((IFn)f).invoke(this, catalogName, schemaName, viewName);
	}

	/**
	 * Four arguments reach the function: this, the change, the changelog and the visitor list.
	 */
	public void executeStatements(Change change, DatabaseChangeLog databaseChangeLog, List sqlVisitors){
		try {
			Object f = RT.get(fnMappings,"executeStatements");
			if(f == null)
				super.executeStatements(change, databaseChangeLog, sqlVisitors);
			else
				((IFn)f).invoke(this, change, databaseChangeLog, sqlVisitors);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The Writer is passed through unchanged, so a mapped function is responsible for writing to
	 * it. Any IO or generation failure leaves through rethrow.
	 */
	public void saveRollbackStatement(Change change, List sqlVisitors, Writer writer) {
		try {
			Object f = RT.get(fnMappings,"saveRollbackStatement");
			if(f == null)
				super.saveRollbackStatement(change, sqlVisitors, writer);
			else
				((IFn)f).invoke(this, change, sqlVisitors, writer);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void saveStatements(Change change, List sqlVisitors, Writer writer) {
		try {
			Object f = RT.get(fnMappings,"saveStatements");
			if(f == null)
				super.saveStatements(change, sqlVisitors, writer);
			else
				((IFn)f).invoke(this, change, sqlVisitors, writer);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * escapeColumnName has two overloads, reaching the function with 5 arguments here and 6 in the
	 * boolean variant, so a mapped function needs both arities.
	 */
	public String escapeColumnName(String catalogName, String schemaName, String tableName, String columnName) {
		Object f = RT.get(fnMappings,"escapeColumnName");
		if(f == null)
			return super.escapeColumnName(catalogName, schemaName, tableName, columnName);
		else
			return(String)((IFn)f).invoke(this, catalogName, schemaName, tableName, columnName);
	}

	/**
	 * Shares the key "escapeObjectName" with the two-argument overload, so the function is reached
	 * with 3 or 5 arguments including this.
	 */
	public String escapeObjectName(String catalogName, String schemaName, String objectName, Class objectType) {
		Object f = RT.get(fnMappings,"escapeObjectName");
		if(f == null)
			return super.escapeObjectName(catalogName, schemaName, objectName, objectType);
		else
			return(String)((IFn)f).invoke(this, catalogName, schemaName, objectName, objectType);
	}

	public String getAutoIncrementClause(BigInteger startWith, BigInteger incrementBy, String generationType, Boolean defaultOnNull) {
		Object f = RT.get(fnMappings,"getAutoIncrementClause");
		if(f == null)
			return super.getAutoIncrementClause(startWith, incrementBy, generationType, defaultOnNull);
		else
			return(String)((IFn)f).invoke(this, startWith, incrementBy, generationType, defaultOnNull);
	}

	/**
	 * The boolean quoteNewColumnNames is boxed and passed as the sixth argument after this.
	 */
	public String escapeColumnName(String catalogName, String schemaName, String tableName, String columnName, boolean quoteNewColumnNames) {
		Object f = RT.get(fnMappings,"escapeColumnName");
		if(f == null)
			return super.escapeColumnName(catalogName, schemaName, tableName, columnName, quoteNewColumnNames);
		else
			return(String)((IFn)f).invoke(this, catalogName, schemaName, tableName, columnName, quoteNewColumnNames);
	}

	// Rethrows any throwable unchanged, letting checked exceptions from the
	// superclass pass through methods that declare none.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased to Throwable, so it is a no-op: the original
		// throwable, with its stack trace and type, is what gets thrown.
		throw (T) thrown;
	}
}
