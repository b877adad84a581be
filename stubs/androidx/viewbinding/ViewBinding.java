/*
 * Stand-in for androidx.viewbinding:viewbinding (its AAR is served only from Google's own
 * repository, not from the registries here): the one interface that generated bindings implement.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
