package uiscale;

/** A size step of a control, as a factor of the control's base size. */
public interface UIScalable {
    float getUIScale();
}
