// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components;

/**
 * A session error of the wizard; one subclass per kind, each telling whether the user can go on.
 */
public abstract class XS2AWizardError {
    private final boolean recoverable;

    XS2AWizardError(boolean recoverable) {
        this.recoverable = recoverable;
    }

    public boolean getRecoverable() {
        return recoverable;
    }

    public static final class LoginFailed extends XS2AWizardError {
        public LoginFailed(boolean recoverable) {
            super(recoverable);
        }
    }

    public static final class Other extends XS2AWizardError {
        public Other(boolean recoverable) {
            super(recoverable);
        }
    }

    public static final class SessionTimeout extends XS2AWizardError {
        public SessionTimeout(boolean recoverable) {
            super(recoverable);
        }
    }

    public static final class TanFailed extends XS2AWizardError {
        public TanFailed(boolean recoverable) {
            super(recoverable);
        }
    }

    public static final class TechError extends XS2AWizardError {
        public TechError(boolean recoverable) {
            super(recoverable);
        }
    }

    public static final class TestmodeError extends XS2AWizardError {
        public TestmodeError(boolean recoverable) {
            super(recoverable);
        }
    }

    public static final class TransNotPossible extends XS2AWizardError {
        public TransNotPossible(boolean recoverable) {
            super(recoverable);
        }
    }

    public static final class ValidationFailed extends XS2AWizardError {
        public ValidationFailed(boolean recoverable) {
            super(recoverable);
        }
    }
}
