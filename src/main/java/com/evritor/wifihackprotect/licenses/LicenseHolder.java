package com.evritor.wifihackprotect.licenses;

import java.util.ArrayList;

/**
 * Collects License objects in insertion order and joins them into one string.
 */
public class LicenseHolder {
    private ArrayList<License> licenseArrayList;

    // Default Constructor.
    public LicenseHolder() {
        this.licenseArrayList = new ArrayList<>();
    }

    /**
     *
     * Adds a License to an internal list.
     *
     * @param license the License object.
     * */
    public void addLicense(final License license) {
        // The list is set in the constructor, so this check only matters if that ever changes.
        if(this.licenseArrayList != null) {
            this.licenseArrayList.add(license);
        }
    }

    /**
     *
     * @return a String representation of the full list of Licenses.
     * */
    public String getLicenses() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Entries are joined with no separator, and an empty holder gives an empty string.
        for(final License license : this.licenseArrayList) {
            stringBuilder.append(license.toString());
        }
        return stringBuilder.toString();
    }
}
