package app.restrict;

import androidx.annotation.RestrictTo;

/**
 * Library-scoped API marker.
 */
@RestrictTo(
    RestrictTo.Scope.LIBRARY
)
public interface LibraryScope {
}
