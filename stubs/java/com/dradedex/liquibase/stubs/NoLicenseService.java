package com.dradedex.liquibase.stubs;

import liquibase.license.LicenseInstallResult;
import liquibase.license.LicenseService;
import liquibase.license.Location;

/**
 * STAND-IN for the Pro license service, which is not part of this project. No license is ever
 * installed or valid: every license check of the extension refuses, as it does for a user
 * without a key.
 */
public class NoLicenseService implements LicenseService {

    @Override
    public int getPriority() {
        return PRIORITY_DEFAULT;
    }

    @Override
    public boolean licenseIsInstalled() {
        return false;
    }

    @Override
    public boolean licenseIsValid(String product) {
        return false;
    }

    @Override
    public String getLicenseInfo() {
        return "No license key is installed.";
    }

    @Override
    public LicenseInstallResult installLicense(Location... locations) {
        return new LicenseInstallResult(1, "License keys are not accepted: no license service is available.");
    }

    @Override
    public void disable() {
    }

    @Override
    public boolean licenseIsAboutToExpire() {
        return false;
    }

    /**
     * No license means none expired either, so checks run reports a missing license, not an
     * expired one.
     */
    @Override
    public int daysTilExpiration() {
        return Integer.MAX_VALUE;
    }
}
