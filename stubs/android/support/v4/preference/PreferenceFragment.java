/*
 * Stand-in: no registry serves android.support.v4.preference.PreferenceFragment. This class only
 * hands on to the served com.github.machinarius:preferencefragment, which does the work.
 */
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
