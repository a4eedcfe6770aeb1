/*
 * Lets a hosted fragment update the screen's mode label and location image.
 */
package singa.fa.stud.ch.activityUI.connecthome;

public interface DataCommunication {

    String getMode();

    void setMode(String mode);

    void setModeVisible(boolean isVisible);

    void setLocationImage(String image);

}
