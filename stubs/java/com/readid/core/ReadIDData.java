// Stand-in for ReadID's com.readid.core.ReadIDData (not served): holds the look of the step screens.
package com.readid.core;

import com.readid.core.configuration.ResourcesConfiguration;

public final class ReadIDData {
    private static final ResourcesConfiguration resourcesConfiguration = new ResourcesConfiguration();

    private ReadIDData() {
    }

    public static ResourcesConfiguration getResourcesConfiguration() {
        return resourcesConfiguration;
    }
}
