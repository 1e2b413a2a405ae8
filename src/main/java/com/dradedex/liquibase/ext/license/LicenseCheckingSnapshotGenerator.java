package com.dradedex.liquibase.ext.license;

import liquibase.database.Database;
import liquibase.license.LicenseServiceUtils;
import liquibase.snapshot.jvm.JdbcSnapshotGenerator;
import liquibase.structure.DatabaseObject;

/**
 * A JDBC snapshot generator of the Pro extension: without a valid Pro license it takes no part in
 * a snapshot.
 */
public abstract class LicenseCheckingSnapshotGenerator extends JdbcSnapshotGenerator {

    protected LicenseCheckingSnapshotGenerator(Class<? extends DatabaseObject> defaultFor, Class<? extends DatabaseObject>[] addsTo) {
        super(defaultFor, addsTo);
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (!LicenseServiceUtils.isProLicenseValid()) {
            return PRIORITY_NONE;
        }
        return super.getPriority(objectType, database);
    }
}
