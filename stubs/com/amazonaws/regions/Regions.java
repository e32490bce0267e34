// Stand-in for the AWS SDK's Regions (not served in a registry): only the region the app names.
package com.amazonaws.regions;

public enum Regions {
    AP_NORTHEAST_1
}
