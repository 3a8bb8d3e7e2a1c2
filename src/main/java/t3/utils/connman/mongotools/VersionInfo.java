/*
 * Carries the three version strings from a background lookup to the UI update; each may be null
 * when its lookup failed or was skipped.
 */
package t3.utils.connman.mongotools;

class VersionInfo {
    String shellVersion;
    String restoreVersion;
    String dumpVersion;
    final ToolsVersionPanel owner;

    VersionInfo(ToolsVersionPanel owner,String shellVersion, String restoreVersion, String dumpVersion) {
     this.owner = owner;
     this.shellVersion = shellVersion;
     this.restoreVersion = restoreVersion;
     this.dumpVersion = dumpVersion;
    }
}
