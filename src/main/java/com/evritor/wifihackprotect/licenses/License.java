package com.evritor.wifihackprotect.licenses;

/**
 * One third-party component: its name and address, and the licence it comes under.
 */
public class License {
    private final String projectUrl;
    private final String licenseName;
    private final String licenseUrl;
    private final String name;

    public License(String projectUrl, String licenseName, String licenseUrl, String name) {
        this.projectUrl = projectUrl;
        this.licenseName = licenseName;
        this.licenseUrl = licenseUrl;
        this.name = name;
    }

    /**
     * @return the text of the Apache License, Version 2.0 notice that the components marked
     * APACHE 2.0 above come under.
     */
    public static String apache() {
        // Ends with "\n"; the licences message must end with this exact text, as a test checks.
        return "Components marked APACHE 2.0 are licensed under the Apache License, Version 2.0. "
                + "You may obtain a copy of the License at https://www.apache.org/licenses/LICENSE-2.0\n";
    }

    /**
     * @return one entry, ending in a blank line so that entries joined without a separator read
     * apart.
     */
    @Override
    public String toString() {
        // Five lines then an empty one: "n\np\nLicense: l\nu\n\n".
        return name + "\n" + projectUrl + "\nLicense: " + licenseName + "\n" + licenseUrl + "\n\n";
    }
}
