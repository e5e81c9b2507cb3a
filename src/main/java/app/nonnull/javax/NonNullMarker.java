package app.nonnull.javax;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Default parameter annotation.
 */
@ParametersAreNonnullByDefault
public interface NonNullMarker {
}
