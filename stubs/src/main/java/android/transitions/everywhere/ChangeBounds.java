/* Stand-in for transitions-everywhere's ChangeBounds: the framework android.transition.ChangeBounds. */
package android.transitions.everywhere;

public class ChangeBounds extends android.transition.ChangeBounds {
}
