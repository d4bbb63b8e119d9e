package com.lanrato.riversdk.agecheck;

/**
 * Answer of the age verification dialog.
 */
public interface AgeRequirementListener {

    /** The player confirmed the required age. */
    void satifyRequiredAge();

    /** The player is under the required age. */
    void underRequiredAge();
}
