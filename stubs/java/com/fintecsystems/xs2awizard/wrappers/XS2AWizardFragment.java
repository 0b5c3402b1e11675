// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.wrappers;

import androidx.fragment.app.Fragment;

import com.fintecsystems.xs2awizard.components.XS2AWizardConfig;

/**
 * The wizard as a fragment. It holds the session's config; the wizard's end is given through
 * the config's callbacks (getConfig().getOnFinish() and the others).
 */
public class XS2AWizardFragment extends Fragment {
    private final XS2AWizardConfig config;

    public XS2AWizardFragment(XS2AWizardConfig config) {
        this.config = config;
    }

    public XS2AWizardConfig getConfig() {
        return config;
    }
}
