package app.nonnull.android;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Default parameter annotation.
 */
@ParametersAreNonnullByDefault
public interface NonNullDefaults {
}
