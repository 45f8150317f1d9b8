/*
 * Extends l with an accessor that returns an OnBackPressedDispatcher.
 */
package g.a;

import androidx.activity.OnBackPressedDispatcher;

import g.p.l;

public interface c_2 extends l {
    OnBackPressedDispatcher d();
}
