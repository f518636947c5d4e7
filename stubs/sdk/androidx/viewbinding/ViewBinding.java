/*
 * Stand-in for androidx.viewbinding.ViewBinding, which no registry here serves: only the member
 * the generated binding classes (com.bradaria.sdkplay.databinding) implement. Nothing to answer.
 */
package androidx.viewbinding;

import android.view.View;

/** A generated binding: gives the root view of the layout it was inflated from. */
public interface ViewBinding {
    View getRoot();
}
