package banner;

/**
 * An entry to the one-on-one consultation that a screen shows over its content once
 * VideoConsultationUtility.checkConsultationAvailability finds the service open for the user.
 */
public interface ConsultationBanner {
    void show();

    void hide();

    boolean isVisible();
}
